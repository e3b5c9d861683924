package com.jieli.jlAI.util;

public interface Constant {

    //APPLICATION标签 meta-data Key值
    //讯飞SDK 的 App_ID
    String KEY_IFLYKEY_APPID = "IFLYKEY_APP_ID_KEY";
    //合成语音 本地保存路径的key
    String KEY_SYNTHESIZE_SAVE_PATH = "synthesize_save_path";

    /**
     * Evaluated once, when this interface is first initialized. setMainContext must run before
     * that, or getMetaData throws.
     */
    String IFLYKEY_APP_ID = CommonUtil.getMetaData(CommonUtil.getContext(), KEY_IFLYKEY_APPID);
}
