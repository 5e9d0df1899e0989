/*
 * Logs at debug level; the tests find these lines by TAG.
 */
package com.galvarex;

import android.util.Log;

/**
 * Writes the project's messages to Android's log under one tag.
 */
public class Logger
{
	public static final String TAG = "Galvarex";

	public static void msg( String message )
	{
		Log.d( TAG, message );
	}
}
