/*
 * Gets the text from one dictation result chunk by joining the entries of its words array in
 * order, with nothing placed between them.
 */
package com.jieli.jlAI.impl.ifly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class IFlyJsonParser {

    /**
     * @param json 一段听写结果，如 {"sn":1,"last":true,"words":["打开","空调"]}
     * @return 这段结果的文字，各词依次连接
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // Malformed JSON throws only here; the stack trace is printed and an empty string is
            // returned. A missing words array also gives an empty string.
            JSONArray words = new JSONObject(json).optJSONArray("words");
            for (int i = 0; words != null && i < words.length(); i++) {
                text.append(words.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
