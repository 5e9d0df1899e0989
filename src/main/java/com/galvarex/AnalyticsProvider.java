/*
 * Declares the session and event calls that AnalyticsInterface forwards to its loaded provider;
 * the reflected Init setup is not part of it.
 */
package com.galvarex;

import org.json.JSONObject;

public interface AnalyticsProvider {
	void StartSession();
	void EndSession();
	void Event ( String event_name );
	void EventWithIntArg ( String event_name, String key, int value );
	void EventWithFloatArg ( String event_name, String key, float value );
	void EventWithStringArg ( String event_name, String key, String value);
	void EventWithJSONArg ( String event_name, JSONObject params );
}
