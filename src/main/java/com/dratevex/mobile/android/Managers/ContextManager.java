/*
 * Holds process-wide static references that other code reads without passing them around: the
 * application Context, a shown flag and a FragmentActivity. Nothing sets them automatically. Until
 * its setter runs, each getter returns null or false, and afterwards it returns the last value
 * set.
 */
package com.dratevex.mobile.android.Managers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class ContextManager
{
	/**
	 * CommunicationManager calls getResources on this in every request, so it must be set first.
	 */
	private static Context applicationContext = null;
	private static boolean applicationShown = false;
	private static FragmentActivity fragmentActivity = null;

	public static Context getApplicationContext()
	{
		return applicationContext;
	}

	public static void setApplicationContext(Context applicationContext)
	{
		ContextManager.applicationContext = applicationContext;
	}

	public static boolean isApplicationShown()
	{
		return applicationShown;
	}

	public static void setApplicationShown(boolean applicationShown)
	{
		ContextManager.applicationShown = applicationShown;
	}

	public static FragmentActivity getFragmentActivity()
	{
		return fragmentActivity;
	}

	public static void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		ContextManager.fragmentActivity = fragmentActivity;
	}
}
