/*
 * A Config subclass that carries a list of extra attributes alongside the key/value params
 * inherited from Config; cretaConfig builds one with the location key preset to a fixed city.
 */
package com.jieli.ai.deepbrain;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.interfaces.Config;

import java.util.ArrayList;
import java.util.List;

public class DeepbrainConfig extends Config {
    public static final String KEY_LOCATION = "location";
    private List<CommonAttribute> extParams = new ArrayList<>();

    /**
     * Stores the given list reference as is, null included, replacing the default empty list.
     */
    public void setExtParams(List<CommonAttribute> commonAttributes) {
        this.extParams = commonAttributes;
    }

    public List<CommonAttribute> getExtParams() {
        return extParams;
    }

    public static DeepbrainConfig cretaConfig() {
        DeepbrainConfig deepbrainConfig = new DeepbrainConfig();
        deepbrainConfig.setParam(KEY_LOCATION, "珠海");
        return deepbrainConfig;
    }
}
