/*
 * Fills the phone song rows on top of ArrayAdapter's row handling. The base getView inflates or
 * reuses the row and sets the text view given in the constructor. The title, artist and album art
 * are then set in the views whose ids the caller passes in, with a default cover when no art
 * loads.
 */
package com.prinobex.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvomex.smartbt.R;

import java.util.List;

/** Rows of the phone songs: album art, title and artist
 */
public class MusicListAdapter extends ArrayAdapter<AudioFile> {

	private final int iconId;
	private final int nameId;
	private final int artistId;

	public MusicListAdapter(Context context, int resource, int textViewResourceId, List<AudioFile> objects,
			int iconId, int nameId, int artistId) {
		super(context, resource, textViewResourceId, objects);
		this.iconId = iconId;
		this.nameId = nameId;
		this.artistId = artistId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter sets the text view named by textViewResourceId to the item's toString,
		// "artist - title"; the lines below overwrite it if that view is also nameId or artistId.
		View row = super.getView(position, convertView, parent);
		AudioFile file = getItem(position);
		((TextView) row.findViewById(nameId)).setText(file.getTitle());
		((TextView) row.findViewById(artistId)).setText(file.getArtist());
		ImageView icon = (ImageView) row.findViewById(iconId);
		icon.setImageURI(file.getImageUri());
		// A track without album art keeps the default cover
		if(icon.getDrawable() == null)
			icon.setImageResource(R.drawable.player_img_default);
		return row;
	}
}
