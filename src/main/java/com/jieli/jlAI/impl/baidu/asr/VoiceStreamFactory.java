/*
 * Holds one stream for the whole process, shared by writeAudioData and the engine, and builds the
 * infile string naming its getter.
 */
package com.jieli.jlAI.impl.baidu.asr;

/**
 * 音频流工厂
 */
public class VoiceStreamFactory {
    private static BaiduVoiceStream mVoiceStream = new BaiduVoiceStream();

    public static BaiduVoiceStream getVoiceStream() {
        return mVoiceStream;
    }

    /**
     * 创建音频源为音频流时，识别参数里InFile的值
     * @return
     */
    public static String createVoiveStreamMethod() {
        String clazzRef = VoiceStreamFactory.class.getName();
        // Gives "#com.jieli.jlAI.impl.baidu.asr.VoiceStreamFactory.getVoiceStream()", which
        // warpParam places under infile.
        return "#" + clazzRef + ".getVoiceStream()";
    }

}
