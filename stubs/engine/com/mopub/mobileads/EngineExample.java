/*
 * The start: launches the app as its manifest names it, then plays the native engine's part,
 * calling the providers from the render thread in a game's order. It prints each callback the
 * engine stand-in receives ("engine <- …") and the app's log lines. It sits in MoPub's package
 * because it also plays MoPub's part for the PlayHaven custom event. `mvn test` skips it; run it
 * with: mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.galvarex.AnalyticsInterface;
import com.galvarex.BaseActivity;
import com.galvarex.SIFChartboostProvider;
import com.galvarex.SIFKiipInterstitialProvider;
import com.galvarex.SIFMoPubBannerProvider;
import com.galvarex.SIFMoPubInterstitialProvider;
import com.galvarex.engine.NativeEngine;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class EngineExample
{
	private BaseActivity activity;

	private <T> T engine( String what, Callable<T> call ) throws Exception
	{
		System.out.println( "engine -> " + what );
		T result = NativeEngine.onRenderThread( activity, call );
		if ( result != null )
		{
			System.out.println( "engine: " + what + " = " + result );
		}
		return result;
	}

	/** MoPub's side of the PlayHaven custom event. */
	private static class MoPub implements CustomEventInterstitial.CustomEventInterstitialListener
	{
		public void onInterstitialLoaded() { System.out.println( "mopub <- loaded" ); }
		public void onInterstitialFailed( MoPubErrorCode errorCode ) { System.out.println( "mopub <- failed " + errorCode ); }
		public void onInterstitialShown() { System.out.println( "mopub <- shown" ); }
		public void onInterstitialClicked() { System.out.println( "mopub <- clicked" ); }
		public void onLeaveApplication() { System.out.println( "mopub <- left application" ); }
		public void onInterstitialDismissed() { System.out.println( "mopub <- dismissed" ); }
	}

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		System.out.println( "launching " + app.getClass().getName() + " / " + launch.getComponent().getClassName() );
		activity = Robolectric.buildActivity( Class.forName( launch.getComponent().getClassName() ).asSubclass( BaseActivity.class ), launch ).setup().get();
		System.out.println( "on screen: " + activity + ", content layout shown: " + activity.getContentLayout().isShown() );
	
		AnalyticsInterface analytics = AnalyticsInterface.GetInstance();
		analytics.StartSession();
		analytics.InitialiseKontagent( "example-kontagent-key", true, "purchase" );
		analytics.StartSession();
		analytics.EventWithIntArg( "purchase", "gems", 100 );
		analytics.KontagentEventWithJSONArg( "quest_done", new JSONObject().put( "quest", "intro" ), "story", 1, 2 );
		analytics.EndSession();
		AnalyticsInterface.CleanUp();

		final SIFChartboostProvider chartboost = new SIFChartboostProvider( 1 );
		engine( "Chartboost StartSession", () -> { chartboost.StartSession( "example-app", "example-signature" ); return null; } );
		Chartboost.showInterstitial( "Main Menu" );
		activity.onBackPressed();
		System.out.println( "back press closed the ad; activity still open: " + !activity.isFinishing() );
		engine( "Chartboost Destroy", () -> { chartboost.Destroy(); return null; } );

		Constructor<SIFKiipInterstitialProvider> jni = SIFKiipInterstitialProvider.class.getDeclaredConstructor( long.class );
		jni.setAccessible( true );
		final SIFKiipInterstitialProvider kiip = jni.newInstance( 2L );
		engine( "Kiip Initialise", () -> { kiip.Initialise( "example-key", "example-secret" ); return null; } );
		engine( "Kiip AddMoment", () -> { kiip.AddMoment( "level_up", 5 ); return null; } );
		engine( "Kiip HasReward", kiip::HasReward );
		engine( "Kiip ShowReward", kiip::ShowReward );
		NativeEngine.press( activity, ShadowDialog.getLatestDialog() );
		engine( "Kiip Destroy", () -> { kiip.Destroy(); return null; } );
	
		final SIFMoPubBannerProvider banner = new SIFMoPubBannerProvider( 3 );
		engine( "MoPub banner Initialise, SetPosition(bottom centre), SetVisible(true)", () -> {
			banner.Initialise( "example-banner-unit", true, false );
			banner.SetPosition( 4 );
			banner.SetVisible( true );
			return null;
		} );
		engine( "MoPub banner IsVisible", banner::IsVisible );
		engine( "MoPub banner GetBannerHeight", banner::GetBannerHeight );
		( (ViewGroup) activity.getContentLayout().getChildAt( 0 ) ).getChildAt( 0 ).performClick();
		NativeEngine.settle( activity );
		engine( "MoPub banner SetVisible(false)", () -> { banner.SetVisible( false ); return null; } );
		engine( "MoPub banner Destroy", () -> { banner.Destroy(); return null; } );

		final SIFMoPubInterstitialProvider interstitial = engine( "new SIFMoPubInterstitialProvider", () -> new SIFMoPubInterstitialProvider( 4, "example-interstitial-unit", true ) );
		engine( "MoPub interstitial PreloadAd", () -> { interstitial.PreloadAd(); return null; } );
		engine( "MoPub interstitial IsAdReady", interstitial::IsAdReady );
		engine( "MoPub interstitial ShowAd", interstitial::ShowAd );
		Dialog ad = ShadowDialog.getLatestDialog();
		NativeEngine.press( activity, ad );
		ad.dismiss();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 2100 ) );
		NativeEngine.settle( activity );
		engine( "MoPub interstitial Destroy", () -> { interstitial.Destroy(); return null; } );

		System.out.println( "mopub -> PlayHaven loadInterstitial(placement=level_end)" );
		PlayHavenInterstitial playHaven = new PlayHavenInterstitial();
		playHaven.loadInterstitial( activity, new MoPub(), Collections.<String, Object>emptyMap(), Collections.singletonMap( "placement", "level_end" ) );
		NativeEngine.settle( activity );
		System.out.println( "mopub -> PlayHaven showInterstitial" );
		playHaven.showInterstitial();
		NativeEngine.settle( activity );
		ShadowDialog.getLatestDialog().dismiss();
		NativeEngine.settle( activity );
		playHaven.onInvalidate();
		System.out.println( "engine calls: " + NativeEngine.calls );
	}
}
