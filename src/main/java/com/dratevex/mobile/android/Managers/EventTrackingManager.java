/*
 * Keeps the last user id and the plant and sensor counts in static fields, and writes each event
 * as one info log line that includes them. A setter changes only what later events report, never
 * lines already written.
 */
package com.dratevex.mobile.android.Managers;

import android.content.Context;
import android.util.Log;

/**
 * Records usage events in the log: category, action and optional label, together with the
 * current user id and the plant and sensor counts. No analytics service is used. Calls come from
 * background threads too, and may come before initialize, so every method is synchronized and
 * safe to call at any time.
 */
public class EventTrackingManager
{
	private static final String TAG = "EventTracking";
	private static String userId = null;
	/**
	 * -1 marks a count that was never set, and it is logged as -1 until the matching setter is
	 * called.
	 */
	private static int plantCount = -1;
	private static int sensorCount = -1;

	public static synchronized void initialize(Context context)
	{
		// Only writes a log line; a null context is accepted and logged as null.
		Log.i(TAG, "initialized for " + (context == null ? null : context.getPackageName()));
	}

	/**
	 * Not synchronized itself, but it takes the lock through the three-argument overload it
	 * delegates to.
	 */
	public static void trackEvent(String category, String action)
	{
		trackEvent(category, action, null);
	}

	public static synchronized void trackEvent(String category, String action, String label)
	{
		// A null label is left out together with its slash, so an event before any setter logs as
		// category/action user=null plants=-1 sensors=-1.
		Log.i(TAG, "event " + category + "/" + action + (label == null ? "" : "/" + label)
				+ " user=" + userId + " plants=" + plantCount + " sensors=" + sensorCount);
	}

	/**
	 * Null clears the user id.
	 */
	public static synchronized void setUserId(String userId)
	{
		EventTrackingManager.userId = userId;
	}

	public static synchronized void setPlantCountDimension(int plantCount)
	{
		EventTrackingManager.plantCount = plantCount;
	}

	public static synchronized void setSensorCountDimension(int sensorCount)
	{
		EventTrackingManager.sensorCount = sensorCount;
	}
}
