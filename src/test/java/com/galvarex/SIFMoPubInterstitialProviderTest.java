/*
 * Tests MoPub interstitials that are made and preloaded on the render thread with an engine
 * handle. A loaded ad is shown and clicked, and its close is reported two seconds after dismissal.
 * A failed load is reported as no fill, except when the ad was being shown, where it is reported
 * as closed. After Destroy nothing is shown or loaded.
 */
package com.galvarex;

import static com.galvarex.engine.NativeEngine.calls;
import static com.galvarex.engine.NativeEngine.onRenderThread;
import static com.galvarex.engine.NativeEngine.press;
import static com.galvarex.engine.NativeEngine.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class SIFMoPubInterstitialProviderTest
{
	private BaseActivity activity;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity( BaseActivity.class ).setup().get();
		calls.clear();
	}

	private SIFMoPubInterstitialProvider preloaded( long handle, String adUnit ) throws Exception
	{
		SIFMoPubInterstitialProvider interstitial = onRenderThread( activity, () -> new SIFMoPubInterstitialProvider( handle, adUnit, false ) );
		// Right after PreloadAd the ad is not ready; readiness comes only when the load finishes
		// later.
		assertFalse( onRenderThread( activity, () -> { interstitial.PreloadAd(); return interstitial.IsAdReady(); } ) );
		return interstitial;
	}

	private void waitMillis( long millis ) throws Exception
	{
		// Moves the main looper's clock forward so delayed runnables become due, then settles the
		// activity.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( millis ) );
		settle( activity );
	}

	@Test
	public void adIsLoadedShownClickedAndClosedTwoSecondsLater() throws Exception
	{
		SIFMoPubInterstitialProvider interstitial = preloaded( 7, "interstitial-unit" );
		assertTrue( onRenderThread( activity, interstitial::IsAdReady ) );
		assertTrue( onRenderThread( activity, interstitial::ShowAd ) );
		Dialog ad = ShadowDialog.getLatestDialog();
		press( activity, ad );
		ad.dismiss();
		// The window goes within a frame, and closed follows 2 s after it.
		waitMillis( 1900 );
		assertEquals( Arrays.asList( "nativeInterstitialRequested[7]", "nativeInterstitialReady[7]",
				"nativeInterstitialShown[7]", "nativeInterstitialClicked[7]" ), calls );
		waitMillis( 200 );
		assertEquals( "nativeInterstitialClosed[7]", calls.get( 4 ) );
		interstitial.Destroy();
	}

	@Test
	public void failureWhileShowingIsClosedOtherwiseNoFill() throws Exception
	{
		SIFMoPubInterstitialProvider unfilled = preloaded( 1, "" );
		SIFMoPubInterstitialProvider showing = preloaded( 2, "interstitial-unit" );
		// Finishing the activity makes the show fail, which is reported as closed for the ad being
		// shown.
		activity.finish();
		onRenderThread( activity, showing::ShowAd );
		waitMillis( 2000 );
		// Ad 1 has an empty unit, fails to load and gets no fill; ad 2 loaded, and its failed show
		// becomes closed.
		assertEquals( Arrays.asList( "nativeInterstitialRequested[1]", "nativeInterstitialRequested[2]",
				"nativeInterstitialReady[2]", "nativeInterstitialNoFill[1]", "nativeInterstitialClosed[2]" ), calls );
		unfilled.Destroy();
		showing.Destroy();
	}

	@Test
	public void afterDestroyNothingIsShownOrLoaded() throws Exception
	{
		SIFMoPubInterstitialProvider interstitial = preloaded( 3, "interstitial-unit" );
		// ShowAd right after Destroy, on the same thread, shows nothing.
		onRenderThread( activity, () -> { interstitial.Destroy(); return interstitial.ShowAd(); } );
		assertFalse( onRenderThread( activity, interstitial::ShowAd ) );
		onRenderThread( activity, () -> { interstitial.PreloadAd(); return null; } );
		// Only the calls from before Destroy remain, so the later PreloadAd made no new request.
		assertEquals( Arrays.asList( "nativeInterstitialRequested[3]", "nativeInterstitialReady[3]" ), calls );
	}
}
