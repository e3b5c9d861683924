/*
 * A recognition engine with its own Config; it reports to the AsrCallback set on it and can also
 * take audio pushed through writeAudioData.
 */
package com.jieli.jlAI.interfaces.asr;

import com.jieli.jlAI.interfaces.ParamConfigAction;

/**
 * 语音识别引擎
 */
public interface AsrAction extends ParamConfigAction {

    void init();

    void startAsr(String inFilePath);

    void cancelAsr();

    void stopAsr();

    void release();

    void setAsrCallback(AsrCallback callback);

    void writeAudioData(byte[] audio);
}
