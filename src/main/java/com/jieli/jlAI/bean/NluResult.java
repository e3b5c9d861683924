/*
 * Pairs the raw semantic JSON text with its parsed form of type T; the raw text can be set but has
 * no getter here.
 */
package com.jieli.jlAI.bean;

/**
 * 语义理解结果：原始JSON及其解析结果
 */
public class NluResult<T> {
    private String originalJson;
    private T parseResult;

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public T getParseResult() {
        return parseResult;
    }

    public void setParseResult(T parseResult) {
        this.parseResult = parseResult;
    }
}
