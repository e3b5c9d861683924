/*
 * Wraps the text to interpret, serialised by Gson as inputText.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * 请求 - 语义文本
 */
public class NlpData {
    private String inputText;

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
