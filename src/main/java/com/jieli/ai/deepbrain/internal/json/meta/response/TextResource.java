/*
 * Text from a reply meant for speech output; toString returns it unchanged, null included.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.io.Serializable;

/**
 * 语义返回结果 - 文本资源
 */
public class TextResource implements Serializable {
    private String ttsText;

    public String getTtsText() {
        return ttsText;
    }

    @Override
    public String toString() {
        return ttsText;
    }
}
