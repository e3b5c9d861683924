/*
 * Wraps the speech SDK's singleton synthesizer behind the TtsAction interface in online mode. init
 * reads the app ID and keys from application meta-data, authenticates, registers the listener and
 * applies either the stored config or the defaults. speak plays the audio directly, while
 * synthesize records a save path so the listener opens that file when synthesis starts, appends
 * each data chunk and closes it on finish or error. Listener events are forwarded to the
 * TtsCallback, and error codes are turned into text by getErrorDesc.
 */
package com.jieli.jlAI.impl.baidu.tts;

import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 百度语音合成实现类
 */
public class BaiduTtsActionImpl implements TtsAction {

    /**
     * Null until init; setParams pushes values to the engine only once this is set.
     */
    private SpeechSynthesizer mSpeechSynthesizer;
    private static String tag = "BaiduTtsActionImpl";

    /**
     * Must be set before synthesis or playback events arrive, because the listener calls it
     * without a null check.
     */
    private TtsCallback mCallback;
    /**
     * Open only from onSynthesizeStart until finish or error, and only when a save path is set.
     */
    private FileOutputStream fos;
    /**
     * Set by synthesize and reported back in onSynthesizeCompleted; nothing here clears it
     * afterwards.
     */
    private String savePath;
    /**
     * Kept so init can apply it; null until the first setParams call.
     */
    private Config config;


    /**
     * 初始化tts相关参数
     */
    @Override
    public void init() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // 从应用meta-data中读取鉴权参数
        String secretKey = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.SECRET_KEY");

        String apiKey = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.API_KEY");

        String appId = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.APP_ID");

        Debug.i(tag, "appid=" + appId);

        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(apiKey, secretKey);

        mSpeechSynthesizer.setContext(CommonUtil.getContext());
        // 在线模式鉴权，需在setContext之后调用
        mSpeechSynthesizer.auth(TtsMode.ONLINE);
        // The engine starts in online mode after auth; the listener is attached next, before any
        // speak or synthesize call.
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);

        // A config given before init is applied again here, because setParams could not reach the
        // engine while it was null.
        if (null == config) {
            setParams(BaiduTtsConfig.createDefaultConfig());
        } else {
            setParams(config);
        }

    }

    /**
     * 开始合成语音，合成并允许直接播放
     * @param text 要合成的文本
     * @param utteranceId 该条合成的id
     */
    @Override
    public void speak(String text, String utteranceId) {
        // Plays through the engine; start, finish and error events arrive in the listener below.
        mSpeechSynthesizer.speak(text, utteranceId);
    }

    /**
     * 开始合成语音
     * @param text 要合成的文本
     * @param utteranceId 该条合成的id
     * @param savePath 合成音频的保存地址
     */
    @Override
    public void synthesize(String text, String utteranceId, String savePath) {
        this.savePath = savePath;
        // Returns at once; the audio arrives in chunks through the listener and is written to
        // savePath.
        mSpeechSynthesizer.synthesize(text, utteranceId);
    }

    /**
     * 暂停合成播放
     */
    @Override
    public void pauseTts() {
        mSpeechSynthesizer.pause();
    }

    /**
     * 停止播放合成
     */
    @Override
    public void stopTts() {
        mSpeechSynthesizer.stop();
    }

    /**
     * 重新开始播放合成
     */
    @Override
    public void resumeTts() {
        mSpeechSynthesizer.resume();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        mSpeechSynthesizer.release();
    }

    /**
     * 设置合成回调
     * @param ttsCallback
     */
    @Override
    public void setTtsCallback(TtsCallback ttsCallback) {
        mCallback = ttsCallback;
    }

    /**
     * 设置合成参数
     * @param config
     */
    @Override
    public void setParams(Config config) {
        this.config = config;
        if (null != mSpeechSynthesizer) {
            // Each non-null value is cast to String, so every value in a TTS config must be a
            // String; null values are skipped.
            Map<String, Object> params = config.getParams();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (null != entry.getValue()) {
                    mSpeechSynthesizer.setParam(entry.getKey(), (String) entry.getValue());
                }
            }
        }
    }

    /**
     * 获取合成参数
     * @return
     */
    @Override
    public Config getParams() {
        return config;
    }


    private SpeechSynthesizerListener mSpeechSynthesizerListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {
            Debug.i(tag, "--------------------onSynthesizeStart---------" + utteranceId);
            // A null or empty path means no file is written; if opening fails, fos stays null and
            // later chunks are not saved.
            if (!TextUtils.isEmpty(savePath)) {
                try {
                    fos = new FileOutputStream(savePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {
            Debug.i(tag, "--------------------onSynthesizeDataArrived---------" + utteranceId + "\t" + bytes.length + "\t" + progress);

            // Chunks are written in arrival order; a failed write is logged and the remaining
            // chunks are still attempted.
            if (fos != null) {
                try {
                    fos.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            Debug.i(tag, "--------------------onSynthesizeFinish---------" + utteranceId + "\t");
            // Reports the utterance and the stored save path to the callback, then closes the
            // file.
            mCallback.onSynthesizeCompleted(utteranceId, savePath);
            closeSaveFile();

        }

        @Override
        public void onSpeechStart(String utteranceId) {
            Debug.i(tag, "--------------------onSpeechStart---------" + utteranceId + "\t");
            mCallback.onSpeakBegin(utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            Debug.i(tag, "--------------------onSpeechFinish---------" + utteranceId + "\t");
            mCallback.onSpeakCompleted(utteranceId);
        }

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            Debug.i(tag, "--------------------onError---------" + speechError.toString() + "\t");
            // Passes the engine's code along with the text from getErrorDesc.
            mCallback.onSpeakError(utteranceId, speechError.code, getErrorDesc(speechError.code));
            // No finish follows an error, so the file of this synthesis is closed here.
            closeSaveFile();
        }
    };

    /**
     * fos is set to null even when close throws, so the next synthesis opens a new file.
     */
    private void closeSaveFile() {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fos = null;
            }
        }
    }


    /**
     * Maps synthesizer error codes to short descriptions; any code not listed returns an empty
     * string.
     */
    public static String getErrorDesc(int code) {
        String errMsg = "";
        switch (code) {
            case -8: // 在线授权token为空
                errMsg = "\u5728\u7ebf\u6388\u6743token\u4e3a\u7a7a";
                break;
            case -6: // 在线授权时间超时
                errMsg = "\u5728\u7ebf\u6388\u6743\u65f6\u95f4\u8d85\u65f6";
                break;
            case -5: // 在线授权执行时异常
                errMsg = "\u5728\u7ebf\u6388\u6743\u6267\u884c\u65f6\u5f02\u5e38";
                break;
            case -4: // 在线授权中断异常
                errMsg = "\u5728\u7ebf\u6388\u6743\u4e2d\u65ad\u5f02\u5e38";
                break;
            case -9: // 在线引擎没有初始化
                errMsg = "\u5728\u7ebf\u5f15\u64ce\u6ca1\u6709\u521d\u59cb\u5316";
                break;
            case -10: // 在线引擎合成时异常
                errMsg = "\u5728\u7ebf\u5f15\u64ce\u5408\u6210\u65f6\u5f02\u5e38";
                break;
            case -7: // 在线合成返回错误信息
                errMsg = "\u5728\u7ebf\u5408\u6210\u8fd4\u56de\u9519\u8bef\u4fe1\u606f";
                break;
            case -1: // 在线引擎授权失败
                errMsg = "\u5728\u7ebf\u5f15\u64ce\u6388\u6743\u5931\u8d25";
                break;
            case -3: // 在线合成停止失败
                errMsg = "\u5728\u7ebf\u5408\u6210\u505c\u6b62\u5931\u8d25";
                break;
            case -2: // 在线合成请求失败
                errMsg = "\u5728\u7ebf\u5408\u6210\u8bf7\u6c42\u5931\u8d25";
                break;

            case -9999: // 未知错误
                errMsg = "\u672a\u77e5\u9519\u8bef";
                break;
            case -300: // 合成文本为空
                errMsg = "\u5408\u6210\u6587\u672c\u4e3a\u7a7a";
                break;
            case -301: // 合成文本长度过长
                errMsg = "\u5408\u6210\u6587\u672c\u957f\u5ea6\u8fc7\u957f";
                break;
            case -302: // 合成文本无法获取GBK字节
                errMsg = "\u5408\u6210\u6587\u672c\u65e0\u6cd5\u83b7\u53d6GBK\u5b57\u8282";
                break;

            case -400: // TTS未初始化
                errMsg = "TTS\u672a\u521d\u59cb\u5316";
                break;
            case -401: // TTS模式无效
                errMsg = "TTS\u6a21\u5f0f\u65e0\u6548";
                break;
            case -402: // TTS合成队列已满
                errMsg = "TTS\u5408\u6210\u961f\u5217\u5df2\u6ee1";
                break;
            case -403: // TTS批量合成文本过多
                errMsg = "TTS\u6279\u91cf\u5408\u6210\u6587\u672c\u8fc7\u591a";
                break;
            case -404: // TTS停止失败
                errMsg = "TTS\u505c\u6b62\u5931\u8d25";
                break;
            case -405: // TTS APP ID无效
                errMsg = "TTS APP ID\u65e0\u6548";
                break;
            case -406: // TTS被调用方法参数无效
                errMsg = "TTS\u88ab\u8c03\u7528\u65b9\u6cd5\u53c2\u6570\u65e0\u6548";
                break;

            case -500: // Context被释放或为空
                errMsg = "Context\u88ab\u91ca\u653e\u6216\u4e3a\u7a7a";
                break;
            case -600: // 播放器为空
                errMsg = "\u64ad\u653e\u5668\u4e3a\u7a7a";
                break;
        }
        return errMsg;
    }
}
