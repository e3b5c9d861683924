/*
 * Maps a spoken playback-control command onto a numeric instruction code. onHandler looks for the
 * playback-control attribute, compares its value with the thirteen VALUE1_* phrases and sets the
 * matching code. It then wraps the instruction in a type-5 result with a spoken message. The
 * message is the TTS text unless the code reads -1, in which case a fixed unsupported-operation
 * sentence replaces it, and an empty message becomes a short acknowledgement. fail covers a
 * missing attribute list with a message and no instruction.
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
 * 播放控制处理实现
 *
 */
public class PlayControlHandler implements INluHandler<DomainResult> {

    /**
     * This is the attribute name matched against each command attribute; the VALUE1_* constants
     * below are the values it may carry.
     */
    public final static String ARG1 = "播放控制";
    public final static String VALUE1_1 = "关闭";
    public final static String VALUE1_2 = "继续";
    public final static String VALUE1_3 = "停止";
    public final static String VALUE1_4 = "暂停";
    public final static String VALUE1_5 = "快退";
    public final static String VALUE1_6 = "快进";
    public final static String VALUE1_7 = "循环播放";
    public final static String VALUE1_8 = "顺序播放";
    public final static String VALUE1_9 = "列表循环";
    public final static String VALUE1_10 = "单曲循环";
    public final static String VALUE1_11 = "换一首";
    public final static String VALUE1_12 = "下一首";
    public final static String VALUE1_13 = "上一首";


    public PlayControlHandler() {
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
        // A later matching attribute overwrites an earlier code, and a value equal to none of the
        // phrases leaves the code as it was.
        for (CommonAttribute commonAttribute : commandAttrList) {
            if (commonAttribute.getAttrName().equals(ARG1)) {
                String value = commonAttribute.getAttrValue();
                if (value.equals(VALUE1_1)) {//关闭
                    instruction.setCode(10);
                } else if (value.equals(VALUE1_2)) {//继续
                    instruction.setCode(0);
                } else if (value.equals(VALUE1_3)) {//停止
                    instruction.setCode(8);
                } else if (value.equals(VALUE1_4)) {//暂停
                    instruction.setCode(4);
                } else if (value.equals(VALUE1_5)) {//快退
                    instruction.setCode(84);
                } else if (value.equals(VALUE1_6)) {//快进
                    instruction.setCode(83);
                } else if (value.equals(VALUE1_7)) {//循环播放
                    instruction.setCode(85);
                } else if (value.equals(VALUE1_8)) {//顺序播放
                    instruction.setCode(87);
                } else if (value.equals(VALUE1_9)) {//列表循环
                    instruction.setCode(85);
                } else if (value.equals(VALUE1_10)) {//单曲循环
                    instruction.setCode(86);
                } else if (value.equals(VALUE1_11)) {//换一首
                    instruction.setCode(6);
                } else if (value.equals(VALUE1_12)) {//下一首
                    instruction.setCode(6);
                } else if (value.equals(VALUE1_13)) {//上一首
                    instruction.setCode(5);
                }
            }
        }
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);

        String text = commandData.getTtsText();
        // This check runs before the empty-text default, so a -1 code always ends with the
        // unsupported sentence even when TTS text was sent.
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
     * Unlike the fail in PhoneCallHandler, this message does not include the robot name.
     */
    private void fail(final HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage("我还不明白你要怎么操作");
        listener.onResult(speechAiResult);
    }

}
