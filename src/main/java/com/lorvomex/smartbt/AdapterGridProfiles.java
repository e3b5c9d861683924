package com.lorvomex.smartbt;

import android.content.Context;

/**
 * Grid of light scenes: each cell shows a scene's icon above its name, as the
 * colour-temperature grid does. nameResIds and imageResIds are index-aligned.
 */
class AdapterGridProfiles extends AdapterGridColorTemp {

	AdapterGridProfiles(Context context, int[] nameResIds, int[] imageResIds) {
		super(context, nameResIds, imageResIds);
	}
}
