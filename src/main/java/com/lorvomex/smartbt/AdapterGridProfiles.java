package com.lorvomex.smartbt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid of light scenes: each cell shows a scene's icon above its name.
 * nameResIds and imageResIds are index-aligned.
 */
class AdapterGridProfiles extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int[] names;
	private final int[] images;

	AdapterGridProfiles(Context context, int[] nameResIds, int[] imageResIds) {
		inflater = LayoutInflater.from(context);
		names = nameResIds;
		images = imageResIds;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(R.layout.item_grid_cell, parent, false);
		((ImageView) v.findViewById(R.id.iv_cell)).setImageResource(images[position]);
		((TextView) v.findViewById(R.id.tv_cell)).setText(names[position]);
		return v;
	}
}
