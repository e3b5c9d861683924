/*
 * Turns a recognized command that has no dedicated handler into one SpeechAiResult for the
 * listener. onHandler reads the CommandData carried by the DomainResult, sets result 1 and type 5,
 * and picks a path by data type: link data goes to handlerHylink, everything else to handlerText.
 * The text path only fills the spoken message. The link path may also attach a play instruction
 * and a list of JL_Music tracks. Each path calls listener.onResult once, synchronously, and the
 * class keeps no state between calls besides the log tag.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.ai.deepbrain.internal.json.meta.response.LinkResource;
import com.jieli.ai.deepbrain.internal.json.meta.response.TextResource;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultHandler implements INluHandler<DomainResult> {

    private static String tag = "DefaultHandler";

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {

        CommandData commandData = (CommandData) domainResult.getObject();
        // A fresh result is built per call, and both branches below fill in its message and
        // deliver it, so no result object is shared across commands.
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        Debug.i(tag, "handle by default handle--->" + commandData.toString());
        // Putting the constant first in equals sends a null data type down the text path instead
        // of throwing.
        if ("hylink".equals(commandData.getDataType())) {
            //网络资源播放
            handlerHylink(speechAiResult, commandData, listener);
        } else {
            //文本播报
            handlerText(speechAiResult, commandData, listener);
        }

    }

    private void handlerText(SpeechAiResult speechAiResult, CommandData commandData, final HandlerResultListener listener) {
        // The message is chosen in order: the command's own TTS text, then all text resources
        // joined in list order, then a fixed fallback sentence.
        String text = commandData.getTtsText();
        if (TextUtils.isEmpty(text)) {
            //文本内容替换
            text = "";
            List<TextResource> textResources = commandData.getTextResources();
            if (null != textResources) {
                // Pieces are joined with no separator, so resources "A" and "B" give "AB".
                for (TextResource textResource : textResources) {
                    text += textResource.getTtsText();
                }
            }
            // This covers a null list, an empty list and resources whose texts are all empty.
            if (TextUtils.isEmpty(text)) {
                text = "我还不能理解你的话噢";
            }
        }
        speechAiResult.setMessage(text);
        listener.onResult(speechAiResult);
    }

    private void handlerHylink(SpeechAiResult speechAiResult, CommandData commandData, final HandlerResultListener listener) {
        // Starting empty lets a non-audio link type fall straight through to the fallback check at
        // the end.
        String text = "";

        // Only audio links produce tracks; any other link type, including null, ends with the
        // fallback message and instruction -1.
        if ("audio".equals(commandData.getLinkType())) {
            //播放url
            text = commandData.getTtsText();
            List<JL_Music> list = new ArrayList<>();
            // IDs start at the current time in milliseconds and rise by one per track, so three
            // tracks built at time t get t, t+1 and t+2, distinct within the batch.
            long id = new Date().getTime();
            Debug.e(tag, "commandData.getLinkResources()==null----------->" + (commandData.getLinkResources() == null));
            // A null or empty resource list leaves the track list empty, so no instruction or
            // object is attached.
            if (null != commandData.getLinkResources() && commandData.getLinkResources().size() > 0) {
                for (LinkResource linkResource : commandData.getLinkResources()) {
                    JL_Music music = new JL_Music();
                    music.setTitle(linkResource.getResName());
                    music.setUrl(linkResource.getAccessURL());
                    music.setId(id++);
                    if (null != linkResource.getResAttrs()) {
                        // Only artist, album and duration are copied into the track, and an empty
                        // value is never stored; the other matched names are skipped.
                        for (CommonAttribute commonAttribute : linkResource.getResAttrs()) {
                            if ("artist".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue())) {
                                music.setArtist(commonAttribute.getAttrValue());
                                continue;
                            }
                            if ("language".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue())) {
                                continue;
                            }
                            if ("album".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue())) {
                                music.setAlbum(commonAttribute.getAttrValue());
                                continue;
                            }
                            if ("publishDate".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue())) {
                                continue;
                            }
                            if ("format".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue())) {
                                continue;
                            }
                            if ("tags".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue())) {
                                continue;
                            }
                            // The empty check comes first because isDigitsOnly returns true for an
                            // empty string; a digit string beyond int range still makes
                            // Integer.valueOf throw NumberFormatException.
                            if ("duration".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isEmpty(commonAttribute.getAttrValue()) &&
                                    TextUtils.isDigitsOnly(commonAttribute.getAttrValue())) {
                                music.setDuration(Integer.valueOf(commonAttribute.getAttrValue()));
                                continue;
                            }
                            if ("bitRate".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isDigitsOnly(commonAttribute.getAttrValue())) {
                                continue;
                            }
                            if ("streamSize".equals(commonAttribute.getAttrName()) &&
                                    !TextUtils.isDigitsOnly(commonAttribute.getAttrValue())) {
                                continue;
                            }
                        }
                    }
                    list.add(music);
                }
            }
            // Tracks are attached only when at least one was built. For example, two resources
            // yield both tracks, and if no TTS text came the message names the first title.
            if (list.size() > 0) {

                if (TextUtils.isEmpty(text)) {
                    text = "为你找到:" + list.get(0).getTitle();
                }
                Debug.e(tag, "list----------->" + list);
                speechAiResult.setInstruction(new Instruction(31));
                speechAiResult.setObject(list);
            }

        }
        // This is reached for non-audio links and for audio with neither TTS text nor tracks;
        // audio with TTS text but no tracks keeps that text and gets no instruction.
        if (TextUtils.isEmpty(text)) {
            text = "暂时还不能处理非音频类资源噢";
            speechAiResult.setInstruction(new Instruction(-1));
        }

        speechAiResult.setMessage(text);
        listener.onResult(speechAiResult);
    }

}
