package com.jieli.jlAI.util;

/**
 * 语音AI回调中的状态码
 */
public interface IStatus {
    int ASR_STATUS_START = 1;           //识别开始
    int ASR_STATUS_SPEAKING = 3;        //检测到说话
    int ASR_STATUS_RESULT = 6;          //得到识别结果
    int ASR_STATUS_END = 10;            //识别结束
    int ASR_STATUS_ERROR = 13;          //识别出错
    int SYNTHESIZE_STATUS_FINISH = 8001;    //合成完成
    int SPEECH_STATUS_BEGIN = 8233;     //开始播报
    int SPEECH_STATUS_FINISH = 8234;    //播报完成
}
