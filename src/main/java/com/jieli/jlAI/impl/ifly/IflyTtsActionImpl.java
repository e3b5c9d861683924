/*
 * Wraps the SDK's single SpeechSynthesizer instance as a TtsAction. init creates it asynchronously
 * and, on success, applies the config set earlier or else a default one. Each speak or synthesize
 * request gets its own IflytekTTsCallback that carries the request id and the mode, so the SDK's
 * events reach the matching speak or synthesize callback. setParams may be called before init: it
 * stores the config and applies it only once a synthesizer exists.
 */
package com.jieli.jlAI.impl.ifly;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Constant;
import com.jieli.jlAI.util.Debug;

import java.util.Map;

public class IflyTtsActionImpl implements TtsAction {

    /**
     * Log tag taken from the runtime class name.
     */
    String tag = getClass().getSimpleName();
    private Config config;
    private TtsCallback mTtsCallback;
    private boolean isInit;
    /**
     * Stays -1 until onInit reports a nonzero code. It is the code reported for any request made
     * before init completes.
     */
    private int initErrorCode = -1;
    public boolean isInit() {
        return isInit;
    }

    @Override
    public void init() {
        // Cleared first so that requests sent while the synthesizer is still being created are
        // rejected.
        isInit = false;
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(CommonUtil.getContext(), "appid=" + Constant.IFLYKEY_APP_ID);
        }
        Debug.e(tag, "before createSynthesizer  SpeechSynthesizer is null : " + (SpeechSynthesizer.getSynthesizer() == null));
        SpeechSynthesizer.createSynthesizer(CommonUtil.getContext(), new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode != 0) {
                    isInit = false;
                    initErrorCode = errorCode;
                    Debug.e(tag, "createSynthesizer failed: " + errorCode);
                } else {
                    Debug.e(tag, "createSynthesizer succes: " + errorCode);
                    // A config stored by an earlier setParams call, made even before init, takes
                    // priority over the default.
                    setParams(config == null ? IFlyConfig.createDefaultConfig() : config);
                    isInit = true;
                }
            }
        });
    }

    /**
     * Two failures are reported through onSpeakError. A failed init check uses an empty id, and a
     * nonzero return code from startSpeaking uses this request's id.
     */
    @Override
    public void speak(String text, String id) {
        if (!handleIfNotInit()) {
            return;
        }
        int code = SpeechSynthesizer.getSynthesizer().startSpeaking(text, new IflytekTTsCallback(id));
        if (code != 0) {
            mTtsCallback.onSpeakError(id, code, "语音合成失败");
        }
    }

    @Override
    public void synthesize(String text, String id, String path) {
        // An init failure is reported as a synthesize error for this request.
        if (!isInit) {
            if (mTtsCallback != null) {
                mTtsCallback.onSynthesizeError(id, initErrorCode, "引擎初始化失败");
            }
            return;
        }
        Debug.i(tag, "----------synthesize----------" + path);
        // The callback is built with isSpeak false and the save path, so completion is reported
        // through onSynthesizeCompleted with that path.
        SpeechSynthesizer.getSynthesizer().synthesizeToUri(text, path, new IflytekTTsCallback(id, false, path));
    }

    @Override
    public void pauseTts() {
        if (!handleIfNotInit()) {
            return;
        }
        SpeechSynthesizer.getSynthesizer().pauseSpeaking();
    }

    @Override
    public void stopTts() {
        if (!handleIfNotInit()) {
            return;
        }
        SpeechSynthesizer.getSynthesizer().stopSpeaking();
    }

    @Override
    public void resumeTts() {
        if (!handleIfNotInit()) {
            return;
        }
        SpeechSynthesizer.getSynthesizer().resumeSpeaking();
    }

    @Override
    public void release() {
        // The null check covers a synthesizer that is already gone. isInit is cleared either way,
        // so later requests report initErrorCode.
        if (isInit()) {
            if (SpeechSynthesizer.getSynthesizer() != null) {
                SpeechSynthesizer.getSynthesizer().stopSpeaking();
                SpeechSynthesizer.getSynthesizer().destroy();
            }
            isInit = false;
        }
    }

    @Override
    public void setTtsCallback(TtsCallback callback) {
        mTtsCallback = callback;
    }

    /**
     * Used by pause, stop and resume, which have no request id, so they report errors with an
     * empty id.
     */
    private boolean handleIfNotInit() {
        return handleIfNotInit("");
    }

    /**
     * Returns false after reporting initErrorCode as a speak error. Callers must return at once
     * when it does.
     */
    private boolean handleIfNotInit(String id) {
        if (!isInit) {
            if (mTtsCallback != null) {
                mTtsCallback.onSpeakError(id, initErrorCode, "引擎初始化失败");
            }
            return false;
        }
        return true;
    }


    @Override
    public void setParams(Config params) {
        if (params == null) {
            return;
        }
        // The config is stored before the synthesizer check, so onInit can apply it later when
        // nothing exists yet.
        this.config = params;
        if (SpeechSynthesizer.getSynthesizer() == null) {
            return;
        }
        Map<String, Object> paramByMap = params.getParams();
        // Resets the synthesizer's parameters before the keys below are applied, so keys missing
        // from this config are not left over.
        SpeechSynthesizer.getSynthesizer().setParameter("params", null);
        // 设置发音人
        SpeechSynthesizer.getSynthesizer().setParameter("voice_name", (String) paramByMap.get("voice_name"));

        // 设置合成语速
        String speed = (String) paramByMap.get("speed");
        // A digit value above 100 is sent as "100", so "150" becomes "100" and "50" is sent
        // unchanged.
        if (!TextUtils.isEmpty(speed) && TextUtils.isDigitsOnly(speed)) {
            int speedValue = Integer.valueOf(speed);
            if (speedValue < 0) {
                speed = "0";
            } else if (speedValue > 100) {
                speed = "100";
            }
            SpeechSynthesizer.getSynthesizer().setParameter("speed", speed);
        }

        // 设置合成音量
        String volume = (String) paramByMap.get("volume");
        // Same clamp as speed: "250" is sent as "100".
        if (!TextUtils.isEmpty(volume) && TextUtils.isDigitsOnly(volume)) {
            int volumeValue = Integer.valueOf(volume);
            if (volumeValue < 0) {
                volume = "0";
            } else if (volumeValue > 100) {
                volume = "100";
            }
            SpeechSynthesizer.getSynthesizer().setParameter("volume", volume);
        }

        // 设置合成音频的音调
        String pitch = (String) paramByMap.get("pitch");
        // Same clamp as speed and volume, to at most "100".
        if (!TextUtils.isEmpty(pitch) && TextUtils.isDigitsOnly(pitch)) {
            int pitchValue = Integer.valueOf(pitch);
            if (pitchValue < 0) {
                pitch = "0";
            } else if (pitchValue > 100) {
                pitch = "100";
            }

            SpeechSynthesizer.getSynthesizer().setParameter("pitch", pitch);
        }

        // 设置合成背景音
        SpeechSynthesizer.getSynthesizer().setParameter("background_sound", (String) paramByMap.get("background_sound"));


        // 设置合成音频的音频缓存区域大小
        SpeechSynthesizer.getSynthesizer().setParameter("tts_buffer_time", (String) paramByMap.get("tts_buffer_time"));

        SpeechSynthesizer.getSynthesizer().setParameter("stream_type", (String) paramByMap.get("stream_type"));

        //设置自定义的采样率
        String sample_rate = (String) paramByMap.get("sample_rate");
        if (!TextUtils.isEmpty(sample_rate) && TextUtils.isDigitsOnly(sample_rate)) {
            int rate = Integer.valueOf(sample_rate);
            // Only 8000 and 16000 are applied. Any other digit string is ignored.
            if (rate == 8000 || rate == 16000) {
                SpeechSynthesizer.getSynthesizer().setParameter("sample_rate", sample_rate);
            }
        }

        if (!TextUtils.isEmpty("tts_audio_path")) {
            SpeechSynthesizer.getSynthesizer().setParameter("tts_audio_path", (String) paramByMap.get("tts_audio_path"));//设置tts音频保存路径
        }

        //设置engine type
        String engine_type = (String) paramByMap.get("engine_type");
        if (!TextUtils.isEmpty(engine_type)) {
            SpeechSynthesizer.getSynthesizer().setParameter("engine_type", engine_type);
        }
        //启用引擎方式
        SpeechSynthesizer.getSynthesizer().setParameter("engine_start", (String) paramByMap.get("engine_start"));

        //设置tts资源路径
        String tts_res_path = (String) paramByMap.get("tts_res_path");
        if (!TextUtils.isEmpty(tts_res_path)) {
            SpeechSynthesizer.getSynthesizer().setParameter("tts_res_path", tts_res_path);
        }

        SpeechSynthesizer.getSynthesizer().setParameter("tts_fading", (String) paramByMap.get("tts_fading"));
    }

    @Override
    public Config getParams() {
        return config;
    }

    /**
     * One instance per request. It binds the SDK's events to the request id and chooses between
     * the speak and synthesize callbacks.
     */
    private class IflytekTTsCallback implements SynthesizerListener {
        private String id;
        /**
         * True for a speak request and false for synthesis to a file. It only changes how
         * onCompleted reports.
         */
        private boolean isSpeak = true;
        private String savePath = "";

        public IflytekTTsCallback(String id, boolean isSpeak, String savePath) {
            this.id = id;
            this.isSpeak = isSpeak;
            this.savePath = savePath;
        }

        public IflytekTTsCallback(String id) {
            this(id, true, "");
        }

        @Override
        public void onSpeakBegin() {
            mTtsCallback.onSpeakBegin(id);
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakPaused() {
            mTtsCallback.onSpeakPaused(id);
        }

        @Override
        public void onSpeakResumed() {
            mTtsCallback.onSpeakResumed(id);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mTtsCallback.onSpeakProgress(id, percent);
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if (speechError == null && isSpeak) {
                mTtsCallback.onSpeakCompleted(id);
            } else if (speechError == null) {
                mTtsCallback.onSynthesizeCompleted(id, savePath);
            } else if (isSpeak) {
                mTtsCallback.onSpeakError(id, speechError.getErrorCode(), speechError.getErrorDescription());
            } else {
                mTtsCallback.onSynthesizeError(id, speechError.getErrorCode(), speechError.getErrorDescription());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    }
}
