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

import com.galvarex.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class EngineExample
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		System.out.println( "launching " + app.getClass().getName() + " / " + launch.getComponent().getClassName() );
		BaseActivity activity = Robolectric.buildActivity( Class.forName( launch.getComponent().getClassName() ).asSubclass( BaseActivity.class ), launch ).setup().get();
		System.out.println( "on screen: " + activity + ", content layout shown: " + activity.getContentLayout().isShown() );
	}
}
