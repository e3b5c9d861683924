/*
 * Wraps the tab_alarm SQLite table behind a lazily created shared instance, which opens a writable
 * database as soon as it is constructed. Insert, update and delete are synchronized on the
 * instance and do nothing while the database handle is null. A query builds an ascending,
 * date-bounded cursor that queryAlarmList turns into AlarmEvent objects. closeDB releases the
 * database and the helper and clears the shared instance, so the next getInstance call builds a
 * new manager.
 */
package com.jieli.ai.deepbrain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.jieli.ai.deepbrain.bean.AlarmEvent;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBManager {
    private DataBaseHelper mDBHelper;
    /**
     * Opened writable in the constructor and set to null by closeDB. The write methods skip their
     * work while it is null, while queryAlarmTab reopens it.
     */
    private SQLiteDatabase mDataBase;
    private static AlarmDBManager instance;

    public AlarmDBManager(@NonNull Context context){
        mDBHelper = new DataBaseHelper(context);
        mDataBase = mDBHelper.getWritableDatabase();
    }


    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building a manager. context is used only on the first call;
     * later calls ignore it.
     */
    public static AlarmDBManager getInstance(Context context){
        if (instance == null){
            synchronized (AlarmDBManager.class){
                if (instance == null){
                    instance = new AlarmDBManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 插入闹钟
     * @param alarmEvent 闹钟实体
     * @throws SQLException
     */
    public synchronized void insertAlarm(AlarmEvent alarmEvent) throws SQLException{
        if (alarmEvent == null) return;
        // The event's id is not put into the values, so any id it carries is not stored by this
        // insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", alarmEvent.getDate());
        contentValues.put("event", alarmEvent.getEvent());
        contentValues.put("type", alarmEvent.getType());
        if(mDataBase != null){
            // The return value of insert is discarded, so the caller never learns the new row's
            // id.
            mDataBase.insert("tab_alarm", null, contentValues);
        }
    }

    /**
     * 删除闹钟
     * @param id 闹钟ID
     * @throws SQLException
     */
    public synchronized void deleteAlarm(int id) throws SQLException{
        if(mDataBase != null){
            // If no row has this id, nothing is deleted and nothing is reported.
            mDataBase.delete("tab_alarm", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 更新闹钟
     * @param alarmEvent 闹钟实体
     * @throws SQLException
     */
    public synchronized void updateAlarm(AlarmEvent alarmEvent) throws SQLException{
        if (alarmEvent == null) return;
        int id = alarmEvent.getId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", alarmEvent.getDate());
        contentValues.put("event", alarmEvent.getEvent());
        contentValues.put("type", alarmEvent.getType());
        if(mDataBase != null){
            // Overwrites date, event and type on the row whose id equals the event's id. If no row
            // has that id, nothing changes.
            mDataBase.update("tab_alarm", contentValues, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 查询闹钟
     * @param date 起始时间
     * @param endDate 结束时间，为0或与起始时间相同时不限结束时间
     * @return 查询结果，无法查询时为null
     * @throws SQLException
     */
    public Cursor queryAlarmTab(long date, long endDate)throws SQLException{
        Cursor cursor = null;
        // When no handle is held, reopens the database through the helper and keeps the handle for
        // later calls.
        if(mDataBase == null) {
            mDataBase = mDBHelper.getReadableDatabase();
        }
        if (mDataBase != null) {
            // An endDate of 0, or one equal to date, means no upper bound. Example: date=1000 with
            // endDate=0 returns every row whose date is at least 1000.
            if(endDate == 0 || endDate == date){
                cursor = mDataBase.query("tab_alarm",
                    null,
                    "date >= ?",
                    new String[] { String.valueOf(date) }, null, null, "date asc");

            }else if(endDate > date){
                cursor = mDataBase.query("tab_alarm",
                        null,
                        "date >= ? and date < ?",
                        new String[] { String.valueOf(date), String.valueOf(endDate)}, null, null, "date asc");
            }
        }
        return cursor;
    }

    /**
     * 返回一个闹钟列表
     * @param date 起始时间
     * @param endDate 结束时间
     * @return 闹钟列表，没有闹钟时为null
     * @throws SQLException
     */
    public List<AlarmEvent> queryAlarmList(long date, long endDate)throws SQLException{
        Cursor cursor = queryAlarmTab(date, endDate);
        if(cursor != null){
            List<AlarmEvent> list = new ArrayList<>();
            // The cursor starts before the first row, so moveToNext visits each row once.
            // getColumnIndexOrThrow throws if a named column is missing.
            while (cursor.moveToNext()){
                AlarmEvent event = new AlarmEvent();
                event.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                        .setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")))
                        .setEvent(cursor.getString(cursor.getColumnIndexOrThrow("event")))
                        .setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                list.add(event);
            }
            cursor.moveToFirst();
            cursor.close();
            // An empty result comes back as null, not as an empty list, so callers must check for
            // null. null is also returned when queryAlarmTab yields no cursor.
            if(list.size() > 0){
                return list;
            }
        }
        return null;
    }

    /**
     * 关闭数据库
     */
    public void closeDB(){
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
        if(mDBHelper != null){
            mDBHelper.close();
            mDBHelper = null;
        }
        instance = null;
    }

}
