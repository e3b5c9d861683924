package com.lorvomex.smartbt;

/**
 * One row of the timer list: a title row (icon and name) or a time row (name and "HH:MM"), each
 * with an optional on/off switch. index is the row's slot in app.alarmTimeStr and app.alarmOn.
 */
public class ListItemAlarm {
    public int index;
    public boolean isTitle;
    public int icon;
    public String text1;
    public String text2;
    public boolean switchShow;
    public boolean switchOn;
}
