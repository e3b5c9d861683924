/*
 * Shows the light, music and alarm timers as a ten-row list and lets the user pick a time for an
 * editable row. A tap stores the row's index in selectedIndex and opens a TimePickerDialog. Its
 * result reaches timeSetListener, which sends a four-byte frame to the device and writes the
 * formatted time into both the row and app.alarmTimeStr. Row indexes double as positions in items
 * and as indexes into app.alarmTimeStr and app.alarmOn, so the three must stay aligned. TimeSet
 * updates the same text without sending, for times supplied by other callers.
 */
package com.lorvomex.smartbt;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentTimer extends Fragment {
    private SmartBT app;
    ListView lv;
    /**
     * items and adapter are built in onCreateView, and both timeSetListener and TimeSet use them,
     * so neither works before the view is created.
     */
    ArrayList<ListItemAlarm> items;
    AdapterListItemAlarm adapter;

    /**
     * Index of the last tapped row. The click listener sets it, and timeSetListener reads it
     * later, after the dialog closes.
     */
    int selectedIndex = 0;
    int mHour, mMinute, mSec;
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            mHour = hour;
            mMinute = minute;
            boolean valid = false;
            int command = 0;
            // Each editable time row maps to its own device command; title rows send nothing
            switch (selectedIndex) {
                case 1:
                    command = SmartBTCommand.SLAVE_SET_LED_ON_TIME;
                    valid = true;
                    break;
                case 2:
                    command = SmartBTCommand.SLAVE_SET_LED_OFF_TIME;
                    valid = true;
                    break;
                case 4:
                    command = SmartBTCommand.SLAVE_SET_MUISIC_ON_TIME;
                    valid = true;
                    break;
                case 5:
                    command = SmartBTCommand.SLAVE_SET_MUISIC_OFF_TIME;
                    valid = true;
                    break;
                case 7:
                    command = SmartBTCommand.SLAVE_SET_ALARM1_TIME;
                    valid = true;
                    break;
                case 8:
                    command = SmartBTCommand.SLAVE_SET_ALARM2_TIME;
                    valid = true;
                    break;
                case 9:
                    command = SmartBTCommand.SLAVE_SET_ALARM3_TIME;
                    valid = true;
                    break;
            }
            // Rows 0, 3 and 6 leave valid false, so nothing is sent or stored for them.
            if (valid) {
                // The frame is two command bytes, then hour and minute. For example, 18:30 on row
                // 7 sends SLAVE_SET_ALARM1_TIME followed by 18 and 30.
                byte[] value = new byte[4];
                value[0] = (byte) SmartBTCommand.COMMAND_HI(command);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(command);
                // TimePickerDialog reports hours as 0 to 23 even in 12-hour display, so 6:30 PM
                // arrives as 18 and fits in one byte.
                value[2] = (byte) mHour;
                value[3] = (byte) mMinute;
                app.commandsendBytes(value);

                // selectedIndex is used as a list position here, which holds because every row's index
                // equals its position in items. Zero padding turns 7 and 5 into "07:05".
                items.get(selectedIndex).text2 = String.format("%02d:%02d", mHour, mMinute);
                // Storing the string in app lets the next onCreateView rebuild this row with the
                // chosen time.
                app.alarmTimeStr.set(selectedIndex, items.get(selectedIndex).text2);
                // The list shows the new text only after the adapter is told its data changed.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_timer, container, false);

        app = (SmartBT) getActivity().getApplicationContext();

        // Rows are added in index order 0 to 9, which is what makes each row's index equal its
        // position in items.
        items = new ArrayList<>();
        Resources res = getResources();
        ListItemAlarm row;
        row = new ListItemAlarm();
        // Title rows 0 and 3 show a switch read from app.alarmOn. Title row 6 has none, and alarm
        // rows 7 to 9 carry their own switches.
        row.index = 0;
        row.isTitle = true;
        row.icon = R.drawable.timing_ic_lamp;
        row.text1 = res.getString(R.string.auto_light);
        row.text2 = "";
        row.switchShow = true;
        row.switchOn = app.alarmOn.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 1;
        row.text1 = res.getString(R.string.open_time);
        // app.alarmTimeStr must already hold entries at indexes 1, 2, 4, 5, 7, 8 and 9, and
        // app.alarmOn at 0, 3, 7, 8 and 9, or these get calls throw.
        row.text2 = app.alarmTimeStr.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 2;
        row.text1 = res.getString(R.string.close_time);
        row.text2 = app.alarmTimeStr.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 3;
        row.isTitle = true;
        row.switchShow = true;
        row.switchOn = app.alarmOn.get(row.index);
        row.icon = R.drawable.timing_ic_music;
        row.text1 = res.getString(R.string.auto_music);
        row.text2 = "";
        items.add(row);
        row = new ListItemAlarm();
        row.index = 4;
        row.text1 = res.getString(R.string.open_time);
        row.text2 = app.alarmTimeStr.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 5;
        row.text1 = res.getString(R.string.close_time);
        row.text2 = app.alarmTimeStr.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 6;
        row.isTitle = true;
        row.icon = R.drawable.timing_ic_clock;
        row.text1 = res.getString(R.string.alarm);
        row.text2 = "";
        items.add(row);
        row = new ListItemAlarm();
        row.index = 7;
        row.text1 = res.getString(R.string.alarm1);
        row.text2 = app.alarmTimeStr.get(row.index);
        row.switchShow = true;
        row.switchOn = app.alarmOn.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 8;
        row.text1 = res.getString(R.string.alarm2);
        row.text2 = app.alarmTimeStr.get(row.index);
        row.switchShow = true;
        row.switchOn = app.alarmOn.get(row.index);
        items.add(row);
        row = new ListItemAlarm();
        row.index = 9;
        row.text1 = res.getString(R.string.alarm3);
        row.text2 = app.alarmTimeStr.get(row.index);
        row.switchShow = true;
        row.switchOn = app.alarmOn.get(row.index);
        items.add(row);

        lv = (ListView) view.findViewById(R.id.lv_list);
        adapter = new AdapterListItemAlarm(getActivity(), items);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean showTime = false;
                Calendar mCalendar = Calendar.getInstance();
                // The picker opens at the current clock time, not at the time already stored for
                // the row.
                mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                mMinute = mCalendar.get(Calendar.MINUTE);
                mSec = mCalendar.get(Calendar.SECOND);
                selectedIndex = items.get(position).index;

                // These indexes must match the cases in timeSetListener. A row listed here but not there
                // opens a picker whose result is dropped.
                if ((items.get(position).index == 1)
                        || (items.get(position).index == 2)
                        || (items.get(position).index == 4)
                        || (items.get(position).index == 5)
                        || (items.get(position).index == 7)
                        || (items.get(position).index == 8)
                        || (items.get(position).index == 9)) {
                    showTime = true;
                }
                if (showTime) {
                    // Passing false asks for a 12-hour display, but the listener still receives a
                    // 24-hour hour value.
                    new TimePickerDialog(getActivity(), timeSetListener, mHour, mMinute, false).show();
                }
            }
        });

        return view;
    }

    @Override
    public synchronized void onResume() {

        super.onResume();
    }

    /**
     * Updates a row's text and the stored string without sending anything to the device. It can be
     * called only after onCreateView has built items and adapter, and index is a list position from
     * 0 to 9.
     */
    public void TimeSet(int index, int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        // Uses the same "%02d:%02d" format as timeSetListener, so hour 9 and minute 0 give
        // "09:00".
        items.get(index).text2 = String.format("%02d:%02d", mHour, mMinute);
        app.alarmTimeStr.set(index, items.get(index).text2);
        adapter.notifyDataSetChanged();
    }
}
