/*
 * Takes a semantic result of type T and reports its outcome as a SpeechAiResult through the
 * listener instead of a return value.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.SpeechAiResult;

/**
 * 语义结果处理
 */
public interface INluHandler<T> {

    void onHandler(T t, HandlerResultListener listener);

    interface HandlerResultListener {
        void onResult(SpeechAiResult result);
    }
}
