/*
 * Tests the Kiip reward provider. It is created through its private constructor with an engine
 * handle and initialised on the render thread. It queues moments, shows the oldest as a dialog,
 * and reports presented, awarded and dismissed through engine calls that carry the handle. Further
 * tests cover a session reward replacing queued ones, retrying only end-of-file save failures up
 * to three tries, silence after Destroy, and a working provider after two Destroys. The After hook
 * destroys whatever provider a test left.
 */
package com.galvarex;

import static com.galvarex.engine.NativeEngine.calls;
import static com.galvarex.engine.NativeEngine.onRenderThread;
import static com.galvarex.engine.NativeEngine.press;
import static com.galvarex.engine.NativeEngine.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import me.kiip.sdk.Kiip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class SIFKiipInterstitialProviderTest
{
	private ActivityController<BaseActivity> controller;
	private BaseActivity activity;
	private SIFKiipInterstitialProvider provider;

	@Before
	public void launchAndInitialise() throws Exception
	{
		controller = Robolectric.buildActivity( BaseActivity.class ).setup();
		activity = controller.get();
		calls.clear();
		provider = initialised( 5L );
	}

	private SIFKiipInterstitialProvider initialised( long handle ) throws Exception
	{
		// The engine creates the provider through JNI, past its private constructor.
		Constructor<SIFKiipInterstitialProvider> constructor = SIFKiipInterstitialProvider.class.getDeclaredConstructor( long.class );
		constructor.setAccessible( true );
		SIFKiipInterstitialProvider created = constructor.newInstance( handle );
		onRenderThread( activity, () -> { created.Initialise( "app-key", "app-secret" ); return null; } );
		return created;
	}

	@After
	public void destroy()
	{
		if ( provider != null )
		{
			provider.Destroy();
		}
	}

	private void addMoment( String moment, int value ) throws Exception
	{
		onRenderThread( activity, () -> { provider.AddMoment( moment, value ); return null; } );
	}

	private boolean showReward() throws Exception
	{
		return onRenderThread( activity, provider::ShowReward );
	}

	private void redeemShownReward() throws Exception
	{
		// The latest dialog is the reward shown last; pressing it is followed by the awarded and
		// dismissed calls.
		press( activity, ShadowDialog.getLatestDialog() );
	}

	@Test
	public void momentRewardIsShownRedeemedAndDismissed() throws Exception
	{
		addMoment( "level_up", 5 );
		assertTrue( onRenderThread( activity, provider::HasReward ) );
		assertTrue( showReward() );
		assertEquals( Arrays.asList( "nativeKiipPresented[5]" ), calls );
		redeemShownReward();
		assertEquals( Arrays.asList( "nativeKiipPresented[5]", "nativeKiipContentAwarded[5, level_up, 5]", "nativeKiipDismissed[5]" ), calls );
	}

	@Test
	public void rewardsAreShownOldestFirstAndNoneIsFalse() throws Exception
	{
		// With nothing queued, ShowReward returns false.
		assertFalse( showReward() );
		addMoment( "first", 1 );
		addMoment( "second", 2 );
		assertTrue( showReward() );
		redeemShownReward();
		// The first moment added is the one awarded.
		assertTrue( calls.contains( "nativeKiipContentAwarded[5, first, 1]" ) );
	}

	@Test
	public void sessionRewardReplacesQueuedOnes() throws Exception
	{
		// A Kiip whose startSession saves a daily_bonus moment through the session callback; it is
		// set as the instance so that the restart below uses it.
		Kiip sessionRewarding = new Kiip()
		{
			@Override
			public void startSession( Callback callback )
			{
				saveMoment( "daily_bonus", 1, callback );
			}
		};
		sessionRewarding.setOnContentListener( provider );
		Kiip.setInstance( sessionRewarding );
		addMoment( "queued", 3 );
		// The restart starts a new Kiip session, and its reward replaces the queued moment; settle
		// lets the posted work finish first.
		controller.pause().stop().restart().resume();
		settle( activity );

		assertTrue( showReward() );
		redeemShownReward();
		assertTrue( calls.contains( "nativeKiipContentAwarded[5, daily_bonus, 1]" ) );
		// No reward is left afterwards, so the queued moment was dropped, not kept behind the
		// session reward.
		assertFalse( onRenderThread( activity, provider::HasReward ) );
	}

	/**
	 * Installs a Kiip whose saveMoment always fails with the given exception, and counts how many
	 * times the provider tries before it stops.
	 */
	private int triesToSave( final Exception failure ) throws Exception
	{
		// An array, because the anonymous class cannot assign to a local int.
		final int[] tries = { 0 };
		Kiip.setInstance( new Kiip()
		{
			@Override
			public void saveMoment( String momentId, double value, Callback callback )
			{
				tries[0]++;
				callback.onFailed( this, failure );
			}
		} );
		addMoment( "level_up", 5 );
		return tries[0];
	}

	@Test
	public void onlyEndOfFileFailuresAreRetriedThreeTriesAtMost() throws Exception
	{
		// An EOFException is retried up to three tries in all, while any other IOException is
		// tried only once, and neither leaves a reward.
		assertEquals( 3, triesToSave( new EOFException() ) );
		assertEquals( 1, triesToSave( new IOException() ) );
		assertFalse( onRenderThread( activity, provider::HasReward ) );
	}

	@Test
	public void afterDestroyNoCallbackReachesTheEngine() throws Exception
	{
		addMoment( "level_up", 5 );
		showReward();
		// Destroy runs while the reward is on screen; redeeming it afterwards adds nothing after
		// presented.
		provider.Destroy();
		provider = null;
		redeemShownReward();
		assertEquals( Arrays.asList( "nativeKiipPresented[5]" ), calls );
	}

	@Test
	public void providerMadeAfterDestroyingTwiceStillShowsRewards() throws Exception
	{
		// Destroying twice must not break the next provider, which is made with a new handle, 6.
		provider.Destroy();
		provider.Destroy();
		provider = initialised( 6L );
		addMoment( "level_up", 5 );
		assertTrue( showReward() );
	}
}
