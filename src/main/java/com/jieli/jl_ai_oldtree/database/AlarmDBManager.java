/*
 * Stores alarm events in the tab_alarm table, whose rows carry id, date and event columns, and
 * reads them back by date range. One shared instance is built from the first Context passed to
 * getInstance. It keeps a writable database open until closeDB, which also clears the singleton so
 * the next getInstance opens a fresh one. queryAlarmList wraps queryAlarmTab, turning the cursor
 * into AlarmEvent objects and closing it.
 */
package com.jieli.jl_ai_oldtree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.jieli.jl_ai_oldtree.bean.AlarmEvent;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBManager {

    private static AlarmDBManager instance;

    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDBHelper;

    public AlarmDBManager(@NonNull Context context) {
        mDBHelper = new DataBaseHelper(context);
        mDataBase = mDBHelper.getWritableDatabase();
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static AlarmDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmDBManager.class) {
                if (instance == null) {
                    instance = new AlarmDBManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void insertAlarm(AlarmEvent alarm) throws SQLException {
        // A null alarm, or a manager whose database was closed, makes the write a silent no-op.
        if (alarm == null) return;
        ContentValues values = new ContentValues();
        values.put("date", alarm.getDate());
        values.put("event", alarm.getEvent());
        if (mDataBase != null) {
            mDataBase.insert("tab_alarm", null, values);
        }
    }

    public synchronized void deleteAlarm(int id) throws SQLException {
        if (mDataBase != null) {
            mDataBase.delete("tab_alarm", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public synchronized void updateAlarm(AlarmEvent alarm) throws SQLException {
        if (alarm == null) return;
        // The row is matched by the alarm's id, and only date and event are rewritten.
        int id = alarm.getId();
        ContentValues values = new ContentValues();
        values.put("date", alarm.getDate());
        values.put("event", alarm.getEvent());
        if (mDataBase != null) {
            mDataBase.update("tab_alarm", values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 通过日期区间查询闹钟
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return Cursor
     * @throws SQLException
     */
    public Cursor queryAlarmTab(long startTime, long endTime) throws SQLException {
        Cursor cursor = null;
        if (mDataBase == null && mDBHelper != null) {
            mDataBase = mDBHelper.getReadableDatabase();
        }
        if (mDataBase != null) {
            // Worked cases: start 1000 with end 0 or end 1000 returns every row dated at least
            // 1000. End 5000 returns dates from 1000 up to but not including 5000. End 500 matches
            // neither branch and leaves the cursor null. Rows come sorted by ascending date.
            if (endTime == 0 || endTime == startTime) {//查询满足大于开始时间
                cursor = mDataBase.query("tab_alarm", null,
                        "date >= ?", new String[]{String.valueOf(startTime)},
                        null, null, "date asc");
            } else if (endTime > startTime) {//查询满足大于开始时间且小于结束时间
                cursor = mDataBase.query("tab_alarm", null,
                        "date >= ? and date < ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                        null, null, "date asc");
            }
        }
        return cursor;
    }

    public List<AlarmEvent> queryAlarmList(long startTime, long endTime) throws SQLException {
        List<AlarmEvent> alarmList;
        // Returns null rather than an empty list, both when no cursor was produced and when the
        // range held no rows, so callers only need to test for null.
        Cursor cursor = queryAlarmTab(startTime, endTime);
        if (cursor != null) {
            alarmList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AlarmEvent event = new AlarmEvent();
                event.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                        .setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")))
                        .setEvent(cursor.getString(cursor.getColumnIndexOrThrow("event")));
                alarmList.add(event);
            }
            cursor.moveToFirst();
            cursor.close();
            if (alarmList.size() > 0) {
                return alarmList;
            }
        }
        return null;
    }

    /**
     * Closes the handle and the helper and drops the singleton; other holders of this instance
     * then see a null database, and their writes do nothing.
     */
    public synchronized void closeDB() {
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        instance = null;
    }

}
