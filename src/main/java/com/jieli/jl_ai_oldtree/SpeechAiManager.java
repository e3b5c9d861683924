/*
 * Coordinates speech recognition, semantic analysis, speech synthesis and translation for one
 * device, and posts every event to registered listeners on the main thread. The constructor starts
 * device authorization on a three-thread pool and attaches callbacks to the recognition and
 * synthesis actions that the factory supplies. A recognition result goes from the ASR callback
 * either through a local navigation or call-phone shortcut, or through a background analysis task
 * and the factory's domain handler. It ends in dispenseResult, which may replace it with a network
 * warning. Only one instance may exist at a time: the static isInit flag makes a second
 * constructor call throw until release() clears it, and release() also tears down the shared
 * static Analysis.
 */
package com.jieli.jl_ai_oldtree;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.bean.TranslateResultBean;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.interfaces.IEnableConfigFunc;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.interfaces.wakeup.WakeupAction;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.IStatus;
import com.jieli.jlAI.util.NetWorkSmoothCheckUtil;
import com.jieli.jl_ai_oldtree.baidu.bean.WakeUpResult;
import com.jieli.jl_ai_oldtree.baidu.util.ITtsSynthesizeListener;
import com.jieli.jl_ai_oldtree.baidu.wakeup.IWakeupListener;
import com.jieli.jl_ai_oldtree.bean.TtsResult;
import com.jieli.jl_ai_oldtree.task.AnalysisTask;
import com.jieli.jl_ai_oldtree.task.AuthDeviceTask;
import com.jieli.jl_ai_oldtree.task.TranslateTask;
import com.jieli.jl_ai_oldtree.util.DescUtil;
import com.jieli.jl_ai_oldtree.util.DomainEnum;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.Analysis;
import com.valdelix.talk.AnalysisResult;
import com.valdelix.talk.TranslateResult;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音识别总接口。
 */
public class SpeechAiManager implements IStatus, ISpeechAiFunc, IEnableConfigFunc {

    private static final String TAG = "oldTreeSpeechAiManager";

    private SpeechAiFactory mSpeechAiFactory;

    /**
     * Created lazily by registerSpeechAiListener and set to null by release(); every dispatch
     * runnable checks it for null when it runs on the main thread.
     */
    private Set<SpeechAiListener> mSpeechAiListenerSet;

    /**
     * Written by the auth task's callbacks on a pool thread and read in the ASR result callback;
     * volatile makes that write visible across threads.
     */
    private volatile boolean isAuth;

    private volatile boolean isNeedEnAsr;

    private boolean isWakeUp;

    /**
     * Static, so it spans all instances: it stays true from a successful construction until
     * release() runs on that instance.
     */
    private static volatile boolean isInit;

    private ExecutorService mThreadPoolService;

    private Set<ITtsSynthesizeListener> mTtsSynthesizeSet;

    /**
     * Supplies the utterance id passed to onSpeechError for TTS errors; "0" is used while it is
     * null.
     */
    private TtsResult mTtsResult;

    private Handler mainHandler;

    /**
     * Public and static, so every holder of the class shares this one Analysis; release() and
     * exitAnalysis() set it to null for all of them.
     */
    public static Analysis mAnalysis;

    private AsrAction mAsrAction;
    private TtsAction mTtsAction;
    private WakeupAction mWakeupAction;

    private long beginTime;

    public SpeechAiManager(Context context, String deviceId) {
        this(context, deviceId, new SpeechAiFactory(context));
    }

    public SpeechAiManager(Context context, String deviceId, SpeechAiFactory speechAiFactory) {
        // Because isInit is static, this throws for any new instance until the earlier one's
        // release() has cleared the flag.
        if (isInit) {
            throw new RuntimeException("Not call release (), do not create a new class");
        }
        CommonUtil.setMainContext(context);

        mSpeechAiFactory = CommonUtil.checkNotNull(speechAiFactory);
        // deviceID must be assigned before the auth task below is built, since the task receives
        // its value at construction.
        deviceID = CommonUtil.checkNotNull(deviceId);
        //初始化Analysis
        mAnalysis = new Analysis();
        // init() runs before isInit is set, so if it throws, the flag stays clear and construction
        // can be tried again.
        mAnalysis.init();
        isInit = true;
        // The handler must exist before the auth task is submitted, because that task's callbacks
        // post status and error events through it from a pool thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // Three workers run the auth, analysis and translation tasks; release() calls
        // shutdownNow() on this pool.
        mThreadPoolService = Executors.newFixedThreadPool(3);
        // Recognition results are served only after this succeeds: isAuth stays false until
        // onSuccess, and onResult reports any earlier result as a device-ID auth error.
        mThreadPoolService.submit(new AuthDeviceTask(mAnalysis, deviceID, new IDataListener<String>() {
            @Override
            public void onSuccess(String result) {
                isAuth = true;
                changeAsrStatus(2);
            }

            @Override
            public void onError(int code, String message) {
                isAuth = false;
                AISpeechError error = new AISpeechError();
                // The auth failure uses EVENT_ASR_CODE, so listeners receive it through
                // onAsrFinishError with status 10.
                error.setStatus(10);
                error.setErrorCode(code);
                error.setErrorMessage(message);
                dispenseErrorEvent(SpeechAiManager.EVENT_ASR_CODE, error);
            }
        }));

        // The wakeup action is kept so that release() can release it; unlike the other two, it is
        // neither initialized nor given a callback here.
        mAsrAction = mSpeechAiFactory.getAsrAction();
        mTtsAction = mSpeechAiFactory.getTtsAction();
        mWakeupAction = mSpeechAiFactory.getWakeupAction();

        mAsrAction.init();
        mTtsAction.init();

        // Callbacks are attached after both actions are initialized; from then on, recognition and
        // playback events arrive through mAsrCallback and mTtsCallback.
        mAsrAction.setAsrCallback(mAsrCallback);
        mTtsAction.setTtsCallback(mTtsCallback);
    }

    public SpeechAiFactory getSpeechAiFactory() {
        return mSpeechAiFactory;
    }

    /**
     * When this is true, the navigation and call-phone shortcuts are skipped, and analysis results
     * reach listeners only through handlerNluResult, with no domain handling.
     */
    private boolean isNeedCustomNlu() {
        return mSpeechAiFactory.isHandlerNluResult();
    }

    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public boolean isNeedEnAsr() {
        return isNeedEnAsr;
    }

    public void setNeedEnAsr(boolean needEnAsr) {
        isNeedEnAsr = needEnAsr;
    }

    public boolean isWakeUp() {
        return isWakeUp;
    }

    @Override
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        // Because the set is a HashSet, registering the same listener twice returns false and it
        // is still notified once. A listener must not register or unregister from inside a
        // callback, because dispatch iterates this set and changing it mid-iteration throws
        // ConcurrentModificationException.
        if (mSpeechAiListenerSet == null) {
            mSpeechAiListenerSet = new HashSet<>();
        }
        return mSpeechAiListenerSet.add(listener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        boolean ret = false;
        if (mSpeechAiListenerSet != null) {
            ret = mSpeechAiListenerSet.remove(listener);
        }
        return ret;
    }

    @Override
    public void startAsr(String inFilePath) {
        Debug.i(TAG, "---------------begin asr---------------");
        mAsrAction.startAsr(inFilePath);
        // beginTime is taken after startAsr returns and is used only for the timing logs in
        // onResult and after analysis.
        beginTime = new Date().getTime();
        // Status 1 marks a started recognition; translate() sends the same status when it begins.
        changeAsrStatus(1);
    }

    @Override
    public void writeData(byte[] audioData) {
        mAsrAction.writeAudioData(audioData);
    }

    @Override
    public void cancelAsr() {
        // If the action answers through onCancelOfAsr, listeners get nothing, because that
        // callback is empty. A stop reported through onStopOfAsr sends statuses 13 and then 10.
        mAsrAction.cancelAsr();
    }

    @Override
    public void stopAsr() {
        mAsrAction.stopAsr();
    }

    @Deprecated
    public void setTtsPerson(int type) {
        // Works on the shared static Analysis, so it does nothing once release() or exitAnalysis()
        // has cleared it.
        if (mAnalysis != null) {
            mAnalysis.setTtsPerson(type);
        }
    }

    @Override
    public void speak(String text, String utteranceId) {
        mTtsAction.speak(text, utteranceId);
    }

    @Override
    public void synthesize(String text, String utteranceId) {
        // The output path comes back in onSynthesizeCompleted. Status 8000 is posted after
        // synthesize returns, so if the action reports completion synchronously inside that call,
        // its 8001 is queued before this 8000.
        mTtsAction.synthesize(text, utteranceId, "synthesize_save_path");
        dispenseTTSStatus(8000, utteranceId);
    }

    /**
     * Synthesis listeners are kept apart from the main set and receive only the TtsResult built in
     * onSynthesizeCompleted; release() leaves this set untouched.
     */
    public boolean registerTtsSyncListener(ITtsSynthesizeListener listener) {
        if (mTtsSynthesizeSet == null) {
            mTtsSynthesizeSet = new HashSet<>();
        }
        return mTtsSynthesizeSet.add(listener);
    }

    public boolean unregisterTtsSyncListener(ITtsSynthesizeListener listener) {
        boolean ret = false;
        if (mTtsSynthesizeSet != null) {
            ret = mTtsSynthesizeSet.remove(listener);
        }
        return ret;
    }

    public void translate(String filePath, String sourceLan, String targetLan) {
        // Unlike onResult, this path does not check isAuth. It sends status 1 like startAsr and
        // opens a network timing request that dispenseResult closes on success.
        changeAsrStatus(1);
        NetWorkSmoothCheckUtil.getInstance().startRequest();
        mThreadPoolService.submit(new TranslateTask(
                filePath,
                sourceLan,
                targetLan,
                new IDataListener<TranslateResult>() {
                    @Override
                    public void onSuccess(TranslateResult result) {
                        // Success first replays the end of a recognition, statuses 10 and then 6,
                        // and delivers the source text as an ASR result before the translation
                        // result itself.
                        changeAsrStatus(10);
                        changeAsrStatus(6);
                        dispenseAsrResult(result.getSourceString());

                        TranslateResultBean translateResultBean = new TranslateResultBean(
                                result.getSourceString(),
                                result.getTargetString(),
                                result.getTargetUrl());

                        SpeechAiResult speechAiResult = new SpeechAiResult(
                                3,
                                1,
                                OldTreeCode.CODE_CMD_TRANSLATE,
                                "");
                        // The translation bean is attached both as the result object and inside
                        // instruction 68, so listeners can read it from either place.
                        speechAiResult.setObject(translateResultBean);
                        speechAiResult.setInstruction(new Instruction(68, translateResultBean));
                        // Because this goes through dispenseResult, the network check there may
                        // replace the translation with the instruction-88 warning.
                        dispenseResult(speechAiResult);
                    }

                    @Override
                    public void onError(int code, String message) {
                        AISpeechError aiSpeechError = new AISpeechError();
                        aiSpeechError.setStatus(10);
                        aiSpeechError.setErrorCode(code);
                        aiSpeechError.setErrorMessage(message);
                        // EVENT_TRANSLATE_CODE matches neither the wakeup branch nor the TTS
                        // branch in dispenseErrorEvent, so listeners receive it through
                        // onAsrFinishError.
                        dispenseErrorEvent(SpeechAiManager.EVENT_TRANSLATE_CODE, aiSpeechError);
                    }
                }
        ));
    }

    @Override
    public void pauseTts() {
        mTtsAction.pauseTts();
    }

    @Override
    public void stopTts() {
        mTtsAction.stopTts();
    }

    @Override
    public void resumeTts() {
        mTtsAction.resumeTts();
    }

    @Override
    public void startWakeup() {
    }

    @Override
    public void stopWakeup() {
    }

    @Override
    public void release() {
        // isInit is static, so clearing it here allows a new SpeechAiManager to be constructed.
        this.isInit = false;
        this.isAuth = false;
        this.isNeedEnAsr = false;
        this.isWakeUp = false;
        this.deviceID = null;

        // This nulls the static Analysis shared by every holder of the class, not just this
        // instance.
        exitAnalysis();

        if (mThreadPoolService != null) {
            // shutdownNow interrupts running auth, analysis and translation tasks and drops any
            // queued ones. Setting the field to null makes onResult return before it submits new
            // analysis work.
            mThreadPoolService.shutdownNow();
            mThreadPoolService = null;
        }
        if (mSpeechAiFactory != null) {
            mSpeechAiFactory.release();
            mSpeechAiFactory = null;
        }
        if (mSpeechAiListenerSet != null) {
            // With the set null, runnables that are still posted find no listeners, and
            // removeCallbacksAndMessages below drops those still queued. The handler itself is
            // kept, so late callbacks can still post without failing.
            mSpeechAiListenerSet.clear();
            mSpeechAiListenerSet = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // The actions are released after the factory that produced them; these fields keep their
        // references.
        if (mAsrAction != null) {
            mAsrAction.release();
        }
        if (mTtsAction != null) {
            mTtsAction.release();
        }
        if (mWakeupAction != null) {
            mWakeupAction.release();
        }
    }

    public void exitAnalysis() {
        if (mAnalysis != null) {
            mAnalysis.exitAnalysis();
            mAnalysis = null;
        }
    }

    /**
     * Each dispense method posts to the main looper and reads the listener set when the runnable
     * runs, not when it is posted. A listener registered in between is therefore notified, and
     * nothing is delivered once release() has nulled the set.
     */
    private void dispenseAsrResult(String asrText) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAiListenerSet != null) {
                        for (SpeechAiListener listener : mSpeechAiListenerSet) {
                            listener.onAsrResult(asrText);
                        }
                    }
                }
            });
        }
    }

    /**
     * Used both for real analysis results and for the locally built navigation and call-phone
     * results; in the local case, originalJson holds the recognized text.
     */
    private void dispenseNluResult(NluResult nluResult) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAiListenerSet != null) {
                        for (SpeechAiListener listener : mSpeechAiListenerSet) {
                            listener.handlerNluResult(nluResult);
                        }
                    }
                }
            });
        }
    }

    private void dispatchDomainResult(DomainResult domainResult) {
        //自定义处理
        mSpeechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
            @Override
            public void onResult(SpeechAiResult result) {
                dispenseResult(result);
            }
        });
    }

    private void dispenseResult(SpeechAiResult result) {
        // Each result closes the timing request opened by translate() or the analysis path. If the
        // utility then judges the network not smooth, the given result is discarded, and a type 3,
        // result 1 message with instruction 88 is sent instead.
        NetWorkSmoothCheckUtil.getInstance().endRequest();
        SpeechAiResult speechAiResult;
        if (NetWorkSmoothCheckUtil.getInstance().isNotSmooth()) {
            speechAiResult = new SpeechAiResult();
            speechAiResult.setInstruction(new Instruction(88));
            speechAiResult.setMessage("网络连接不顺畅，切换网络获取更佳体验！");
            speechAiResult.setType(3);
            speechAiResult.setResult(1);
        } else {
            speechAiResult = result;
        }

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAiListenerSet != null) {
                        for (SpeechAiListener listener : mSpeechAiListenerSet) {
                            listener.onSpeechAiResult(speechAiResult);
                        }
                    }
                }
            });
        }
    }

    private void changeAsrStatus(final int status) {
        // No null check is needed on mainHandler: the constructor sets it before any caller can
        // run, and release() never sets it to null.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpeechAiListenerSet != null) {
                    for (SpeechAiListener listener : mSpeechAiListenerSet) {
                        listener.changeAsrStatus(status);
                    }
                }
            }
        });
    }

    private void dispenseErrorEvent(final int type, final AISpeechError error) {
        // Routing depends on the type. Wakeup errors go to onWakeUpError, and TTS errors go to
        // onSpeechError with mTtsResult's id, or "0" when it is null. ASR, translate and every
        // other type go to onAsrFinishError.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpeechAiListenerSet != null) {
                    for (SpeechAiListener listener : mSpeechAiListenerSet) {
                        if (type == EVENT_WAKEUP_CODE) {
                            listener.onWakeUpError(error);
                        } else {
                            if (type == EVENT_TTS_CODE) {
                                listener.onSpeechError(mTtsResult == null ? "0" : mTtsResult.getId(), error);
                            } else {
                                listener.onAsrFinishError(error);
                            }
                        }
                    }
                }
            }
        });
    }

    private void dispenseAsrVolume(final int volumePercent, final int volume) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpeechAiListenerSet != null) {
                    for (SpeechAiListener listener : mSpeechAiListenerSet) {
                        listener.onAsrVolume(volumePercent, volume);
                    }
                }
            }
        });
    }

    private void dispenseAudioData(final int type, final byte[] data, final int offset, final int length) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpeechAiListenerSet != null) {
                    for (SpeechAiListener listener : mSpeechAiListenerSet) {
                        // Any type other than EVENT_WAKEUP_CODE is delivered as recognition audio.
                        if (type == EVENT_WAKEUP_CODE) {
                            listener.onWakeUpAudio(data, offset, length);
                        } else {
                            listener.onAsrAudio(data, offset, length);
                        }
                    }
                }
            }
        });
    }

    private void dispenseWakeUpSuccess(final String word) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAiListenerSet != null) {
                        for (SpeechAiListener listener : mSpeechAiListenerSet) {
                            listener.onWakeUpSuccess(word);
                        }
                    }
                }
            });

        }
    }

    private void dispenseWakeUpStopped() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAiListenerSet != null) {
                        for (SpeechAiListener listener : mSpeechAiListenerSet) {
                            listener.onWakeUpStop();
                        }
                    }
                }
            });
        }
    }

    private void dispenseTTSStatus(final int status, final String utteranceId) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAiListenerSet != null) {
                        for (SpeechAiListener listener : mSpeechAiListenerSet) {
                            // Only four codes are routed: 8000 and 8001 to onSynthesizeStatus, and
                            // 8233 and 8234 to onSpeechStatus. Any other status is dropped without
                            // notice.
                            switch (status) {
                                case 8000:
                                case 8001:
                                    listener.onSynthesizeStatus(status, utteranceId);
                                    break;

                                case 8233:
                                case 8234:
                                    listener.onSpeechStatus(status, utteranceId);
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    private void dispenseTTSSynthesize(final TtsResult result) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTtsSynthesizeSet != null) {
                        for (ITtsSynthesizeListener listener : mTtsSynthesizeSet) {
                            listener.onSuccess(result);
                        }
                    }
                }
            });
        }
    }

    private AsrCallback mAsrCallback = new AsrCallback() {
        @Override
        public void onVolumeChanged(int percent, byte[] dataBuffer) {
            // The percent is passed as both the percentage and the volume, and the buffer is
            // ignored; for example, 40 reaches listeners as onAsrVolume(40, 40).
            dispenseAsrVolume(percent, percent);
        }

        @Override
        public void onBeginOfAsr() {
            changeAsrStatus(3);
        }

        @Override
        public void onEndOfAsr() {
            // Status 10 also follows errors, stops and translation success, so it marks any end of
            // recognition, not only a normal one.
            changeAsrStatus(10);
        }

        @Override
        public void onResult(String asrText) {
            // Status 6 is sent before the auth check, so listeners see it even when the result is
            // then rejected as unauthorized.
            changeAsrStatus(6);
            Debug.i(TAG, "---------------end asr--------------- asr take time=" + (new Date().getTime() - beginTime));
            if (isAuth) {
                dispenseAsrResult(asrText);
                //识别结果是导航指令时直接回复，不再请求语义解析
                if (isNaviEnable() && !isNeedCustomNlu()) {
                    // A null bean means the text is not a navigation command, so it falls through
                    // to the call-phone check.
                    NavigationBean navigationBean = CommonUtil.judgeNavigation(asrText);
                    if (navigationBean != null) {
                        NluResult<AnalysisResult> nluResult = new NluResult<>();
                        nluResult.setOriginalJson(asrText);
                        AnalysisResult analysisResult = new AnalysisResult();
                        // Op 1 means start navigation, and NAVIGATION_DESC is formatted with the
                        // target location. Any other op uses OPERATION_DESC without arguments.
                        if (navigationBean.getOp() == 1) {
                            //调用导航
                            analysisResult.talkValue = String.format(DescUtil.getInstance().getDesc(DescUtil.NAVIGATION_DESC), navigationBean.getTargetLocation());
                        } else {
                            analysisResult.talkValue = DescUtil.getInstance().getDesc(DescUtil.OPERATION_DESC);
                        }
                        nluResult.setParseResult(analysisResult);
                        dispenseNluResult(nluResult);
                        SpeechAiResult speechAiResult = new SpeechAiResult();

                        // Instruction 80 carries no object of its own; the NavigationBean goes in
                        // as the result object and the spoken reply as the message.
                        speechAiResult.setType(3);
                        speechAiResult.setResult(1);
                        Instruction instruction = new Instruction();
                        instruction.setCode(80);
                        speechAiResult.setInstruction(instruction);
                        speechAiResult.setObject(navigationBean);
                        speechAiResult.setMessage(analysisResult.getTalkValue());
                        dispenseResult(speechAiResult);
                        return;
                    }
                }
                //识别结果是拨打电话指令时直接回复，不再请求语义解析
                if (mSpeechAiFactory.isEnableCallPhone() && !isNeedCustomNlu()) {
                    String callTarget = CommonUtil.judgeCallPhone(asrText);
                    // A null or empty target means no call command, so the text goes on to network
                    // analysis.
                    if (!CommonUtil.isEmpty(callTarget)) {
                        NluResult<AnalysisResult> nluResult = new NluResult<>();
                        nluResult.setOriginalJson(asrText);
                        AnalysisResult analysisResult = new AnalysisResult();
                        analysisResult.talkValue = String.format(DescUtil.getInstance().getDesc(DescUtil.CALL_PHONE_DESC), callTarget);
                        nluResult.setParseResult(analysisResult);
                        dispenseNluResult(nluResult);
                        SpeechAiResult speechAiResult = new SpeechAiResult();

                        speechAiResult.setType(3);
                        speechAiResult.setResult(1);
                        Instruction instruction = new Instruction();
                        // Code 66 carries the call target both in the instruction and as the
                        // result object; for a target T, the message is CALL_PHONE_DESC formatted
                        // with T.
                        instruction.setCode(66);
                        instruction.setObject(callTarget);
                        speechAiResult.setInstruction(instruction);
                        speechAiResult.setObject(callTarget);
                        speechAiResult.setMessage(analysisResult.getTalkValue());
                        dispenseResult(speechAiResult);
                        return;
                    }
                }

                // After release() has shut the pool down, an authorized result stops here;
                // listeners have already received only the status and the ASR text.
                if (mThreadPoolService == null || mThreadPoolService.isShutdown()) {
                    return;
                }
                // begin times the analysis alone, while beginTime from startAsr times recognition
                // plus analysis together.
                final long begin = new Date().getTime();
                Debug.i(TAG, "-----------------------request nlp -------------------------------");
                // Opens the network timing request that dispenseResult closes once the domain
                // handler delivers a result.
                NetWorkSmoothCheckUtil.getInstance().startRequest();
                // mAnalysis is read at submit time, so a task submitted after exitAnalysis()
                // receives null.
                mThreadPoolService.submit(new AnalysisTask(mAnalysis, asrText, new IDataListener<NluResult<AnalysisResult>>() {
                    @Override
                    public void onSuccess(NluResult<AnalysisResult> result) {
                        // The NLU result always reaches listeners first; with custom NLU, this is
                        // the only delivery and no final result is produced here.
                        dispenseNluResult(result);

                        Debug.i(TAG, "------------  end nlp------------------take time=" + (new Date().getTime() - begin));
                        Debug.i(TAG, "---------------asr and nlp------------tike time= " + (new Date().getTime() - beginTime));
                        if (!isNeedCustomNlu()) {
                            // A null return means convertNluResult has already dispatched a
                            // failure result, so nothing more is sent here.
                            DomainResult domainResult = convertNluResult(result);
                            if (domainResult != null) {
                                dispatchDomainResult(domainResult);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Debug.i(TAG, "request nlp  error code=" + code + "\tmsg:" + message);
                        AISpeechError aiSpeechError = new AISpeechError();
                        aiSpeechError.setStatus(10);
                        aiSpeechError.setErrorCode(code);
                        aiSpeechError.setErrorMessage(message);
                        dispenseErrorEvent(SpeechAiManager.EVENT_ASR_CODE, aiSpeechError);
                    }
                }));

            } else {
                // Without authorization, the recognized text is not sent; an ASR error carrying
                // the device-ID auth code and its translated message goes out instead.
                AISpeechError aiSpeechError = new AISpeechError();
                aiSpeechError.setStatus(10);
                aiSpeechError.setErrorCode(OldTreeCode.CODE_AUTH_DEVICEID_ERROR);
                aiSpeechError.setErrorMessage(OldTreeCode.translateCode(OldTreeCode.CODE_AUTH_DEVICEID_ERROR));
                dispenseErrorEvent(SpeechAiManager.EVENT_ASR_CODE, aiSpeechError);
            }
        }

        @Override
        public void onError(int errCode, String msg) {
            AISpeechError aiSpeechError = new AISpeechError(-1, errCode, msg);
            // Errors send statuses 13 and then 10 before the error itself, the same pair that
            // onStopOfAsr sends.
            changeAsrStatus(13);
            changeAsrStatus(10);
            dispenseErrorEvent(EVENT_ASR_CODE, aiSpeechError);
        }

        @Override
        public void onCancelOfAsr() {

        }

        @Override
        public void onStopOfAsr() {
            changeAsrStatus(13);
            changeAsrStatus(10);
        }

    };

    /**
     * Returns null both when there is nothing to convert and after a failure result with code
     * 60979 has already been dispatched here. Callers must act only on a non-null value and must
     * not report the failure again. DEFAULT_ERR_DESC is used when the NLU result or its parse result
     * is missing or not an AnalysisResult.
     */
    private DomainResult convertNluResult(NluResult nluResult) {
        DomainResult domainResult = null;
        if (nluResult != null && (nluResult.getParseResult() instanceof AnalysisResult)) {
            AnalysisResult result = (AnalysisResult) nluResult.getParseResult();
            if (result != null) {
                domainResult = new DomainResult();
                // Every analysis result is wrapped with the UNKNOWN domain and a full score of
                // 1.0; the factory's onHandler decides what it means.
                domainResult.setDomain(DomainEnum.UNKNOWN.getValue());
                domainResult.setObject(result);
                domainResult.setScore(1.0);
            } else {
                SpeechAiResult speechAiResult = new SpeechAiResult();
                speechAiResult.setResult(0);
                speechAiResult.setCode(OldTreeCode.CODE_NETWORK_ERROR);
                speechAiResult.setMessage(DescUtil.getInstance().getDesc(DescUtil.ERR_SPEAK_DESC));
                dispenseResult(speechAiResult);
            }
        } else {
            SpeechAiResult speechAiResult = new SpeechAiResult();
            speechAiResult.setResult(0);
            speechAiResult.setCode(OldTreeCode.CODE_NETWORK_ERROR);
            speechAiResult.setMessage(DescUtil.getInstance().getDesc(DescUtil.DEFAULT_ERR_DESC));
            dispenseResult(speechAiResult);
        }
        return domainResult;
    }

    private TtsCallback mTtsCallback = new TtsCallback() {
        @Override
        public void onSpeakBegin(String utteranceId) {
            // 8233 marks the start of playback and 8234 its end; notifyTtsError also uses 8234 as
            // the error status.
            dispenseTTSStatus(8233, utteranceId);
        }

        @Override
        public void onSpeakPaused(String utteranceId) {

        }

        @Override
        public void onSpeakResumed(String utteranceId) {

        }

        @Override
        public void onSpeakProgress(String utteranceId, int progress) {

        }

        @Override
        public void onSpeakCompleted(String utteranceId) {
            dispenseTTSStatus(8234, utteranceId);
        }

        @Override
        public void onSpeakError(String utteranceId, int errCode, String errMsg) {
            notifyTtsError(errCode, errMsg);
        }

        @Override
        public void onSynthesizeCompleted(String id, String outFilePath) {
            // 8001 is posted before the TtsResult, so listeners see the status first; the
            // TtsResult carries the id and the output path the action reports.
            dispenseTTSStatus(8001, id);
            TtsResult ttsResult = new TtsResult();
            ttsResult.setId(id);
            ttsResult.setTtsUrl(outFilePath);
            dispenseTTSSynthesize(ttsResult);
        }

        // A synthesis error is reported as a TTS error, then with the same 8001 as a completed
        // synthesis, so 8001 only says that synthesis has ended.
        @Override
        public void onSynthesizeError(String utteranceId, int errCode, String errMsg) {
            notifyTtsError(errCode, errMsg);
            dispenseTTSStatus(8001, utteranceId);
        }
    };

    /**
     * TTS errors from both speaking and synthesis get status 8234 and go out through
     * onSpeechError.
     */
    private void notifyTtsError(int code, String message) {
        AISpeechError aiError = new AISpeechError();
        aiError.setStatus(8234);
        aiError.setErrorCode(code);
        aiError.setErrorMessage(message);
        dispenseErrorEvent(EVENT_TTS_CODE, aiError);
    }

    /**
     * Each wakeup outcome clears isWakeUp; success sends status 7001, stop sends 7003, and errors
     * carry 7003 as the error status.
     */
    private IWakeupListener mWakeUpListener = new IWakeupListener() {
        @Override
        public void onSuccess(String word, WakeUpResult result) {
            isWakeUp = false;
            changeAsrStatus(7001);
            dispenseWakeUpSuccess(word);
        }

        @Override
        public void onStop() {
            isWakeUp = false;
            changeAsrStatus(7003);
            dispenseWakeUpStopped();
        }

        @Override
        public void onError(int errorCode, String msg, WakeUpResult result) {
            isWakeUp = false;
            AISpeechError speechError = new AISpeechError();
            speechError.setStatus(7003);
            speechError.setErrorCode(errorCode);
            speechError.setErrorMessage(msg);
            dispenseErrorEvent(EVENT_WAKEUP_CODE, speechError);
        }

        @Override
        public void onASrAudio(byte[] data, int offset, int length) {
            // Audio captured during wakeup goes to onWakeUpAudio rather than onAsrAudio.
            dispenseAudioData(EVENT_WAKEUP_CODE, data, offset, length);
        }
    };

    /**
     * These codes select the listener method in dispenseErrorEvent and dispenseAudioData.
     */
    private static final int EVENT_ASR_CODE = 0;
    private static final int EVENT_WAKEUP_CODE = 1;
    private static final int EVENT_TTS_CODE = 2;
    private static final int EVENT_TRANSLATE_CODE = 3;

    @Override
    public boolean isNaviEnable() {
        // The non-short-circuit | evaluates both operands, and navigation counts as enabled if
        // either the local flag or the factory flag is set.
        return enableNavi | mSpeechAiFactory.isEnableNavigation();
    }

    @Override
    public void setNaviEnable(boolean naviEnable) {
        // After setNaviEnable(true), isNaviEnable is true whatever the factory reports, since the
        // local flag alone is enough; after false, it follows the factory.
        mSpeechAiFactory.setEnableNavigation(naviEnable);
        this.enableNavi = naviEnable;
    }

    private boolean enableNavi;
    private int failedTime = 0;

}
