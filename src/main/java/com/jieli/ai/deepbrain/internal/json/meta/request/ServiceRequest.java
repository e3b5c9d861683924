/*
 * Top-level body of a semantic request, built through setters and serialised whole by Gson: the
 * head, the input text, an optional location, the view flag, extra name-value parameters and the
 * function codes to ask for.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;

import java.util.List;

/**
 * 语义请求
 */
public class ServiceRequest {
    private RequestHead requestHead;
    private NlpData nlpData;
    private RequestLocation location;
    /**
     * A primitive, so it is always written, as false when never set, unlike the object fields,
     * which Gson leaves out while null.
     */
    private boolean simpleView;
    private List<CommonAttribute> extParams;
    private List<String> functionCodes;

    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public void setNlpData(NlpData nlpData) {
        this.nlpData = nlpData;
    }

    public void setLocation(RequestLocation location) {
        this.location = location;
    }

    public void setSimpleView(boolean simpleView) {
        this.simpleView = simpleView;
    }

    public void setExtParams(List<CommonAttribute> extParams) {
        this.extParams = extParams;
    }

    public void setFunctionCodes(List<String> functionCodes) {
        this.functionCodes = functionCodes;
    }
}
