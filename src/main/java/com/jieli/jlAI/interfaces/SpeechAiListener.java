/*
 * One listener receives every stage. Errors arrive as AISpeechError and status changes as int
 * codes. The audio callbacks pass a buffer with an offset and a length, and only that slice is
 * valid.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;

/**
 * 语音AI回调：识别、语义、唤醒、合成与播报的状态和结果
 */
public interface SpeechAiListener {

    void changeAsrStatus(int status);

    void onAsrResult(String asrText);

    void onAsrFinishError(AISpeechError error);

    void onAsrVolume(int volumePercent, int volume);

    void onAsrAudio(byte[] data, int offset, int length);

    /**
     * Takes the raw NluResult type, so getParseResult returns Object and implementers must cast it
     * themselves.
     */
    void handlerNluResult(NluResult nluResult);

    void onSpeechAiResult(SpeechAiResult result);

    void onWakeUpSuccess(String word);

    void onWakeUpStop();

    void onWakeUpError(AISpeechError error);

    void onWakeUpAudio(byte[] data, int offset, int length);

    void onSynthesizeStatus(int status, String utteranceId);

    void onSynthesizeProgress(String utteranceId, byte[] pcm, int progress);

    void onSpeechStatus(int status, String utteranceId);

    void onSpeechProgress(String utteranceId, int progress);

    void onSpeechError(String utteranceId, AISpeechError error);
}
