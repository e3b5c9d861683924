/*
 * A single shared TimerTask that checks pending alarms once per second and broadcasts each one
 * that is due. The first getInstance call builds it. The constructor loads alarms from
 * AlarmDBManager with queryAlarmList(now, 0) and schedules the task on a new Timer with no delay
 * and a 1000 ms period. Each run picks a due alarm from the in-memory list, broadcasts it, then
 * deletes it from the database and drops it from the list. update() reloads the list, and
 * stopTimer() cancels the timer.
 */
package com.jieli.ai.deepbrain.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.jieli.ai.deepbrain.bean.AlarmEvent;
import com.jieli.ai.deepbrain.database.AlarmDBManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask {

    private String tag = this.getClass().getSimpleName();
    private Timer mTimer;
    private List<AlarmEvent> eventList;
    private AlarmDBManager alarmDBManager;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile MyTimerTask mInstance;

    //私有化构造器
    private MyTimerTask(){
        alarmDBManager = AlarmDBManager.getInstance(CommonUtil.getContext());
        eventList = alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
        mTimer = new Timer();
        // Scheduling with zero delay means run can start on the timer thread before the
        // constructor returns.
        mTimer.schedule(this,0,1000);
    }

    /**
     * 首次调用对象，调用该方法
     */
    public static MyTimerTask getInstance() {
        if (mInstance == null) {
            synchronized (MyTimerTask.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two timers.
                if (mInstance == null) {
                    mInstance = new MyTimerTask();
                }
            }
        }
        return mInstance;
    }

    public void stopTimer(){
        if (mTimer!=null){
            mTimer.cancel();
            // purge drops cancelled tasks from the timer's queue; nulling mTimer makes repeated
            // calls do nothing.
            mTimer.purge();
            mTimer =null;
        }
    }

    public synchronized void update(){
        // Replaces the whole list with a fresh query. Call it after alarms change in the database,
        // or run will keep using the old list.
        eventList = alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
    }

    @Override
    public void run() {
        // 截断到整秒，与闹钟时间比较
        long current = Calendar.getInstance().getTimeInMillis();
        // Integer division drops the milliseconds, e.g. 12345678 becomes 12345 and then 12345000.
        current = current / 1000;
        current = current * 1000;
        AlarmEvent event = null;
        if (eventList!= null && eventList.size()>0) {
            int i = 0;
            for (AlarmEvent item : eventList){
                Debug.i(tag,"eventList  index:"+i+++"-->"+item.getDate()+"\t current time:"+current);
                // Takes the first due entry in list order, not necessarily the one with the
                // earliest date.
                if (item.getDate() <= current){
                    event = item;
                    break;
                }
            }

            if (event != null) {
                Debug.w("xyz", "handler alarm event : " + event.toString() + "\t current time:" + current);
                // Receivers must use this action and read the Bundle under "alarm_data", with the
                // event under "alarm_event" and its text under "alarm_event_text".
                Intent intent = new Intent("com.jieli.aimate.alarm_handler");
                Bundle bundle = new Bundle();
                bundle.putParcelable("alarm_event", event);
                bundle.putString("alarm_event_text", event.getEvent());
                intent.putExtra("alarm_data", bundle);
                CommonUtil.getContext().sendBroadcast(intent);
                // The alarm is removed from both the database and the list so it does not fire
                // again on the next tick.
                alarmDBManager.deleteAlarm(event.getId());
                // Only the fired alarm leaves the list; one due in the same tick fires on the next.
                eventList.remove(event);
            }
        }
    }
}
