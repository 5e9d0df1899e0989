/*
 * Stand-in for Amazon Mobile Analytics' event client (not served): records each call.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient
{
	public AnalyticsEvent createEvent( String eventType ) { return new AnalyticsEvent( eventType ); }
	public void recordEvent( AnalyticsEvent event ) { MobileAnalyticsManager.record( "recordEvent " + event ); }
	/**
	 * Only recorded here, whereas the SDK's client uploads the events recorded so far.
	 */
	public void submitEvents() { MobileAnalyticsManager.record( "submitEvents" ); }
}
