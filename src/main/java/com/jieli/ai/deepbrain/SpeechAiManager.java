/*
 * Connects a factory's speech recognition and synthesis engines to registered listeners and to a
 * remote NLP service. Recognized text first goes through the CallBacker NLU hook. Unless the
 * factory handles NLU itself, the text is then either matched as a navigation phrase (when
 * navigation is enabled) or posted as a signed JSON request to the NLP endpoint. A successful
 * reply becomes a DomainResult for the factory's handler, whose SpeechAiResult is sent to
 * listeners through dispatchSpeechAiResult. The config set in the constructor supplies location,
 * extra parameters and the synthesis save path.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jieli.ai.deepbrain.internal.CallBacker;
import com.jieli.ai.deepbrain.internal.HttpNetworkModule;
import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.internal.json.meta.request.NlpData;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestHead;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestLocation;
import com.jieli.ai.deepbrain.internal.json.meta.request.ServiceRequest;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.ServiceResponse;
import com.jieli.ai.deepbrain.utils.Constant;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.IEnableConfigFunc;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.NetWorkSmoothCheckUtil;

import java.util.Arrays;
import java.util.Date;

/**
 * Acts as the single entry point callers use for ASR, TTS, listener registration and parameter
 * configuration; most ASR and TTS calls go straight to the factory's actions.
 */
public class SpeechAiManager implements ISpeechAiFunc, ParamConfigAction, IEnableConfigFunc {
    private String tag = getClass().getSimpleName();
    /**
     * Keeps the registered listeners and receives every status, result and error event this class
     * emits, including those from the engine callbacks below.
     */
    private CallBacker callBacker = new CallBacker();
    private HttpNetworkModule networkModule;
    private Config config;
    private Gson gson;
    private String userId;
    private String deviceId;
    private SpeechAiFactory mSpeechAiFactory;
    /**
     * Static, so one name is shared by all instances; an empty value makes getRobotName fall back
     * to a default first-person word.
     */
    private static String robotName = "";
    private boolean naviEnable;

    /**
     * Reset by startAsr and read when logging ASR time and ASR-plus-NLP time; before the first
     * startAsr it measures from construction.
     */
    private long beginTime = new Date().getTime();

    public SpeechAiManager(Context context, String deviceId, String userId) {
        this(context, deviceId, userId, new SpeechAiFactory(context));
    }

    /**
     * The callbacks are attached before each engine's init so no early event is lost, and a
     * default config is installed last so later requests find a non-null config.
     */
    public SpeechAiManager(Context context, String deviceId, String userId, SpeechAiFactory speechAiFactory) {
        CommonUtil.setMainContext(context);
        this.deviceId = deviceId;
        this.userId = userId;
        this.gson = new Gson();
        this.networkModule = new HttpNetworkModule();
        this.mSpeechAiFactory = speechAiFactory;
        this.mSpeechAiFactory.getAsrAction().setAsrCallback(mAsrCallback);
        this.mSpeechAiFactory.getTtsAction().setTtsCallback(mTtsCallback);
        this.mSpeechAiFactory.getAsrAction().init();
        this.mSpeechAiFactory.getTtsAction().init();
        setParams(DeepbrainConfig.cretaConfig());
    }

    public static void setRobotName(String robotName) {
        SpeechAiManager.robotName = robotName;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either gives the fallback; the returned name
     * is put in front of the "not understood" failure message.
     */
    public static String getRobotName(){
        if (TextUtils.isEmpty(robotName)){
            return "我";
        }
        return robotName;
    }



    /**
     * The ids are read again in addAccountInfo on every NLP request, so new values apply from the
     * next request on.
     */
    @Deprecated
    /**
     * 一般上面构造的时候已经赋值过了
     * 若果需要精细化管理用户数据，可以调用此函数
     */
    public void setDeviceIdAndUserId(String deviceId, String userId) {
        this.deviceId = deviceId;
        this.userId = userId;
    }


    /**
     * userId is joined in unencoded; a null userId turns into the text "null" through string
     * concatenation.
     */
    public String getSkillHomePage() {
        return "http://www.deepbrain.ai/skillstore/index.html?appId=" + Constant.DEEPBRAIN_APP_ID
                + "&robotId=" + Constant.DEEPBRAIN_ROBOT_ID + "&userId=" + userId;
    }


    /**
     * Turns engine ASR events into the numeric status codes that CallBacker expects; cancel has no
     * status.
     */
    private AsrCallback mAsrCallback = new AsrCallback() {
        @Override
        public void onStopOfAsr() {
            callBacker.changeAsrStatus(10);
        }

        @Override
        public void onBeginOfAsr() {
            Log.e(tag, "----------------------onBeginOfAsr--------------");
            // Begin reports two statuses in a fixed order, 1 then 3.
            callBacker.changeAsrStatus(1);
            callBacker.changeAsrStatus(3);
        }

        @Override
        public void onEndOfAsr() {
            Log.e(tag, "----------------------onEndOfAsr--------------");
            callBacker.changeAsrStatus(10);
        }

        @Override
        public void onCancelOfAsr() {

        }

        @Override
        public void onVolumeChanged(int value, byte[] fftData) {
            // The single volume value is passed as both arguments, and the FFT data is ignored.
            callBacker.onAsrVolume(value, value);
        }

        @Override
        public void onResult(String result) {
            Log.e(tag, "----------------------asr result-------------- take time=" + (new Date().getTime() - beginTime));
            NluResult<String> nluResult = new NluResult<>();
            nluResult.setOriginalJson(result);
            nluResult.setParseResult(result);
            // Status 6 goes out before the raw text reaches listeners and the NLU hook.
            callBacker.changeAsrStatus(6);

            callBacker.onAsrResult(result);
            callBacker.handlerNluResult(nluResult);
            // When the factory handles NLU results itself, processing stops here; otherwise the
            // text goes to navigation matching or the NLP service.
            if (!mSpeechAiFactory.isHandlerNluResult()) {
                if (isNaviEnable()){
                    // A null return means the text is not a navigation command, so control falls
                    // through to requestNlp.
                    NavigationBean navigation = CommonUtil.judgeNavigation(result);
                    if (navigation != null) {
                        SpeechAiResult speechAiResult = new SpeechAiResult();
                        speechAiResult.setType(5);
                        speechAiResult.setResult(1);
                        Instruction instruction = new Instruction();
                        instruction.setCode(80);
                        speechAiResult.setInstruction(instruction);
                        speechAiResult.setObject(navigation);
                        // Op 1 names the destination in the reply; any other op gets a short
                        // acknowledgement.
                        if (navigation.getOp() == 1) {
                            speechAiResult.setMessage("好的！导航到" + navigation.getTargetLocation());
                        } else {
                            speechAiResult.setMessage("好的！");
                        }
                        // dispatchSpeechAiResult always calls endRequest, so startRequest is
                        // called first to keep the checker's start and end calls paired.
                        NetWorkSmoothCheckUtil.getInstance().startRequest();
                        dispatchSpeechAiResult(speechAiResult);
                        return;
                    }
                }

                requestNlp(result);
            }
        }

        @Override
        public void onError(int code, String errorMessage) {
            // Every error built in this class uses -1 as the first argument and the engine's code
            // as the second.
            AISpeechError error = new AISpeechError(-1,
                    code, errorMessage);
            callBacker.onAsrFinishError(error);
            callBacker.changeAsrStatus(13);
        }
    };
    /**
     * Maps TTS events to CallBacker: 8233 when speech begins, 8234 when it completes, 8001 when
     * synthesis completes; synthesis errors go through the same onSpeechError as speech errors,
     * and pause and resume report nothing.
     */
    private TtsCallback mTtsCallback = new TtsCallback() {
        @Override
        public void onSpeakBegin(String utteranceId) {
            callBacker.onSpeechStatus(8233, utteranceId);
        }

        @Override
        public void onSpeakPaused(String utteranceId) {

        }

        @Override
        public void onSpeakResumed(String utteranceId) {

        }

        @Override
        public void onSpeakProgress(String utteranceId, int percent) {
            callBacker.onSpeechProgress(utteranceId, percent);
        }

        @Override
        public void onSpeakCompleted(String utteranceId) {
            Debug.i(tag, "-------------------onSpeakCompleted---------------");
            callBacker.onSpeechStatus(8234, utteranceId);
        }

        @Override
        public void onSpeakError(String utteranceId, int errorCode, String errorMessage) {
            AISpeechError error = new AISpeechError(-1,
                    errorCode, errorMessage);
            callBacker.onSpeechError(utteranceId, error);
        }

        @Override
        public void onSynthesizeCompleted(String utteranceId, String outPath) {
            Debug.i(tag, "-------------------onSynthesizeCompleted---------------");
            callBacker.onSynthesizeStatus(8001, utteranceId);
        }

        @Override
        public void onSynthesizeError(String utteranceId, int errorCode, String errorMessage) {
            AISpeechError error = new AISpeechError(-1,
                    errorCode, errorMessage);
            callBacker.onSpeechError(utteranceId, error);
        }
    };

    @Override
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        return callBacker.registerSpeechAiListener(listener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return callBacker.unregisterSpeechAiListener(listener);
    }

    @Override
    public void startAsr(String inFilePath) {
        // Starts the timer that the result and NLP logs measure against.
        beginTime = new Date().getTime();
        Log.e(tag, "----------------------begin asr---------------");
        mSpeechAiFactory.getAsrAction().startAsr(inFilePath);
    }

    @Override
    public void writeData(byte[] fftData) {
        mSpeechAiFactory.getAsrAction().writeAudioData(fftData);
    }

    @Override
    public void cancelAsr() {
        mSpeechAiFactory.getAsrAction().cancelAsr();
    }

    @Override
    public void stopAsr() {
        mSpeechAiFactory.getAsrAction().stopAsr();
    }

    @Override
    public void speak(String text, String utteranceId) {
        mSpeechAiFactory.getTtsAction().speak(text, utteranceId);
    }

    @Override
    public void synthesize(String text, String utteranceId) {
        // The output path is read from config under KEY_SYNTHESIZE_SAVE_PATH and cast to String.
        mSpeechAiFactory.getTtsAction().synthesize(text, utteranceId, (String) config.getParam(Constant.KEY_SYNTHESIZE_SAVE_PATH));
    }

    @Override
    public void pauseTts() {
        mSpeechAiFactory.getTtsAction().pauseTts();
    }

    @Override
    public void stopTts() {
        mSpeechAiFactory.getTtsAction().stopTts();
    }

    @Override
    public void resumeTts() {
        mSpeechAiFactory.getTtsAction().resumeTts();
    }


    /**
     * Wakeup is not supported here; both wakeup methods do nothing.
     */
    @Override
    public void startWakeup() {

    }

    @Override
    public void stopWakeup() {

    }

    @Override
    public void release() {
        // Each action is null-checked on its own, so a missing TTS action does not stop the ASR
        // action from being released.
        if (mSpeechAiFactory.getTtsAction() != null) {
            mSpeechAiFactory.getTtsAction().release();
        }
        if (mSpeechAiFactory.getAsrAction() != null) {
            mSpeechAiFactory.getAsrAction().release();
        }
    }

    /**
     * Public, so plain text can be sent to NLP without ASR. The request is built as header
     * (account plus fresh token), input text, location, simple view, then optional extra
     * parameters.
     */
    public void requestNlp(String nlp) {
        Log.e(tag, "----------------------begin nlp---------------");
        NetWorkSmoothCheckUtil.getInstance().startRequest();
        final long nlpBeginTime = new Date().getTime();
        ServiceRequest serviceRequest = new ServiceRequest();
        wrapHeader(serviceRequest);
        addNlpData(serviceRequest, nlp);
        addLocationInfo(serviceRequest);
        serviceRequest.setSimpleView(true);
        addExtParams(serviceRequest);
        Debug.e(tag, gson.toJson(serviceRequest));
        networkModule.post(Constant.DEEPBRAIN_NLP_URL, serviceRequest, new HttpNetworkModule.Callback() {
            @Override
            public void onFailure(int errorCode, String reason) {
                // Transport failures reach listeners as a failResult carrying the module's code
                // and reason, after the network smoothness check in dispatch.
                dispatchSpeechAiResult(failResult(errorCode, reason));
            }

            @Override
            public void onResponse(String result) {
                Log.e(tag, result);
                Log.e(tag, "----------------------end nlp--------------- take time=" + (new Date().getTime() - nlpBeginTime));
                Log.e(tag, "----------------------end asr and nlp--------------- take time=" + (new Date().getTime() - beginTime));
                NluResult<ServiceResponse> nluResult = new NluResult<>();
                nluResult.setOriginalJson(result);
                ServiceResponse serviceResponse = gson.fromJson(result, ServiceResponse.class);
                // An empty body, or one without a head or status code, counts as a failed request.
                String statusCode = serviceResponse == null || serviceResponse.getResponseHead() == null
                        ? null : serviceResponse.getResponseHead().getStatusCode();
                // A null or non-"ok" status is an error: NO_PRIVILEGE maps to code 2336 and
                // anything else to 60982. Both are reported as ASR errors rather than dispatched
                // results.
                if (!"ok".equalsIgnoreCase(statusCode)) {
                    AISpeechError error;
                    if ("NO_PRIVILEGE".equalsIgnoreCase(statusCode)) {
                        error = new AISpeechError(-1, 2336, CodeUtil.translateCode(2336));
                    } else {
                        error = new AISpeechError(-1, 60982, CodeUtil.translateCode(60982));
                    }
                    callBacker.onAsrFinishError(error);
                } else {
                    // Only a successful response reaches the NLU hook a second time, this time
                    // with the parsed object instead of raw text.
                    nluResult.setParseResult(serviceResponse);
                    callBacker.handlerNluResult(nluResult);
                    DomainResult domainResult = convertNluResult(nluResult);
                    // Null means the response had no command data; convertNluResult has already
                    // sent the failure to listeners.
                    if (domainResult != null) {
                        mSpeechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
                            @Override
                            public void onResult(SpeechAiResult result) {
                                dispatchSpeechAiResult(result);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The default city is used only when config is null. A config without the location key gives a
     * null city name.
     */
    private void addLocationInfo(ServiceRequest serviceRequest) {
        RequestLocation location = new RequestLocation();
        if (config != null) {
            String locationStr = (String) config.getParam(DeepbrainConfig.KEY_LOCATION);
            location.setCityName(locationStr);
        } else {
            location.setCityName("珠海");
        }
        serviceRequest.setLocation(location);
    }

    /**
     * An empty or null device or user id is replaced by the constant defaults, so the request
     * always carries some id.
     */
    private void addAccountInfo(RequestHead requestHead) {
        ApiAccount apiAccount = new ApiAccount();
        apiAccount.setAppId(Constant.DEEPBRAIN_APP_ID);
        apiAccount.setRobotId(Constant.DEEPBRAIN_ROBOT_ID);
        apiAccount.setDeviceId(TextUtils.isEmpty(deviceId) ? Constant.DEVICE_DEVICE_ID : deviceId);
        apiAccount.setUserId(TextUtils.isEmpty(userId) ? Constant.DEVICE_USER_ID : userId);
        requestHead.setApiAccount(apiAccount);
    }

    private void addNlpData(ServiceRequest serviceRequest, String nlp) {
        NlpData nlpData = new NlpData();
        nlpData.setInputText(nlp);
        serviceRequest.setNlpData(nlpData);
    }

    /**
     * Each request gets a new 32-character nonce and creation time, and a digest of both together
     * with the robot id.
     */
    private void addSecurityToken(RequestHead requestHead) {
        SecurityToken securityToken = new SecurityToken();
        securityToken.setNonce(SecretUtil.generateNonceStr(32));
        securityToken.setCreatedTime(SecretUtil.getCreatedTime());
        securityToken.setPrivateKey(SecretUtil.doPasswordDigest(securityToken.getNonce(), securityToken.getCreatedTime(), Constant.DEEPBRAIN_ROBOT_ID));
        requestHead.setAccessToken(securityToken);
    }

    /**
     * Account data is added before the token, and the header is built anew for every request.
     */
    private void wrapHeader(ServiceRequest serviceRequest) {
        RequestHead requestHead = new RequestHead();
        addAccountInfo(requestHead);
        addSecurityToken(requestHead);
        serviceRequest.setRequestHead(requestHead);
    }

    /**
     * Config must be null or a DeepbrainConfig, otherwise this cast throws ClassCastException.
     * Extra parameters are set only when present.
     */
    private void addExtParams(ServiceRequest serviceRequest) {
        DeepbrainConfig deepbrainConfig = (DeepbrainConfig) config;
        if (deepbrainConfig != null) {
            if (deepbrainConfig.getExtParams() != null) {
                serviceRequest.setExtParams(deepbrainConfig.getExtParams());
            }
        }
    }


    /**
     * Maps the function code to domain and the command code to intent, with a fixed score of 1.0,
     * and keeps the full CommandData as the payload for the handler.
     */
    private DomainResult convertNluResult(NluResult<ServiceResponse> nluResult) {
        ServiceResponse serviceResponse = nluResult.getParseResult();
        CommandData commandData = serviceResponse.getCommandData();
        if (commandData == null) {
            Debug.e(tag, "commandData is null");
            // Dispatches the failure here itself, so callers only need to skip a null return.
            dispatchSpeechAiResult(failResult(-1, getRobotName()+"不理解你的话"));
            return null;
        }
        DomainResult domainResult = new DomainResult();
        domainResult.setDomain(commandData.getFunctionCode());
        domainResult.setIntent(commandData.getCommandCode());
        domainResult.setScore(1.0);
        domainResult.setObject(commandData);
        Debug.i(tag, commandData.getFunctionCode() + " --> " + commandData.getCommandCode());
        if (commandData.getLinkResources() != null) {
            Debug.i(tag, Arrays.deepToString(commandData.getLinkResources().toArray()));
        }
        return domainResult;
    }

    /**
     * Every outgoing result first ends the checker's request timing. If the connection is judged
     * not smooth, the given result is dropped and replaced by instruction 88 with a network
     * warning, still marked type 5 and success.
     */
    private void dispatchSpeechAiResult(SpeechAiResult result) {
        NetWorkSmoothCheckUtil.getInstance().endRequest();
        if (NetWorkSmoothCheckUtil.getInstance().isNotSmooth()) {
            result = new SpeechAiResult();
            result.setInstruction(new Instruction(88));
            result.setMessage("网络连接不顺畅，切换网络获取更佳体验！");
            result.setType(5);
            result.setResult(1);
        }
        callBacker.onSpeechAiResult(result);
    }

    /**
     * Result 0 marks failure; type 5 is the same type used for navigation and network-warning
     * results.
     */
    private SpeechAiResult failResult(int code, String message) {
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(0);
        result.setCode(code);
        result.setMessage(message);
        result.setType(5);
        return result;
    }

    /**
     * Replaces the whole config with no merging; location, extra parameters and the save path are
     * all read from the new object on the next call.
     */
    @Override
    public void setParams(Config config) {
        this.config = config;
    }


    @Override
    public Config getParams() {
        return config;
    }

    /**
     * Defaults to false, so navigation matching in onResult stays off until setNaviEnable(true) is
     * called.
     */
    @Override
    public boolean isNaviEnable() {
        return naviEnable;
    }

    @Override
    public void setNaviEnable(boolean enable) {
        this.naviEnable = enable;
    }
}
