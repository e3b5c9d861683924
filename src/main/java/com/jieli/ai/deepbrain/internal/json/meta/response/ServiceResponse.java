/*
 * Top level of a semantic reply as Gson parses it: a head carrying the status code, and the
 * command data; either part is null when its key is missing from the JSON.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.io.Serializable;

/**
 * 语义返回结果
 */
public class ServiceResponse implements Serializable {
    private ResponseHead responseHead;
    private CommandData commandData;

    public ResponseHead getResponseHead() {
        return responseHead;
    }

    public CommandData getCommandData() {
        return commandData;
    }

    /**
     * 返回结果 - 状态，"OK" 为成功
     */
    public static class ResponseHead implements Serializable {
        private String statusCode;

        public String getStatusCode() {
            return statusCode;
        }
    }
}
