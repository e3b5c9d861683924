/*
 * Scene screen that drives an LED controller over the application's command channel: each control
 * updates one of the mirrored fields profile, speed, lumin, musicflag or ff_fw, sends a command
 * built as a high byte, a low byte and an optional payload, and most then call setProfileAuto. The
 * three auto-switch slots live in app.profilesAuto as packed ints, one per btn_mrb position.
 * Selecting a slot unpacks it into the fields and widgets. Later edits are written back only while
 * currProfileAutoIndex points at a slot. The play button sends all three slots at once. When the
 * RGB belt bit is set in SmartBT.on_line_decive, several paths swap to a different command code,
 * payload or name list.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvomex.widget.button.MyRadioButton;
import com.lorvomex.widget.button.PlayButtonView;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemScrollListener;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;

public class FragmentScene2 extends Fragment{

    private SmartBT app;
    private LoopView loopView;
    private Toast toast;
    private View rootView;
    private Button btn_ff,btn_fw;
    private PlayButtonView btn_pbv;
    private MyRadioButton btn_mrb,btn_mrb2;

    LinearLayout llLumin,llSpeed;
    SeekBar sbLumin,sbSpeed;
    TextView tv_lumin,tv_speed;

    /**
     * The seek bars run from 0 to max minus min, and listeners add the min back, so brightness
     * spans 1..255 and speed spans 1..100; neither value can reach 0.
     */
    private static int lumin_min = 1;
    private static int lumin_max = 255;
    private static int speed_min = 1;
    private static int speed_max = 100;

    /**
     * Each of these holds one byte of the packed slot value: profile in bits 16..23, speed in bits
     * 8..15, lumin in bits 0..7.
     */
    private int profile,speed,lumin;

    /**
     * musicflag is bit 24 and ff_fw is bit 25 of a packed slot. Both stay 0 or 1, except
     * musicflag, which takes whatever btn_mrb2.getSelected() returns.
     */
    private byte musicflag,ff_fw;
    /**
     * -1 means no slot is selected; setProfileAuto then saves nothing.
     */
    private int currProfileAutoIndex = -1; //profile 自动切换的索引

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scene2, container, false);
        rootView = v;
        app =  (SmartBT)getActivity().getApplicationContext();
        loopView = (LoopView) v.findViewById(R.id.loopView);
        sbLumin = (SeekBar) v.findViewById(R.id.sb_lumin);
        // Progress 0 stands for lumin_min, so the bar needs 254 steps for values 1..255.
        sbLumin.setMax(lumin_max-lumin_min);
        tv_lumin = (TextView) v.findViewById(R.id.tv_lumin);
        sbSpeed = (SeekBar) v.findViewById(R.id.sb_speed);
        sbSpeed.setMax(speed_max-speed_min);
        tv_speed = (TextView) v.findViewById(R.id.tv_speed);

        // Starting values shown before any slot is picked; 50 maps to progress 49 and 255 to
        // progress 254.
        speed= 50;
        lumin = 255;
        sbSpeed.setProgress(speed-speed_min);
        sbLumin.setProgress(lumin-lumin_min);
        // With the belt bit set, the speed/light block is hidden.
        if((SmartBT.on_line_decive&SmartBTCommand.RGB_BELT_EN_BIT)==SmartBTCommand.RGB_BELT_EN_BIT){
            v.findViewById(R.id.speed_light).setVisibility(View.GONE);
        }

        // find the play/pause button
        btn_pbv = (PlayButtonView) v.findViewById(R.id.pbv);
        // forward / reverse play direction buttons
        btn_ff = (Button)v.findViewById(R.id.ffplay);
        btn_fw = (Button)v.findViewById(R.id.fwplay);
        btn_pbv = (PlayButtonView) v.findViewById(R.id.pbv);

        btn_mrb = (MyRadioButton) v.findViewById(R.id.mrb);
        btn_mrb2 = (MyRadioButton) v.findViewById(R.id.mrb2);
        // Each label is the profile byte of its slot: masking off the flag byte and shifting right
        // 16 leaves bits 16..23, so 0x03_05_32_FF shows "5".
        btn_mrb.setButtonText(0, String.valueOf((app.profilesAuto.get(0)&0x00FFFFFF)>>16));
        btn_mrb.setButtonText(1, String.valueOf((app.profilesAuto.get(1)&0x00FFFFFF)>>16));
        btn_mrb.setButtonText(2, String.valueOf((app.profilesAuto.get(2)&0x00FFFFFF)>>16));

        //RadioButoon radiogroup click callback  选择
        btn_mrb.setRadioBtnOnClick(new MyRadioButton.RadioBtnOnClick() {

            @Override
            public void click(int position) {

                // The slot index is kept only while the group reports a selection of 1; any other
                // value clears it, so later edits stop writing into a slot.
                if(btn_mrb.getSelected()==1){
                    currProfileAutoIndex = position;
                }
                else {
                    currProfileAutoIndex = -1;
                }
                Log.i("musicflag ", "currProfileAutoIndex: "+currProfileAutoIndex);
                //parse the music flag and music index and light speed  and light lumin
                if(btn_mrb.getSelected()==1){
                    int profileAuto = app.profilesAuto.get(position);
                    // The top byte holds the flags: bit 0 is music, bit 1 is reverse. Value 3 sets
                    // both, 1 sets music only, 2 sets reverse only. Any other value, such as 4,
                    // leaves both at 0.
                    byte flags =(byte) ((profileAuto>>24)&0xff);
                    musicflag=0;
                    ff_fw = 0;
                    if(flags == 1 || flags==3){
                        musicflag = 1;
                    }
                    if(flags == 2 || flags==3){
                        ff_fw = 1;
                    }

                    Log.i("temp ", "temp: "+flags);
                    Log.i("musicflag ", "musicflag: "+musicflag);
                    Log.i("ff_fw ", "ff_fw: "+ff_fw);

                    // Example: 0x03_05_32_FF gives flags 3 (musicflag 1, ff_fw 1), profile 5,
                    // speed 0x32 = 50 and lumin 0xFF = 255.
                    int profileSpeedLumin = profileAuto & 0x00FFFFFF;
                    profile = (profileSpeedLumin>>16)&0xff;
                    speed = (profileSpeedLumin>>8)&0xff;
                    lumin = profileSpeedLumin&0xff;
                    // Setting the widgets only refreshes the display. These calls send no command,
                    // but the loopView listener may still fire for the new position.
                    loopView.setCurrentPosition(profile);
                    sbSpeed.setProgress(speed-speed_min);
                    sbLumin.setProgress(lumin-lumin_min);
                    // Mirrors the btn_fw / btn_ff click handlers' visuals without sending the
                    // direction command.
                    if(ff_fw==1){
                        btn_fw.setSelected(true);
                        btn_ff.setSelected(false);
                        btn_ff.setBackgroundResource(R.drawable.loop_ff_player_nor);
                        btn_fw.setBackgroundResource(R.drawable.loop_fw_player_set);
                        rootView.findViewById(R.id.loopground).setBackgroundResource(R.drawable.loopbackgroundfw);
                    }
                    else{
                        btn_ff.setSelected(true);
                        btn_fw.setSelected(false);
                        btn_ff.setBackgroundResource(R.drawable.loop_ff_player_set);
                        btn_fw.setBackgroundResource(R.drawable.loop_fw_player_nor);
                        rootView.findViewById(R.id.loopground).setBackgroundResource(R.drawable.loopbackground);
                    }
                    if(musicflag == 1){
                        btn_mrb2.setSelectedPosition(0);
                    }else {
                        btn_mrb2.setunSelectedPosition(0);
                    }
                }
            }
        });

        //RadioButoon radiogroup click callback
        btn_mrb2.setRadioBtnOnClick(new MyRadioButton.RadioBtnOnClick() {

            @Override
            public void click(int position) {
               // Positions 0..2 map to the three *_RHYTHM commands. Only position 0 updates musicflag, so
               // only that button changes the stored slot flag.
               int cmd=0;
               if(position==0){
                   musicflag = (byte)btn_mrb2.getSelected();
                   cmd = SmartBTCommand.SLAVE_SPI_LEDS_SPEED_RHYTHM;
               }
                if(position==1){
                    cmd = SmartBTCommand.SLAVE_SPI_LEDS_NUMBERS_RHYTHM;
                }
                if(position==2){
                    cmd = SmartBTCommand.SLAVE_SPI_LEDS_FREQUENCY_RHYTHM;
                }

                // The default payload is the group's selection state. In belt mode, both the
                // command and the payload are replaced: position 0..2 becomes 13..15 and the
                // command becomes 2054.
                byte payload = (byte)btn_mrb2.getSelected();
                if((SmartBT.on_line_decive&SmartBTCommand.RGB_BELT_EN_BIT)==SmartBTCommand.RGB_BELT_EN_BIT){
                    payload = (byte)(position+13);
                    cmd=  2054;
                }

                Log.i("position ", "position: "+position);
                Log.i("position ", "sleclet: "+payload);
                // COMMAND_HI and COMMAND_LO split the command code into the two header bytes every
                // frame here starts with.
                byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(cmd),(byte) SmartBTCommand.COMMAND_LO(cmd),payload};
                app.commandsendBytes(cmdbuf);
                // Saving follows the send, so a slot picks up the new musicflag only when position
                // 0 was clicked.
                setProfileAuto();
            }
        });

        //ffplay select
        btn_ff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_ff.setBackgroundResource(R.drawable.loop_ff_player_set);
                btn_fw.setBackgroundResource(R.drawable.loop_fw_player_nor);
                rootView.findViewById(R.id.loopground).setBackgroundResource(R.drawable.loopbackground);
                ff_fw = 0;
                // SLAVE_SPI_LEDS_REVERSE_ONOFF carries the direction byte, 0 here and 1 from btn_fw. The same
                // value is saved into the selected slot.
                byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SPI_LEDS_REVERSE_ONOFF), (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SPI_LEDS_REVERSE_ONOFF), ff_fw};
                app.commandsendBytes(cmdbuf);
                setProfileAuto();
            }
        });

        //fwplay select
        btn_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_ff.setBackgroundResource(R.drawable.loop_ff_player_nor);
                btn_fw.setBackgroundResource(R.drawable.loop_fw_player_set);
                rootView.findViewById(R.id.loopground).setBackgroundResource(R.drawable.loopbackgroundfw);
                ff_fw = 1;
                byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SPI_LEDS_REVERSE_ONOFF), (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SPI_LEDS_REVERSE_ONOFF), ff_fw};
                app.commandsendBytes(cmdbuf);
                setProfileAuto();
            }
        });

        // Play and pause only change auto-switching on the device; neither touches the stored
        // slots.
        btn_pbv.setOnStatusChangeListener(new PlayButtonView.OnStatusChangeListener() {
            @Override
            public void play() {
                byte cmd0 = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH);
                byte cmd1 = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH);
                int data1 = app.profilesAuto.get(0);
                int data2 = app.profilesAuto.get(1);
                int data3 = app.profilesAuto.get(2);
                // Frame of 14 bytes: two command bytes, then each slot's int in little-endian
                // order. For example, 0x03_05_32_FF goes out as FF 32 05 03, so the flag byte is
                // last for each slot.
                byte cmdbuf[] = {cmd0,cmd1,(byte)(data1&0xff),(byte)((data1>>8)&0xff),(byte)((data1>>16)&0xff),(byte)((data1>>24)&0xff),
                        (byte)(data2&0xff),(byte)((data2>>8)&0xff),(byte)((data2>>16)&0xff),(byte)((data2>>24)&0xff),
                        (byte)(data3&0xff),(byte)((data3>>8)&0xff),(byte)((data3>>16)&0xff),(byte)((data3>>24)&0xff)};
                app.commandsendBytes(cmdbuf);
            }

            @Override
            public void pause() {
                // Pause sends SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH_OFF with no payload.
                byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH_OFF), (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH_OFF)};
                app.commandsendBytes(cmdbuf);
            }

        });

        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user drags and setProgress calls, so loading a slot also updates
                // speed here.
                speed = progress+speed_min;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The command is sent only when the drag ends, not on every step. The value is
                // cast to a byte, and 1..100 fits.
                byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_SPI_LEDS_REFLASHSPEED), (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_SPI_LEDS_REFLASHSPEED), (byte) speed};
                app.commandsendBytes(cmdbuf);
                setProfileAuto();
            }
        });

        sbLumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lumin = progress+lumin_min;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Values 128..255 become negative Java bytes but keep the same bit pattern on the
                // wire.
                byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_SPI_LEDS_BRIGHTNESS), (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_SPI_LEDS_BRIGHTNESS), (byte) lumin};
                app.commandsendBytes(cmdbuf);
                setProfileAuto();
            }
        });


        // Index 0 of the wheel gets the plain first name. Every later entry is prefixed with its
        // index, for example "3: " plus the fourth name, so the visible number equals the index
        // sent as the mode.
        ArrayList<String> list = new ArrayList<>();
        if((SmartBT.on_line_decive&SmartBTCommand.RGB_BELT_EN_BIT)==SmartBTCommand.RGB_BELT_EN_BIT){
            list.add(getResources().getString(RGB_BELT_names[0]));
            for (int i=1;i<RGB_BELT_names.length;i++){
                list.add(i +": "+getResources().getString(RGB_BELT_names[i]));
            }
        }else {
            list.add(getResources().getString(spi_names[0]));
            for (int i=1;i<spi_names.length;i++){
                list.add(i +": "+getResources().getString(spi_names[i]));
            }
        }

        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                // Index 0 sends SLAVE_SPI_LEDS_MODE_AUTOSWITCH and leaves profile and the auto slot unchanged.
                if(index==0){
                    // Index 0 sends the two-byte auto-switch command with no payload.
                    byte[] cmdbuf = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SPI_LEDS_MODE_AUTOSWITCH), (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SPI_LEDS_MODE_AUTOSWITCH)}; //is stop
                    app.commandsendBytes(cmdbuf);
                }else {
                    byte cmd0,cmd1;
                    cmd0 = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_SPI_LEDS_MODE);
                    cmd1 = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_SPI_LEDS_MODE);
                    // In belt mode, the mode command code is swapped for 2054; the payload layout
                    // stays the same.
                    if((SmartBT.on_line_decive&SmartBTCommand.RGB_BELT_EN_BIT)==SmartBTCommand.RGB_BELT_EN_BIT){
                        cmd0 = (byte) SmartBTCommand.COMMAND_HI(2054);
                        cmd1 = (byte) SmartBTCommand.COMMAND_LO(2054);
                    }
                    // Frame layout: two command bytes, then the mode index, brightness and speed,
                    // taken from the current fields.
                    byte cmd2 = (byte)(index);
                    byte cmd3 = (byte) lumin;
                    byte cmd4 = (byte) speed;
                    byte[] cmdbuf = {cmd0, cmd1, cmd2, cmd3,cmd4}; //is start
                    app.commandsendBytes(cmdbuf);
                    // The sent index becomes the profile byte, so the slot saved next records this
                    // mode.
                    profile = cmd2;
                    btn_mrb.setButtonText(String.valueOf(profile));
                    setProfileAuto();
                }

                // With no slot selected, the play button is shown as stopped after any wheel
                // choice, including index 0.
                if(currProfileAutoIndex<0){
                    btn_pbv.setPlaying(false);
                }

            }
        });

        loopView.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemScrollStateChanged(LoopView loopView, int scrollState, int fromIndex, int velocity, int relativeDistance) {
            }
            @Override
            public void onItemScrolling(LoopView loopView, int verticalOffset, int position, int top) {
            }
        });

        // Items must be set before the initial position. Position 1 is the first numbered mode,
        // not the auto-switch entry.
        loopView.setItems(list);
        loopView.setInitPosition(1);

        return v;
    }

    /**
     * Expects at least three bytes: brightness, speed, then the wheel position, each read
     * unsigned. The seek bars are not moved here. It needs onCreateView to have run first, because
     * loopView is assigned there.
     */
    public void setData(byte[]  data){
        lumin = data[0] & 0xFF;
        speed = data[1] & 0xFF;
        loopView.setCurrentPosition(data[2] & 0xFF);
    }

    // packs ff_fw, music flag, profile, speed and lumin into the selected auto profile slot
    private void setProfileAuto(){
        // Packing is the inverse of the slot decode: ff_fw 1, musicflag 1, profile 5, speed 50,
        // lumin 255 gives 0x02000000 + 0x01000000 + 0x050000 + 0x3200 + 0xFF = 0x03_05_32_FF. The
        // OR steps set the same two flag bits again.
        int profileAuto = (ff_fw<<25)+(musicflag<<24)+(profile<<16)+(speed<<8)+lumin;
        if(musicflag==1){
            profileAuto |=0x01_00_00_00;
        }
        if(ff_fw==1){
            profileAuto |=0x02_00_00_00;
        }
        Log.i("1111 ", "setProfileAuto: "+profileAuto);
        // The packed value is always built and logged. The list is written only when a slot is
        // selected, replacing that slot's value in place.
        if(currProfileAutoIndex>=0){
           app.profilesAuto.set(currProfileAutoIndex,profileAuto);
        }
    }

    /**
     * Wheel labels for the non-belt device, where the wheel index is the mode number sent. It has
     * 94 entries; after profiles11 the next one is profiles13, and profiles21A sits between 21 and
     * 22, so list positions differ from the resource suffixes from there on.
     */
    private int[] spi_names = {
            R.string.profiles0,R.string.profiles1,
            R.string.profiles2,R.string.profiles3,
            R.string.profiles4,R.string.profiles5,
            R.string.profiles6,R.string.profiles7,
            R.string.profiles8,R.string.profiles9,
            R.string.profiles10,R.string.profiles11,
            R.string.profiles13,R.string.profiles14,
            R.string.profiles15,R.string.profiles16,
            R.string.profiles17,R.string.profiles18,
            R.string.profiles19,R.string.profiles20,
            R.string.profiles21,R.string.profiles21A,
            R.string.profiles22,R.string.profiles23,
            R.string.profiles24,R.string.profiles25,
            R.string.profiles26,R.string.profiles27,
            R.string.profiles28,R.string.profiles29,
            R.string.profiles30,R.string.profiles31,
            R.string.profiles32,R.string.profiles33,
            R.string.profiles34,R.string.profiles35,
            R.string.profiles36,R.string.profiles37,
            R.string.profiles38,R.string.profiles39,
            R.string.profiles40,R.string.profiles41,
            R.string.profiles42,R.string.profiles43,
            R.string.profiles44,R.string.profiles45,
            R.string.profiles46,R.string.profiles47,
            R.string.profiles48,R.string.profiles49,
            R.string.profiles50,R.string.profiles51,
            R.string.profiles52,R.string.profiles53,
            R.string.profiles54,R.string.profiles55,
            R.string.profiles56,R.string.profiles57,
            R.string.profiles58,R.string.profiles59,

            R.string.profiles60,R.string.profiles61,
            R.string.profiles62,R.string.profiles63,
            R.string.profiles64,R.string.profiles65,
            R.string.profiles66,R.string.profiles67,
            R.string.profiles68,R.string.profiles69,
            R.string.profiles70,R.string.profiles71,
            R.string.profiles72,R.string.profiles73,
            R.string.profiles74,R.string.profiles75,
            R.string.profiles76,R.string.profiles77,
            R.string.profiles78,R.string.profiles79,
            R.string.profiles80,R.string.profiles81,
            R.string.profiles82,R.string.profiles83,
            R.string.profiles84,R.string.profiles85,
            R.string.profiles86,R.string.profiles87,
            R.string.profiles88,R.string.profiles89,
            R.string.profiles90,R.string.profiles91,
            R.string.profiles92,R.string.profiles93,

    };

    /**
     * Wheel labels in belt mode: 16 entries, the first twelve shared with spi_names and the last
     * four for microphone music.
     */
    private int[] RGB_BELT_names = {
            R.string.profiles0,R.string.profiles1,
            R.string.profiles2,R.string.profiles3,
            R.string.profiles4,R.string.profiles5,
            R.string.profiles6,R.string.profiles7,
            R.string.profiles8,R.string.profiles9,
            R.string.profiles10,R.string.profiles11,
            R.string.rgb_mic_music1,R.string.rgb_mic_music2,
            R.string.rgb_mic_music3,R.string.rgb_mic_music4,




    };




}
