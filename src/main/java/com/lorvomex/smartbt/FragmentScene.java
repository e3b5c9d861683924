/*
 * Shows a grid of lighting scenes and sends a scene command when one is tapped. The tile set
 * depends on the RGB_BELT_EN_BIT flag in SmartBT.on_line_decive: 12 scenes without it and 15 with
 * it. Each set is a pair of parallel arrays of names and images that must stay the same length and
 * order, since the grid adapter gets both and the tapped position becomes the scene number.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

public class FragmentScene extends Fragment {
	private SmartBT app;
	/**
	 * Pairs with images by index, so tile i is scene i+1 for 12 scenes.
	 */
	private int[] names={R.string.profiles1,
			R.string.profiles2,
			R.string.profiles3,
			R.string.profiles4,
			R.string.profiles5,
			R.string.profiles6,
			R.string.profiles7,
			R.string.profiles8,
			R.string.profiles9,
			R.string.profiles10,
			R.string.profiles11,
			R.string.profiles12
		};
	/**
	 * The first 11 entries match names; the four mic-music entries take positions 11–14 and pair
	 * with the images scene_btn12, 14, 15 and 16, so they send scenes 12 to 15.
	 */
	private int[] mic_music_names={R.string.profiles1,
			R.string.profiles2,
			R.string.profiles3,
			R.string.profiles4,
			R.string.profiles5,
			R.string.profiles6,
			R.string.profiles7,
			R.string.profiles8,
			R.string.profiles9,
			R.string.profiles10,
			R.string.profiles11,
			R.string.rgb_mic_music1,
			R.string.rgb_mic_music2,
			R.string.rgb_mic_music3,
			R.string.rgb_mic_music4
		};
	private int[] images={R.drawable.scene_btn01_nor,
			R.drawable.scene_btn02_nor,
			R.drawable.scene_btn03_nor,
			R.drawable.scene_btn04_nor,
			R.drawable.scene_btn05_nor,
			R.drawable.scene_btn06_nor,
			R.drawable.scene_btn07_nor,
			R.drawable.scene_btn08_nor,
			R.drawable.scene_btn09_nor,
			R.drawable.scene_btn10_nor,
			R.drawable.scene_btn11_nor,
			R.drawable.scene_btn12_nor
		};
	private int[] mic_music_images={R.drawable.scene_btn01_nor,
			R.drawable.scene_btn02_nor,
			R.drawable.scene_btn03_nor,
			R.drawable.scene_btn04_nor,
			R.drawable.scene_btn05_nor,
			R.drawable.scene_btn06_nor,
			R.drawable.scene_btn07_nor,
			R.drawable.scene_btn08_nor,
			R.drawable.scene_btn09_nor,
			R.drawable.scene_btn10_nor,
			R.drawable.scene_btn11_nor,
			R.drawable.scene_btn12_nor,
			R.drawable.scene_btn14_nor,
			R.drawable.scene_btn15_nor,
			R.drawable.scene_btn16_nor
		};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_scene, container,false);
		app=(SmartBT) getActivity().getApplicationContext();
		final GridView gv=(GridView) v.findViewById(R.id.gv_profiles);
		// devices with the mic rhythm feature get the extra scenes
		if ((SmartBT.on_line_decive & SmartBTCommand.RGB_BELT_EN_BIT) == SmartBTCommand.RGB_BELT_EN_BIT)
			gv.setAdapter(new AdapterGridProfiles(getActivity(), mic_music_names, mic_music_images));
		else
			gv.setAdapter(new AdapterGridProfiles(getActivity(), names, images));
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// scene command, scenes are numbered from 1
				byte[] value={(byte)SmartBTCommand.COMMAND_HI(2054),(byte)SmartBTCommand.COMMAND_LO(2054),(byte)(position+1)};
				app.commandsendBytes(value);
			}
		});
		
		return v;
	}
}
