/*
 * Binds each ListItemAlarm to one of two row layouts and turns a switch flip into stored state and
 * a device command. getView inflates by view type, fills the texts or icon, then rebinds the
 * switch listener for the row it now shows. A flip updates the item, app.alarmOn at item.index and
 * the saved parameters, and then asks switchCommand for a code. Only indexes 0, 3, 7, 8 and 9
 * produce one; that code goes out as two bytes through app.commandsendBytes.
 */
package com.lorvomex.smartbt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Timer list rows: title rows show icon, name and switch; time rows show name, time and switch.
 * A switch stores its state in app.alarmOn, saves the parameters and sends the row's enable or
 * disable command.
 */
public class AdapterListItemAlarm extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as is and read on every call, so later changes to it show up in
     * the counts and rows.
     */
    private final ArrayList<ListItemAlarm> items;
    private final SmartBT app;

    public AdapterListItemAlarm(Context context, ArrayList<ListItemAlarm> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // The application object must be a SmartBT, or this cast throws ClassCastException when
        // the adapter is built.
        this.app = (SmartBT) context.getApplicationContext();
    }

    /** Enable and disable codes of the rows that carry a switch; 0 for the other rows. */
    static int switchCommand(int index, boolean on) {
        // Example: index 3 with on false gives SLAVE_DISABLE_MUISIC_TIME, and index 7 with on true
        // gives SLAVE_ENABLE_ALARM1.
        switch (index) {
            case 0:
                return on ? SmartBTCommand.SLAVE_ENABLE_LED_TIME : SmartBTCommand.SLAVE_DISABLE_LED_TIME;
            case 3:
                return on ? SmartBTCommand.SLAVE_ENABLE_MUISIC_TIME : SmartBTCommand.SLAVE_DISABLE_MUISIC_TIME;
            case 7:
                return on ? SmartBTCommand.SLAVE_ENABLE_ALARM1 : SmartBTCommand.SLAVE_DISABLE_ALARM1;
            case 8:
                return on ? SmartBTCommand.SLAVE_ENABLE_ALARM2 : SmartBTCommand.SLAVE_DISABLE_ALARM2;
            case 9:
                return on ? SmartBTCommand.SLAVE_ENABLE_ALARM3 : SmartBTCommand.SLAVE_DISABLE_ALARM3;
        }
        // Any other index, such as 1, 2 or 4, ends here; the switch listener takes 0 as nothing to
        // send.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItemAlarm getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 of getItemViewType, so the list recycles title and time
        // rows apart and never hands one layout to the other kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isTitle ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemAlarm item = items.get(position);
        // A recycled view already has the layout for this row's type, so inflation happens only
        // when no view is given.
        if (convertView == null) {
            convertView = inflater.inflate(item.isTitle ? R.layout.list_item_alarm_title : R.layout.list_item_alarm,
                    parent, false);
        }
        // Both layouts must hold tv_text1 and sw_on, since those two are looked up whatever the
        // row type.
        if (item.isTitle) {
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.icon);
        } else {
            ((TextView) convertView.findViewById(R.id.tv_text2)).setText(item.text2);
        }
        ((TextView) convertView.findViewById(R.id.tv_text1)).setText(item.text1);
        Switch sw = (Switch) convertView.findViewById(R.id.sw_on);
        sw.setVisibility(item.switchShow ? View.VISIBLE : View.GONE);
        // A recycled row must not report the state it is given here.
        sw.setOnCheckedChangeListener(null);
        // No listener is attached at this point, so setting the bound state sends no command and
        // does not save.
        sw.setChecked(item.switchOn);
        // A new listener on every bind captures this position's item, so a recycled switch writes
        // to the row it now shows.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is updated first so a later rebind shows the new state; alarmOn is
                // indexed by item.index, not by the list position.
                item.switchOn = isChecked;
                app.alarmOn.set(item.index, isChecked);
                app.saveParameters();
                int command = switchCommand(item.index, isChecked);
                if (command != 0) {
                    // The command goes out as two bytes, high then low, split by COMMAND_HI and
                    // COMMAND_LO; each cast keeps the low 8 bits.
                    app.commandsendBytes(new byte[]{(byte) SmartBTCommand.COMMAND_HI(command),
                            (byte) SmartBTCommand.COMMAND_LO(command)});
                }
            }
        });
        return convertView;
    }
}
