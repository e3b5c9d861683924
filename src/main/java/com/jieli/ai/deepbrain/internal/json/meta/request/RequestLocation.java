/*
 * Holds the city name sent with a request, serialised as cityName.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * 请求 - 位置
 */
public class RequestLocation {
    private String cityName;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
