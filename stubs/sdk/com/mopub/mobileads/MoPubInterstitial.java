/*
 * Stand-in for the MoPub SDK's interstitial (not served). load answers later on the main looper:
 * loaded and ready with an ad unit id, failed without one. show puts a plain full-screen
 * placeholder dialog on screen; it fails when the activity is finishing. After destroy no
 * callbacks come.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded( MoPubInterstitial interstitial );
		void onInterstitialFailed( MoPubInterstitial interstitial, MoPubErrorCode errorCode );
		void onInterstitialShown( MoPubInterstitial interstitial );
		void onInterstitialClicked( MoPubInterstitial interstitial );
		void onInterstitialDismissed( MoPubInterstitial interstitial );
	}

	private final Handler handler = new Handler( Looper.getMainLooper() );
	private final Activity activity;
	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;
	private boolean destroyed;

	public MoPubInterstitial( Activity activity, String adUnitId )
	{
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener( InterstitialAdListener listener ) { this.listener = listener; }
	/**
	 * The flag is ignored here, whereas the SDK's interstitial marks its ad requests as test
	 * requests.
	 */
	public void setTesting( boolean testing ) { }

	public boolean isReady()
	{
		return ready;
	}

	public void load()
	{
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( destroyed || listener == null )
				{
					return;
				}
				ready = adUnitId != null && !adUnitId.isEmpty();
				if ( ready )
				{
					listener.onInterstitialLoaded( MoPubInterstitial.this );
				}
				else
				{
					listener.onInterstitialFailed( MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID );
				}
			}
		} );
	}

	public boolean show()
	{
		if ( !ready || destroyed )
		{
			return false;
		}
		ready = false;
		if ( activity.isFinishing() )
		{
			listener.onInterstitialFailed( this, MoPubErrorCode.NETWORK_INVALID_STATE );
			return false;
		}
		final Dialog dialog = new Dialog( activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen );
		Button ad = new Button( activity );
		ad.setText( "Ad " + adUnitId );
		ad.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				if ( !destroyed )
				{
					listener.onInterstitialClicked( MoPubInterstitial.this );
				}
			}
		} );
		dialog.setContentView( ad );
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface closed )
			{
				if ( !destroyed )
				{
					listener.onInterstitialDismissed( MoPubInterstitial.this );
				}
			}
		} );
		dialog.show();
		listener.onInterstitialShown( this );
		return true;
	}

	public void destroy()
	{
		destroyed = true;
		ready = false;
	}
}
