/*
 * A synthesis engine that either speaks text or writes it to savePath; each request is tagged with
 * an utteranceId, which its TtsCallback events carry.
 */
package com.jieli.jlAI.interfaces.tts;

import com.jieli.jlAI.interfaces.ParamConfigAction;

/**
 * 语音合成引擎
 */
public interface TtsAction extends ParamConfigAction {

    void init();

    void speak(String text, String utteranceId);

    void synthesize(String text, String utteranceId, String savePath);

    void pauseTts();

    void stopTts();

    void resumeTts();

    void release();

    void setTtsCallback(TtsCallback callback);
}
