/*
 * Builds a new config on each call with the fixed default recognizer parameters that
 * BaiduAsrActionImpl.init installs; callers can change it before passing it to setParams.
 */
package com.jieli.jlAI.impl.baidu.asr;

import com.jieli.jlAI.interfaces.Config;

public class BaiduAsrConfig extends Config {
    public static Config createDefaultConfig() {
        Config param = new BaiduAsrConfig();
        param.setParam("accept-audio-data", false);
        param.setParam("outfile", false);
        param.setParam("vad.endpoint-timeout", 600);
        param.setParam("decoder", 0);
        param.setParam("accept-audio-volume", false);
        param.setParam("pid", 15361);
        param.setParam("vad", "dnn");
        param.setParam("prop", 10005);
        param.setParam("nlu", "enable");
        return param;
    }
}
