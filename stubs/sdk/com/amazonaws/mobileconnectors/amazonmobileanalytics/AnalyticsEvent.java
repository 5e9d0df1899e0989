/*
 * Stand-in for Amazon Mobile Analytics' event (not served): its type, attributes and metrics.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.TreeMap;

public class AnalyticsEvent
{
	private final String eventType;
	/**
	 * Attributes and metrics share this one map here, so a name given to both keeps only the later
	 * value, whereas the SDK's event keeps attributes and metrics apart.
	 */
	private final TreeMap<String, Object> values = new TreeMap<String, Object>();

	AnalyticsEvent( String eventType )
	{
		this.eventType = eventType;
	}

	public AnalyticsEvent withAttribute( String name, String value )
	{
		values.put( name, value );
		return this;
	}

	public AnalyticsEvent withMetric( String name, Double value )
	{
		values.put( name, value );
		return this;
	}

	@Override
	public String toString()
	{
		return eventType + " " + values;
	}
}
