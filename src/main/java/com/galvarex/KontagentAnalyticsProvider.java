/*
 * Reports analytics to the static Kontagent SDK. Init chooses test or production mode, keeps the
 * key and the revenue event name, and opens the first session at once. Every event method flattens
 * its argument into a string map and hands it to send. send routes by event name: the revenue
 * event goes to revenue tracking with an int value, and any other event becomes a custom event
 * carrying the map.
 */
package com.galvarex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.kontagent.Kontagent;

/**
 * Loaded by AnalyticsInterface.InitialiseKontagent. Events go to Kontagent as custom events, except
 * the one named revenue_event_name, which is reported as revenue with the event's value.
 */
public class KontagentAnalyticsProvider implements AnalyticsProvider
{
	private String api_key;
	private String mode;
	private String revenue_event_name;

	public void Init( String api_key, boolean test_mode, String revenue_event_name )
	{
		this.api_key = api_key;
		// The mode is kept because every later StartSession passes it again.
		this.mode = test_mode ? Kontagent.SDK_MODE_TEST : Kontagent.SDK_MODE_PRODUCTION;
		this.revenue_event_name = revenue_event_name;
		StartSession();
	}

	public void StartSession()
	{
		Kontagent.startSession( api_key, BaseActivity.getInstance(), mode );
	}

	public void EndSession()
	{
		Kontagent.stopSession();
	}

	private static Map<String, String> params( String key, Object value )
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put( key, String.valueOf( value ) );
		return params;
	}

	private static Map<String, String> params( JSONObject json )
	{
		Map<String, String> params = new HashMap<String, String>();
		for ( Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			params.put( key, String.valueOf( json.opt( key ) ) );
		}
		return params;
	}

	private void send( String event_name, Map<String, String> params, int value )
	{
		// Names are compared exactly; if revenue_event_name is null, no event counts as revenue.
		if ( event_name.equals( revenue_event_name ) )
		{
			Kontagent.revenueTracking( value, params );
		}
		else
		{
			Kontagent.customEvent( event_name, params );
		}
	}

	public void Event( String event_name )
	{
		send( event_name, new HashMap<String, String>(), 0 );
	}

	public void EventWithIntArg( String event_name, String key, int value )
	{
		send( event_name, params( key, value ), value );
	}

	public void EventWithFloatArg( String event_name, String key, float value )
	{
		// The cast truncates toward zero, so 4.9 is reported as revenue 4 while the map keeps
		// "4.9".
		send( event_name, params( key, value ), (int) value );
	}

	public void EventWithStringArg( String event_name, String key, String value )
	{
		// String and JSON events carry no number, so if they match the revenue name they report 0.
		send( event_name, params( key, value ), 0 );
	}

	public void EventWithJSONArg( String event_name, JSONObject params )
	{
		send( event_name, params( params ), 0 );
	}

	/** Called by AnalyticsInterface through reflection, with value and level boxed. */
	public void KontagentEventWithJSONArg( String event_name, JSONObject params, String optional_category, int value, int level )
	{
		// The fixed keys st1, v and l are added after the JSON keys and overwrite any keys of the
		// same name; the tests expect {id=q1, l=2, st1=story, v=4}.
		Map<String, String> sent = params( params );
		sent.put( "st1", optional_category );
		sent.put( "v", String.valueOf( value ) );
		sent.put( "l", String.valueOf( level ) );
		send( event_name, sent, value );
	}
}
