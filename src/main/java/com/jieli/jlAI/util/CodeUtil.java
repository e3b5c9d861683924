/*
 * Holds the integer status codes that helpers such as BaiduMusicUtil and GetBaiduMusicList pass to
 * IDataListener.onError, and translateCode turns a code into the Chinese message sent alongside
 * it.
 */
package com.jieli.jlAI.util;

public class CodeUtil {
    public static final int CODE_SPEECH_ERROR = 1006;                       //SpeechError错误码
    public static final int CODE_XMLY_SECRET_KEY_ERROR = 1005;              //密钥错误
    public static final int CODE_CHAT_MODE = 2333;                          //进入闲聊模式
    public static final int CODE_CMD_MODE = 2334;                           //进入命令模式
    public static final int CODE_CMD_TRANSLATE = 2335;                      //命令理解
    public static final int CODE_LICENSE_ERROR = 2336;                      //未授权设备
    public static final int CODE_ALARM_FAILED = 60960;                      //设置闹钟失败
    public static final int CODE_NONE_SEARCH_ALARM = 60961;                 //未找到日程记录
    public static final int CODE_DELETE_ALARM_FAILED = 60962;               //删除闹钟失败
    /**
     * The music helpers report three of these codes, 60979 to 60981: a failed call, a non-200
     * reply, and an empty or unparseable result.
     */
    public static final int CODE_NETWORK_ERROR = 60979;                     //网络异常
    public static final int CODE_REQUEST_ERROR = 60980;                     //请求响应错误
    public static final int CODE_EMPTY_RESULT = 60981;                      //请求得到的结果为空
    public static final int CODE_PARAMS_ERROR = 60982;                      //参数错误

    /**
     * 错误码翻译
     *
     * @param code 错误码
     * @return 错误码文字说明
     */
    public static String translateCode(int code) {
        // Codes without a case fall through the switch and yield the empty string, never null.
        // These include CODE_SPEECH_ERROR, CODE_CHAT_MODE, CODE_CMD_MODE, CODE_CMD_TRANSLATE and
        // any unknown value.
        String text = "";
        switch (code) {
            case CODE_XMLY_SECRET_KEY_ERROR:
                text = "获取密钥出错";
                break;
            case CODE_LICENSE_ERROR:
                text = "未授权设备";
                break;
            case CODE_ALARM_FAILED:
                text = "对不起，记录日程失败";
                break;
            case CODE_NONE_SEARCH_ALARM:
                text = "抱歉，未找到日程记录";
                break;
            case CODE_DELETE_ALARM_FAILED:
                text = "未找到可以删除的日程";
                break;
            case CODE_NETWORK_ERROR:
                text = "网络异常";
                break;
            case CODE_REQUEST_ERROR:
                text = "网络请求失败";
                break;
            case CODE_EMPTY_RESULT:
                text = "结果为空";
                break;
            case CODE_PARAMS_ERROR:
                text = "参数错误";
                break;
        }
        return text;
    }
}
