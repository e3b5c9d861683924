/*
 * Pairs an operation code with an optional payload; SpeechAiResult carries one as its instruction,
 * and toString prints both for logs.
 */
package com.jieli.jlAI.bean;

/**
 * 指令，code 为 -1 表示未识别的操作
 */
public class Instruction {
    /**
     * An Instruction built with the no-argument constructor keeps this -1 until setCode runs.
     */
    private int code = -1;
    private Object object;

    public Instruction() {
    }

    public Instruction(int code) {
        this.code = code;
    }

    public Instruction(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "Instruction{" +
                "code=" + code +
                ", object=" + object +
                '}';
    }
}
