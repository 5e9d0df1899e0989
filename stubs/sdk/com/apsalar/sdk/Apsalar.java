/*
 * Stand-in for the Apsalar SDK, which no registry serves: the members the project calls. It
 * records what it is sent, in order, in `calls`, and logs it; nothing is sent.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Apsalar
{
	public static final List<String> calls = new ArrayList<String>();

	private static void record( String call )
	{
		calls.add( call );
		Log.i( "Apsalar", call );
	}

	public static void startSession( Context context, String apiKey, String secret ) { record( "startSession " + apiKey ); }
	public static void restartSession( Context context, String apiKey, String secret ) { record( "restartSession " + apiKey ); }
	public static void endSession() { record( "endSession" ); }

	/** args are key, value pairs. */
	public static void event( String name, Object... args ) { record( "event " + name + " " + Arrays.toString( args ) ); }
	public static void eventJSON( String name, JSONObject args ) { record( "eventJSON " + name + " " + args ); }
}
