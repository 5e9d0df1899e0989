/*
 * Stand-in for Amazon Mobile Analytics' session client (not served): records each call.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient
{
	public void resumeSession() { MobileAnalyticsManager.record( "resumeSession" ); }
	public void pauseSession() { MobileAnalyticsManager.record( "pauseSession" ); }
}
