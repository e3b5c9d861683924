/*
 * Builds a Config with default recognition and synthesis parameters, every value a string. Each
 * call returns a new object, so a caller can change its copy without changing later defaults.
 */
package com.jieli.jlAI.impl.ifly;

import com.jieli.jlAI.interfaces.Config;

/**
 * 讯飞识别与合成的默认参数，值均为字符串
 */
public class IFlyConfig extends Config {

    public static Config createDefaultConfig() {
        // Built as an IFlyConfig but returned as Config, so callers see only the general key-value
        // methods.
        IFlyConfig config = new IFlyConfig();
        //识别
        config.setParam("language", "zh_cn");
        config.setParam("domain", "iat");
        config.setParam("vad_bos", "4000");
        config.setParam("vad_eos", "1000");
        config.setParam("sample_rate", "16000");
        config.setParam("asr_ptt", "1");
        config.setParam("result_type", "json");
        config.setParam("engine_type", "cloud");
        //合成
        config.setParam("voice_name", "xiaoyan");
        config.setParam("speed", "50");
        config.setParam("volume", "50");
        config.setParam("pitch", "50");
        config.setParam("stream_type", "3");
        return config;
    }
}
