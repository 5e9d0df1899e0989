/*
 * Places a MoPub banner in the activity's content layout and reports its events to native code
 * identified by thiz. Initialise stores the ad unit id and flags, and SetPosition picks one of six
 * placements. SetVisible(true) builds, lays out and loads the view on the UI thread while the
 * caller blocks until that is done. Hiding the banner or calling Destroy removes and destroys the
 * view. Load, failure, click and hide events go to native code on the render thread.
 */
package com.galvarex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class SIFMoPubBannerProvider implements MoPubView.BannerAdListener {
	
	/**
	 * Values 0 to 2 are top and 3 to 5 bottom, each in the order left, centre, right;
	 * UpdateBannerViewLayout relies on this order.
	 */
	static final int BANNER_TOP_LEFT = 0;
	static final int BANNER_TOP_CENTER = 1;
	static final int BANNER_TOP_RIGHT = 2;
	static final int BANNER_BOTTOM_LEFT = 3;
	static final int BANNER_BOTTOM_CENTER = 4;
	static final int BANNER_BOTTOM_RIGHT = 5;
	
	/**
	 * Makes the protected onWindowVisibilityChanged callable from outside through
	 * updateVisibility.
	 */
	private class CustomMoPubView extends MoPubView {
	    public CustomMoPubView(Context context) {
	        super(context);
	    }
	    
	    public CustomMoPubView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	    
	    public void updateVisibility(int value) {
	    	onWindowVisibilityChanged(value);
	    }
	}
	
	private long thiz;
	private BaseActivity activity;
	/**
	 * Null whenever no banner is shown; IsVisible and SetVisible treat null as hidden.
	 */
	private MoPubView ad_view = null;
	private String publisher_id;
	private boolean testing = false;
	private boolean is_tablet = false;
	/**
	 * Set when a load starts and cleared on load, on failure or when the banner is hidden.
	 */
	private boolean loading = false;
	private int orientation = BANNER_TOP_LEFT;
	private int position = BANNER_TOP_LEFT;
	
	/**
	 * Sizes are in dp and are turned into pixels by screen density before use.
	 */
	static final int MOPUB_PHONE_BANNER_HEIGHT = 50;
	static final int MOPUB_PHONE_BANNER_WIDTH = 320;
	static final int MOPUB_TABLET_BANNER_HEIGHT = 90;
	static final int MOPUB_TABLET_BANNER_WIDTH = 728;
	
	public SIFMoPubBannerProvider( long _thiz ) {
		thiz = _thiz;
		activity = BaseActivity.getInstance();
	}

	public void Initialise( String _publisher_id, boolean _testing, boolean _is_tablet ) {
		testing = _testing;
		is_tablet = _is_tablet;
		publisher_id = _publisher_id;
	}
	
	/**
	 * The caller holds the runnable's monitor while posting it, and wait releases that monitor, so
	 * the UI thread's notify can only run once the caller is waiting and cannot be missed. The
	 * view is added before UpdateBannerViewLayout because that method copies the layout params the
	 * parent assigned on addView.
	 */
	public void InitAdView()
	{
		Runnable ui_init_runnable = new Runnable() {
			@Override
			public void run() {
				ad_view = new MoPubView( activity );
				activity.getContentLayout().addView( ad_view );
				UpdateBannerViewLayout();
				ad_view.setBannerAdListener(SIFMoPubBannerProvider.this );
				ad_view.setAdUnitId( publisher_id );
				ad_view.setTesting( testing );
				ad_view.loadAd();
				
				// Inside the runnable, this is the runnable itself, the same object the caller
				// waits on.
				synchronized( this ) {
					this.notify();
				}
			}
		};
		synchronized( ui_init_runnable ) {
			activity.runOnUiThread( ui_init_runnable );
			try {
				ui_init_runnable.wait();
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike SetVisible(false), this does not wait for the UI thread and does not report the
	 * banner hidden; thiz is zeroed straight away.
	 */
	public void Destroy() {
		if( ad_view != null ) {
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					activity.getContentLayout().removeView( ad_view );
					ad_view.destroy();
					ad_view = null;					
				}
			} );
		}
		thiz = 0;
	}

	public void Preload() {
	}

	public void StopPreloading() {

	}
	
	public void SetVisible( boolean visible ) {
		if( visible ) {
			if( ad_view == null ) {
				loading = true;
				InitAdView();
			}
		} else {
			loading = false;
			if( ad_view != null ) {	
				Runnable ui_destroy_runnable = new Runnable() {
					@Override
					public void run() {
						activity.getContentLayout().removeView( ad_view );
						ad_view.destroy();
						ad_view = null;					
						OnBannerHidden();
						
						synchronized( this ) {
							this.notify();
						}
					}
				};
				
				// Blocks like InitAdView, so when SetVisible(false) returns the view is gone and
				// nativeBannerHidden has been queued.
				synchronized( ui_destroy_runnable ) {
					activity.runOnUiThread( ui_destroy_runnable );
					try {
						ui_destroy_runnable.wait();
					} catch ( InterruptedException e ) {
						e.printStackTrace();
					}	
				}
				
				
			}
		}
	}
	
	public boolean IsVisible() {
		return ad_view != null;
	}

	public void SetPosition( int pos ) {
		position = pos;
	}

	public void SetOrientation( int orientation ) {
	}

	public void SetReloadDelay( float delay ) {
	}
	
	/**
	 * Returns pixels, not dp: a phone at density 2.0 gives 50 * 2.0 = 100.0, and a tablet at
	 * density 1.5 gives 90 * 1.5 = 135.0.
	 */
	public float GetBannerHeight() {
		DisplayMetrics dm = BaseActivity.getInstance().getResources().getDisplayMetrics();
		float height;
		
		if ( is_tablet ) {			
        	// Tablet
			height = MOPUB_TABLET_BANNER_HEIGHT * dm.density;
		}
		else {
			// Phone
			height = MOPUB_PHONE_BANNER_HEIGHT * dm.density;			 
		}
		
		Logger.msg( "SIFMoPubBannerProvider::GetBannerHeight() selected banner height: " + height );
		return height;
	}
	
	public void UpdateBannerViewLayout() {
		if( ad_view == null ) {
			Logger.msg( "SIFMoPubBannerProvider::UpdateBannerViewLayout() - ERROR: AdView is NULL!" );
			return;
		}
		
		synchronized( ad_view ) 
		{
			// applyDimension with DIP multiplies by density and the cast truncates, so a phone at
			// density 1.5 gets 320 * 1.5 = 480 by 50 * 1.5 = 75 pixels.
			RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams( ad_view.getLayoutParams() );
			
			// Is tablet?
			if ( is_tablet ) {			
	        	// Tablet
				adViewLayout.width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, MOPUB_TABLET_BANNER_WIDTH, BaseActivity.getInstance().getResources().getDisplayMetrics() );
				adViewLayout.height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, MOPUB_TABLET_BANNER_HEIGHT, BaseActivity.getInstance().getResources().getDisplayMetrics() );
			
			}
			else {
				// Phone
				adViewLayout.width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, MOPUB_PHONE_BANNER_WIDTH, BaseActivity.getInstance().getResources().getDisplayMetrics() );
				adViewLayout.height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, MOPUB_PHONE_BANNER_HEIGHT, BaseActivity.getInstance().getResources().getDisplayMetrics() );
			}
			
			// Top or bottom
			if ( position >= BANNER_BOTTOM_LEFT )
				adViewLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			else
				adViewLayout.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			
			// Left,centre,right
			if ( position == BANNER_TOP_LEFT || position == BANNER_BOTTOM_LEFT )
				adViewLayout.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			else if ( position == BANNER_TOP_RIGHT || position == BANNER_BOTTOM_RIGHT )
				adViewLayout.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			else
				adViewLayout.addRule( RelativeLayout.CENTER_HORIZONTAL );
			
			Logger.msg( "SIFMoPubBannerProvider::UpdateBannerViewLayout() height: " + adViewLayout.height + " width: " + adViewLayout.width );
			
			ad_view.setLayoutParams( adViewLayout );
		}
	}
	
	public void OnBannerHidden() {
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeBannerHidden( thiz );
			}
		} );
	}


	// ===============================================================
	// implement MoPubView.BannerAdListener
	// ===============================================================
	@Override
	public void onBannerLoaded( MoPubView banner ) {
		loading = false;
		Logger.msg( "MD | onBannerLoaded - GetBannerHeight = " + GetBannerHeight() );
		// Ready is always sent before shown, both in one render-thread task.
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeBannerReady( thiz );
				nativeBannerShown( thiz );
			}
		} );
	}

	@Override
	public void onBannerFailed( MoPubView banner, MoPubErrorCode errorCode) {
		Logger.msg( "SIFMoPubBannerProvider.java - onBannerFailed - errror=" + errorCode.toString() );
		
		// Clears loading so the state matches a finished attempt; the error code is only logged.
		loading = false;
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeBannerNotFilled( thiz );
			}
		} );
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeBannerClicked( thiz );
			}
		} );
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}
	
    private static native void nativeBannerReady( long thiz );
    private static native void nativeBannerShown( long thiz );
    private static native void nativeBannerHidden( long thiz );
    private static native void nativeBannerNotFilled( long thiz );
    private static native void nativeBannerError( long thiz , int error );
    private static native void nativeBannerClicked( long thiz );
}
