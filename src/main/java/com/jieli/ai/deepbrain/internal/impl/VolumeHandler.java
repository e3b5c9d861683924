/*
 * Maps a volume command onto an instruction code. onHandler reads the volume-control attribute and
 * sets 19 or 20 for raising or lowering, 75 or 76 for maximum or minimum, and -1 for the medium
 * setting. A -1 code makes the reply a fixed unsupported-operation sentence; otherwise the TTS
 * text or a short acknowledgement is spoken. fail handles a missing attribute list.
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
 * 音量调节模块处理实现
 *
 */
public class VolumeHandler implements INluHandler<DomainResult> {

    public final static String ARG1 = "音量控制";
    public final static String ARG2 = "音量调节刻度";
    public final static String VALUE1_1 = "调高";
    public final static String VALUE1_2 = "调低";
    public final static String VALUE1_3 = "最大";
    public final static String VALUE1_4 = "最小";
    public final static String VALUE1_5 = "适中";


    public VolumeHandler() {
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
        // Each attribute is checked against both names, and a later volume-control attribute
        // overwrites an earlier code.
        for (CommonAttribute commonAttribute : commandAttrList) {
            if (commonAttribute.getAttrName().equals(ARG1)) {
                String value = commonAttribute.getAttrValue();
                if (value.equals(VALUE1_1)) {
                    instruction.setCode(19);
                } else if (value.equals(VALUE1_2)) {
                    instruction.setCode(20);
                } else if (value.equals(VALUE1_3)) {
                    instruction.setCode(75);
                } else if (value.equals(VALUE1_4)) {
                    instruction.setCode(76);
                } else if (value.equals(VALUE1_5)) {
                    // Choosing the medium level sets -1, which the check after the loop turns into
                    // the unsupported-operation reply.
                    instruction.setCode(-1);
                }
            }

            if (commonAttribute.getAttrName().equals(ARG2)) {
            }

        }
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);

        String text = commandData.getTtsText();
        // This runs before the empty-text default, so -1 overrides any TTS text.
        if ((-1 == instruction.getCode())) {//未识别的操作
            text = "我还不会这项操作噢";
        }
        if (TextUtils.isEmpty(text)) {//当没有tts返回时，要播一句，不播默认播一句好的
            text = "好的";
        }
        speechAiResult.setMessage(text);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);

    }

    /**
     * This gives the same fixed reply as the fail of the other handlers, with no instruction
     * attached.
     */
    private void fail(final HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage("我还不明白你要怎么操作");
        listener.onResult(speechAiResult);
    }

}
