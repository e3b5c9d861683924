// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
package com.iflytek.cloud;

public interface InitListener {
    /** @param errorCode 0 when the engine is ready */
    void onInit(int errorCode);
}
