/*
 * Hosts the app. onCreate records the activity as the static instance that other classes reach,
 * installs an empty RelativeLayout as the whole content view, starts the render HandlerThread and
 * lets the Kiip provider hook in. Each lifecycle callback then fires the matching static MabEvent,
 * so handlers added by any class are called by reflection with that callback's arguments. The
 * events are static and outlive any one activity, so handlers stay registered across recreation
 * until they are removed.
 */
package com.galvarex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

/**
 * The launcher activity. Providers reach it through getInstance(), hook its lifecycle through the
 * static On… events and put their views in its content layout. The engine runs on the render
 * thread; a HandlerThread stands for its GL thread here.
 */
public class BaseActivity extends FragmentActivity
{
	public static final MabEvent OnStart = new MabEvent();
	public static final MabEvent OnStop = new MabEvent();
	public static final MabEvent OnResume = new MabEvent();
	public static final MabEvent OnPause = new MabEvent();
	/** Fired with a MabEventMessage<Void>; the activity closes only when no handler absorbs it. */
	public static final MabEvent OnBackPressed = new MabEvent();
	/** Fired with (requestCode, resultCode, data). */
	public static final MabEvent OnActivityResult = new MabEvent();

	private static BaseActivity instance;

	private RelativeLayout contentLayout;
	private HandlerThread renderThread;
	private Handler renderHandler;

	public static BaseActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Set before anything else so that providers created later see this activity; a recreated
		// activity replaces it.
		instance = this;

		contentLayout = new RelativeLayout( this );
		setContentView( contentLayout );

		renderThread = new HandlerThread( "render" );
		renderThread.start();
		// The Handler is bound to the new thread's looper, so posted runnables run on that thread
		// one at a time, in order.
		renderHandler = new Handler( renderThread.getLooper() );

		SIFKiipInterstitialProvider.onCreate( this, savedInstanceState );
	}

	public RelativeLayout getContentLayout()
	{
		return contentLayout;
	}

	public void runOnRenderThread( Runnable runnable )
	{
		renderHandler.post( runnable );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		OnStart.fire();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		OnResume.fire();
	}

	@Override
	protected void onPause()
	{
		// Fired before super, so handlers run while the activity is still resumed; start and
		// resume fire after super.
		OnPause.fire();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		OnStop.fire();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// quitSafely lets messages that are already due finish before the looper stops; later
		// posts are not run.
		renderThread.quitSafely();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		MabEventMessage<Void> message = new MabEventMessage<Void>();
		OnBackPressed.fire( message );
		// A handler that calls absorbMessage keeps the activity open, for example when a shown ad
		// is closed instead.
		if ( !message.isAbsorbed() )
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		OnActivityResult.fire( requestCode, resultCode, data );
	}
}
