/*
 * A serializable bean for one data entry of a semantic response. It holds the recognised input
 * text, function and command codes and names, the command source and attributes, a follow-up flag,
 * speech-synthesis text and audio, data and link types, and lists of text and link resources. It
 * can be filled all at once through the full constructor, or created empty and filled through
 * setters. No value is checked or copied on the way in or out, so callers share the lists and the
 * audio array with this object.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 语义返回结果 - Data
 */
public class CommandData implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7799320190772658436L;

    private String inputText;      //文本
    private String functionCode;   //功能code
    private String functionName;   //功能名
    private String commandCode;    //命令code
    private String commandName;    //命令名
    private String commandSource;  //命令来源
    /**
     * Serializing an instance also serializes these lists, so the list and element types stored
     * here must be serializable, or writeObject throws NotSerializableException.
     */
    private List<CommonAttribute> commandAttrs; //命令属性
    /**
     * Defaults to false when the no-argument constructor is used and setAsk is never called.
     */
    private boolean ask;           //是否继续追问
    private String ttsText;        //语音合成文本
    /**
     * Holds whatever array reference is passed in; later writes to that array by the caller show
     * up here.
     */
    private byte[] ttsAudio;       //语音合成音频
    private String dataType;       //数据类型
    private String linkType;       //链接类型
    private List<TextResource> textResources;
    private List<LinkResource> linkResources;

    /**
     * Leaves every reference field null and ask false until the setters are called.
     */
    public CommandData(){}

    /**
     * Each argument is assigned directly, with no null check and no copy. Most parameters are
     * Strings, so two of them swapped at a call site still compile and silently land in the wrong
     * fields.
     */
    public CommandData(String inputText, String functionCode, String functionName,
                       String commandCode, String commandName,
                       String commandSource, List<CommonAttribute> commandAttrs,
                       boolean ask, String ttsText, byte[] ttsAudio,
                       String dataType, String linkType,
                       List<TextResource> textResources,
                       List<LinkResource> linkResources) {
        this.inputText = inputText;
        this.functionCode = functionCode;
        this.functionName = functionName;
        this.commandCode = commandCode;
        this.commandName = commandName;
        this.commandSource = commandSource;
        this.commandAttrs = commandAttrs;
        this.ask = ask;
        this.ttsText = ttsText;
        this.ttsAudio = ttsAudio;
        this.dataType = dataType;
        this.linkType = linkType;
        this.textResources = textResources;
        this.linkResources = linkResources;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getCommandSource() {
        return commandSource;
    }

    public void setCommandSource(String commandSource) {
        this.commandSource = commandSource;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public List<CommonAttribute> getCommandAttrs() {
        return commandAttrs;
    }

    public void setCommandAttrs(List<CommonAttribute> commandAttrs) {
        this.commandAttrs = commandAttrs;
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public String getTtsText() {
        return ttsText;
    }

    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this object's audio.
     */
    public byte[] getTtsAudio() {
        return ttsAudio;
    }

    public void setTtsAudio(byte[] ttsAudio) {
        this.ttsAudio = ttsAudio;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public List<TextResource> getTextResources() {
        return textResources;
    }

    public void setTextResources(List<TextResource> textResources) {
        this.textResources = textResources;
    }

    public List<LinkResource> getLinkResources() {
        return linkResources;
    }

    public void setLinkResources(List<LinkResource> linkResources) {
        this.linkResources = linkResources;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every audio byte, so a long clip gives a very long string; a null
        // array prints "null". The lists print through their own toString, which calls each
        // element's toString.
        return "CommandData{" +
                "inputText='" + inputText + '\'' +
                ", functionCode='" + functionCode + '\'' +
                ", functionName='" + functionName + '\'' +
                ", commandCode='" + commandCode + '\'' +
                ", commandName='" + commandName + '\'' +
                ", commandSource='" + commandSource + '\'' +
                ", commandAttrs=" + commandAttrs +
                ", ask=" + ask +
                ", ttsText='" + ttsText + '\'' +
                ", ttsAudio=" + Arrays.toString(ttsAudio) +
                ", dataType='" + dataType + '\'' +
                ", linkType='" + linkType + '\'' +
                ", textResources=" + textResources +
                ", linkResources=" + linkResources +
                '}';
    }
}
