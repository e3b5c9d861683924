/*
 * Opens the app's SQLite database file and creates the alarm table on first open; SQLiteOpenHelper
 * calls onCreate only when the file has no schema version yet.
 */
package com.jieli.ai.deepbrain.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 闹钟数据库：表 tab_alarm(id, date, event, type)
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "deepbrain_alarm.db";
    private static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless when the table is already there;
        // AUTOINCREMENT gives each alarm a new id that is not reused after a delete.
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "date INTEGER, event TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
