/*
 * Keeps one shared instance that starts and stops named Firebase Performance traces, holding each
 * running trace in a map keyed by its name. Adding a name starts a new trace and stores it, and
 * stopping that name stops the trace and removes it, so the name can be used again. While
 * performance collection is disabled, both steps only log and return; a duplicate add or a stop
 * for an unknown name is logged and ignored.
 */
package com.minoza.nperformanceplugin;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

public class NPerformanceManager
{
	public static NPerformanceManager GetInstance(){
		return NPerformanceManagerHolder.INSTANCE;
	}
	/**
	 * The holder class is first loaded when GetInstance reads it, so the single instance is built
	 * lazily, and JVM class initialization makes that construction happen once.
	 */
	private static final class NPerformanceManagerHolder{
		public static final NPerformanceManager INSTANCE = new NPerformanceManager();
	}

	public void EnablePerformanceTrace(boolean bEnable)
	{
		FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
		firebasePerformance.setPerformanceCollectionEnabled(bEnable);
	}
	public boolean IsEnablePerformanceTrace()
	{
		FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
		return firebasePerformance.isPerformanceCollectionEnabled();
	}

	/**
	 * True only when the key belongs to a running trace; an empty map returns false without a
	 * lookup.
	 */
	public boolean IsUseKey( String key )
	{
		if( m_TraceMap == null || m_TraceMap.isEmpty() ){
			return false;
		}
		else{
			if( m_TraceMap.containsKey(key) ){
				return true;
			}
		}	
		return false;
	}

	public void AddTrace( String key )
	{
		// when Disable Trace, don`t add key by Trace
		if(!IsEnablePerformanceTrace()){		
			Util.LogD("[NPerformanceManager] Add Trace Failed - IsEnablePerformanceTrace: false");
			return;
		}
		
		// A duplicate key keeps the running trace and starts no second one, e.g. AddTrace("load")
		// called twice leaves one trace timed from the first call.
		if( IsUseKey(key) == false )
		{
			FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
			Trace trace = firebasePerformance.newTrace( key );
			trace.start();
			
			m_TraceMap.put(key, trace);
			
			Util.LogD("[NPerformanceManager] Add Trace: " + key );
		}
		else{
			Util.LogD("[NPerformanceManager] Add Trace Failed(IsUseKey): " + key );
		}
	}
	public void StopTrace( String key )
	{
		// check enable trace
		if(!IsEnablePerformanceTrace()){		
			Util.LogD("[NPerformanceManager] Stop Trace Failed - IsEnablePerformanceTrace: false");
			return;
		}

		if( IsUseKey(key) == true ){
			Trace trace = m_TraceMap.get(key);
			trace.stop();
			// Removing the entry after stopping frees the name, so a later AddTrace with the same
			// key starts a fresh trace.
			m_TraceMap.remove(key);
			
			Util.LogD("[NPerformanceManager] Stop Trace: " + key );
		}
		else{
			Util.LogD("[NPerformanceManager] Stop Trace Failed( Find not Key!): " + key );
		}
	}

	/**
	 * Holds only traces that have been started and not yet stopped, keyed by the name passed to
	 * AddTrace.
	 */
	private HashMap< String, Trace >	m_TraceMap = new HashMap<String, Trace>();
}
