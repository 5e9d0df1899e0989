/*
 * Stand-in for the game's native engine, which can't be had here. Robolectric shadows take the
 * providers' native… methods (listed in src/test/resources/robolectric.properties) and record
 * each call, in order, with its handle and arguments. onRenderThread plays the engine's calls on
 * the render thread while the main thread keeps its looper running.
 */
package com.galvarex.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.galvarex.BaseActivity;
import com.galvarex.SIFKiipInterstitialProvider;
import com.galvarex.SIFMoPubBannerProvider;
import com.galvarex.SIFMoPubInterstitialProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeEngine
{
	public static final List<String> calls = Collections.synchronizedList( new ArrayList<String>() );

	static void record( String method, Object... handleAndArgs )
	{
		String call = method + Arrays.toString( handleAndArgs );
		calls.add( call );
		System.out.println( "engine <- " + call );
	}

	/** Runs the call on the activity's render thread, as the engine does, and returns its result
	 *  once what it left queued on the render thread and the main looper has run. */
	public static <T> T onRenderThread( BaseActivity activity, Callable<T> call ) throws Exception
	{
		T value = run( activity, call );
		settle( activity );
		return value;
	}

	/** Runs what is queued on the main looper and the render thread; callbacks hop between the two
	 *  at most a few times. */
	public static void settle( BaseActivity activity ) throws Exception
	{
		for ( int round = 0; round < 3; round++ )
		{
			run( activity, null );
			shadowOf( Looper.getMainLooper() ).idle();
		}
	}

	/** The player presses the button that a stand-in's dialog holds. */
	public static void press( BaseActivity activity, Dialog dialog ) throws Exception
	{
		( (ViewGroup) dialog.findViewById( android.R.id.content ) ).getChildAt( 0 ).performClick();
		settle( activity );
	}

	/** The main thread idles its looper meanwhile, since render-thread calls may wait for it. */
	private static <T> T run( BaseActivity activity, final Callable<T> call ) throws Exception
	{
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		activity.runOnRenderThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					result.set( new Object[] { call == null ? null : call.call(), null } );
				}
				catch ( Exception e )
				{
					result.set( new Object[] { null, e } );
				}
			}
		} );
		while ( result.get() == null )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 1 );
		}
		if ( result.get()[1] != null )
		{
			throw (Exception) result.get()[1];
		}
		@SuppressWarnings( "unchecked" ) T value = (T) result.get()[0];
		return value;
	}

	/**
	 * These shadows replace the providers' native methods, so each call is only recorded and
	 * printed; the native engine code they would reach in the app never runs.
	 */
	@Implements( value = SIFMoPubBannerProvider.class, isInAndroidSdk = false )
	public static class Banner
	{
		@Implementation protected static void nativeBannerReady( long thiz ) { record( "nativeBannerReady", thiz ); }
		@Implementation protected static void nativeBannerShown( long thiz ) { record( "nativeBannerShown", thiz ); }
		@Implementation protected static void nativeBannerHidden( long thiz ) { record( "nativeBannerHidden", thiz ); }
		@Implementation protected static void nativeBannerNotFilled( long thiz ) { record( "nativeBannerNotFilled", thiz ); }
		@Implementation protected static void nativeBannerError( long thiz, int error ) { record( "nativeBannerError", thiz, error ); }
		@Implementation protected static void nativeBannerClicked( long thiz ) { record( "nativeBannerClicked", thiz ); }
	}

	@Implements( value = SIFMoPubInterstitialProvider.class, isInAndroidSdk = false )
	public static class Interstitial
	{
		@Implementation protected static void nativeInterstitialNoFill( long handle ) { record( "nativeInterstitialNoFill", handle ); }
		@Implementation protected static void nativeInterstitialError( long handle, int code ) { record( "nativeInterstitialError", handle, code ); }
		@Implementation protected static void nativeInterstitialRequested( long handle ) { record( "nativeInterstitialRequested", handle ); }
		@Implementation protected static void nativeInterstitialClosed( long handle ) { record( "nativeInterstitialClosed", handle ); }
		@Implementation protected static void nativeInterstitialClicked( long handle ) { record( "nativeInterstitialClicked", handle ); }
		@Implementation protected static void nativeInterstitialShown( long handle ) { record( "nativeInterstitialShown", handle ); }
		@Implementation protected static void nativeInterstitialReady( long handle ) { record( "nativeInterstitialReady", handle ); }
	}

	@Implements( value = SIFKiipInterstitialProvider.class, isInAndroidSdk = false )
	public static class Kiip
	{
		@Implementation protected void nativeKiipPresented( long thiz ) { record( "nativeKiipPresented", thiz ); }
		@Implementation protected void nativeKiipDismissed( long thiz ) { record( "nativeKiipDismissed", thiz ); }
		@Implementation protected void nativeKiipContentAwarded( long thiz, String content, int quantity ) { record( "nativeKiipContentAwarded", thiz, content, quantity ); }
	}
}
