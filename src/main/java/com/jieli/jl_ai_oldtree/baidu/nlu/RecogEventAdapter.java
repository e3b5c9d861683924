/*
 * Turns Baidu speech recognizer events, identified by name strings, into typed calls on an
 * IRecogListener. Result and error events are parsed with RecognizeResult, volume events with
 * VolumeParam, and audio events are forwarded as raw bytes. The params text of the latest handled
 * event is kept for getCurrentJson.
 */
package com.jieli.jl_ai_oldtree.baidu.nlu;

import com.baidu.speech.EventListener;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.baidu.bean.RecognizeResult;
import com.jieli.jl_ai_oldtree.baidu.bean.VolumeParam;
import com.jieli.jl_ai_oldtree.baidu.util.ErrorTranslation;
import com.jieli.jl_ai_oldtree.baidu.util.IRecogListener;

public class RecogEventAdapter implements EventListener {

    private static final String TAG = "RecogEventAdapter";
    private String currentJson;

    private IRecogListener listener;

    public RecogEventAdapter(IRecogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Without a listener, events are dropped and currentJson is not updated either.
        if (listener == null) {
            return;
        }
        // The params are stored before dispatch, so a listener callback can read this event's
        // params through getCurrentJson.
        currentJson = params;
        switch (name) {
            case "asr.loaded":
                listener.onOfflineLoaded();
                break;
            case "asr.unloaded":
                listener.onOfflineUnLoaded();
                break;
            case "asr.ready":
                listener.onAsrReady();
                break;
            case "asr.begin":
                listener.onAsrBegin();
                break;
            case "asr.end":
                listener.onAsrEnd();
                break;
            case "asr.partial":
                // 识别相关的结果都在这里
                RecognizeResult recogResult = RecognizeResult.parseJson(params);
                String[] results = recogResult.getResultsRecognition();
                // Final is checked before partial, and partial before NLU, so a result flagged
                // more than one way takes the first match. A result matching none of them sends
                // nothing.
                if (recogResult.isFinalResult()) {
                    listener.onAsrFinalResult(results, recogResult);
                } else if (recogResult.isPartialResult()) {
                    listener.onAsrPartialResult(results, recogResult);
                } else if (recogResult.isNluResult()) {
                    // The NLU payload arrives in the byte array, not in params. It is decoded from
                    // offset for length bytes using the platform default charset.
                    listener.onAsrOnlineNluResult(new String(data, offset, length));
                }
                break;
            case "asr.finish":
                recogResult = RecognizeResult.parseJson(params);
                // An error goes out with the numeric codes, a translated message and the
                // description from the JSON. Otherwise the whole parsed result is passed on.
                if (recogResult.hasError()) {
                    // 识别错误
                    int errorCode = recogResult.getError();
                    int subErrorCode = recogResult.getSubError();
                    Debug.e(TAG, "asr error:" + params);
                    listener.onAsrFinishError(errorCode, subErrorCode,
                            ErrorTranslation.recogError(errorCode), recogResult.getDesc());
                } else {
                    listener.onAsrFinish(recogResult);
                }
                break;
            case "asr.long-speech.finish":
                listener.onAsrLongFinish();
                break;
            case "asr.exit":
                listener.onAsrExit();
                break;
            case "asr.volume":
                VolumeParam vol = VolumeParam.parseJson(params);
                if (vol != null) {
                    listener.onAsrVolume(vol.getVolumePercent(), vol.getVolume());
                }
                break;
            case "asr.audio":
                // A length mismatch is only logged, and the data is still forwarded with the given
                // offset and length.
                if (data.length != length) {
                    Debug.e(TAG,
                            "internal error: asr.audio callback data length is not equal to length param");
                }
                listener.onAsrAudio(data, offset, length);
                break;
            default:
                // Unrecognised event names are parsed too, and are reported only when the parse
                // succeeds and carries an error. Everything else is ignored.
                recogResult = RecognizeResult.parseJson(params);
                if (recogResult != null && recogResult.hasError()) {
                    int errorCode = recogResult.getError();
                    int subErrorCode = recogResult.getSubError();
                    Debug.e(TAG, "asr unknown error:" + params);
                    listener.onAsrFinishError(errorCode, subErrorCode,
                            ErrorTranslation.recogError(errorCode), recogResult.getDesc());
                }
                break;
        }
    }

    /**
     * Returns the params of the most recent event handled while a listener was set, which may be
     * null.
     */
    public String getCurrentJson() {
        return currentJson;
    }
}
