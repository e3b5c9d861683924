/*
 * A resource from a semantic reply: a name, the URL to fetch it from and its attributes, filled by
 * Gson; it and CommonAttribute are both Serializable, so Java serialisation of it carries the
 * attribute list along.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.io.Serializable;
import java.util.List;

/**
 * 语义返回结果 - 链接资源
 */
public class LinkResource implements Serializable {
    private String resName;
    private String accessURL;
    private List<CommonAttribute> resAttrs;

    public String getResName() {
        return resName;
    }

    public String getAccessURL() {
        return accessURL;
    }

    public List<CommonAttribute> getResAttrs() {
        return resAttrs;
    }

    @Override
    public String toString() {
        return "LinkResource{" + resName + ", " + accessURL + ", " + resAttrs + '}';
    }
}
