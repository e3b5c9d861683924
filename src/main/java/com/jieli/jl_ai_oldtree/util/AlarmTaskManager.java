/*
 * Schedules a repeating wake-up broadcast that checks stored alarm events and announces those
 * falling due. The constructor gets the database helper and alarm service and registers the inner
 * receiver for the timer action. startAlarmTask loads the events and arms the alarm, and each tick
 * runs AlarmBroadCastReceiver.onReceive. The receiver shares eventArrayList, isUpdate and
 * alarmDBManager with the outer class, and it re-queries the database only when isUpdate is set.
 */
package com.jieli.jl_ai_oldtree.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.bean.AlarmEvent;
import com.jieli.jl_ai_oldtree.database.AlarmDBManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>Description : 闹钟定时器</p >
 */

public class AlarmTaskManager {

    /**
     * 用于接收闹钟广播
     */
    private AlarmBroadCastReceiver mReceiver;
    /**
     * 闹钟管理类
     */
    private AlarmManager mAlarmManager;
    /**
     * 定时任务的广播意图
     */
    private PendingIntent timerTaskIntent;
    /**
     * 用于数据查询的类
     */
    private AlarmDBManager alarmDBManager;
    /**
     * 事件列表
     */
    private ArrayList<AlarmEvent> eventArrayList;
    /**
     * 上下文引用
     */
    private Context mContext;
    /**
     * 是否初始化
     */
    private volatile boolean isInit;
    /**
     * 是否更新事件列表
     */
    private boolean isUpdate;

    public AlarmTaskManager(Context context) {
        if (isInit) {
            throw new RuntimeException("AlarmTaskManager already exist,must release it.");
        }
        mContext = context;
        if (mContext != null) {
            alarmDBManager = AlarmDBManager.getInstance(mContext);
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            registerBroadCast();
            isInit = true;
        }
    }

    /**
     * 启动定时任务
     */
    public void startAlarmTask(int intervalTime, int requestCode) {
        if (mContext == null || mAlarmManager == null) {
            return;
        }
        // The query is keyed on the current wall-clock time. A null result leaves no alarm armed,
        // but an empty list still arms it, and the first tick then cancels it.
        eventArrayList = (ArrayList<AlarmEvent>) alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
        if (eventArrayList == null) {
            return;
        }
        Debug.i("alarm_dev", "startAlarmTask");
        Intent intent = new Intent("ai_speech_cmd_alarm_timer_task");//启动广播
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using FLAG_UPDATE_CURRENT with the same requestCode reuses the existing PendingIntent,
        // so a second start replaces the earlier schedule. The intent is kept so stopAlarmTask can
        // cancel it.
        timerTaskIntent = PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is the current elapsed time, so the alarm fires at once and then every
        // intervalTime milliseconds, waking the device if it is asleep.
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()/*开机到现在的毫秒*/, intervalTime, timerTaskIntent);
    }

    /**
     * 停止定时任务
     */
    public void stopAlarmTask() {
        Debug.i("alarm_dev", "stopAlarmTask");
        if (mAlarmManager != null && timerTaskIntent != null) {
            mAlarmManager.cancel(timerTaskIntent);
            timerTaskIntent = null;
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerBroadCast() {
        if (mReceiver == null) {
            mReceiver = new AlarmBroadCastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("ai_speech_cmd_alarm_timer_task");
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterBroadCast() {
        if (mReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The database helper is closed, the pending alarm is cancelled, and then the receiver is
     * removed. mContext is cleared last because unregisterBroadCast needs it.
     */
    public void release() {
        isInit = false;
        if (alarmDBManager != null) {
            alarmDBManager.closeDB();
            alarmDBManager = null;
        }
        stopAlarmTask();
        unregisterBroadCast();
        mContext = null;
    }

    /**
     * 通知广播接收者
     */
    public class AlarmBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null || action.length() <= 0) {
                return;
            }
            Debug.i("alarm_dev", "AlarmBroadCastReceiver onReceive call.");
            switch (action) {
                case "ai_speech_cmd_alarm_timer_task":
                    long aheadMillis = 50000; //提前50s 通知
                    long nowTime = Calendar.getInstance().getTimeInMillis();
                    // The cached list is refreshed only when an earlier tick has marked it stale.
                    // Otherwise the list from startAlarmTask or from the last refresh is scanned.
                    if (isUpdate) {
                        if (alarmDBManager != null) {
                            eventArrayList = (ArrayList<AlarmEvent>) alarmDBManager.queryAlarmList(nowTime, 0);
                        }
                        isUpdate = false;
                    }
                    // With no events left there is nothing to wait for, so the repeating alarm is
                    // cancelled.
                    if (eventArrayList == null || eventArrayList.size() <= 0) {
                        stopAlarmTask();
                        break;
                    }
                    AlarmEvent alarmEvent = null;
                    for (int i = 0; i < eventArrayList.size(); i++) {
                        AlarmEvent event = eventArrayList.get(i);
                        long date = event.getDate();
                        // If the last event's date is at least 120 s in the past, the list is
                        // marked for a re-query on the next tick. For example, date 1,000,000 and
                        // now 1,120,000 sets the flag.
                        if (i == eventArrayList.size() - 1) {//最后一个事件
                            if ((120000 + date) <= nowTime) {
                                isUpdate = true;
                            }
                        }
                        // An event is chosen when now lies after date minus 50 s and before date
                        // plus 60 s. With date = 1,000,000 ms, any now from 950,001 to 1,059,999
                        // picks it, and the first match in list order wins.
                        if (((date - aheadMillis) < nowTime) && nowTime < (date + 60 * 1000)) {   //提前50s 至延后60s 内通知事件
                            alarmEvent = event;
                            break;
                        }
                    }
                    if (alarmEvent != null) {
                        Debug.w("alarm_dev", "handler alarm event : " + alarmEvent.toString());
                        Intent notifyIntent = new Intent("ai_speech_cmd_alarm_task_notify");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("alarm_event", alarmEvent);
                        bundle.putString("alarm_event_text", alarmEvent.getEvent());
                        notifyIntent.putExtra("alarm_data", bundle);
                        CommonUtil.getContext().sendBroadcast(notifyIntent);
                        // Deleting the announced event and flagging a refresh stops the next tick
                        // from announcing the same event again from the cached list.
                        alarmDBManager.deleteAlarm(alarmEvent.getId());
                        isUpdate = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
