/*
 * Collects the settings for the wake-up engine and turns them into a key-value map through fetch.
 * The setters only store values, and fetch reads the current fields on every call, so a change
 * made after one fetch shows up in the next.
 */
package com.jieli.jl_ai_oldtree.baidu.wakeup;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WakeUpParams {
    private boolean isAcceptAudioData;
    private boolean isAcceptAudioVol;
    private String wordsFile;
    private String inFilePath;
    private String outFilePath;

    /**
     * These defaults leave both audio flags off and both paths empty, so a fresh instance fetches
     * a map holding only the kws-file entry.
     */
    public WakeUpParams() {
        isAcceptAudioData = false;
        isAcceptAudioVol = false;
        wordsFile = "assets:///JL_WakeUp.bin";
        inFilePath = "";
        outFilePath = "";
    }

    /**
     * 构建唤醒参数，未开启或为空的项不放入
     *
     * @return 唤醒参数
     */
    public Map<String, Object> fetch() {
        Map<String, Object> params = new HashMap<String, Object>();
        // kws-file is put in every map, even when setWordsFile was given null or an empty string.
        params.put("kws-file", wordsFile); // 唤醒资源文件
        if (isAcceptAudioData) {
            params.put("accept-audio-data", true);
        }
        if (isAcceptAudioVol) {
            params.put("accept-audio-volume", true);
        }
        // TextUtils.isEmpty treats null and an empty string alike, so clearing a path with either
        // one drops its key from the map.
        if (!TextUtils.isEmpty(inFilePath)) {
            params.put("infile", inFilePath);
        }
        if (!TextUtils.isEmpty(outFilePath)) {
            params.put("outfile", outFilePath);
        }
        return params;
    }

    public boolean isAcceptAudioData() {
        return isAcceptAudioData;
    }

    public void setAcceptAudioData(boolean acceptAudioData) {
        isAcceptAudioData = acceptAudioData;
    }

    public boolean isAcceptAudioVol() {
        return isAcceptAudioVol;
    }

    public void setAcceptAudioVol(boolean acceptAudioVol) {
        isAcceptAudioVol = acceptAudioVol;
    }

    public String getWordsFile() {
        return wordsFile;
    }

    public void setWordsFile(String wordsFile) {
        this.wordsFile = wordsFile;
    }

    public String getInFilePath() {
        return inFilePath;
    }

    public void setInFilePath(String inFilePath) {
        this.inFilePath = inFilePath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }
}
