/*
 * Dispatches a DomainResult to the handler registered for its intent code, or to a default
 * handler, and holds the ASR and TTS actions it was built with. Every constructor ends in the
 * three-argument one. That constructor stores the context in CommonUtil before getDefaultMode
 * fills the handler map, which matters because AlarmHandler reads its context from CommonUtil.
 * replaceModeImpl lets callers swap or add the handler for any CommandCode.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;

import com.jieli.ai.deepbrain.internal.CommandCode;
import com.jieli.ai.deepbrain.internal.impl.AlarmHandler;
import com.jieli.ai.deepbrain.internal.impl.AppHandler;
import com.jieli.ai.deepbrain.internal.impl.DefaultHandler;
import com.jieli.ai.deepbrain.internal.impl.PhoneCallHandler;
import com.jieli.ai.deepbrain.internal.impl.PlayControlHandler;
import com.jieli.ai.deepbrain.internal.impl.PlayFractionHandler;
import com.jieli.ai.deepbrain.internal.impl.StarMusicHandler;
import com.jieli.ai.deepbrain.internal.impl.VolumeHandler;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.impl.ifly.IflyAsrActionImpl;
import com.jieli.jlAI.impl.ifly.IflyTtsActionImpl;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpeechAiFactory implements INluHandler<DomainResult> {
    private TtsAction mTtsAction;
    private AsrAction mAsrAction;
    /**
     * Volatile so that a write from one thread is visible to readers on others; this class only
     * exposes it through the getter and setter.
     */
    private volatile boolean isHandlerNluResult;
    private INluHandler<DomainResult> defaultHandler = new DefaultHandler();
    /**
     * Lookup is by each key's code string compared with the intent, not by map key lookup.
     */
    protected Map<CommandCode, INluHandler<DomainResult>> handlerMap = new HashMap<>();

    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction) {
        CommonUtil.setMainContext(context);
        mTtsAction = ttsAction;
        mAsrAction = asrAction;
        // getDefaultMode is overridable and runs inside the constructor, so a subclass override
        // executes before that subclass's own fields are initialized.
        getDefaultMode(context);
    }

    public SpeechAiFactory(Context context) {
        this(context, new IflyAsrActionImpl());
    }

    public SpeechAiFactory(Context context, AsrAction asrAction) {
        this(context, asrAction, new IflyTtsActionImpl());
    }

    public SpeechAiFactory(Context context, TtsAction ttsAction) {
        this(context, new IflyAsrActionImpl(), ttsAction);
    }

    public AsrAction getAsrAction() {
        return mAsrAction;
    }

    public TtsAction getTtsAction() {
        return mTtsAction;
    }

    protected void getDefaultMode(Context context) {
        handlerMap.put(CommandCode.VOLUME, new VolumeHandler());
        handlerMap.put(CommandCode.MUSIC_FACTION, new PlayFractionHandler());
        handlerMap.put(CommandCode.STAR_MUSIC, new StarMusicHandler());
        handlerMap.put(CommandCode.MUSIC_CONTROL, new PlayControlHandler());
        handlerMap.put(CommandCode.PHONE_CALL, new PhoneCallHandler());
        handlerMap.put(CommandCode.APP_OPEN, new AppHandler());
        handlerMap.put(CommandCode.ALARM, new AlarmHandler(CommonUtil.getContext()));
    }

    public boolean isHandlerNluResult() {
        return isHandlerNluResult;
    }

    public void setHandlerNluResult(boolean handlerNluResult) {
        isHandlerNluResult = handlerNluResult;
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        Set<Map.Entry<CommandCode, INluHandler<DomainResult>>> entries = handlerMap.entrySet();
        for (Map.Entry<CommandCode, INluHandler<DomainResult>> entry : entries) {
            if (entry.getKey().getCode().equals(domainResult.getIntent())) {
                entry.getValue().onHandler(domainResult, listener);
                return;
            }
        }
        defaultHandler.onHandler(domainResult, listener);
    }

    /**
     * replace mode impl
     */
    public void replaceModeImpl(CommandCode code, INluHandler<DomainResult> impl) {
        // Replaces any existing handler for this code, or adds a new entry that onHandler will
        // then match.
        handlerMap.put(code, impl);
    }
}
