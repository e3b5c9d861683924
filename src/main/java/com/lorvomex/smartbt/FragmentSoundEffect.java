/*
 * Builds the sound screen and turns each user gesture into a three-byte frame handed to
 * app.commandsendBytes. The first two bytes come from COMMAND_HI and COMMAND_LO of a
 * SmartBTCommand constant, and the third byte carries the value. Starting positions come from
 * fields on the shared SmartBT application object (vol and the five eq band values). None of the
 * listeners write back to those fields, so they only reflect what other code stores there. The
 * volume bar and the five band bars send when a drag ends, while the preset radio buttons send on
 * every click. Labels tv_eq1 to tv_eq5 mirror their band bars live without sending anything.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvomex.widget.seekbar.VerticalSeekBar;

public class FragmentSoundEffect extends Fragment {
    /**
     * Value labels for the five band bars. They are fields because the listeners created in
     * onCreateView write to them after that method has returned.
     */
    private TextView tv_eq1, tv_eq2, tv_eq3, tv_eq4, tv_eq5;
    /**
     * The application-wide SmartBT object, cast from the application context in onCreateView. It
     * supplies the starting values, and every frame from this screen goes out through its
     * commandsendBytes.
     */
    private SmartBT app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_sound_effect, container, false);

        // The cast holds only if the app's Application class is SmartBT. It also needs the
        // fragment to be attached, since getActivity() is called here.
        app = (SmartBT) getActivity().getApplicationContext();

        SeekBar sb_vol = (SeekBar) view.findViewById(R.id.sb_vol);
        // A max of 32 keeps every progress value from 0 to 32 inside one byte, so the cast in the
        // listener never changes the number.
        sb_vol.setMax(32);
        // SeekBar clamps a progress outside 0 to 32 to the nearer end, so an out-of-range app.vol
        // shows as 0 or 32.
        sb_vol.setProgress(app.vol);
        sb_vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];
                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_VOL);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_VOL);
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

        // Each preset button sends SLAVE_SET_EQ with its own code in the third byte: nature 0,
        // classical 1, pop 2, bass 3, jazz 4. A click sends again even if the button is already
        // checked, and the chosen preset is not stored in app.
        RadioButton rb_pop = (RadioButton) view.findViewById(R.id.rb_pop);
        rb_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                // Assigning EQ_STYLE_POP to a byte without a cast compiles only because it is a
                // byte or a compile-time constant within the byte range.
                value[2] = SmartBTCommand.EQ_STYLE_POP;
                app.commandsendBytes(value);
            }
        });

        RadioButton rb_classical = (RadioButton) view.findViewById(R.id.rb_classical);
        rb_classical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                value[2] = SmartBTCommand.EQ_STYLE_CLASSICAL;
                app.commandsendBytes(value);
            }
        });

        RadioButton rb_jazz = (RadioButton) view.findViewById(R.id.rb_jazz);
        rb_jazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                value[2] = SmartBTCommand.EQ_STYLE_JAZZ;
                app.commandsendBytes(value);
            }
        });

        RadioButton rb_bass = (RadioButton) view.findViewById(R.id.rb_bass);
        rb_bass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                value[2] = SmartBTCommand.EQ_STYLE_BASS;
                app.commandsendBytes(value);
            }
        });

        RadioButton rb_nature = (RadioButton) view.findViewById(R.id.rb_nature);
        rb_nature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                // Nature uses a literal 0 rather than a named constant, so if the preset codes
                // change, this line must be changed by hand.
                value[2] = 0;
                app.commandsendBytes(value);
            }
        });

        // These fields must be assigned before any band bar can report a change, because each
        // bar's onProgressChanged writes to its label field.
        tv_eq1 = (TextView) view.findViewById(R.id.tv_eq1);
        tv_eq2 = (TextView) view.findViewById(R.id.tv_eq2);
        tv_eq3 = (TextView) view.findViewById(R.id.tv_eq3);
        tv_eq4 = (TextView) view.findViewById(R.id.tv_eq4);
        tv_eq5 = (TextView) view.findViewById(R.id.tv_eq5);

        // VerticalSeekBar takes two listener kinds here, one through setOnSeekBarChangeListener
        // and one through setOnTraditionalSeekBarChangeListener, and each band bar gets both.
        VerticalSeekBar sb_eq1 = (VerticalSeekBar) view.findViewById(R.id.sb_eq1);
        // Band bars run from 0 to 100, which also fits a single byte, and the stored band values
        // in app are shown within this range.
        sb_eq1.setMax(100);
        sb_eq1.setProgress(app.eq_80hz);
        // This standard listener does two jobs. It mirrors the position into tv_eq1 on every
        // change and sends SLAVE_SET_EQ_80HZ with the final position when a drag ends.
        sb_eq1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress + "" turns the int into text, so 75 shows as "75". Nothing is sent from
                // here.
                tv_eq1.setText(progress + "");
            }
        });
        // This second listener sends the identical SLAVE_SET_EQ_80HZ frame on stop, so a change to this band's
        // command or payload must be made in both listeners. The same pairing holds for the other
        // four bars.
        sb_eq1.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_80HZ);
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

        // Bars two to five repeat the first bar's pattern with SLAVE_SET_EQ_200HZ to SLAVE_SET_EQ_8KHZ, each with
        // its own label and stored value.
        VerticalSeekBar sb_eq2 = (VerticalSeekBar) view.findViewById(R.id.sb_eq2);
        sb_eq2.setMax(100);
        sb_eq2.setProgress(app.eq_200hz);
        sb_eq2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_eq2.setText(progress + "");
            }
        });
        sb_eq2.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_200HZ);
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

        VerticalSeekBar sb_eq3 = (VerticalSeekBar) view.findViewById(R.id.sb_eq3);
        // The 500 Hz bar follows the same 0 to 100 range, starting from app.eq_500hz.
        sb_eq3.setMax(100);
        sb_eq3.setProgress(app.eq_500hz);
        sb_eq3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // tv_eq3 is the field assigned earlier in this method, so this bar's label always
                // follows sb_eq3 and no other bar.
                tv_eq3.setText(progress + "");
            }
        });
        sb_eq3.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_500HZ);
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

        VerticalSeekBar sb_eq4 = (VerticalSeekBar) view.findViewById(R.id.sb_eq4);
        sb_eq4.setMax(100);
        sb_eq4.setProgress(app.eq_2khz);
        sb_eq4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_eq4.setText(progress + "");
            }
        });
        sb_eq4.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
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

        VerticalSeekBar sb_eq5 = (VerticalSeekBar) view.findViewById(R.id.sb_eq5);
        // The last band uses the same 0 to 100 range and starts from app.eq_8khz.
        sb_eq5.setMax(100);
        sb_eq5.setProgress(app.eq_8khz);
        sb_eq5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                value[2] = (byte) seekBar.getProgress();
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // tv_eq5 shows the live position of the 8 kHz bar only; the frame with this value
                // is sent when the drag stops.
                tv_eq5.setText(progress + "");
            }
        });
        sb_eq5.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] value = new byte[3];

                value[0] = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                value[1] = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                value[2] = (byte) seekBar.getProgress();
                // The 8 kHz value goes out as the third byte, so a bar left at 100 sends 100.
                app.commandsendBytes(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        // The returned view holds every listener built above, and they reach app and the label
        // fields, which are assigned again each time the view is created.
        return view;
    }
}
