/*
 * Adapts the speech SDK's event-based recognizer to the AsrAction interface. init creates the
 * engine, registers this object as its listener and installs default parameters; startAsr merges
 * those parameters with the chosen audio source into JSON and sends a start event, while stopAsr
 * and cancelAsr send control events. Engine events come back through onEvent, which turns them
 * into AsrCallback calls. For stream input, bytes pushed through writeAudioData land in the shared
 * BaiduVoiceStream, which the engine finds through the infile reference. A main-looper handler
 * holds the delayed stream start and is cleared on each start and on release.
 */
package com.jieli.jlAI.impl.baidu.asr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *百度语音识别实现类
 */
public class BaiduAsrActionImpl implements AsrAction, EventListener {

    /**
     * JSON keys that parseJson reads from asr.volume params; both must be present as integers or
     * the volume comes back as 0.
     */
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_VOLUME_PERCENT = "volume-percent";
    private String tag = "BaiduAsrActionImpl";

    /**
     * Engine handle, null until init runs; startAsr, stopAsr and cancelAsr check it before
     * sending.
     */
    private EventManager asr;
    /**
     * Target for translated events; while it is null, onEvent logs each event and then drops it.
     */
    private AsrCallback callback;
    private Config config;
    /**
     * Bound to the main looper, so the delayed stream start runs on the main thread.
     */
    private Handler handler;

    private void setOnRecodeStateListener(OnRecodeStateListener onRecodeStateListener) {
        this.onRecodeStateListener = onRecodeStateListener;
    }

    /**
     * Optional listener notified on asr.ready, raw asr.audio chunks and asr.finish; it is assigned
     * only through the private setter above.
     */
    private OnRecodeStateListener onRecodeStateListener;

    /**
     * 构造方法
     */
    public BaiduAsrActionImpl() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 创建asr实现类，配置参数
     */
    @Override
    public void init() {
        // Creates an engine of type asr on the app context; if this returns null, the send calls
        // in start, stop and cancel are skipped.
        asr = EventManagerFactory.create(CommonUtil.getContext(), "asr");
        if (asr != null) {
            asr.registerListener(this);
        }
        // Default parameters replace any config set earlier, so a custom config must be passed to
        // setParams after init.
        setParams(BaiduAsrConfig.createDefaultConfig());
    }

    /**
     * 开始语音识别
     * @param inFilePath inFilePath=null : 从麦克风获取音频数据;
     *           inFilePath="stream" : 调用writeAudioData方法写入音频数据;
     *           inFilePath="xxx.pcm"（本地音频文件相对路径）: 文件发音;
     *           inFilePath="xxx.pcm"（本地音频文件绝对路径） : 文件发音.
     */
    @Override
    public void startAsr(String inFilePath) {
        Debug.e(tag, "\u5f00\u59cb\u8bc6\u522b");
        // Empties the shared stream so bytes left from a previous session are not read by the new
        // one.
        VoiceStreamFactory.getVoiceStream().reset();
        // The JSON holds the config params plus infile: startAsr("stream") puts the stream getter
        // reference there, startAsr(null) removes it so the engine uses the microphone.
        final String json = new JSONObject(warpParam(inFilePath)).toString();
        Debug.i(tag, "start asr:params(\u53cd\u9988\u8bf7\u5e26\u4e0a\u6b64\u884c\u65e5\u5fd7):" + json);

        if (asr != null) {
            // Drops a delayed start still pending from an earlier call, so only the latest request
            // is sent.
            handler.removeCallbacksAndMessages(null);
            // 音频流输入时延迟启动识别
            if (!TextUtils.isEmpty(inFilePath) && "stream".equals(inFilePath)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        asr.send("asr.start", json, null, 0, 0);
                    }
                }, 1000);
            } else {
                asr.send("asr.start", json, null, 0, 0);
            }
        }
    }

    /**
     * 取消语音识别
     */
    @Override
    public void cancelAsr() {
        Debug.e(tag, "\u53d6\u6d88\u8bc6\u522b");
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    /**
     * 停止录音
     */
    @Override
    public void stopAsr() {
        Debug.e(tag, "\u505c\u6b62\u5f55\u97f3");
        if (asr != null) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }

    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Drops a delayed stream start still pending, then sends asr.stop before detaching, so no
        // further events reach the callback.
        handler.removeCallbacksAndMessages(null);
        stopAsr();
        asr.unregisterListener(this);
    }

    /**
     * 设置识别回调
     */
    @Override
    public void setAsrCallback(AsrCallback asrCallback) {
        callback = asrCallback;
    }

    /**
     * 写入音频数据
     */
    @Override
    public void writeAudioData(byte[] audioData) {
        // Appends to the shared stream the engine reads in stream mode; bytes written before
        // startAsr are discarded by its reset.
        VoiceStreamFactory.getVoiceStream().write(audioData);
    }

    /**
     * 设置识别参数
     * @param config
     */
    @Override
    public void setParams(Config config) {
        // Only stored here; it takes effect at the next startAsr, when warpParam reads it.
        this.config = config;
    }

    /**
     * 获取识别参数
     * @return
     */
    @Override
    public Config getParams() {
        return config;
    }

    /**
     * 获取全部参数，包含识别时文件参数
     * @param value 文件路径或音频流
     * @return
     */
    private Map<String, Object> warpParam(String value) {
        // infile is removed from the returned map first, so a path from an earlier call cannot
        // carry into a microphone session.
        Map<String, Object> map = config.getParams();
        map.remove("infile");

        if (!TextUtils.isEmpty(value)) {
            // Matched regardless of case, so "STREAM" also selects the shared stream; the value
            // becomes the getter reference built by VoiceStreamFactory.
            if (value.equalsIgnoreCase("stream")) {
                map.put("infile", VoiceStreamFactory.createVoiveStreamMethod());
            } else {
                map.put("infile", value);
            }
        }
        Debug.e(tag, "start asr:params(\u53cd\u9988\u8bf7\u5e26\u4e0a\u6b64\u884c\u65e5\u5fd7):" + map.get("infile"));
        return map;
    }

    /**
     * 回调语音识别结果
     * @param name 事件名称
     * @param params  事件参数
     * @param data 音频数据
     * @param offset  音频数据的偏移量
     * @param length    有效数据的长度
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        String logTxt = "onEvent: name=" + name + "\tparams=" + params;
        Debug.e(tag, logTxt);

        if (callback == null) {
            return;
        }

        switch (name) {
            case "asr.cancel":
                Debug.e(tag, "-----------------------------CALLBACK_EVENT_ASR_CANCEL---------------");
                callback.onCancelOfAsr();
                break;
            case "asr.partial":
                // Only a final result is forwarded, as its first recognition string; partial and
                // NLU results are only logged.
                RecognizeResult recogResult = RecognizeResult.parseJson(params);
                String results[] = recogResult.getResultsRecognition();

                if (recogResult.isFinalResult()) {
                    callback.onResult(results[0]);

                } else if (recogResult.isPartialResult()) {

                } else if (recogResult.isNluResult()) {
                }
                Debug.e(tag, logTxt);


                break;
            case "asr.ready":
                // The state listener hears about the start before the callback is told recognition
                // has begun.
                if (null != onRecodeStateListener) {
                    onRecodeStateListener.onStart();
                }
                callback.onBeginOfAsr();
                break;
            case "asr.loaded":

                break;
            case "asr.unloaded":

                break;
            case "asr.begin":

                break;
            case "asr.end":

                break;
            case "asr.finish":
                // asr.finish ends a session either way: an error goes to onError with its code and
                // description, otherwise onEndOfAsr runs; the listener's onEnd follows in both
                // cases.
                recogResult = RecognizeResult.parseJson(params);
                if (recogResult.hasError()) {
                    Debug.e(tag, "asr error:" + params);
                    callback.onError(recogResult.getError(), recogResult.getDesc());
                } else {
                    callback.onEndOfAsr();
                }

                if (null != onRecodeStateListener) {
                    onRecodeStateListener.onEnd();
                }

                break;
            case "asr.volume":
                Debug.i(tag, "-------------CALLBACK_EVENT_ASR_VOLUME----------");
                // Passes the volume from params, or 0 when it cannot be parsed, with no audio
                // bytes.
                callback.onVolumeChanged(parseJson(params), null);
                break;

            case "asr.audio":
                // Raw audio reaches the state listener only when the array length equals length;
                // the callback receives it with a fixed volume of 100 in either case.
                if (data.length != length) {
                    Debug.e(tag, "internal error: asr.audio callback data length is not equal to length param");
                } else {
                    if (null != onRecodeStateListener) {
                        onRecodeStateListener.onValue(data);
                    }
                }

                callback.onVolumeChanged(100, data);
                break;

            case "asr.exit":
                break;

            case "asr.long-speech.finish":

                break;
            default:
                // Any event not listed above is parsed as a result and reported through onError
                // only if it carries an error; otherwise it is just logged.
                Debug.e(tag, "default: name=" + name + "\tparams=" + params);
                RecognizeResult recognizeResult = RecognizeResult.parseJson(params);
                if (null != recognizeResult && recognizeResult.hasError()) {
                    Debug.e(tag, "asr error:" + params);
                    callback.onError(recognizeResult.getError(), recognizeResult.getDesc());
                }
                break;
        }
    }

    /**
     * 解析返回的string，获取音量值
     * @param json
     * @return
     */
    public static int parseJson(String json) {
        // Empty input, malformed JSON, or a missing or non-integer volume-percent or volume key
        // all give 0; for example {"volume-percent":40,"volume":72} returns 72.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.getInt(KEY_VOLUME_PERCENT);
                return jsonObject.getInt(KEY_VOLUME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
