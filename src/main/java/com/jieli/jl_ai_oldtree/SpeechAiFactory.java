/*
 * Holds the ASR, TTS and optional wakeup engines chosen at construction, and routes parsed
 * semantic results to handlers by domain. Every constructor chains to the four-argument one, which
 * stores the app context in CommonUtil, builds the domain map and creates a DefaultImpl. onHandler
 * tries the handlers registered through replaceModeImpl first and falls back to the DefaultImpl.
 * release() clears the map and drops the default handler, so onHandler is meant to run only before
 * release.
 */
package com.jieli.jl_ai_oldtree;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.impl.ifly.IflyAsrActionImpl;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.wakeup.WakeupAction;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jl_ai_oldtree.baidu.nlu.NluRecognParams;
import com.jieli.jl_ai_oldtree.baidu.wakeup.WakeUpParams;
import com.jieli.jl_ai_oldtree.impl.DefaultImpl;
import com.jieli.jl_ai_oldtree.util.DomainEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音_AI功能工厂类
 * 可改变每个功能的具体实现
 */

public class SpeechAiFactory implements INluHandler<DomainResult> {

    private WakeupAction mWakeupAction;
    private TtsAction mTtsAction;
    private AsrAction mAsrAction;
    /**
     * The map is keyed by DomainEnum, so registering the same mode again replaces its handler. It
     * is not synchronized, so registration and dispatch should stay on one thread.
     */
    private Map<DomainEnum, INluHandler<DomainResult>> modeMap;
    private NluRecognParams recognParams;
    private WakeUpParams wakeUpParams;
    //处理AI平台提供默认的语义
    private DefaultImpl mDefaultImpl;
    /**
     * The three flags are volatile, so a write on one thread is visible to readers on other
     * threads. This class only stores and returns them.
     */
    private volatile boolean isHandlerNluResult;//默认是 false

    /**
     * 是否支持导航
     * true 支持
     * false 不支持
     */
    private volatile boolean isEnableNavigation;

    /**
     * 是否支持打电话
     * true 支持
     * false 不支持
     */
    private volatile boolean isEnableCallPhone;

    public SpeechAiFactory(Context context) {
        // Defaults to Baidu ASR, and gets Baidu TTS and no wakeup engine through the two-argument
        // constructor.
        this(context, new BaiduAsrActionImpl());
    }

    /**
     * 废弃的构造函数，请使用其它的构造函数代替
     *
     * @param context         上下文
     * @param recognParams    识别引擎参数
     * @param params          唤醒引擎参数
     */
    @Deprecated
    public SpeechAiFactory(Context context, NluRecognParams recognParams, WakeUpParams params) {
        this(context, new BaiduAsrActionImpl(), new BaiduTtsActionImpl(), null);
        // The parameters are assigned after the chained constructor runs, replacing its null
        // defaults.
        this.recognParams = recognParams;
        wakeUpParams = params;
    }

    public SpeechAiFactory(Context context, AsrAction asrAction) {
        this(context, asrAction, new BaiduTtsActionImpl(), null);
    }

    public SpeechAiFactory(Context context, TtsAction ttsAction) {
        // Pairs the given TTS with the Ifly ASR engine, whereas the other defaulting constructors
        // pick Baidu ASR.
        this(context, new IflyAsrActionImpl(), ttsAction, null);
    }

    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction) {
        this(context, asrAction, ttsAction, null);
    }

    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction, WakeupAction wakeupAction) {
        CommonUtil.setMainContext(context);
        mTtsAction = ttsAction;
        mAsrAction = asrAction;
        mWakeupAction = wakeupAction;
        // ArrayMap is available from API 19, so older devices fall back to HashMap. Both offer the
        // same Map contract used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            modeMap = new ArrayMap<>();
        } else {
            modeMap = new HashMap<>();
        }
        // This call currently registers nothing, so until replaceModeImpl is called every result
        // goes to DefaultImpl.
        getDefaultMode();
        mDefaultImpl = new DefaultImpl(context);//处理AI平台提供的默认语义
    }

    public AsrAction getAsrAction() {
        return mAsrAction;
    }

    public TtsAction getTtsAction() {
        return mTtsAction;
    }

    public WakeupAction getWakeupAction() {
        return mWakeupAction;
    }

    /**
     * 用户自己实现对应场景的功能替换{@link DomainEnum}默认实现的功能
     *
     * @param mode 要替换的模式的key
     * @param impl 用户要替换的实现类
     */
    public void replaceModeImpl(DomainEnum mode, INluHandler<DomainResult> impl) {
        modeMap.put(mode, impl);
    }

    /**
     * 是否由SpeechAiFactory处理{@link DefaultImpl}的语义
     *
     * @return true 由SpeechAiFactory处理
     */
    public boolean isHandlerNluResult() {
        return isHandlerNluResult;
    }

    /**
     * 设置由SpeechAiFactory处理{@link DefaultImpl}的语义
     *
     * @param handlerNluResult true 由SpeechAiFactory处理
     */
    public void setHandlerNluResult(boolean handlerNluResult) {
        isHandlerNluResult = handlerNluResult;
    }

    /**
     * 已废弃
     * 查询是否支持导航，即是否去做导航操作
     *
     * @return 默认false不支持，是否进行导航操作
     */
    @Deprecated
    public boolean isEnableNavigation() {
        return isEnableNavigation;
    }

    /**
     * 已废弃
     * 设置是否支持导航或者是否允许进行导航操作
     *
     * @param enableNavigation 默认false不支持，是否进行导航操作
     */
    @Deprecated
    public void setEnableNavigation(boolean enableNavigation) {
        isEnableNavigation = enableNavigation;
    }

    /**
     * 已废弃<br/>
     * <p>
     * 查询是否支持去打电话的操作
     *
     * @return 默认false不支持打电话，是否进行打电话操作
     */
    @Deprecated
    public boolean isEnableCallPhone() {
        return isEnableCallPhone;
    }

    /**
     * 已废弃<br/>
     *
     * 设置是否支持去打电话的操作
     *
     * @param enableCallPhone 默认false不支持打电话，是否进行打电话操作
     */
    @Deprecated
    public void setEnableCallPhone(boolean enableCallPhone) {
        isEnableCallPhone = enableCallPhone;
    }

    /**
     * onHandler 语义分发主要处理{@link #modeMap}里面的语义，反之交给{@link #mDefaultImpl}处理
     *
     * @param domainResult 解析出来的语义对象中包含，action、domain、operation等信息
     * @param listener 处理语义完毕之后的数据回调
     */
    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        // The first entry whose enum value equals the result's domain string handles the result
        // and ends the search, and a null domain matches no entry. For example, with no
        // replacements registered the loop does nothing and DefaultImpl handles the result.
        for (Map.Entry<DomainEnum, INluHandler<DomainResult>> entry : modeMap.entrySet()) {
            if (entry.getKey().getValue().equals(domainResult.getDomain())) {
                entry.getValue().onHandler(domainResult, listener);
                return;
            }
        }
        mDefaultImpl.onHandler(domainResult, listener);
    }

    /**
     * 加载默认的实现（当前无默认实现）
     */
    private void getDefaultMode() {
    }

    public NluRecognParams getNluRecognParams() {
        return recognParams;
    }

    public void setRecognParams(NluRecognParams recognParams) {
        this.recognParams = recognParams;
    }

    public WakeUpParams getWakeUpParams() {
        return wakeUpParams;
    }

    public void setWakeUpParams(WakeUpParams wakeUpParams) {
        this.wakeUpParams = wakeUpParams;
    }

    /**
     * 释放语义相关的资源
     */
    public void release() {
        // Only semantic state is freed here. The ASR, TTS and wakeup actions are kept and remain
        // available through their getters.
        if (modeMap != null) {
            modeMap.clear();
        }
        if (recognParams != null) {
            recognParams = null;
        }

        if (wakeUpParams != null) {
            wakeUpParams = null;
        }
        if (mDefaultImpl != null) {
            // DefaultImpl is released before being nulled, so a later release() call skips it.
            mDefaultImpl.release();
            mDefaultImpl = null;
        }
    }

}
