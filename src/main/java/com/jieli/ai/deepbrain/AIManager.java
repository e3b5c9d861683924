/*
 * Sends free text to a remote language-understanding service and hands the parsed answer to
 * registered listeners on the main thread. request builds a signed request from the account ids, a
 * nonce, a creation time and a digest, then posts it through HttpNetworkModule. The callback
 * parses the JSON with Gson, and convertNluResult turns its command data into a DomainResult.
 * SpeechAiFactory then dispatches that result, and its handler's outcome returns through delivery.
 * Network failures and responses without command data become failure results via failResult and
 * delivery; the listener list is shared by registration and delivery.
 */
package com.jieli.ai.deepbrain;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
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
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
class AIManager {
    private static final String TAG = "@AIManager";
    private SpeechAiFactory mSpeechAiFactory;
    private String deviceId;
    private String userId;
    private HttpNetworkModule networkModule;
    private Handler mMainHandler;
    private Gson gson;

    /**
     * Holds each listener at most once, as registerSpeechAiListener enforces; delivery posts to
     * listeners in registration order.
     */
    private List<SpeechAiListener> userListeners = new ArrayList<>();

    AIManager(String deviceId, String userId, SpeechAiFactory speechAiFactory) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.mSpeechAiFactory = speechAiFactory;
        this.networkModule = new HttpNetworkModule();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.gson = new Gson();
    }

    /**
     * Returns false for a listener already present without adding it again; otherwise returns the
     * result of add.
     */
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        return !userListeners.contains(listener) && userListeners.add(listener);
    }

    /**
     * Returns true only when the listener was present and got removed; an unknown listener leaves
     * the list unchanged and yields false.
     */
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        boolean result = false;
        if (userListeners.contains(listener)) {
            userListeners.remove(listener);
            result = true;
        }
        return result;
    }

    /**
     * Builds the request synchronously but delivers results asynchronously, so callers learn the
     * outcome only through registered listeners.
     */
    public void request(String nlp) {
        Debug.e(TAG, "request nlp------>" + nlp);
        ServiceRequest req = new ServiceRequest();

        RequestHead reqHead = new RequestHead();
        ApiAccount account = new ApiAccount();
        account.setAppId(Constant.DEEPBRAIN_APP_ID);
        account.setRobotId(Constant.DEEPBRAIN_ROBOT_ID);
        account.setDeviceId(deviceId);
        account.setUserId(userId);
        SecurityToken token = new SecurityToken();
        // The nonce and creation time must be set before the digest line, which reads them back
        // through the getters and combines them with the robot id to form the private key.
        token.setNonce(SecretUtil.generateNonceStr(32));
        token.setCreatedTime(SecretUtil.getCreatedTime());
        token.setPrivateKey(SecretUtil.doPasswordDigest(token.getNonce(), token.getCreatedTime(), account.getRobotId()));
        reqHead.setAccessToken(token);
        reqHead.setApiAccount(account);
        req.setRequestHead(reqHead);

        NlpData nlpData = new NlpData();
        nlpData.setInputText(nlp);
        req.setNlpData(nlpData);

        req.setSimpleView(true);
        RequestLocation location = new RequestLocation();
        // The city sent with every request is a fixed literal, not taken from DeepbrainConfig or
        // the caller.
        location.setCityName("珠海");
        req.setLocation(location);

        req.setFunctionCodes(null);

        networkModule.post(Constant.DEEPBRAIN_NLP_URL, req, new HttpNetworkModule.Callback() {
            @Override
            public void onFailure(int code, String reason) {
                delivery(failResult(code, reason));
            }

            @Override
            public void onResponse(String response) {
                // Keeps both the raw JSON and the parsed ServiceResponse so handlers can reach
                // either one.
                NluResult<ServiceResponse> nluResult = new NluResult<>();
                nluResult.setOriginalJson(response);
                ServiceResponse serviceResponse = gson.fromJson(response, ServiceResponse.class);
                nluResult.setParseResult(serviceResponse);
                DomainResult domainResult = convertNluResult(nluResult);
                // A null result means the response had no command data; convertNluResult has
                // already delivered a failure, so nothing more happens here.
                if (domainResult != null) {
                    mSpeechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
                        @Override
                        public void onResult(SpeechAiResult speechAiResult) {
                            delivery(speechAiResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the response's function code to the domain and its command code to the intent, which
     * SpeechAiFactory later matches against its handler keys.
     */
    private DomainResult convertNluResult(NluResult<ServiceResponse> parseResult) {
        ServiceResponse serviceResponse = parseResult.getParseResult();
        CommandData commandData = serviceResponse.getCommandData();
        DomainResult domainResult = null;
        if (commandData == null) {
            Debug.e(TAG, "commandData is null");
            delivery(failResult(-1, "我不理解你的话"));
        } else {
            domainResult = new DomainResult();
            domainResult.setDomain(commandData.getFunctionCode());
            domainResult.setIntent(commandData.getCommandCode());
            // The score is fixed at 1.0 whatever the response contains, and the whole CommandData
            // is attached for handlers to read.
            domainResult.setScore(1.0);
            domainResult.setObject(commandData);

            Debug.i(TAG, commandData.getFunctionCode() + " --> " + commandData.getCommandCode());
            // Link resources are logged only when present, which avoids calling toArray on null.
            if (commandData.getLinkResources() != null) {
                Debug.i(TAG, Arrays.deepToString(commandData.getLinkResources().toArray()));
            }
        }
        return domainResult;
    }

    /**
     * Failure results always carry result 0 and type 5, with the caller's code and message; for
     * example, missing command data yields code -1 with a fixed message.
     */
    private SpeechAiResult failResult(int code, String info) {
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(0);
        result.setCode(code);
        result.setMessage(info);
        result.setType(5);
        return result;
    }

    /**
     * Posts one Runnable per listener to the main looper, so callbacks run on the main thread
     * whichever thread the network callback used.
     */
    private void delivery(final SpeechAiResult result) {
        for (final SpeechAiListener l : userListeners) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeechAiResult(result);
                }
            });
        }
    }

    /**
     * Appends the app id, robot id and user id as query parameters without URL-encoding them.
     */
    String getSkillHomePage() {
        return "http://www.deepbrain.ai/skillstore/index.html"
                + "?appId=" + Constant.DEEPBRAIN_APP_ID
                + "&robotId=" + Constant.DEEPBRAIN_ROBOT_ID
                + "&userId=" + userId;
    }
}
