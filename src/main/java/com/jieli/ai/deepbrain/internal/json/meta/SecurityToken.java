/*
 * Carries the nonce, creation time and key field of the request head, serialised by Gson under the
 * field names; the getters let a caller reuse the same nonce and time elsewhere.
 */
package com.jieli.ai.deepbrain.internal.json.meta;

/**
 * 请求头 - 安全令牌
 */
public class SecurityToken {
    private String nonce;
    private String createdTime;
    private String privateKey;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
