/*
 * Each playback and synthesis event comes with the utteranceId of its request, so several requests
 * can be told apart; synthesis completion also gives the output path.
 */
package com.jieli.jlAI.interfaces.tts;

/**
 * 语音合成回调
 */
public interface TtsCallback {

    void onSpeakBegin(String utteranceId);

    void onSpeakPaused(String utteranceId);

    void onSpeakResumed(String utteranceId);

    void onSpeakProgress(String utteranceId, int percent);

    void onSpeakCompleted(String utteranceId);

    void onSpeakError(String utteranceId, int code, String msg);

    void onSynthesizeCompleted(String utteranceId, String outPath);

    void onSynthesizeError(String utteranceId, int code, String msg);
}
