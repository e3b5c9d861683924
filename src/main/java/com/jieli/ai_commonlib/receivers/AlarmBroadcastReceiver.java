/*
 * Turns an alarm broadcast into a spoken reminder. The receiver accepts only two action strings
 * and reads the event text from the "alarm_data" bundle. When that text is non-empty, it blocks
 * device input, locks the device, pauses audio and then has the handler speak a sentence made from
 * robotName and the text. setName can change the prefix at any time before a broadcast arrives.
 */
package com.jieli.ai_commonlib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.component.Logcat;

/**
 * 提醒接收器
 */

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmBroadcastReceiver";
    private BaseSpeechAiHandler mBaseSpeechAiHandler;
    /**
     * Starts the spoken sentence. It stays empty until setName receives a non-empty value.
     */
    private String robotName = "";

    public AlarmBroadcastReceiver(BaseSpeechAiHandler mBaseSpeechAiHandler) {
        this.mBaseSpeechAiHandler = mBaseSpeechAiHandler;
    }

    /**
     * A null or empty name is ignored, so the previous name is kept.
     */
    public void setName(String robotName) {
        if (!TextUtils.isEmpty(robotName)) {
            this.robotName = robotName;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logcat.i(TAG, "------------------------------alarm receiver---------------------");
        if (context == null || intent == null) return;
        String action = intent.getAction();
        // Any other action, or a missing one, returns without doing anything.
        if (TextUtils.isEmpty(action) || !(action.equals("com.jieli.aimate.alarm_handler") || "ai_speech_cmd_alarm_task_notify".equals(action)))
            return;
        Bundle bundle = intent.getBundleExtra("alarm_data");
        if (bundle != null) {
            String text = bundle.getString("alarm_event_text");
            if (!TextUtils.isEmpty(text)) {
                // Input is forbidden, the device is locked and playback is paused, in that order,
                // before any speech is queued.
                AiRcspManager.getInstance().forbidDeviceInput(null);//先禁止设备输入
                mBaseSpeechAiHandler.setLockDevice(true);
                mBaseSpeechAiHandler.pauseAudioPlay();
                String speakText = robotName + "提醒你,";
                if (!TextUtils.isEmpty(text)) {
                    // With robotName empty, "未知日程" becomes "提醒你,未知日程的时间到了", and any other text
                    // such as "吃药" becomes "提醒你,该吃药了".
                    if (text.equals("未知日程")) {
                        speakText += text;
                        speakText += "的时间到了";
                    } else {
                        speakText += "该";
                        // "了" is added only when it is not already there, so "吃药" and "吃药了" both
                        // produce "该吃药了".
                        if (!text.endsWith("了")) {
                            text += "了";
                        }
                        speakText += text;
                    }
                } else {
                    speakText += "时间到了";
                }
                mBaseSpeechAiHandler.speakText(BaseSpeechAiHandler.ALARM_SPEAK_ID, speakText);
            }
        }
    }
}
