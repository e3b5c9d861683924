/*
 * Holds one alarm entry (an integer id, a millisecond timestamp, event text and a category string)
 * and makes it Parcelable so it can be passed between components. Setters return this so values
 * can be chained, as AlarmDBManager does when it builds entries from a cursor.
 */
package com.jieli.ai.deepbrain.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟实体
 */


public class AlarmEvent implements Parcelable {

    /**
     * insertAlarm never writes this value; updateAlarm and deleteAlarm use it to pick the row to
     * change.
     */
    private int id; //闹钟ID
    /**
     * Epoch milliseconds. AlarmHandler sets it from a Calendar, and queries compare it against
     * their start and end bounds.
     */
    private long date;//闹钟日期
    private String event;//闹钟事件
    private String type;//日程类别

    public AlarmEvent setType(String type) {
        this.type = type;
        return this;
    }



    public String getType() {
        return type;
    }


    public AlarmEvent(){

    }

    /**
     * Fields are read in the order writeToParcel writes them: id, date, event, type. Changing one
     * side without the other shifts every later field.
     */
    protected AlarmEvent(Parcel in) {
        id = in.readInt();
        date = in.readLong();
        event = in.readString();
        type = in.readString();
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR. createFromParcel hands off
     * to the Parcel constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<AlarmEvent> CREATOR = new Creator<AlarmEvent>() {
        @Override
        public AlarmEvent createFromParcel(Parcel in) {
            return new AlarmEvent(in);
        }

        @Override
        public AlarmEvent[] newArray(int size) {
            return new AlarmEvent[size];
        }
    };

    public int getId() {
        return id;
    }

    public AlarmEvent setId(int id) {
        this.id = id;
        return this;
    }


    public long getDate() {
        return date;
    }

    public AlarmEvent setDate(long date) {
        this.date = date;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public AlarmEvent setEvent(String event) {
        this.event = event;
        return this;
    }

    @Override
    public String toString() {
        return "AlarmEvent{" +
                "id=" + id +
                ", date=" + date +
                ", event='" + event + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeLong(date);
        parcel.writeString(event);
        parcel.writeString(type);
    }
}
