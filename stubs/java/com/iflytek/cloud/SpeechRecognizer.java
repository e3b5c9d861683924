// Stand-in for the iFly speech SDK (not served, cloud service): only what this app calls.
// There is no recognition cloud here: the audio handed over (written with writeAudio for
// audio_source -1, or the file named by asr_source_path for -2) is read as UTF-8 text, and its
// words are the result. No words gives the no-speech error. The microphone (audio_source 1)
// hears nothing. Listener calls arrive on the main looper, as the SDK's do.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    // this stand-in's own codes
    static final int ERROR_NO_SPEECH = 1;
    static final int ERROR_ENGINE_INIT = 2;
    static final int ERROR_FILE = 3;

    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;
    private boolean begun;

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return SpeechUtility.created(null, initListener);
        }
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return SpeechUtility.created(recognizer, initListener);
    }

    public boolean setParameter(String key, String value) {
        return SpeechUtility.setParameter(params, key, value);
    }

    public synchronized void startListening(RecognizerListener l) {
        handler.removeCallbacksAndMessages(null);
        listener = l;
        begun = false;
        audio.reset();
        if ("-2".equals(params.get("audio_source"))) {
            byte[] data;
            try {
                data = Files.readAllBytes(Paths.get(String.valueOf(params.get("asr_source_path"))));
            } catch (IOException | RuntimeException e) {
                post(() -> l.onError(new SpeechError(ERROR_FILE, "音频文件读取失败")));
                listener = null;
                return;
            }
            writeAudio(data, 0, data.length);
            stopListening();
        }
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        final RecognizerListener l = listener;
        if (l == null || "1".equals(params.get("audio_source"))) {
            return 0;
        }
        if (!begun) {
            begun = true;
            post(l::onBeginOfSpeech);
        }
        audio.write(data, offset, length);
        final int volume = Math.min(30, length / 64);
        post(() -> l.onVolumeChanged(volume, null));
        return 0;
    }

    /** Ends the audio and reports what it said; does nothing when not listening. */
    public synchronized void stopListening() {
        final RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        if (begun) {
            post(l::onEndOfSpeech);
        }
        String text = new String(audio.toByteArray(), StandardCharsets.UTF_8).trim();
        audio.reset();
        if (text.isEmpty()) {
            post(() -> l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech")));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // each word keeps the blank that follows it, so joining them gives the text back
            json.put("sn", 1).put("last", true).put("words", new JSONArray(text.split("(?<=\\s)(?=\\S)")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final RecognizerResult result = new RecognizerResult(json.toString());
        post(() -> l.onResult(result, true));
    }

    public synchronized void cancel() {
        listener = null;
        audio.reset();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (recognizer == this) {
                recognizer = null;
            }
        }
        return true;
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
