/*
 * Checks, through AnalyticsInterface, that each analytics provider receives the same scripted
 * session, using the call lists that MobileAnalyticsManager, Apsalar and Kontagent record. Each
 * test first launches BaseActivity, because providers take the activity from getInstance. It also
 * clears the singleton and every call list so that no test sees another's state. Further tests
 * cover Kontagent's extra JSON fields and revenue routing, calls made with no provider, the last
 * Initialise replacing earlier ones, and CleanUp.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.apsalar.sdk.Apsalar;
import com.kontagent.Kontagent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class AnalyticsInterfaceTest
{
	@Before
	public void launch()
	{
		Robolectric.buildActivity( BaseActivity.class ).setup();
		// CleanUp drops the previous test's singleton, so GetInstance then returns a fresh one
		// with no provider.
		AnalyticsInterface.CleanUp();
		MobileAnalyticsManager.calls.clear();
		Apsalar.calls.clear();
		Kontagent.calls.clear();
	}

	/**
	 * One session with an int, a string and a JSON event, so each provider's handling of every
	 * argument kind shows in its call list.
	 */
	private static void playSession() throws Exception
	{
		AnalyticsInterface analytics = AnalyticsInterface.GetInstance();
		analytics.StartSession();
		analytics.EventWithIntArg( "level", "number", 3 );
		analytics.EventWithStringArg( "item", "name", "sword" );
		analytics.EventWithJSONArg( "score", new JSONObject().put( "points", 10 ) );
		analytics.EndSession();
	}

	@Test
	public void eachProviderGetsSessionsAndEvents() throws Exception
	{
		AnalyticsInterface.GetInstance().InitialiseAmazon( "account", "app-id", "us-east-1:pool", "unauth-role", "auth-role" );
		playSession();
		assertEquals( Arrays.asList( "resumeSession", "recordEvent level {number=3.0}", "recordEvent item {name=sword}",
				"recordEvent score {points=10.0}", "pauseSession", "submitEvents" ), MobileAnalyticsManager.calls );

		// Initialising another provider redirects later calls. Apsalar's list then holds its own
		// Init start plus this one session.
		AnalyticsInterface.GetInstance().InitialiseApsalar( "apsalar-key", "apsalar-secret" );
		playSession();
		assertEquals( Arrays.asList( "startSession apsalar-key", "restartSession apsalar-key", "event level [number, 3]",
				"event item [name, sword]", "eventJSON score {\"points\":10}", "endSession" ), Apsalar.calls );

		AnalyticsInterface.GetInstance().InitialiseKontagent( "kontagent-key", true, "purchase" );
		playSession();
		// Kontagent starts twice, once inside Init and once from StartSession. Test mode shows up
		// as "test".
		assertEquals( Arrays.asList( "startSession kontagent-key test", "startSession kontagent-key test", "customEvent level {number=3}",
				"customEvent item {name=sword}", "customEvent score {points=10}", "stopSession" ), Kontagent.calls );
	}

	@Test
	public void kontagentJSONEventAndRevenue() throws Exception
	{
		AnalyticsInterface analytics = AnalyticsInterface.GetInstance();
		analytics.InitialiseKontagent( "kontagent-key", false, "purchase" );
		// The category, value and level are sent as st1, v and l next to the JSON key.
		analytics.KontagentEventWithJSONArg( "quest", new JSONObject().put( "id", "q1" ), "story", 4, 2 );
		// purchase matches the revenue name, so it goes to revenueTracking with 99 instead of
		// becoming a custom event.
		analytics.EventWithIntArg( "purchase", "coins", 99 );
		assertEquals( Arrays.asList( "startSession kontagent-key production", "customEvent quest {id=q1, l=2, st1=story, v=4}",
				"revenueTracking 99 {coins=99}" ), Kontagent.calls );
	}

	@Test
	public void noProviderLastInitialiseWinsAndCleanUpDropsIt() throws Exception
	{
		AnalyticsInterface first = AnalyticsInterface.GetInstance();
		first.Event( "ignored" );
		first.KontagentEventWithJSONArg( "ignored", new JSONObject(), "none", 0, 0 );
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag( Logger.TAG );
		// The no-provider message must be both the last and the third-last line under the tag; the
		// line between them is not checked.
		assertEquals( "No Analytics Implementation", logs.get( logs.size() - 1 ).msg );
		assertEquals( "No Analytics Implementation", logs.get( logs.size() - 3 ).msg );

		first.InitialiseApsalar( "apsalar-key", "apsalar-secret" );
		first.InitialiseKontagent( "kontagent-key", true, "purchase" );
		first.Event( "won" );
		// Apsalar has only its Init call, because the later Kontagent Init replaces it. The event
		// becomes Kontagent's second call, after startSession.
		assertEquals( Arrays.asList( "startSession apsalar-key" ), Apsalar.calls );
		assertEquals( "customEvent won {}", Kontagent.calls.get( 1 ) );

		AnalyticsInterface.CleanUp();
		AnalyticsInterface fresh = AnalyticsInterface.GetInstance();
		assertNotSame( first, fresh );
		fresh.Event( "after" );
		// After CleanUp the new instance has no provider, so Kontagent gets nothing more and the
		// log ends with the no-implementation message.
		assertEquals( 2, Kontagent.calls.size() );
		logs = ShadowLog.getLogsForTag( Logger.TAG );
		assertEquals( "No Analytics Implementation", logs.get( logs.size() - 1 ).msg );
	}
}
