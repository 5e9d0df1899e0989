/*
 * Starts a Chartboost provider's session on the render thread, then drives the activity's
 * lifecycle and checks that each lifecycle step is forwarded to Chartboost in order. It also
 * checks that back closes a shown interstitial without finishing the activity. After Destroy,
 * further lifecycle changes must no longer reach Chartboost.
 */
package com.galvarex;

import static com.galvarex.engine.NativeEngine.onRenderThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.chartboost.sdk.Chartboost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class SIFChartboostProviderTest
{
	@Test
	public void sessionFollowsTheActivityAndBackClosesTheAd() throws Exception
	{
		ActivityController<BaseActivity> controller = Robolectric.buildActivity( BaseActivity.class ).setup();
		BaseActivity activity = controller.get();
		Chartboost.calls.clear();
		final SIFChartboostProvider provider = new SIFChartboostProvider( 3 );

		onRenderThread( activity, () -> { provider.StartSession( "app-id", "app-signature" ); return null; } );
		controller.pause().stop().restart().resume();
		// onCreate and onStart are recorded right after startWithAppId, before the pause. The
		// restart then adds onStart and onResume.
		assertEquals( Arrays.asList( "startWithAppId app-id app-signature", "onCreate", "onStart",
				"onPause", "onStop", "onStart", "onResume" ), Chartboost.calls );

		Chartboost.showInterstitial( "Level Complete" );
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue( ad.isShowing() );
		// The provider absorbs back while an ad is showing, so the ad closes and the activity
		// stays.
		activity.onBackPressed();
		assertFalse( ad.isShowing() );
		assertFalse( activity.isFinishing() );

		onRenderThread( activity, () -> { provider.Destroy(); return null; } );
		int count = Chartboost.calls.size();
		assertEquals( "onDestroy", Chartboost.calls.get( count - 1 ) );
		controller.pause().stop();
		// The count does not change, so Destroy stopped lifecycle forwarding.
		assertEquals( count, Chartboost.calls.size() );
	}
}
