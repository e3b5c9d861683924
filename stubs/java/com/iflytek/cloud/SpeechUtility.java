// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
package com.iflytek.cloud;

import android.content.Context;

/** Created once an app id is given as "appid=<id>"; the engines need it first. */
public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String id = null;
        for (String part : String.valueOf(params).split(",")) {
            if (part.trim().startsWith("appid=")) {
                id = part.trim().substring("appid=".length());
            }
        }
        if (context != null && id != null && !id.isEmpty()) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
