/*
 * Recognition events from the engine; errors arrive as a numeric code and a message, not as an
 * AISpeechError.
 */
package com.jieli.jlAI.interfaces.asr;

/**
 * 语音识别回调
 */
public interface AsrCallback {

    void onStopOfAsr();

    void onBeginOfAsr();

    void onEndOfAsr();

    void onCancelOfAsr();

    void onVolumeChanged(int value, byte[] data);

    void onResult(String text);

    void onError(int code, String msg);
}
