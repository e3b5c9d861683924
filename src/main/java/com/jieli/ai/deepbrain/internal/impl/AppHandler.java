/*
 * Maps an app-control command to an Instruction. The code is 73 by default or when the control
 * action is 打开, and 82 for any other action; the name from the 应用名称 attribute becomes the
 * instruction's object. The reply uses the command's TTS text or a short default. When attrs is
 * null, fail sends a fallback reply with no instruction.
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

public class AppHandler implements INluHandler<DomainResult> {

    public final static String ARG1 = "应用名称";

    @Override
    public void onHandler(DomainResult result, HandlerResultListener listener) {
        CommandData commandData = (CommandData) result.getObject();
        List<CommonAttribute> attrs = commandData.getCommandAttrs();
        if(attrs == null){
            fail(listener);
            return;
        }
        Instruction instruction = new Instruction();
        instruction.setCode(73);
        // Attributes are applied in order, so if several control actions arrive, the last one
        // decides the code.
        for (CommonAttribute attribute : attrs) {
            if (attribute.getAttrName().equals("控制动作")) {
                if (attribute.getAttrValue().equals("打开")) {
                    instruction.setCode(73);
                } else {
                    instruction.setCode(82);
                }
            }
            if (attribute.getAttrName().equals(ARG1)){
                String appName = attribute.getAttrValue();
                // Only names ending in the full-width period are changed, but replace then removes
                // every occurrence of it, not just the final one.
                if (appName.endsWith("。")){
                    appName = appName.replace("。","");
                }
                instruction.setObject(appName);
            }
        }
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);

        String content = commandData.getTtsText();
        if (TextUtils.isEmpty(content)) {
            content = "好的";
        }
        speechAiResult.setMessage(content);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);
    }

    private void fail(HandlerResultListener listener){
        SpeechAiResult speechAiResult = new SpeechAiResult();
        // Result is 1 and no instruction is attached, so only the message is delivered.
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage("我还不明白你要怎么操作");
        listener.onResult(speechAiResult);
    }



}
