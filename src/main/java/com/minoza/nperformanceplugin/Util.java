/*
 * Logs debug messages to the Android log under one fixed tag.
 */
package com.minoza.nperformanceplugin;

import android.util.Log;

public class Util
{
	private static final String TAG = "NPerformancePlugin";

	public static void LogD( String msg ){
		Log.d(TAG, msg);
	}
}
