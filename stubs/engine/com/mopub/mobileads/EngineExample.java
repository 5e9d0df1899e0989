/*
 * The start: launches the app as its manifest names it, then plays the native engine's part,
 * calling the providers from the render thread in a game's order. It prints each callback the
 * engine stand-in receives ("engine <- …") and the app's log lines. It sits in MoPub's package
 * because it also plays MoPub's part for the PlayHaven custom event. `mvn test` skips it; run it
 * with: mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;

import android.app.Dialog;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.galvarex.BaseActivity;
import com.galvarex.SIFChartboostProvider;
import com.galvarex.SIFKiipInterstitialProvider;
import com.galvarex.engine.NativeEngine;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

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

	/** The player presses the dialog's button. */
	private void press( Dialog dialog ) throws Exception
	{
		( (ViewGroup) dialog.findViewById( android.R.id.content ) ).getChildAt( 0 ).performClick();
		NativeEngine.settle( activity );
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
		press( ShadowDialog.getLatestDialog() );
		engine( "Kiip Destroy", () -> { kiip.Destroy(); return null; } );
	}
}
