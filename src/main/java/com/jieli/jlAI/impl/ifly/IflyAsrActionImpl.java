/*
 * Wraps the SDK's single SpeechRecognizer instance as an AsrAction. init creates the utility and
 * recognizer asynchronously. Only a successful onInit applies the default parameters and sets
 * isInit, and start, stop and cancel check that flag before touching the recognizer. Audio passed
 * to writeAudioData is staged in a 2048-byte buffer and pushed to the recognizer whenever it
 * fills, and stopAsr flushes whatever is still pending before it stops listening. The shared
 * listener collects partial results keyed by their sn field and, on the last one, joins them into
 * a single string for the callback.
 */
package com.jieli.jlAI.impl.ifly;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Constant;
import com.jieli.jlAI.util.Debug;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IflyAsrActionImpl implements AsrAction, ParamConfigAction {
    private Config config;
    private String tag = getClass().getSimpleName();
    /**
     * Set to true only in a successful onInit. init clears it at once, and release clears it after
     * destroying the recognizer.
     */
    private boolean isInit;
    /**
     * Stays -1 until onInit reports a nonzero code. It is the code handleIfNotInit reports, so
     * calls made before init completes also fail with -1.
     */
    private int initErrorCode = -1;
    /**
     * May be null. Every call into it is guarded, so events are dropped silently when no callback
     * is set.
     */
    private AsrCallback mAsrCallback;

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void setAsrCallback(AsrCallback callback) {
        this.mAsrCallback = callback;
    }

    @Override
    public void writeAudioData(byte[] audio) {
            // Audio is collected in the 2048-byte buffer and sent when the buffer fills; stopAsr
            // sends what is left. A chunk that would overflow it is joined with the pending bytes
            // and sent at once as one larger array. For example, with index 1500, a 600-byte
            // chunk sends 2100 bytes, a 548-byte chunk fills and sends the buffer, and a 500-byte
            // chunk is only stored, leaving index at 2000.
            if (index + audio.length > BUFFER_SIZE) {
                byte[] joined = new byte[index + audio.length];
                System.arraycopy(buffer, 0, joined, 0, index);
                System.arraycopy(audio, 0, joined, index, audio.length);
                writeAudioToAsr(joined);

            } else if (index + audio.length == BUFFER_SIZE) {
                System.arraycopy(audio, 0, buffer, index, audio.length);
                writeAudioToAsr(buffer);
            } else {
                System.arraycopy(audio, 0, buffer, index, audio.length);
                index += audio.length;
            }
    }

    /**
     * Every send resets index, so after any flush the staging buffer counts as empty, even when
     * the bytes sent came from a joined array rather than from the buffer.
     */
    private void writeAudioToAsr(byte[] audio) {
        index = 0;
        Debug.i(tag, "----------------writeAudioToAsr------------" + audio.length);
        SpeechRecognizer.getRecognizer().writeAudio(audio, 0, audio.length);
    }

    @Override
    public void init() {
        // Cleared before the asynchronous create so that any call made between init and onInit is
        // rejected by handleIfNotInit.
        isInit = false;
        // The utility is created only when none exists, so calling init again reuses it and only
        // recreates the recognizer.
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(CommonUtil.getContext(), "appid=" + Constant.IFLYKEY_APP_ID);
        }
        Debug.e(tag, "before createRecognizer  SpeechRecognizer is null : " + (SpeechRecognizer.getRecognizer() == null));
        SpeechRecognizer.createRecognizer(CommonUtil.getContext(), new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode != 0) {
                    isInit = false;
                    initErrorCode = errorCode;
                    Debug.e(tag, "createRecognizer failed: " + errorCode);
                } else {
                    Debug.e(tag, "createRecognizer success: " + errorCode);
                    // The default config replaces any config stored earlier, because setParams
                    // assigns this.config.
                    setParams(IFlyConfig.createDefaultConfig());
                    isInit = true;
                }
            }
        });
    }

    /**
     * Insertion order decides the order in which text is joined. A repeated sn overwrites its text
     * but keeps its original position. Entries build up across partial results until startAsr
     * clears the map.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * A single listener instance is shared by every session that startAsr begins.
     */
    private RecognizerListener asrListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            if (mAsrCallback != null) {
                mAsrCallback.onVolumeChanged(volume, bytes);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (mAsrCallback != null) {
                mAsrCallback.onBeginOfAsr();
            }
        }

        @Override
        public void onEndOfSpeech() {
            Debug.e(tag, "-------------------onEndOfSpeech-----------------");
        }

        // Each partial result is stored under its sn, and only the last one produces output:
        // onEndOfAsr fires first, then onResult gets the texts concatenated in arrival order. For
        // example, sn 1 "hello" followed by sn 2 " world" with isLast gives "hello world".
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String json = results.getResultString();
            String text = IFlyJsonParser.parseIatResult(json);
            String sn = null;
            // 读取json结果中的sn字段
            try {
                // The JSON is parsed a second time only to read sn. If parsing throws, sn stays
                // null and the text is stored under the null key, which the map allows.
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, text);
            Debug.e(tag, "isLast=" + isLast + "\t"+ json);
            if (isLast) {
                if (mAsrCallback != null) {
                    mAsrCallback.onEndOfAsr();
                }
                StringBuilder resultBuffer = new StringBuilder();
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                String result = resultBuffer.toString();
                Debug.e(tag, result);

                if (mAsrCallback != null) {
                    mAsrCallback.onResult(result);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // SDK errors are forwarded with the SDK's own code and description.
            Debug.e(tag, "-------------------onError-----------------" + error.getErrorDescription());
            if (mAsrCallback != null) {
                mAsrCallback.onError(error.getErrorCode(), error.getErrorDescription());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }
    };
    /**
     * Flush threshold for writeAudioData. It also sets the size of the staging buffer.
     */
    private static final int BUFFER_SIZE = 2048;
    private byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Count of pending bytes in buffer. writeAudioData keeps it between 0 and 2047 after each
     * call, because a full or overflowing buffer is always flushed.
     */
    int index = 0;

    /**
     * The argument chooses the audio source. The literal "stream" (any case) and any other
     * non-empty value each set a different audio_source, and in the second case the value is also
     * passed as asr_source_path. An empty or null argument sets a third source. All three branches
     * start listening with the shared listener.
     */
    @Override
    public void startAsr(String asrPath) {
        if (!handleIfNotInit()) {
            return;
        }
        // Pending bytes and partial results left over from an earlier session are discarded here,
        // so they never reach this session.
        index = 0;
        mIatResults.clear();
        if (!TextUtils.isEmpty(asrPath)) {
            if (asrPath.equalsIgnoreCase("stream")) {
                SpeechRecognizer.getRecognizer().setParameter("audio_source", "-1");
            } else {
                SpeechRecognizer.getRecognizer().setParameter("audio_source", "-2");
                SpeechRecognizer.getRecognizer().setParameter("asr_source_path", asrPath);
            }
            SpeechRecognizer.getRecognizer().startListening(asrListener);
        } else {
            SpeechRecognizer.getRecognizer().setParameter("audio_source", "1");
            SpeechRecognizer.getRecognizer().startListening(asrListener);
        }
    }

    @Override
    public void cancelAsr() {
        if (!handleIfNotInit()) {
            return;
        }
        // The pending bytes in buffer are not flushed or cleared here. They stay until the next
        // startAsr resets index.
        SpeechRecognizer.getRecognizer().cancel();
        if (mAsrCallback != null) {
            mAsrCallback.onCancelOfAsr();
        }
    }

    @Override
    public void stopAsr() {
        if (!handleIfNotInit()) {
            return;
        }
        // Only the first index bytes are copied, so stale data past them is not sent. For example,
        // with index 300 a 300-byte array is written.
        if (index > 0) {
            writeAudioToAsr(Arrays.copyOf(buffer, index));
        }
        SpeechRecognizer.getRecognizer().stopListening();
        if (mAsrCallback != null) {
            mAsrCallback.onEndOfAsr();
        }
    }

    @Override
    public void release() {
        // Skipped when init never succeeded. After release, every call reports initErrorCode until
        // init is run again.
        if (isInit()) {
            SpeechRecognizer.getRecognizer().stopListening();
            SpeechRecognizer.getRecognizer().cancel();
            SpeechRecognizer.getRecognizer().destroy();
            isInit = false;
        }
    }

    /**
     * Returns false after reporting initErrorCode to the callback. Callers must return at once
     * when it does.
     */
    private boolean handleIfNotInit() {
        if (!isInit) {
            if (mAsrCallback != null) {
                mAsrCallback.onError(initErrorCode, "引擎初始化失败");
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the config, resets the recognizer's parameters, then applies each known key from the
     * map. Every value is cast to String, so a non-String value throws ClassCastException. Numeric
     * keys are applied only when made of digits alone, which rules out a minus sign.
     */
    @Override
    public void setParams(Config params) {
        if (params == null) {
            return;
        }
        this.config = params;
        Map<String, Object> paramByMap = params.getParams();
        // The reset comes before any other key is set, so settings from an earlier config do not
        // carry over to this one.
        SpeechRecognizer.getRecognizer().setParameter("params", null);
        // These keys are nulled on the caller's Config object, which is also the one stored in
        // this.config.
        params.setParam("cloud_grammar", null);
        params.setParam("local_grammar", null);
        params.setParam("subject", null);
        // 设置asr 的超时时间
        String time_out = (String) paramByMap.get("timeout");
        if (!TextUtils.isEmpty(time_out) && TextUtils.isDigitsOnly(time_out)) {
            SpeechRecognizer.getRecognizer().setParameter("timeout", time_out);
        }

        //设置语音输入超时时间
        String speech_time_out = (String) paramByMap.get("speech_timeout");
        if (!TextUtils.isEmpty(speech_time_out) && TextUtils.isDigitsOnly(speech_time_out)) {
            SpeechRecognizer.getRecognizer().setParameter("speech_timeout", speech_time_out);
        }

        // 设置语言
        String language = (String) paramByMap.get("language");
        if (!TextUtils.isEmpty(language)) {
            SpeechRecognizer.getRecognizer().setParameter("language", language);
        }

        // 设置领域
        String domain = (String) paramByMap.get("domain");
        if (!TextUtils.isEmpty(domain)) {
            SpeechRecognizer.getRecognizer().setParameter("domain", domain);
        }

        //设置音频来源
        String audio_source = (String) paramByMap.get("audio_source");
        if (!TextUtils.isEmpty(audio_source) && TextUtils.isDigitsOnly(audio_source)) {
            SpeechRecognizer.getRecognizer().setParameter("audio_source", audio_source);
        }

        //设置蓝牙和usb设备录音标志，如果使用蓝牙和usb设备录音，则bluetooth参数为1
        String bluetooth = (String) paramByMap.get("bluetooth");
        if (!TextUtils.isEmpty(bluetooth) && (bluetooth.equals("0") || bluetooth.equals("1"))) {
            SpeechRecognizer.getRecognizer().setParameter("bluetooth", bluetooth);
        }

        //设置vad前端点
        String vad_bos = (String) paramByMap.get("vad_bos");
        if (!TextUtils.isEmpty(vad_bos) && TextUtils.isDigitsOnly(vad_bos)) {
            // Only values from 1000 to 99999 are applied: "500" is ignored and "4000" is set. A
            // digit string longer than int range throws NumberFormatException.
            int vad = Integer.valueOf(vad_bos);
            if (vad >= 1000 && vad < 100000) {
                SpeechRecognizer.getRecognizer().setParameter("vad_bos", vad_bos);
            }
        }

        //设置vad后端点
        String vad_eos = (String) paramByMap.get("vad_eos");
        if (!TextUtils.isEmpty(vad_eos) && TextUtils.isDigitsOnly(vad_eos)) {
            int vad = Integer.valueOf(vad_eos);
            // Accepts 0 to 99999, so unlike vad_bos, "0" is applied here.
            if (vad >= 0 && vad < 100000) {
                SpeechRecognizer.getRecognizer().setParameter("vad_eos", vad_eos);
            }
        }

        //设置vad开关
        SpeechRecognizer.getRecognizer().setParameter("vad_enable", (String) paramByMap.get("vad_enable"));


        //设置自定义采样率
        String sample_rate = (String) paramByMap.get("sample_rate");
        if (!TextUtils.isEmpty(sample_rate) && TextUtils.isDigitsOnly(sample_rate)) {
            int rate = Integer.valueOf(sample_rate);
            // Any other rate, such as "44100", is ignored.
            if (rate == 8000 || rate == 16000) {
                SpeechRecognizer.getRecognizer().setParameter("sample_rate", sample_rate);
            }
        }

        // This and the keys below marked the same way are passed as is, null included.
        SpeechRecognizer.getRecognizer().setParameter("asr_ptt", (String) paramByMap.get("asr_ptt"));

        // 设置返回结果格式
        String result_type = (String) paramByMap.get("result_type");
        if (!TextUtils.isEmpty(result_type)) {
            SpeechRecognizer.getRecognizer().setParameter("result_type", result_type);
        }

        //设置engine type
        String engine_type = (String) paramByMap.get("engine_type");
        if (!TextUtils.isEmpty(engine_type)) {
            SpeechRecognizer.getRecognizer().setParameter("engine_type", engine_type);
        }

        //设置资源路径
        String asr_res_path = (String) paramByMap.get("asr_res_path");
        if (!TextUtils.isEmpty(asr_res_path)) {
            SpeechRecognizer.getRecognizer().setParameter("asr_res_path", asr_res_path);
        }

        //启用引擎方式
        SpeechRecognizer.getRecognizer().setParameter("engine_start", (String) paramByMap.get("engine_start"));

        SpeechRecognizer.getRecognizer().setParameter("asr_sch", (String) paramByMap.get("asr_sch"));
        SpeechRecognizer.getRecognizer().setParameter("translang", (String) paramByMap.get("translang"));

        SpeechRecognizer.getRecognizer().setParameter("addcap", (String) paramByMap.get("addcap"));

        SpeechRecognizer.getRecognizer().setParameter("trssrc", (String) paramByMap.get("trssrc"));
        SpeechRecognizer.getRecognizer().setParameter("dvc_info", (String) paramByMap.get("dvc_info"));

    }

    /**
     * Returns the last config passed to setParams. After a successful init this is the default
     * config.
     */
    @Override
    public Config getParams() {
        return config;
    }
}
