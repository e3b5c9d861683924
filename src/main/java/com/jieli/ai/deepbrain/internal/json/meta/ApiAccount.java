/*
 * Holds the account identifiers sent in the request head; Gson writes the private fields under
 * their names, so renaming a field changes the JSON key the service receives.
 */
package com.jieli.ai.deepbrain.internal.json.meta;

/**
 * 请求头 - 账号信息
 */
public class ApiAccount {
    private String appId;
    private String robotId;
    private String deviceId;
    private String userId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
