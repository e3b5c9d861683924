/*
 * Puts listener registration and the control of recognition, synthesis and wake-up behind one
 * interface; registering and unregistering a listener each report a boolean.
 */
package com.jieli.jlAI.interfaces;

/**
 * 语音AI功能入口
 */
public interface ISpeechAiFunc {

    boolean registerSpeechAiListener(SpeechAiListener listener);

    boolean unregisterSpeechAiListener(SpeechAiListener listener);

    /**
     * @param inFilePath 空为麦克风，"stream" 为 writeData 写入的音频流，其它为音频文件路径
     */
    void startAsr(String inFilePath);

    /**
     * Supplies audio to a recognition that was started with the "stream" input.
     */
    void writeData(byte[] data);

    void cancelAsr();

    void stopAsr();

    void speak(String text, String utteranceId);

    void synthesize(String text, String utteranceId);

    void pauseTts();

    void stopTts();

    void resumeTts();

    void startWakeup();

    void stopWakeup();

    void release();
}
