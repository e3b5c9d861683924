/*
 * Converts a phone-call command into an instruction for the caller. onHandler scans the command
 * attributes for the contact attribute. An empty value yields code 56 with no target, while a
 * non-empty one yields code 66 carrying a contact name cleaned by getContactName. A normal reply
 * carries the TTS text or a short acknowledgement, and a missing attribute list goes to fail,
 * whose message is prefixed with the robot name from SpeechAiManager.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.List;

/**
 * 电话模块处理实现
 *
 */
public class PhoneCallHandler implements INluHandler<DomainResult> {
    public final static String ARG1 = "联系人";

    public PhoneCallHandler() {
    }

    @Override
    public void onHandler(DomainResult domainResult, final HandlerResultListener listener) {

        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> commandAttrList = commandData.getCommandAttrs();
        // With no attribute list there is no target to find, so the caller gets a message and no
        // instruction.
        if (null == commandAttrList) {
            fail(listener);
            return;
        }

        Instruction instruction = new Instruction();
        // Every matching attribute overwrites the code and object, so the last contact attribute
        // wins; with none, the instruction is returned as constructed.
        for (CommonAttribute commonAttribute : commandAttrList) {
            if (commonAttribute.getAttrName().equals(ARG1)) {
                String value = commonAttribute.getAttrValue();
                if (TextUtils.isEmpty(value)) {//呼叫联系人
                    instruction.setCode(56);
                } else {//呼叫指定联系人
                    value = getContactName(value);
                    instruction.setCode(66);
                    // Only a trailing full stop triggers the cleanup, and then replace removes
                    // every such mark in the name, not just the last one.
                    if (value.endsWith("。")) {
                        value = value.replace("。", "");
                    }
                    instruction.setObject(value);
                }
            }
        }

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

    private void fail(final HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage(SpeechAiManager.getRobotName()
                + "还不明白你要怎么操作");
        listener.onResult(speechAiResult);
    }

    /**
     * Each replace removes every occurrence, applied in the listed order. The longer phrase goes
     * first, so "拨打电话给" is removed whole.
     */
    private String getContactName(String orgiString) {
        String name = orgiString.replace("拨打电话给", "");
        name = name.replace("打电话给", "");
        name = name.replace("吧", "");
        name = name.replace("打给", "");
        name = name.replace("拨给", "");
        // The check uses the raw input, not the partly cleaned name: a three-character input
        // starting with 给 loses every 给, while a two-character one keeps it.
        if (orgiString.startsWith("给") && orgiString.length() > 2) {
            name = name.replace("给", "");
        }
        return name;
    }

}
