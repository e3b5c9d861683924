package com.prinobex.music;

import android.util.Log;

/** Helpers of the music screens
 */
public class Utils {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
