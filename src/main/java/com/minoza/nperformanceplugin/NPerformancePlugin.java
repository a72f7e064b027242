/*
 * Static entry points that log each call and forward it to the shared NPerformanceManager
 * instance, so callers need no object reference; IsEnableTrace also logs the flag it returns.
 */
package com.minoza.nperformanceplugin;

public class NPerformancePlugin
{
	public static void EnableTrace( final boolean bEnable ){
		Util.LogD("[NPerformancePlugin] EnableTrace: " + bEnable );
		NPerformanceManager.GetInstance().EnablePerformanceTrace(bEnable);
	}
	public static boolean IsEnableTrace(){
		boolean bIsEnable = NPerformanceManager.GetInstance().IsEnablePerformanceTrace();
		Util.LogD("[NPerformancePlugin] IsEnableTrace: " + bIsEnable );
		return bIsEnable;
	}
	public static void AddTrace( String key ){
		Util.LogD("[NPerformancePlugin] Add Trace: " + key );
		NPerformanceManager.GetInstance().AddTrace(key);
	}
	public static void StopTrace( String key ){
		Util.LogD("[NPerformancePlugin] Add StopTrace: " + key );
		NPerformanceManager.GetInstance().StopTrace( key );
	}
}
