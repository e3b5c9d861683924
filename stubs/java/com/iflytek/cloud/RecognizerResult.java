// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
package com.iflytek.cloud;

/** One recognition result chunk: {"sn":n,"last":bool,"words":["..",..]}. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
