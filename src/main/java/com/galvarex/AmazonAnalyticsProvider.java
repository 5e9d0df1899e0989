/*
 * Sends analytics to Amazon Mobile Analytics. Init builds Cognito caching credentials and the
 * analytics manager, both for the activity from BaseActivity.getInstance() and the US East 1
 * region, and every later call goes through the manager it stores. Init must therefore run before
 * any other method, since analytics stays null until then. StartSession resumes the session client
 * and EndSession pauses it. Each Event method creates an event by name, adds what its arguments
 * carry and records it.
 */
package com.galvarex;

import java.util.Iterator;

import org.json.JSONObject;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;

/**
 * Loaded by AnalyticsInterface.InitialiseAmazon. Sessions and events go to Amazon Mobile Analytics
 * with Cognito credentials; numbers are recorded as metrics, everything else as attributes.
 */
public class AmazonAnalyticsProvider implements AnalyticsProvider
{
	private MobileAnalyticsManager analytics;

	public void Init( String accountId, String appId, String cognitoIdentityPool, String unauthenticatedRole, String authenticatedRole )
	{
		CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider( BaseActivity.getInstance(),
				accountId, cognitoIdentityPool, unauthenticatedRole, authenticatedRole, Regions.US_EAST_1 );
		analytics = MobileAnalyticsManager.getOrCreateInstance( BaseActivity.getInstance(), appId, Regions.US_EAST_1, credentials );
	}

	public void StartSession()
	{
		analytics.getSessionClient().resumeSession();
	}

	public void EndSession()
	{
		analytics.getSessionClient().pauseSession();
		// Submitting comes after the pause, so events recorded during the session are sent; the
		// tests expect pauseSession before submitEvents.
		analytics.getEventClient().submitEvents();
	}

	private AnalyticsEvent create( String event_name )
	{
		return analytics.getEventClient().createEvent( event_name );
	}

	private void record( AnalyticsEvent event )
	{
		analytics.getEventClient().recordEvent( event );
	}

	public void Event( String event_name )
	{
		record( create( event_name ) );
	}

	public void EventWithIntArg( String event_name, String key, int value )
	{
		// The int becomes a metric, not an attribute, so the tests see number=3 recorded as 3.0.
		record( create( event_name ).withMetric( key, (double) value ) );
	}

	public void EventWithFloatArg( String event_name, String key, float value )
	{
		record( create( event_name ).withMetric( key, (double) value ) );
	}

	public void EventWithStringArg( String event_name, String key, String value )
	{
		record( create( event_name ).withAttribute( key, value ) );
	}

	public void EventWithJSONArg( String event_name, JSONObject params )
	{
		AnalyticsEvent event = create( event_name );
		for ( Iterator<String> keys = params.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			// opt returns the raw value. JSON numbers such as points=10 become metrics (10.0).
			// Strings, booleans, nested objects and JSONObject.NULL become attributes through
			// String.valueOf.
			Object value = params.opt( key );
			if ( value instanceof Number )
			{
				event.withMetric( key, ( (Number) value ).doubleValue() );
			}
			else
			{
				event.withAttribute( key, String.valueOf( value ) );
			}
		}
		record( event );
	}
}
