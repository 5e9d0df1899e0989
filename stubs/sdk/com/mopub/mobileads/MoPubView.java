/*
 * Stand-in for the MoPub SDK's banner view (not served). loadAd answers later on the main looper,
 * as the ad server would: with an ad unit id a plain placeholder ad fills the view, without one
 * the load fails. After destroy no callbacks come.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout
{
	public interface BannerAdListener
	{
		void onBannerLoaded( MoPubView banner );
		void onBannerFailed( MoPubView banner, MoPubErrorCode errorCode );
		void onBannerClicked( MoPubView banner );
		void onBannerExpanded( MoPubView banner );
		void onBannerCollapsed( MoPubView banner );
	}

	private final Handler handler = new Handler( Looper.getMainLooper() );
	private BannerAdListener listener;
	private String adUnitId;
	private boolean destroyed;

	public MoPubView( Context context )
	{
		super( context );
	}

	public MoPubView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void setAdUnitId( String adUnitId ) { this.adUnitId = adUnitId; }
	/**
	 * The flag is ignored here, whereas the SDK's banner marks its ad requests as test requests.
	 */
	public void setTesting( boolean testing ) { }
	public void setBannerAdListener( BannerAdListener listener ) { this.listener = listener; }

	public void loadAd()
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
				if ( adUnitId == null || adUnitId.isEmpty() )
				{
					listener.onBannerFailed( MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID );
					return;
				}
				TextView ad = new TextView( getContext() );
				ad.setText( "Ad " + adUnitId );
				ad.setGravity( Gravity.CENTER );
				ad.setTextColor( Color.WHITE );
				ad.setBackgroundColor( Color.rgb( 21, 101, 192 ) );
				ad.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						if ( !destroyed )
						{
							listener.onBannerClicked( MoPubView.this );
						}
					}
				} );
				removeAllViews();
				addView( ad, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				listener.onBannerLoaded( MoPubView.this );
			}
		} );
	}

	public void destroy()
	{
		destroyed = true;
		removeAllViews();
	}
}
