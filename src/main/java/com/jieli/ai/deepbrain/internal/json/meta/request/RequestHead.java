/*
 * Groups the token and account objects into the head of a request; Gson nests each as a JSON
 * object and, with its default settings, leaves out one still null.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;

/**
 * 请求头
 */
public class RequestHead {
    private SecurityToken accessToken;
    private ApiAccount apiAccount;

    public void setAccessToken(SecurityToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setApiAccount(ApiAccount apiAccount) {
        this.apiAccount = apiAccount;
    }
}
