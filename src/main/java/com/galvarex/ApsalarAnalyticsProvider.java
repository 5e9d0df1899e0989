/*
 * Forwards sessions and events to the static Apsalar SDK. Init keeps the key and secret because
 * restarting a session needs them again, then starts the first session. Every event method passes
 * its arguments straight through, and JSON params are handed over whole.
 */
package com.galvarex;

import org.json.JSONObject;

import com.apsalar.sdk.Apsalar;

/**
 * Loaded by AnalyticsInterface.InitialiseApsalar. Init starts Apsalar; sessions and events go to it.
 */
public class ApsalarAnalyticsProvider implements AnalyticsProvider
{
	private String appkey;
	private String secret;

	public void Init( String appkey, String secret )
	{
		this.appkey = appkey;
		this.secret = secret;
		Apsalar.startSession( BaseActivity.getInstance(), appkey, secret );
	}

	public void StartSession()
	{
		// Uses the key and secret that Init saved; before Init they are null.
		Apsalar.restartSession( BaseActivity.getInstance(), appkey, secret );
	}

	public void EndSession()
	{
		Apsalar.endSession();
	}

	public void Event( String event_name )
	{
		Apsalar.event( event_name );
	}

	public void EventWithIntArg( String event_name, String key, int value )
	{
		Apsalar.event( event_name, key, value );
	}

	public void EventWithFloatArg( String event_name, String key, float value )
	{
		Apsalar.event( event_name, key, value );
	}

	public void EventWithStringArg( String event_name, String key, String value )
	{
		Apsalar.event( event_name, key, value );
	}

	public void EventWithJSONArg( String event_name, JSONObject params )
	{
		Apsalar.eventJSON( event_name, params );
	}
}
