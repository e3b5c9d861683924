/*
 * Constants for the DeepBrain and iFlytek setup: literal key names plus values read from the
 * manifest through Apputil.getMetaData. Literal String constants are inlined at compile time, but
 * the first use of any meta-data-backed field initialises the interface. That reads all four
 * values in declaration order and throws if the context is unavailable or any key is unset.
 */
package com.jieli.ai.deepbrain.utils;

import com.jieli.jlAI.util.CommonUtil;

public interface Constant {


    String KEY_DEEPBRAIN_NLP_URL = "DEEPBRAIN_NLP_URL_KEY";
    /**
     * Any failure here aborts initialisation, and later uses of the interface then throw
     * NoClassDefFoundError.
     */
    String DEEPBRAIN_NLP_URL = Apputil.getMetaData(CommonUtil.getContext(), KEY_DEEPBRAIN_NLP_URL);//DeepBrain语义URL

    /**
     * Fixed literals, not taken from the device or the manifest.
     */
    String DEVICE_USER_ID = "JIELIAI";  // 用户 ID
    String DEVICE_DEVICE_ID = "JIELIAI"; // 设备 ID


    String KEY_DEEPBRAIN_APPID = "DEEPBRAIN_APP_ID_KEY";
    String KEY_DEEPBRAIN_ROBOT = "DEEPBRAIN_ROBOT_ID_KEY";
    String KEY_IFLYKEY_APPID = "IFLYKEY_APP_ID_KEY";
    String KEY_SYNTHESIZE_SAVE_PATH = "synthesize_save_path";

    String DEEPBRAIN_APP_ID = Apputil.getMetaData(CommonUtil.getContext(), KEY_DEEPBRAIN_APPID);
    String DEEPBRAIN_ROBOT_ID = Apputil.getMetaData(CommonUtil.getContext(), KEY_DEEPBRAIN_ROBOT);
    String IFLYKEY_APP_ID = Apputil.getMetaData(CommonUtil.getContext(), KEY_IFLYKEY_APPID);
}
