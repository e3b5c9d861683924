package com.lorvomex.utils;

import android.content.Context;

public class DensityUtils {

	private DensityUtils() {
	}

	/**
	 * Converts pixels to density-independent pixels for the given context's screen.
	 */
	public static float px2dp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
