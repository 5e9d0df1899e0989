/*
 * Stand-in for the Chartboost SDK, which no registry serves: the members the project calls, plus
 * showInterstitial for the engine's own calls. It follows the host activity's lifecycle, shows a
 * plain placeholder ad as a dialog, records each call in order in `calls`, logs it and sends nothing.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Chartboost
{
	public static final List<String> calls = new ArrayList<String>();

	private static Activity activity;
	private static boolean paused;
	private static Dialog ad;

	private static void record( String call )
	{
		calls.add( call );
		Log.i( "Chartboost", call );
	}

	public static void startWithAppId( Activity host, String appId, String appSignature )
	{
		activity = host;
		paused = false;
		record( "startWithAppId " + appId + " " + appSignature );
	}

	public static void onCreate( Activity host ) { record( "onCreate" ); }
	public static void onStart( Activity host ) { record( "onStart" ); }
	public static void onStop( Activity host ) { record( "onStop" ); }

	public static void onResume( Activity host )
	{
		paused = false;
		record( "onResume" );
	}

	public static void onPause( Activity host )
	{
		paused = true;
		record( "onPause" );
	}

	public static void onDestroy( Activity host )
	{
		closeAd();
		activity = null;
		record( "onDestroy" );
	}

	/** Closes the ad on screen and returns true, or returns false when there is none. */
	public static boolean onBackPressed()
	{
		record( "onBackPressed" );
		return closeAd();
	}

	/** Shows a placeholder ad while the SDK is started and the activity is not paused. */
	public static void showInterstitial( String location )
	{
		record( "showInterstitial " + location );
		if ( activity != null && !paused && ad == null )
		{
			TextView view = new TextView( activity );
			view.setText( "Chartboost ad: " + location );
			ad = new Dialog( activity );
			ad.setContentView( view );
			ad.show();
		}
	}

	private static boolean closeAd()
	{
		if ( ad == null )
		{
			return false;
		}
		ad.dismiss();
		ad = null;
		return true;
	}
}
