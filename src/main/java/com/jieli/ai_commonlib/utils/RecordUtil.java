/*
 * Keeps one process-wide list of speech records in a static field. The list is created on the
 * first add, replaced by setRecordList and emptied in place by clearRecord.
 */
package com.jieli.ai_commonlib.utils;

import com.jieli.ai_commonlib.bean.SpeechRecord;

import java.util.ArrayList;
import java.util.List;

/**
  * 描述 语音记录存储
  *
 */
public class RecordUtil {
    /**
     * This is null until the first addRecord or setRecordList, so getRecordList can return null.
     */
    private static List<SpeechRecord> recordList;

    public static List<SpeechRecord> getRecordList() {
        return recordList;
    }

    public static void setRecordList(List<SpeechRecord> recordList) {
        RecordUtil.recordList = recordList;
    }

    public static void addRecord(int type, String userName, String text, long time) {
        SpeechRecord speechRecord = new SpeechRecord();
        speechRecord.setType(type);
        speechRecord.setUserName(userName);
        speechRecord.setText(text);
        speechRecord.setTime(time);
        addRecord(speechRecord);
    }

    public static void addRecord(SpeechRecord speechRecord) {
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        recordList.add(speechRecord);
    }

    /**
     * The list object is kept, so a reference obtained earlier sees it empty.
     */
    public static void clearRecord() {
        if (recordList != null) {
            recordList.clear();
        }
    }
}
