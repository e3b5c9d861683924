/*
 * Builds the lamp control screen and turns user input into byte commands sent through the
 * application object's commandsendBytes, each starting with the high and low bytes of a
 * SmartBTCommand code followed by its payload. The power checkbox sends on/off, releasing the
 * brightness slider sends the brightness, and the color picker, which the six preset swatches also
 * set, stages an RGB value for a timer thread. The saved power state and brightness in the
 * application object seed the controls and are updated as the user acts. send_flag stops
 * code-driven checkbox changes from sending a power command, while RGBsend_flag hands the latest
 * color from the UI thread to the timer, which sends at most one RGB command per 200 ms tick.
 */
package com.lorvomex.smartbt;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorvomex.view.ColorPickerView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentLamp extends Fragment {
	private SmartBT app;
	private SeekBar sb_lumin;
	/**
	 * Volatile because the timer thread writes it as well; while false, the power checkbox
	 * listener sends nothing.
	 */
	private volatile boolean send_flag=true;
	/**
	 * Set on the UI thread when a color is picked, then read and cleared by the timer thread.
	 */
	private volatile boolean RGBsend_flag=false;
	ImageButton ib_red;
	ImageButton ib_yellow;
	ImageButton ib_green;
	ImageButton ib_lblue;
	ImageButton ib_blue;
	ImageButton ib_purple;
	/**
	 * The six swatches, used to clear the tick mark on every swatch before the clicked one is
	 * marked.
	 */
	ArrayList<ImageButton> al_ib;
	private ColorPickerView cpv;
	/**
	 * Last picked color split into 0–255 components, written on the UI thread and read by the
	 * timer thread.
	 */
	private int ledr,ledg,ledb;
	private AlertDialog ad;
	private AlertDialog renameDialog;
	private ArrayAdapter<String> adapter;
	/**
	 * Row index captured by showRenameDialog for its OK handler to write into.
	 */
	private int posi;
	private Timer timer;
	LightNameOnClickListener lightNameListener;

	/**
	 * Implemented by the host activity and called when the lamp-select row is tapped.
	 */
	public interface LightNameOnClickListener {
		void LightNameOnClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lamp, container,false);
		app =(SmartBT) getActivity().getApplicationContext();
		if (app.customer_logo==1450)
			v.setBackgroundResource(R.drawable.customer_logo);
		// The select row is visible and clickable only when Select_Lamp_uiFlags is set; when
		// hidden it gets no listener.
		if (app.Select_Lamp_uiFlags == true)
		{
			RelativeLayout rl=(RelativeLayout) v.findViewById(R.id.rl_select);
			rl.setVisibility(View.VISIBLE);
		}
		else
		{
			RelativeLayout rl=(RelativeLayout) v.findViewById(R.id.rl_select);
			rl.setVisibility(View.GONE);
		}
		if (app.Select_Lamp_uiFlags == true)
		{
			RelativeLayout rl=(RelativeLayout) v.findViewById(R.id.rl_select);
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lightNameListener.LightNameOnClick();
				}
			});
		}

		// True for zh-CN and zh-TW, but zh-TW is matched first below, so the plain zh drawable is
		// used only for zh-CN.
		boolean zh_enable=isLunarSetting();
		final CheckBox cb=(CheckBox) v.findViewById(R.id.cb_pwoer);
		// This runs before the listener is attached, so restoring the saved state sends no
		// command.
		if(app.Lamp_on_off)
			cb.setChecked(true);
		else
			cb.setChecked(false);

		String lang =getLanguageEnv() ;

		if (lang!=null && lang.trim().equals("zh-TW"))
		{
			cb.setButtonDrawable(R.drawable.button_power_zh_tw);
		}
		else
		{
			if(zh_enable)
				cb.setButtonDrawable(R.drawable.button_power_zh);
			else
				cb.setButtonDrawable(R.drawable.button_power);
		}


		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// With the box checked, the payload byte is 1, and with it cleared it is 0.
				if(send_flag)
				{
					// power on/off command
					byte[] value={(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.LED_ONOFF),(byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.LED_ONOFF),(byte)(isChecked?1:0)};
					app.commandsendBytes(value);
				}
			}
		});
		sb_lumin=(SeekBar) v.findViewById(R.id.sb_lumin);
		// A maximum of 255 keeps progress within one unsigned byte; 255 becomes (byte)-1, which is
		// 0xFF on the wire.
		sb_lumin.setMax(255);
		sb_lumin.setProgress(app.bright);
		sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Clearing send_flag keeps the setChecked(true) below from sending a power
				// command, so only the brightness command goes out.
				send_flag=false;
				CheckBox cb=(CheckBox) getActivity().findViewById(R.id.cb_pwoer);
				cb.setChecked(true);
				app.Lamp_on_off=true;
				// brightness command
				byte[] value={(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.LED_ILLUMIN),(byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.LED_ILLUMIN),(byte)seekBar.getProgress()};
				app.commandsendBytes(value);
				send_flag=true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

		});
		ib_red=(ImageButton) v.findViewById(R.id.ib_red);
		ib_yellow=(ImageButton) v.findViewById(R.id.ib_yellow);
		ib_green=(ImageButton) v.findViewById(R.id.ib_green);
		ib_lblue=(ImageButton) v.findViewById(R.id.ib_lblue);
		ib_blue=(ImageButton) v.findViewById(R.id.ib_blue);
		ib_purple=(ImageButton) v.findViewById(R.id.ib_purple);

		al_ib=new ArrayList<ImageButton>();
		al_ib.add(ib_red);
		al_ib.add(ib_yellow);
		al_ib.add(ib_green);
		al_ib.add(ib_lblue);
		al_ib.add(ib_blue);
		al_ib.add(ib_purple);
		// Every swatch starts unticked and shares the same click handling.
		for(ImageButton ib : al_ib)
		{
			ib.setImageResource(R.drawable.empty);
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View ibutton) {
					// Stays 0 if the clicked view matches none of the six swatches.
					int color=0;
					ImageButton ib=(ImageButton) ibutton;
					for(ImageButton ib_other : al_ib)
					{
						ib_other.setImageResource(R.drawable.empty);
					}
					ib.setImageResource(R.drawable.lamp_ic_tick);
					if(ib.equals(ib_red))//red
					{
						color=Color.RED;
					}else if(ib.equals(ib_yellow))
					{
						color=Color.YELLOW;
					}else if(ib.equals(ib_green))
					{
						color=Color.GREEN;
					}else if(ib.equals(ib_lblue))
					{
						color=Color.CYAN;
					}else if(ib.equals(ib_blue))
					{
						color=Color.BLUE;
					}else if(ib.equals(ib_purple))
					{
						color=Color.MAGENTA;
					}

					// The swatch itself sends nothing; it only moves the picker to the preset
					// color.
					cpv.setColor(color);
				}
			});
		}

		cpv=(ColorPickerView) v.findViewById(R.id.cpv_v1);
		DisplayMetrics	dm = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		cpv=(ColorPickerView) v.findViewById(R.id.cpv_v1);
		// Runs on the UI thread; it only stores the color, and the timer does the sending.
		cpv.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// send_flag is false while the setChecked(true) below runs, so it sends no power
				// command.
				send_flag=false;
				ledr=Color.red(color);
				ledg=Color.green(color);
				ledb=Color.blue(color);
				CheckBox cb=(CheckBox) getActivity().findViewById(R.id.cb_pwoer);
				cb.setChecked(true);
				send_flag=true;
				app.Lamp_on_off=true;
				sb_lumin=(SeekBar) getActivity().findViewById(R.id.sb_lumin);
				// Picking a color resets brightness to full; setProgress from code does not call
				// onStopTrackingTouch, so no brightness command is sent.
				app.bright=255;
				sb_lumin.setProgress(app.bright);
				// Several picks within one 200 ms tick collapse into one command carrying the last
				// color.
				RGBsend_flag=true;

			}
		});
		// Runs on a background thread every 200 ms after a 200 ms delay, and reads ledr, ledg and
		// ledb, which the UI thread writes. Each view has its own, cancelled in onDestroyView.
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				if(RGBsend_flag)
				{
					// Cleared before sending, so a color picked while the send is running stays
					// pending for the next tick.
					RGBsend_flag=false;
					// RGB color command
					byte[] color={(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.LED_RGB),(byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.LED_RGB),(byte)ledr,(byte)ledg,(byte)ledb};
					app.commandsendBytes(color);
					send_flag=true;
				}

			}}, 200, 200);  // 200ms

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops further ticks; a color staged but not yet sent is dropped.
		timer.cancel();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement
		// LightNameOnClickListener.
		lightNameListener = (LightNameOnClickListener) activity;
	}


	/**
	 * True only when getLanguageEnv returns zh-CN or zh-TW.
	 */
	public boolean isLunarSetting() {
		String lang =getLanguageEnv() ;
		if (lang!=null && (lang.trim().equals("zh-CN")||lang.trim().equals("zh-TW")))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a tag from the default locale, adding the region only for Chinese and Portuguese:
	 * zh_TW gives "zh-TW", pt_BR gives "pt-BR", zh_HK gives "zh" and en_US gives "en".
	 */
	private String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toLowerCase(l);
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}
		return language;
	}

	/**
	 * Writes a non-empty name into app.lightNameList at the stored position; empty input leaves
	 * the list unchanged.
	 */
	private void showRenameDialog(int position) {
		final EditText edit=new EditText(getActivity());
		posi=position;
		AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
		adb.setTitle(R.string.rename).setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name=edit.getText().toString();
						if(name.length()>0)
						{
							app.lightNameList.set(posi, name);
							adapter.notifyDataSetChanged();
							renameDialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				renameDialog.dismiss();
			}
		});
		renameDialog=adb.show();
	}

}
