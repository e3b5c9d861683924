/*
 * Builds the home screen's bottom tab bar as a FragmentTabHost of child fragments. The lamp tab is
 * always added and the warm tab depends on device flags. The music tab needs app.privacyState to
 * be 1, and the scene tab uses one of two fragments chosen by another flag. On each tab change,
 * the fixed number for the selected tab is forwarded to the hosting activity, which onAttach
 * requires to implement OnTabClickListener.
 */
package com.lorvomex.smartbt;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.prinobex.music.FragmentMusic;

public class FragmentHome extends Fragment {
	public FragmentTabHost mTabHost = null;
	/**
	 * Only picks the tab shown when the view is built. The change listener works on its own local
	 * variable and never updates this field.
	 */
	public int currTab = 0;
	private View indicator = null;
	OnTabClickListener tabClickListener;
	private View parentView;
	private SmartBT app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_home, container, false);
		//前面一个tabhost强转为FragmentTabHost
		mTabHost = (FragmentTabHost) parentView.findViewById(android.R.id.tabhost);
		// setup must run before any addTab. The tab fragments are nested through the child
		// fragment manager inside the realtabcontent container.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		app = (SmartBT) getActivity().getApplicationContext();
		Resources res = getResources();
		//setup tab lamp
		indicator = getIndicatorView(res.getString(R.string.lamp),	R.drawable.lamp_selector, R.layout.bottom_indicator);
		mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.lamp)).setIndicator(indicator), FragmentLamp.class, null);
		// The warm tab is added when LIGHT_WARM_EN_BIT (0x80) is set. When that bit is clear, it is added only if
		// AppInfo reports 0.
		if((SmartBT.on_line_decive&SmartBTCommand.LIGHT_WARM_EN_BIT) == 0){
			//setup tab color temperature
			if((AppInfo.getInstance().geton_line_decive()) == 0) {
			indicator = getIndicatorView(res.getString(R.string.color_temp),
					R.drawable.warm_selector, R.layout.bottom_indicator);
			mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.color_temp)).setIndicator(indicator), FragmentWarm.class, null);
			}
		} else {
			//setup tab color temperature
			indicator = getIndicatorView(res.getString(R.string.color_temp),
					R.drawable.warm_selector, R.layout.bottom_indicator);
			mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.color_temp)).setIndicator(indicator), FragmentWarm.class, null);
		}
		// Music is present only when privacyState is exactly 1.
		if (app.privacyState == 1) {
			indicator = getIndicatorView(res.getString(R.string.music), R.drawable.music_selector, R.layout.bottom_indicator);
			mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.music)).setIndicator(indicator), FragmentMusic.class, null);
		}

		// SPILED_EN_BIT (0x2000) selects FragmentScene2, otherwise FragmentScene. Either way a scene
		// tab is always added last.
		if((SmartBT.on_line_decive&SmartBTCommand.SPILED_EN_BIT) == SmartBTCommand.SPILED_EN_BIT){
			//setup tab scene
			indicator = getIndicatorView(res.getString(R.string.scene),
					R.drawable.scene_selector, R.layout.bottom_indicator);
			mTabHost.addTab(
					mTabHost.newTabSpec(res.getString(R.string.scene)).setIndicator(indicator),
					FragmentScene2.class, null);
		} else {

			indicator = getIndicatorView(res.getString(R.string.scene),
					R.drawable.scene_selector, R.layout.bottom_indicator);
			mTabHost.addTab(
					mTabHost.newTabSpec(res.getString(R.string.scene)).setIndicator(indicator),
					FragmentScene.class, null);
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			private SmartBT app;

			@Override
			public void onTabChanged(String tabId) {

				// This is a position, so it shifts when optional tabs are missing. With all four
				// tabs, position 2 is music; without the warm tab but with music, position 2 is
				// scene.
				int currTab=mTabHost.getCurrentTab();
				if(currTab==0)
				{
					Log.i("SmartBT"," SLAVE_LED_STATUS000");

					SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_GET_MULIT_LED_STATUS);
					SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_GET_MULIT_LED_STATUS);

				}
				else if(currTab==2)
				{
					SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SELECT_MODE);
					SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SELECT_MODE);
				}



				app = (SmartBT) getActivity()
						.getApplicationContext();

				// The listener gets the tab's own number whichever optional tabs are present (the
				// tab ids are the names): 0 lamp, 1 warm, 2 music, 3 scene.
				currTab = java.util.Arrays.asList(getString(R.string.lamp), getString(R.string.color_temp),
						getString(R.string.music), getString(R.string.scene)).indexOf(tabId);

				// indexOf gives -1 if tabId matches none of the four names. tabClickListener is
				// set in onAttach.
				tabClickListener.OnTabClick(currTab);
			}

		});

		// Position 0 is always the lamp tab, since it is added first.
		mTabHost.setCurrentTab(currTab);
		return parentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the host reference once the fragment is destroyed.
		mTabHost = null;
	}
	
	public interface OnTabClickListener {
		public void OnTabClick(int num);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time, rather than on the first tab change, if the activity does not
			// implement OnTabClickListener.
			tabClickListener = (OnTabClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement");
		}
	}
	
	//设置每个tab上的图标
	private View getIndicatorView(String name, int icon, int bg) {
		// Inflates the given layout with no parent, then fills its tabText and tabImage views with
		// the label and icon.
		View v = getActivity().getLayoutInflater().inflate(bg, null);
		((TextView)v.findViewById(R.id.tabText)).setText(name);
		((ImageView) v.findViewById(R.id.tabImage)).setImageResource(icon);
		return v;
	}
}
