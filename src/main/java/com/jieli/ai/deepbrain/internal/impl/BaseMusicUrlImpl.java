/*
 * Converts the link resources of a music command into a playlist of JL_Music entries and reports
 * it with instruction code 31. Each resource becomes one entry. Its title, artist and album come
 * from attributes matched case-insensitively, its URL comes from the access URL, and ids count up
 * from 0 in resource order. A null or empty resource list gives a failure result with code 100 and
 * no instruction.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.ai.deepbrain.internal.json.meta.response.LinkResource;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础音乐播放资源处理类
 */

public class BaseMusicUrlImpl implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = (CommandData) domainResult.getObject();
        List<LinkResource> linkResources = commandData.getLinkResources();

        // A null list gets the same failure reply as an empty one, returned early.
        if (linkResources == null){
            SpeechAiResult result = new SpeechAiResult();
            result.setResult(0);
            result.setCode(100);
            result.setMessage("未找到音乐资源");
            result.setType(5);
            listener.onResult(result);
            return;
        }

        List<JL_Music> songList = new ArrayList<>();
        int id = 0;
        for (LinkResource resource : linkResources) {
            JL_Music jlMusic = new JL_Music();
            List<CommonAttribute> attributeList = resource.getResAttrs();
            if (null != attributeList) {
                for (CommonAttribute attr : attributeList) {
                    String name = attr.getAttrName();
                    // Lower-casing the name lets Song, TITLE and title all match.
                    name = name.toLowerCase();
                    // song and title both set the title, so if both appear the later attribute
                    // wins; artist and singer work the same way.
                    if (name.equals("song") || name.equals("title")) {
                        jlMusic.setTitle(attr.getAttrValue());
                    }
                    if (name.equals("artist") || name.equals("singer")) {
                        jlMusic.setArtist(attr.getAttrValue());
                    }
                    if (name.equals("album")) {
                        jlMusic.setAlbum(attr.getAttrValue());
                    }
                }
            }
            jlMusic.setUrl(resource.getAccessURL());
            // Ids follow list position: the third resource gets id 2.
            jlMusic.setId(id++);
            // The title comes from the attribute first, then the resource name, then a fixed
            // placeholder, so every entry ends up with a non-empty title.
            if (TextUtils.isEmpty(jlMusic.getTitle())) { //歌曲名称为空
                if (TextUtils.isEmpty(resource.getResName())) {
                    jlMusic.setTitle("未知歌曲名");
                } else {
                    jlMusic.setTitle(resource.getResName());
                }
            }
            songList.add(jlMusic);
        }

        SpeechAiResult result = new SpeechAiResult();
        // Each resource adds one entry, so this list is empty only when linkResources was empty.
        if (songList.isEmpty()) {
            result.setResult(0);
            result.setCode(100);
            result.setMessage("未找到音乐资源");
            result.setType(5);
        } else {
            result.setResult(1);
            // TTS text takes priority. Otherwise the message names the first song; for example,
            // titles A and B give 准备播放A.
            if(!TextUtils.isEmpty(commandData.getTtsText())){
                result.setMessage(commandData.getTtsText());
            }else{
                String message = "准备播放" + songList.get(0).getTitle();
                result.setMessage(message);
            }
            result.setType(5);
            result.setObject(songList);
            Instruction instruction = new Instruction();
            instruction.setCode(31);
            result.setInstruction(instruction);
        }

        listener.onResult(result);
    }
}
