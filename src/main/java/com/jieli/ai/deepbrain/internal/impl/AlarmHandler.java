/*
 * Turns a parsed alarm command into a stored alarm and a reply. onHandler reads the CommandData
 * attributes and builds an AlarmEvent from the event text, the comma-separated executeTime and the
 * eventType. If a positive time was set, it stores the event through AlarmDBManager, sends the
 * result and then asks the shared MyTimerTask to update. Otherwise it replies with a prompt for a
 * time. Both collaborators are shared instances fetched once in the constructor.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.bean.AlarmEvent;
import com.jieli.ai.deepbrain.database.AlarmDBManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.ai.deepbrain.tasks.MyTimerTask;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CodeUtil;

import java.util.Calendar;
import java.util.List;

/**
 *
 * 闹钟处理类
 *
 */
public class AlarmHandler implements INluHandler<DomainResult> {

    private AlarmDBManager alarmDBManager;
    private MyTimerTask myTimerTask;


    public AlarmHandler(Context context) {
        alarmDBManager = AlarmDBManager.getInstance(context);
        myTimerTask = MyTimerTask.getInstance();
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();

        // The cast assumes the domain object is a CommandData; any other type throws
        // ClassCastException.
        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> attributes = commandData.getCommandAttrs();
        AlarmEvent alarmEvent = new AlarmEvent();
        for (CommonAttribute attr : attributes) {
            // Several names match but have empty bodies, so only 备忘事件, executeTime and eventType
            // change the alarm.
            if ("备忘时间".equals(attr.getAttrName())) {
            } else if ("备忘事件".equals(attr.getAttrName())) {
                //闹钟名字
                if (!TextUtils.isEmpty(attr.getAttrValue())) {
                    // Empty text falls back to a default label. If this attribute never appears,
                    // event stays null.
                    alarmEvent.setEvent(attr.getAttrValue());
                } else {
                    alarmEvent.setEvent("未知日程");
                }
            } else if ("executeTime".equals(attr.getAttrName())) {
                //闹钟时间设置，格式为 年,月,日,时,分,秒
                String[] timeFields = attr.getAttrValue().split(",");
                // Calendar.getInstance starts from the current local time, and every field down to
                // milliseconds is then overwritten. A value with fewer than six fields throws
                // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                // NumberFormatException.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.valueOf(timeFields[0]));
                // Calendar months are zero-based, so a month field of 3 is stored as 2.
                calendar.set(Calendar.MONTH, Integer.valueOf(timeFields[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(timeFields[2]));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeFields[3]));
                calendar.set(Calendar.MINUTE, Integer.valueOf(timeFields[4]));
                calendar.set(Calendar.SECOND, Integer.valueOf(timeFields[5]));
                // Clearing milliseconds makes the stored time a whole second, so identical
                // commands give identical timestamps.
                calendar.set(Calendar.MILLISECOND, 0);
                alarmEvent.setDate(calendar.getTimeInMillis());
            } else if ("executeTimeParseValid".equals(attr.getAttrName())) {

            } else if ("executeTimeParseSecond".equals(attr.getAttrName())) {

            } else if ("eventId".equals(attr.getAttrName())) {
            } else if ("eventType".equals(attr.getAttrName())) {
                //日程类别
                alarmEvent.setType(attr.getAttrValue());
            } else if ("action".equals(attr.getAttrName())) {
            } else if ("isExecute".equals(attr.getAttrName())) {
            } else if ("isOverDue".equals(attr.getAttrName())) {
            } else if ("eventContent".equals(attr.getAttrName())) {

            }
        }
        // Success and type 5 are set first. Later steps change only the message, the instruction
        // and, on a database exception, the result.
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        // date stays 0 when no executeTime arrived. That case takes the reply-only branch with
        // instruction 56, and nothing is stored.
        if (alarmEvent.getDate() > 0) {
            insertAlarm(alarmEvent, speechAiResult, listener);
        } else {
            speechAiResult.setInstruction(new Instruction(56));
            speechAiResult.setMessage("你没有指定闹钟时间噢");
            listener.onResult(speechAiResult);
        }
    }


    /**
     * 插入闹钟
     *
     * @param alarmEvent    闹钟实体
     * @param speechAiResult 处理结果
     * @param listener       监听
     */
    private void insertAlarm(AlarmEvent alarmEvent, SpeechAiResult speechAiResult, HandlerResultListener listener) {
        try {
            alarmDBManager.insertAlarm(alarmEvent);
            speechAiResult.setMessage(SpeechAiManager.getRobotName() + "已为你记录日程:");
            speechAiResult.setObject(alarmEvent);
            // On success, the event goes into the result object and into instruction 54.
            speechAiResult.setInstruction(new Instruction(54, alarmEvent));
        } catch (SQLException e) {
            e.printStackTrace();
            speechAiResult.setResult(0);
            // The code is the exception's hash rather than a fixed error number, so it varies from
            // one failure to the next.
            speechAiResult.setCode(e.hashCode());
            speechAiResult.setMessage(CodeUtil.translateCode(CodeUtil.CODE_ALARM_FAILED));
            speechAiResult.setInstruction(new Instruction(56, alarmEvent));
        } finally {
            // finally runs after both success and a caught SQLException, so the listener gets one
            // result and the timer task is updated even when storing failed.
            listener.onResult(speechAiResult);
            checkAlarmList();
        }

    }


    /**
     * 检测闹钟队列
     */
    private void checkAlarmList() {
        // Calls update on the shared MyTimerTask after every insert attempt.
        myTimerTask.update();
    }


}
