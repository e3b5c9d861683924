/*
 * Holds the outcome of one voice-AI request, which reaches SpeechAiListener.onSpeechAiResult and
 * INluHandler's result listener. It carries a source type, a success flag, an error code, text to
 * speak, an optional Instruction and a payload of any type. Every field is a mutable property
 * whose default is 0 or null.
 */
package com.jieli.jlAI.bean;

/**
 * 语音AI处理结果
 */
public class SpeechAiResult {
    private int type;           //结果来源
    /**
     * Defaults to 0, so a result whose setResult is never called reads as failed.
     */
    private int result;         //1 成功, 0 失败
    private int code;           //错误码
    private String message;     //播报文本
    private Instruction instruction;
    private Object object;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * The instruction field prints through Instruction.toString.
     */
    @Override
    public String toString() {
        return "SpeechAiResult{" +
                "type=" + type +
                ", result=" + result +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", instruction=" + instruction +
                ", object=" + object +
                '}';
    }
}
