// Stand-in for the iFly speech SDK (not served, cloud service): only what SmartBT calls.
package com.iflytek.cloud;

import android.content.Context;

/** Holds the app id given as "appid=<id>"; the engines need it to be created first. */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String id = null;
        for (String part : String.valueOf(params).split(",")) {
            if (part.trim().startsWith("appid=")) {
                id = part.trim().substring("appid=".length());
            }
        }
        if (context != null && id != null && !id.isEmpty()) {
            utility = new SpeechUtility(id);
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
