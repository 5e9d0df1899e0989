/*
 * Tests BaseActivity under Robolectric. Launching must set the static instance, show the content
 * layout and add exactly one Kiip fragment, and the count must stay one after recreation and after
 * a new launch. Lifecycle, result and back events must reach handlers added to the static
 * MabEvents until those handlers are removed. Absorbing the back message must keep the activity
 * from finishing, and not absorbing it lets the activity finish.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kiip.sdk.KiipFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class BaseActivityTest
{
	/**
	 * Counts the KiipFragmentCompat instances in the support FragmentManager's private mAdded
	 * list, read by reflection, so a second registration would show as 2.
	 */
	private static int addedKiipFragments( BaseActivity activity ) throws Exception
	{
		FragmentManager manager = activity.getSupportFragmentManager();
		Field added = manager.getClass().getDeclaredField( "mAdded" );
		added.setAccessible( true );
		int count = 0;
		for ( Object fragment : (List<?>) added.get( manager ) )
		{
			count += fragment instanceof KiipFragmentCompat ? 1 : 0;
		}
		return count;
	}

	@Test
	public void launchShowsContentAndKeepsOneKiipFragmentAcrossRecreation() throws Exception
	{
		ActivityController<BaseActivity> controller = Robolectric.buildActivity( BaseActivity.class ).setup();
		BaseActivity activity = controller.get();
		// Idling the main looper runs posted work, so pending fragment transactions are applied
		// before counting.
		shadowOf( Looper.getMainLooper() ).idle();

		assertSame( activity, BaseActivity.getInstance() );
		assertTrue( activity.getContentLayout().isShown() );
		assertEquals( 1, addedKiipFragments( activity ) );

		// Recreation restores saved fragments; the count must stay 1, not grow.
		BaseActivity recreated = controller.recreate().get();
		shadowOf( Looper.getMainLooper() ).idle();
		assertSame( recreated, BaseActivity.getInstance() );
		assertEquals( 1, addedKiipFragments( recreated ) );

		// Closed, then launched again in the same process: the new activity gets its own.
		controller.pause().stop().destroy();
		assertEquals( 1, addedKiipFragments( Robolectric.buildActivity( BaseActivity.class ).setup().get() ) );
	}

	/**
	 * The methods are public because MabEvent finds them with getMethods. Each call is recorded by
	 * name, or as requestCode/resultCode.
	 */
	public static class Handler
	{
		final List<String> calls = new ArrayList<String>();
		boolean absorb;

		public void onStart() { calls.add( "onStart" ); }
		public void onResult( int requestCode, int resultCode, Intent data ) { calls.add( requestCode + "/" + resultCode ); }
		public void onBack( MabEventMessage<Void> message )
		{
			calls.add( "back" );
			if ( absorb )
			{
				message.absorbMessage();
			}
		}
	}

	@Test
	public void eventsReachAddedHandlersUntilRemoved()
	{
		ActivityController<BaseActivity> controller = Robolectric.buildActivity( BaseActivity.class ).setup();
		Handler handler = new Handler();
		BaseActivity.OnStart.add( handler, "onStart" );
		BaseActivity.OnActivityResult.add( handler, "onResult" );
		BaseActivity.OnBackPressed.add( handler, "onBack" );
		try
		{
			// The stop and restart fire OnStart once more; the start during setup happened before
			// the handler was added.
			controller.pause().stop().restart().resume();
			controller.get().onActivityResult( 1, 7, new Intent() );
			handler.absorb = true;
			controller.get().onBackPressed();
			assertFalse( controller.get().isFinishing() );

			// After removal, the second restart adds no onStart, so the list holds exactly one.
			BaseActivity.OnStart.remove( handler, "onStart" );
			controller.pause().stop().restart().resume();
			handler.absorb = false;
			controller.get().onBackPressed();
			assertTrue( controller.get().isFinishing() );
			assertEquals( Arrays.asList( "onStart", "1/7", "back", "back" ), handler.calls );
		}
		finally
		{
			// The events are static and outlive the activity, so the remaining handlers are
			// removed even if an assertion fails.
			BaseActivity.OnActivityResult.remove( handler, "onResult" );
			BaseActivity.OnBackPressed.remove( handler, "onBack" );
		}
	}
}
