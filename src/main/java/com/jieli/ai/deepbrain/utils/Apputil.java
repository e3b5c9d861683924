/*
 * Static helpers that read app configuration and device identity. getMetaData reads a string from
 * the application's manifest meta-data and throws RuntimeException if the context is null or the
 * value is missing or empty. getUid and getDeviceid each build a 16-character id from ANDROID_ID
 * with a two-letter prefix. getIMEI reads the telephony device id.
 */
package com.jieli.ai.deepbrain.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Apputil{


    private  static String tag = "com.jieli.deepbrain.utils.Apputil";


    public static String getMetaData(Context context, String key) {
        if(context == null){
            throw new RuntimeException("请先将SpeechAiManager初始化");
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // metaData is null when the manifest declares no meta-data, so both nulls are guarded
        // before the lookup.
        String value = appInfo == null || appInfo.metaData == null ? null : appInfo.metaData.getString(key);
        if(TextUtils.isEmpty(value)){
            throw new RuntimeException("获取"+key+"失败，请配置key");
        }

        return value;
    }

    public  static String getUid(Context context){
        String uid;
        if(context == null){
            throw new RuntimeException("获取uid失败，context为空");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // If ANDROID_ID is null, string concatenation gives "ainull".
        uid = "ai"+androidId;
        // Longer ids are cut to 16 characters. Shorter ones are doubled and padded first, e.g.
        // "abc" gives "aiabc", then "aiabcaiabc", then "aiabcaiabc123456". Even an empty id
        // reaches 22 characters before the cut, so the result is always 16 long.
        if(uid.length()>16){
            uid = uid.substring(0,16);
        }else{
            uid = uid+uid;
            uid += "123456789123456789";

            uid = uid.substring(0,16);
        }
        return uid;
    }
    public  static String getDeviceid(Context context){
        String deviceId;
        if(context == null){
            throw new RuntimeException("获取uid失败，context为空");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Uses the same scheme as getUid with prefix "de", so both ids come from the same
        // ANDROID_ID.
        deviceId = "de"+androidId;
        if(deviceId.length()>16){
            deviceId = deviceId.substring(0,16);
        }else{
            deviceId = deviceId+deviceId;
            deviceId += "123456789123456789";

            deviceId = deviceId.substring(0,16);
        }
        return deviceId;
    }

    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Requires the READ_PHONE_STATE permission; without it the platform throws
        // SecurityException.
        return telephonyManager.getDeviceId();
    }

}
