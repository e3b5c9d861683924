package com.lorvomex.utils;

import android.content.Context;

public class DensityUtils {

	private DensityUtils() {
	}

	/**
	 * Converts density-independent pixels to pixels for the given context's screen.
	 */
	public static float dp2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
