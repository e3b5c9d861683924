// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** @param error null on success */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);
}
