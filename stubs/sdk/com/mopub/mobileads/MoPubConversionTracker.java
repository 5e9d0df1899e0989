/*
 * Stand-in for the MoPub SDK's conversion tracker (not served): it reports the app's first open
 * once per install, by logging it and keeping a flag in the app's preferences; nothing is sent.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MoPubConversionTracker
{
	private static final String REPORTED = "appOpenReported";

	public void reportAppOpen( Context context )
	{
		SharedPreferences preferences = context.getSharedPreferences( "mopub", Context.MODE_PRIVATE );
		if ( !preferences.getBoolean( REPORTED, false ) )
		{
			Log.i( "MoPub", "app open reported for " + context.getPackageName() );
			preferences.edit().putBoolean( REPORTED, true ).apply();
		}
	}
}
