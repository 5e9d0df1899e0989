package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvarex.BaseActivity;
import com.playhaven.android.view.Windowed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class PlayHavenInterstitialTest
{
	/** Plays MoPub's part: records what the custom event tells it. */
	static class Recorder implements CustomEventInterstitial.CustomEventInterstitialListener
	{
		/**
		 * Callback names in arrival order. Failures carry their error code, e.g. "failed
		 * NETWORK_NO_FILL", so a wrong code fails the list comparison.
		 */
		final List<String> events = new ArrayList<String>();

		public void onInterstitialLoaded() { events.add( "loaded" ); }
		public void onInterstitialFailed( MoPubErrorCode errorCode ) { events.add( "failed " + errorCode ); }
		public void onInterstitialShown() { events.add( "shown" ); }
		public void onInterstitialClicked() { events.add( "clicked" ); }
		public void onLeaveApplication() { events.add( "left" ); }
		public void onInterstitialDismissed() { events.add( "dismissed" ); }
	}

	private BaseActivity activity;

	@Before
	public void launch()
	{
		// setup() takes the activity through create, start and resume, so the event gets a live,
		// resumed activity as its context.
		activity = Robolectric.buildActivity( BaseActivity.class ).setup().get();
	}

	private static Map<String, String> placement( String tag )
	{
		return Collections.singletonMap( PlayHavenInterstitial.PLACEMENT_KEY, tag );
	}

	private PlayHavenInterstitial load( Context context, Recorder listener, Map<String, String> extras )
	{
		PlayHavenInterstitial event = new PlayHavenInterstitial();
		event.loadInterstitial( context, listener, Collections.<String, Object>emptyMap(), extras );
		shadowOf( Looper.getMainLooper() ).idle();
		return event;
	}

	@Test
	public void placementIsLoadedShownAndDismissed()
	{
		Recorder mopub = new Recorder();
		PlayHavenInterstitial event = load( activity, mopub, placement( "level_end" ) );
		event.showInterstitial();
		// Showing and dismissing also finish through the main looper, so each step idles before
		// the dialog or the recorded list is read.
		shadowOf( Looper.getMainLooper() ).idle();
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue( window instanceof Windowed && window.isShowing() );
		window.dismiss();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( Arrays.asList( "loaded", "shown", "dismissed" ), mopub.events );
		event.onInvalidate();
	}

	@Test
	public void configurationErrorsAndOnlyTheHolderFreesTheTag()
	{
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		// With no placement key in the server extras, the load is expected to fail with a
		// configuration error.
		load( activity, second, Collections.<String, String>emptyMap() );
		// An application context, which is not an activity, is expected to fail the same way even
		// with a valid tag.
		load( activity.getApplication(), second, placement( "store" ) );
		// held claims the "store" tag, and first sees it loaded.
		PlayHavenInterstitial held = load( activity, first, placement( "store" ) );
		// A second event asking for "store" while held has it is rejected. Invalidating that
		// rejected event must not release held's claim.
		load( activity, second, placement( "store" ) ).onInvalidate();
		held.showInterstitial();
		// After held has shown, "store" is expected to load again. This event is invalidated at
		// once, and the next load of the tag is expected to succeed too.
		load( activity, first, placement( "store" ) ).onInvalidate();
		load( activity, second, placement( "store" ) ).onInvalidate();
		String error = "failed " + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
		assertEquals( Arrays.asList( "loaded", "shown", "loaded" ), first.events );
		assertEquals( Arrays.asList( error, error, error, "loaded" ), second.events );
		held.onInvalidate();
	}

	@Test
	public void failedPreloadIsNoFillAndPlacementResultIsDismissed()
	{
		Recorder empty = new Recorder();
		load( activity, empty, placement( "" ) ).onInvalidate();
		assertEquals( Arrays.asList( "failed " + MoPubErrorCode.NETWORK_NO_FILL ), empty.events );

		Recorder mopub = new Recorder();
		PlayHavenInterstitial event = load( activity, mopub, placement( "more_games" ) );
		Intent content = new Intent( activity, Activity.class );
		// Here the content is an activity started for PLACEMENT_REQUEST_ID. Its RESULT_OK result
		// naming the tag must reach the event as a dismissal, with no shown callback before it.
		activity.startActivityForResult( content, PlayHavenInterstitial.PLACEMENT_REQUEST_ID );
		shadowOf( activity ).receiveResult( content, Activity.RESULT_OK, new Intent().putExtra( "placementTag", "more_games" ) );
		assertEquals( Arrays.asList( "loaded", "dismissed" ), mopub.events );
		event.onInvalidate();
	}
}
