// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
// There is no synthesis cloud or audio output here: speaking reports begin, progress in four
// steps and completion on the main looper; synthesizeToUri writes the text as UTF-8 to the file
// (which the recognizer stand-in reads back as the same words).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    static final int ERROR_EMPTY_TEXT = 4;
    static final int ERROR_FILE = SpeechRecognizer.ERROR_FILE;
    private static final int STEPS = 4;

    private static SpeechSynthesizer synthesizer;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener speaking;
    private int step;
    private boolean paused;
    private final Runnable stepper = this::nextStep;

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return SpeechUtility.created(null, initListener);
        }
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        return SpeechUtility.created(synthesizer, initListener);
    }

    public boolean setParameter(String key, String value) {
        return SpeechUtility.setParameter(params, key, value);
    }

    /** @return 0, or an error code when there is nothing to say */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || text.trim().isEmpty()) {
            return ERROR_EMPTY_TEXT;
        }
        stopSpeaking();
        speaking = listener;
        step = 0;
        paused = false;
        handler.post(listener::onSpeakBegin);
        handler.post(stepper);
        return 0;
    }

    private void nextStep() {
        SynthesizerListener l = speaking;
        if (l == null || paused) {
            return;
        }
        step++;
        // This stub always passes 0 for beginPos and endPos, unlike the iFly SDK, where they give
        // the start and end positions in the text of the audio being played.
        l.onSpeakProgress(step * 100 / STEPS, 0, 0);
        if (step < STEPS) {
            handler.post(stepper);
        } else {
            speaking = null;
            l.onCompleted(null);
        }
    }

    public int synthesizeToUri(String text, String path, SynthesizerListener listener) {
        SpeechError error = null;
        try {
            Files.write(Paths.get(path), String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            error = new SpeechError(ERROR_FILE, "合成文件写入失败");
        }
        final SpeechError result = error;
        if (result == null) {
            handler.post(() -> listener.onBufferProgress(100, 0, 0, null));
        }
        handler.post(() -> listener.onCompleted(result));
        return 0;
    }

    public void pauseSpeaking() {
        if (speaking != null && !paused) {
            paused = true;
            handler.post(speaking::onSpeakPaused);
        }
    }

    public void resumeSpeaking() {
        if (speaking != null && paused) {
            paused = false;
            handler.post(speaking::onSpeakResumed);
            handler.removeCallbacks(stepper);
            handler.post(stepper);
        }
    }

    public void stopSpeaking() {
        speaking = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        if (synthesizer == this) {
            synthesizer = null;
        }
        return true;
    }
}
