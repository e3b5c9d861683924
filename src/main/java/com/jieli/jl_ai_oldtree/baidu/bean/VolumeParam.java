/*
 * Parses the JSON of a recognizer volume event into a small bean holding the percent level, the
 * raw volume and the original text. Both numeric fields read -1 until they are parsed.
 */
package com.jieli.jl_ai_oldtree.baidu.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeParam {
    private static final String KEY_VOLUME_PERCENT = "volume-percent";
    private static final String KEY_VOLUME = "volume";

    /**
     * @description 解析参数数据
     */
    public static VolumeParam parseJson(String json) {
        VolumeParam params = null;
        // Null or empty input returns null without any parsing.
        if (!TextUtils.isEmpty(json)) {
            params = new VolumeParam();
            params.setOriginalJson(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                params.setVolumePercent(jsonObject.getInt(KEY_VOLUME_PERCENT));
                params.setVolume(jsonObject.getInt(KEY_VOLUME));
            } catch (JSONException e) {
                e.printStackTrace();
                // Both keys are required: a missing or non-numeric value throws, and the whole
                // result becomes null even though the original JSON was already stored. For
                // example, {"volume-percent":40,"volume":1200} gives 40 and 1200.
                params = null;
            }
        }
        return params;
    }

    private String originalJson;
    private int volumePercent = -1;                      // 语音的能量，取值范围[0, 100]
    private int volume = -1;


    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    public void setVolumePercent(int volumePercent) {
        this.volumePercent = volumePercent;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
