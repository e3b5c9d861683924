/*
 * Extends the shared error-code table with codes 17776 to 17780 for this module and turns any code
 * into readable text.
 */
package com.jieli.jl_ai_oldtree.util;

import com.jieli.jlAI.util.CodeUtil;

/**
 * <p>Description : 老杰的参数错误码 </p >
 */

public class OldTreeCode extends CodeUtil{

    /**
     * 语义理解失败
     */
    public static final int CODE_ANALYSIS_ERROR = 17776;
    /**
     * 语音合成失败
     */
    public static final int CODE_TTS_SYNC_ERROR = 17777;
    /**
     * 认证设备失败
     */
    public static final int CODE_AUTH_DEVICEID_ERROR = 17778;
    /**
     * 播放TTS音频超时
     */
    public static final int CODE_SPEAK_TTS_TIMEOUT = 17779;
    /**
     * 翻译失败
     */
    public static final int CODE_TRANSLATE_ERROR = 17780;

    public static String translateCode(int code){
        // The base table is asked first, and the local strings are used only when it returns null
        // or empty. A base entry for one of these numbers would therefore take precedence, and an
        // unknown code returns whatever the base gave.
        String result = CodeUtil.translateCode(code);
        if (result == null || result.length() == 0) {
            switch (code) {
                case CODE_ANALYSIS_ERROR:
                    result = "语义理解失败";
                    break;
                case CODE_TTS_SYNC_ERROR:
                    result = "语音合成失败";
                    break;
                case CODE_AUTH_DEVICEID_ERROR:
                    result = "认证设备失败";
                    break;
                case CODE_SPEAK_TTS_TIMEOUT:
                    result = "播放TTS音频超时";
                    break;
                case CODE_TRANSLATE_ERROR:
                    result = "翻译失败";
                    break;
            }
        }
        return result;
    }
}
