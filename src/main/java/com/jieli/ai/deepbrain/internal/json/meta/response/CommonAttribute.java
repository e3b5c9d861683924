/*
 * A name-value pair that Gson fills from a reply and that also goes out as a request parameter;
 * toString gives name=value, writing null as the text null.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.io.Serializable;

/**
 * 名称-值属性
 */
public class CommonAttribute implements Serializable {
    private String attrName;
    private String attrValue;

    public String getAttrName() {
        return attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }

    @Override
    public String toString() {
        return attrName + "=" + attrValue;
    }
}
