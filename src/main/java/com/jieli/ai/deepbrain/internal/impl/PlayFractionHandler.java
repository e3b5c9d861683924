/*
 * Answers a seek-style command, marked deprecated, with an instruction whose code is always -1.
 * onHandler walks the attributes looking for the fast-forward/rewind name. It then returns the
 * instruction with the TTS text or a short acknowledgement as the message. Only a missing
 * attribute list routes to fail.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.List;

/**
 * 在线音乐快进后退
 *
 */
@Deprecated
public class PlayFractionHandler implements INluHandler<DomainResult> {


    public final static String ARG1 = "快进后退";
    public final static String ARG2 = "播放进度";

    public PlayFractionHandler() {
    }

    @Override
    public void onHandler(DomainResult domainResult, final HandlerResultListener listener) {

        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> commandAttrList = commandData.getCommandAttrs();
        if (null == commandAttrList) {
            fail(listener);
            return;
        }

        Instruction instruction = new Instruction();
        for (CommonAttribute commonAttribute : commandAttrList) {
            if (commonAttribute.getAttrName().equals(ARG1)) {
                String value = commonAttribute.getAttrValue();
            }

        }
        // The code is set after the loop, so no attribute can change it. Unlike
        // PlayControlHandler, a -1 code here does not swap the message for an unsupported
        // sentence.
        instruction.setCode(-1);
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);

        String text = commandData.getTtsText();
        if (TextUtils.isEmpty(text)) {//当没有tts返回时，要播一句，不播默认播一句好的
            text = "好的";
        }
        speechAiResult.setMessage(text);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);

    }

    /**
     * When the command has no attribute list, this sends a fixed message with no instruction.
     */
    private void fail(final HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage("我还不明白你要怎么操作");
        listener.onResult(speechAiResult);
    }

}
