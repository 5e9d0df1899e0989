/*
 * Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics is not served): the
 * members the project calls. Its session and event clients record what they are sent, in order,
 * in `calls`, and log it; nothing is sent. The credentials are the real aws-android-sdk-core's.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileAnalyticsManager
{
	public static final List<String> calls = new ArrayList<String>();

	private static final Map<String, MobileAnalyticsManager> instances = new HashMap<String, MobileAnalyticsManager>();

	private final SessionClient sessionClient = new SessionClient();
	private final EventClient eventClient = new EventClient();

	static void record( String call )
	{
		calls.add( call );
		Log.i( "MobileAnalytics", call );
	}

	/**
	 * The context, region and credentials are ignored here, unlike the SDK, which uses them to
	 * deliver events. Only the app id matters: one instance is kept per id.
	 */
	public static synchronized MobileAnalyticsManager getOrCreateInstance( Context context, String appId, Regions region, AWSCredentialsProvider credentialsProvider )
	{
		if ( !instances.containsKey( appId ) )
		{
			instances.put( appId, new MobileAnalyticsManager() );
		}
		return instances.get( appId );
	}

	public SessionClient getSessionClient()
	{
		return sessionClient;
	}

	public EventClient getEventClient()
	{
		return eventClient;
	}
}
