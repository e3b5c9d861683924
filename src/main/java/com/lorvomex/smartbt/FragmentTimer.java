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

/**
 * Timer screen showing a ten-row list in three groups, each headed by a title row. Tapping a time
 * row opens a picker and sends the chosen time to the device.
 */
public class FragmentTimer extends Fragment {
    private SmartBT app;
    ListView lv;
    ArrayList<ListItemAlarm> al_lis;
    AdapterListItemAlarm alsi;

    /**
     * Holds the list index of the row last tapped. The picker callback reads it to choose the
     * command and the row to update, so it must be set before the dialog is shown.
     */
    int item = 0;
    int mHour, mMinute, mSec;
    TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // The hour arrives as 0–23 even though the dialog is opened in 12-hour mode, so the
            // device always receives a 24-hour value.
            mHour = hour;
            mMinute = minute;
            boolean valid = false;
            int command = 0;
            // Each editable time row maps to its own device command; title rows send nothing
            switch (item) {
                case 1:
                    command = 1300;
                    valid = true;
                    break;
                case 2:
                    command = 1301;
                    valid = true;
                    break;
                case 4:
                    command = 1304;
                    valid = true;
                    break;
                case 5:
                    command = 1305;
                    valid = true;
                    break;
                case 7:
                    command = 1283;
                    valid = true;
                    break;
                case 8:
                    command = 1287;
                    valid = true;
                    break;
                case 9:
                    command = 1291;
                    valid = true;
                    break;
            }
            if (valid) {
                // The frame is two command bytes, then hour and minute. For example, 18:30 on row
                // 7 sends command 1283 followed by 18 and 30.
                byte[] rxBytes = new byte[4];
                rxBytes[0] = (byte) SmartBTCommand.COMMAND_HI(command);
                rxBytes[1] = (byte) SmartBTCommand.COMMAND_LO(command);
                rxBytes[2] = (byte) mHour;
                rxBytes[3] = (byte) mMinute;
                app.commandsendBytes(rxBytes);

                // item is used as a list position here, which holds because every row's index
                // equals its position in al_lis. Zero padding turns 7 and 5 into "07:05".
                al_lis.get(item).text2 = String.format("%02d:%02d", mHour, mMinute);
                app.alarmTimeStr.set(item, al_lis.get(item).text2);
                alsi.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_timer, container, false);

        app = (SmartBT) getActivity().getApplicationContext();

        // Rows are added in index order 0–9 and must stay that way. app.alarmTimeStr and
        // app.alarmOn are read by the same index, so both need at least ten entries.
        al_lis = new ArrayList<>();
        Resources res = getResources();
        ListItemAlarm lt_obj;
        lt_obj = new ListItemAlarm();
        lt_obj.index = 0;
        // Rows 0, 3 and 6 are titles, but only 0 and 3 carry a switch. The three alarm rows 7–9
        // each carry their own switch.
        lt_obj.isTitle = true;
        lt_obj.icon = R.drawable.timing_ic_lamp;
        lt_obj.text1 = res.getString(R.string.auto_light);
        lt_obj.text2 = "";
        lt_obj.switchShow = true;
        lt_obj.switchOn = app.alarmOn.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 1;
        lt_obj.text1 = res.getString(R.string.open_time);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 2;
        lt_obj.text1 = res.getString(R.string.close_time);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 3;
        lt_obj.isTitle = true;
        lt_obj.switchShow = true;
        lt_obj.switchOn = app.alarmOn.get(lt_obj.index);
        lt_obj.icon = R.drawable.timing_ic_music;
        lt_obj.text1 = res.getString(R.string.auto_music);
        lt_obj.text2 = "";
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 4;
        lt_obj.text1 = res.getString(R.string.open_time);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 5;
        lt_obj.text1 = res.getString(R.string.close_time);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 6;
        lt_obj.isTitle = true;
        lt_obj.icon = R.drawable.timing_ic_clock;
        lt_obj.text1 = res.getString(R.string.alarm);
        lt_obj.text2 = "";
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 7;
        lt_obj.text1 = res.getString(R.string.alarm1);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        lt_obj.switchShow = true;
        lt_obj.switchOn = app.alarmOn.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 8;
        lt_obj.text1 = res.getString(R.string.alarm2);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        lt_obj.switchShow = true;
        lt_obj.switchOn = app.alarmOn.get(lt_obj.index);
        al_lis.add(lt_obj);
        lt_obj = new ListItemAlarm();
        lt_obj.index = 9;
        lt_obj.text1 = res.getString(R.string.alarm3);
        lt_obj.text2 = app.alarmTimeStr.get(lt_obj.index);
        lt_obj.switchShow = true;
        lt_obj.switchOn = app.alarmOn.get(lt_obj.index);
        al_lis.add(lt_obj);

        lv = (ListView) view.findViewById(R.id.lv_list);
        alsi = new AdapterListItemAlarm(getActivity(), al_lis);
        lv.setAdapter(alsi);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean if_show_time = false;
                // The picker always opens at the current clock time, not at the time already
                // stored for the row.
                Calendar mCalendar = Calendar.getInstance();
                mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                mMinute = mCalendar.get(Calendar.MINUTE);
                mSec = mCalendar.get(Calendar.SECOND);
                item = al_lis.get(position).index;

                // These indexes must match the cases in otsl. A row listed here but not there
                // opens a picker whose result is dropped.
                if ((al_lis.get(position).index == 1)
                        || (al_lis.get(position).index == 2)
                        || (al_lis.get(position).index == 4)
                        || (al_lis.get(position).index == 5)
                        || (al_lis.get(position).index == 7)
                        || (al_lis.get(position).index == 8)
                        || (al_lis.get(position).index == 9)) {
                    if_show_time = true;
                }
                if (if_show_time) {
                    new TimePickerDialog(getActivity(), otsl, mHour, mMinute, false).show();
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
     * called only after onCreateView has built al_lis and alsi, and index is a list position from
     * 0 to 9.
     */
    public void TimeSet(int index, int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        al_lis.get(index).text2 = String.format("%02d:%02d", mHour, mMinute);
        app.alarmTimeStr.set(index, al_lis.get(index).text2);
        alsi.notifyDataSetChanged();
    }
}
