// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
package com.iflytek.cloud;

import android.content.Context;

import java.util.Map;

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

    /** Tells initListener how making an engine went (0, or ERROR_ENGINE_INIT when null); returns it. */
    static <T> T created(T engine, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(engine != null ? 0 : SpeechRecognizer.ERROR_ENGINE_INIT);
        }
        return engine;
    }

    /** An engine's setParameter: "params" with null clears every parameter; a null value removes its key. */
    static boolean setParameter(Map<String, String> params, String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }
}
