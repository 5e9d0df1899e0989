/*
 * Stand-in for the Kontagent SDK, which no registry serves: the members the project calls. It
 * records what it is sent, in order, in `calls`, and logs it; nothing is sent.
 */
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Kontagent
{
	public static final String SDK_MODE_TEST = "test";
	public static final String SDK_MODE_PRODUCTION = "production";

	public static final List<String> calls = new ArrayList<String>();

	private static void record( String call )
	{
		calls.add( call );
		Log.i( "Kontagent", call );
	}

	public static void startSession( String apiKey, Context context, String mode ) { record( "startSession " + apiKey + " " + mode ); }
	public static void stopSession() { record( "stopSession" ); }
	public static void customEvent( String name, Map<String, String> params ) { record( "customEvent " + name + " " + new TreeMap<String, String>( params ) ); }
	public static void revenueTracking( int value, Map<String, String> params ) { record( "revenueTracking " + value + " " + new TreeMap<String, String>( params ) ); }
}
