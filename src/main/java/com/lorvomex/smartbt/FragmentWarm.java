/*
 * Builds the lamp screen, turning user actions into three-byte frames sent through
 * app.commandsendBytes. The controls are a colour-temperature bar, a brightness bar and two grids
 * of colour-temperature presets. Every sending path first sets app.Lamp_on_off to true. A preset
 * tap also moves the colour-temperature bar to a matching position, and the two grids number their
 * presets as one sequence from 1 to 5.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

public class FragmentWarm extends Fragment {
    private SmartBT app;
    private GridView gridView1, gridView2;
    /**
     * names1 and images1 are passed together to AdapterGridColorTemp, so they need the same length
     * and order, and the same holds for names2 and images2.
     */
    private int[] names1 = {R.string.ct1, R.string.ct2, R.string.ct3};
    private int[] images1 = {R.drawable.warm1_nor, R.drawable.warm2_nor, R.drawable.warm3_nor};
    private int[] image1sset = {R.drawable.warm1_set,
            R.drawable.warm2_set, R.drawable.warm3_set};
    private int[] names2 = {R.string.ct4, R.string.ct5,};
    private int[] images2 = {R.drawable.warm4_nor, R.drawable.warm5_nor};
    private int[] images2set = {R.drawable.warm4_set, R.drawable.warm5_set};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.fragment_warm, container, false);

        app = (SmartBT) getActivity().getApplicationContext();

        SeekBar sb_warm = (SeekBar) view.findViewById(R.id.sb_warm);
        // With max 255, the cast in the listener keeps 0 to 127 unchanged and maps 128 to 255 onto
        // negative Java bytes with the same bit pattern, so 200 goes out as 0xC8.
        sb_warm.setMax(255);
        // The bar starts at 0x80 (128) each time the view is built, not from a stored value.
        sb_warm.setProgress(0x80);
        sb_warm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                app.Lamp_on_off = true;
                byte[] value = new byte[3];
                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COOL_WARM_TEMPERATURE);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COOL_WARM_TEMPERATURE);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        SeekBar sb_lumin = (SeekBar) view.findViewById(R.id.sb_lumin);
        sb_lumin.setMax(255);
        // Brightness, unlike the colour-temperature bar, starts from app.bright, shown within 0 to
        // 255.
        sb_lumin.setProgress(app.bright);
        sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                app.Lamp_on_off = true;
                byte[] value = new byte[3];
                // The command for this frame is given as a literal number rather than a named
                // SmartBTCommand constant.
                value[0] = (byte) SmartBTCommand.COMMAND_HI(2056);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(2056);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

        });
        gridView1 = (GridView) view.findViewById(R.id.gv_color_temp1);
        gridView1.setAdapter(new AdapterGridColorTemp(getActivity(), names1, images1));
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moving the bar in code does not call onStopTrackingTouch, so only the preset
                // frame is sent, not a colour-temperature frame.
                SeekBar warmBar = (SeekBar) getActivity().findViewById(R.id.sb_warm);
                // Positions 0, 1 and 2 place the bar at 0, 85 and 128 (0x80); any other position
                // leaves it where it is.
                if (position == 0)
                    warmBar.setProgress(0);
                else if (position == 1)
                    warmBar.setProgress(85);
                else if (position == 2)
                    warmBar.setProgress(0x80);
                app.Lamp_on_off = true;
                byte[] value = new byte[3];
                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                // position + 1 gives the modes 1 to 3 for this grid, so the middle tile sends 2.
                value[2] = (byte) (position + 1);
                app.commandsendBytes(value);
            }

        });
        gridView2 = (GridView) view.findViewById(R.id.gv_color_temp2);
        gridView2.setAdapter(new AdapterGridColorTemp(getActivity(), names2, images2));
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SeekBar warmBar = (SeekBar) getActivity().findViewById(R.id.sb_warm);
                // Positions 0 and 1 place the bar at 170 and 255, above every value the first grid
                // uses.
                if (position == 0)
                    warmBar.setProgress(170);
                else if (position == 1)
                    warmBar.setProgress(255);
                app.Lamp_on_off = true;
                // presets of the second grid continue the numbering after the first grid's three
                byte[] value = new byte[3];
                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                // For example, position 1 here sends 5, the last of the five preset codes.
                value[2] = (byte) (position + 4);
                app.commandsendBytes(value);
            }

        });
        return view;
    }
}
