/*
 * Builds the parameter map for Baidu online recognition with semantic understanding from a set of
 * fluent fields, and separately a fixed map for offline grammar recognition. Each setter returns
 * this, so calls can be chained before fetchParams reads the current values.
 */
package com.jieli.jl_ai_oldtree.baidu.nlu;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NluRecognParams {
    private boolean isAcceptAudioData = false;
    private boolean isAcceptAudioVol = false;
    private int pid = 15361;
    private int decoder = 2;
    private String inFilePath = "";
    private String outFilePath = "";
    private long vadTimeout = 1000;
    private int prop = 10005;
    private String vad = "dnn";
    private String nlu = "enable";

    /**
     * 生成在线识别及语义理解的参数
     */
    public Map<String,Object> fetchParams(){
        Map<String, Object> params = new HashMap<>();
        params.put("accept-audio-data", isAcceptAudioData);
        // The output file is passed only when audio data is accepted and a path is set, so a path
        // on its own has no effect.
        if (isAcceptAudioData && !TextUtils.isEmpty(outFilePath)) {
            params.put("outfile", outFilePath);
        }
        // An input file is passed whenever a path is set, independent of the other flags.
        if (!TextUtils.isEmpty(inFilePath)) {
            params.put("infile", inFilePath);
        }
        // vadTimeout is a long, so it goes into the map as a Long, not an Integer.
        params.put("vad.endpoint-timeout", vadTimeout);//设置vad时间
        params.put("decoder", decoder);
        params.put("accept-audio-volume", isAcceptAudioVol);//是否需要输出音量

        params.put("pid", pid);
        params.put("vad", vad);
        params.put("prop", prop);
        params.put("nlu", nlu);//是否支持语义理解，支持设置为"enable"
        // With the defaults, the map holds eight entries and no file keys, for example
        // vad.endpoint-timeout 1000, vad dnn and nlu enable.
        return params;
    }

    /**
     * The method is static and independent of any instance, so the setters have no effect on it.
     * It always returns the same two keys and loads the grammar from the app assets.
     */
    public static Map<String,Object> fetchOfflineParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("decoder", 2);
        params.put("grammar", "asset:///baidu_speech_grammar.bsg");
        return params;
    }


    public boolean isAcceptAudioData() {
        return isAcceptAudioData;
    }

    public NluRecognParams setAcceptAudioData(boolean acceptAudioData) {
        isAcceptAudioData = acceptAudioData;
        return this;
    }

    public boolean isAcceptAudioVol() {
        return isAcceptAudioVol;
    }

    public NluRecognParams setAcceptAudioVol(boolean acceptAudioVol) {
        isAcceptAudioVol = acceptAudioVol;
        return this;
    }

    public int getPid() {
        return pid;
    }

    public NluRecognParams setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public int getDecoder() {
        return decoder;
    }

    public NluRecognParams setDecoder(int decoder) {
        this.decoder = decoder;
        return this;
    }

    public String getInFilePath() {
        return inFilePath;
    }

    public NluRecognParams setInFilePath(String inFilePath) {
        this.inFilePath = inFilePath;
        return this;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public NluRecognParams setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
        return this;
    }

    public int getProp() {
        return prop;
    }

    public NluRecognParams setProp(int prop) {
        this.prop = prop;
        return this;
    }

    public String getVad() {
        return vad;
    }

    public NluRecognParams setVad(String vad) {
        this.vad = vad;
        return this;
    }

    public long getVadTimeout() {
        return vadTimeout;
    }

    public NluRecognParams setVadTimeout(long vadTimeout) {
        this.vadTimeout = vadTimeout;
        return this;
    }

    public String getNlu() {
        return nlu;
    }

    public NluRecognParams setNlu(String nlu) {
        this.nlu = nlu;
        return this;
    }
}
