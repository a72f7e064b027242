package com.minoza.npushplugin;

import android.content.Context;
import android.util.Log;

/**
 * Logging with one switch (SetLogEnable, off until the game turns it on) and string resources
 * looked up by name. Debug and info lines follow the switch; warnings are always logged.
 */
public class Util {
	private static final String TAG = "NPushPlugin";

	private static boolean bLogEnable = false;

	public static boolean IsLogEnabled() {
		return bLogEnable;
	}

	public static void SetLogEnable(boolean LogEnable) {
		bLogEnable = LogEnable;
	}

	public static void LogD(String msg) {
		if (bLogEnable) {
			Log.d(TAG, msg);
		}
	}

	public static void LogI(String msg) {
		if (bLogEnable) {
			Log.i(TAG, msg);
		}
	}

	public static void LogW(String msg) {
		Log.w(TAG, msg);
	}

	/**
	 * Throws Resources.NotFoundException when the app has no string of that name.
	 */
	public static String GetString(Context context, String name) {
		int resID = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(resID);
	}
}
