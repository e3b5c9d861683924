/*
 * Turns an add-to-favourites or remove-from-favourites command for online music into an
 * instruction. onHandler reads the collection-control attribute and sets code 78 for adding or 79
 * for removing. It returns the instruction with the TTS text, or a short acknowledgement, as the
 * message. A missing attribute list goes to fail instead.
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
 * 在线音乐收藏
 *
 */
public class StarMusicHandler implements INluHandler<DomainResult> {


    public final static String ARG1 = "收藏控制";
    public final static String VALUE1_1 = "收藏";
    public final static String VALUE1_2 = "取消收藏";

    public StarMusicHandler() {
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
        // The last matching attribute wins, and any other value leaves the code as constructed.
        // Unlike PlayControlHandler and VolumeHandler, no unsupported-operation message is
        // substituted here.
        for (CommonAttribute commonAttribute : commandAttrList) {
            if (commonAttribute.getAttrName().equals(ARG1)) {
                String value = commonAttribute.getAttrValue();
                if (value.equals(VALUE1_1)) {
                    //收藏
                    instruction.setCode(78);
                } else if (value.equals(VALUE1_2)) {
                    //取消收藏
                    instruction.setCode(79);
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

    /**
     * This is the reply for a command without an attribute list: a fixed message and no
     * instruction.
     */
    private void fail(final HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage("我还不明白你要怎么操作");
        listener.onResult(speechAiResult);
    }

}
