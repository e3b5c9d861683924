/*
 * Keeps parameters in a map keyed by string. setParam overwrites the value of a key that is
 * already there, and getParam returns null for a key that was never set.
 */
package com.jieli.jlAI.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数集合，各引擎的配置继承此类
 */
public class Config {
    private final Map<String, Object> params = new HashMap<>();

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * @return 参数表本身（非副本）
     */
    public Map<String, Object> getParams() {
        return params;
    }
}
