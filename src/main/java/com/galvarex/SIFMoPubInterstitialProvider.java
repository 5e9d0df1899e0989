/*
 * Wraps one MoPub interstitial so native code can preload, query and show it, while the ad object
 * is created, loaded, shown and destroyed only through the UI thread. The loading flag blocks
 * duplicate requests until a load, failure or dismissal clears it. The attempting_to_show flag
 * lets a failure during a show reach native code as a close rather than a no-fill. Dismissal and
 * failure reports wait 2000 ms on a main-looper Handler before moving to the render thread.
 * Expected order is construct, PreloadAd, wait for the ready report, ShowAd, and Destroy last.
 */
package com.galvarex;

import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Bridges MoPub interstitial callbacks to native code; every native call runs on the render thread
 * with the handle passed to the constructor.
 */
public class SIFMoPubInterstitialProvider implements MoPubInterstitial.InterstitialAdListener
{
	/**
	 * Stores the handle and settings at once, but builds the MoPub object later on the UI thread,
	 * reporting an app open to MoPub each time a provider is made.
	 */
	public SIFMoPubInterstitialProvider(long _thiz, String _publisher_id, boolean _testing)
	{
		thiz = _thiz;
		activity = BaseActivity.getInstance();
		publisher_id = _publisher_id;
		testing = _testing;
		loading = false;
		attempting_to_show = false;
		// Bound to the main looper, so delayed reports run on the UI thread whatever thread the
		// callback came from.
		handler = new Handler(Looper.getMainLooper());

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new MoPubConversionTracker().reportAppOpen(activity);

				// interstitialAd stays null until this posted runnable runs, so IsAdReady and ShowAd
				// return false before then.
				interstitialAd = new MoPubInterstitial(activity, publisher_id);
				
				interstitialAd.setInterstitialAdListener(SIFMoPubInterstitialProvider.this);
				
				interstitialAd.setTesting(testing);
			}
		});
	}
	
	public synchronized void Destroy()
	{
		activity.runOnUiThread(new Runnable()
	    {
			@Override
	        public void run()
	        {
				if (interstitialAd != null)
				{
					interstitialAd.destroy();
					
					interstitialAd = null;
				}
			}
		});
		
		// Zeroed at once, while the UI-thread destroy may still be pending; render-thread
		// runnables read thiz when they run, so any that run after this pass 0.
		thiz = 0;
	}
	
	public synchronized void PreloadAd()
	{
		Logger.msg("MD | MoPubInterstitialProvider.java - PreloadAd");
		
		activity.runOnUiThread(new Runnable()
	    {
			@Override
	        public void run()
	        {
				// Skips the load if the ad is not built yet, already holds a ready ad, or a load
				// is in flight, so repeated calls start at most one request at a time.
				if ( interstitialAd != null && !interstitialAd.isReady() && !loading )
				{
					loading = true;
					
					interstitialAd.load();

					// Native code hears of a request only when a load was actually started here.
					OnInterstitialRequested();
				}
			}
		});
	}
	
	public synchronized boolean IsAdReady()
	{
		Logger.msg("MD | MoPubInterstitialProvider.java - IsAdReady");

		boolean ready = false;
		
		if (interstitialAd != null)
		{
			// A stale ready state does not count while a newer load is still pending.
			ready = interstitialAd.isReady() && !loading;
		}
		
		return ready;
	}

	public synchronized boolean ShowAd()
	{
		Logger.msg("MD | MoPubInterstitialProvider.java - ShowAd");

		// True means only that a show was posted; whether it appeared comes later through
		// onInterstitialShown or onInterstitialFailed.
		boolean showing = false;
		
		if (interstitialAd != null && interstitialAd.isReady())
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{   
					Logger.msg("MoPub Showing Ad");
					
					// Destroy may have cleared it since the show was posted.
					if (interstitialAd == null)
					{
						return;
					}
					
					// Set before show so that a failure in place of a shown callback is reported
					// as a close.
					attempting_to_show = true;
					
					interstitialAd.show();
				}
			});

			showing = true;
		}
		
		return showing;
	}

	public void OnInterstitialRequested()
	{
		activity.runOnRenderThread(new Runnable()
		{
			@Override
			public void run()
			{
				nativeInterstitialRequested(thiz);
			}
		});
	}
	
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
		Logger.msg("MoPubInterstitialProvider.java - onInterstitialDismissed");

        attempting_to_show = false;
        
        // Clearing loading lets the next PreloadAd start a fresh request.
        loading = false;
        
        Runnable r = new Runnable()
        {
			public void run()
			{
				// Inform native code that the ad has been closed...
				activity.runOnRenderThread(new Runnable()
				{
					@Override
					public void run()
					{
						nativeInterstitialClosed(thiz);
					}
				});
			}
		};
		
		// Native code learns of the close 2000 ms after dismissal, then on the render thread.
		handler.postDelayed(
			r, 
			2000);
    }
    
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
    	Logger.msg("MoPubInterstitialProvider.java - onInterstitialFailed " + errorCode);
    	
        loading = false;
        
		Runnable r = new Runnable()
        {
			public void run()
			{
				activity.runOnRenderThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Chooses the report: a failure while showing becomes a close, and any
						// other failure becomes a no-fill.
						if ( attempting_to_show )
						{
							attempting_to_show = false;
							
							nativeInterstitialClosed(thiz);
						}
						else
						{
							nativeInterstitialNoFill(thiz);
						}
					}
				});
			}
		};
		
		handler.postDelayed(
			r, 
			2000);
    }
    
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        // Once shown, a later failure counts as a plain load failure and is reported as a no-fill.
        attempting_to_show = false;

    	activity.runOnRenderThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.msg("MoPubInterstitialProvider.java - onInterstitialShown");

				nativeInterstitialShown(thiz);
			}
		});
    }
    
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
    	Logger.msg("MoPubInterstitialProvider.java - onInterstitialLoaded");
        
    	// Cleared before notifying, so IsAdReady already returns true when native code reacts to
    	// the ready report.
    	loading = false;

        activity.runOnRenderThread(new Runnable()
		{
			@Override
			public void run()
			{
				nativeInterstitialReady(thiz);
			}
		});
    }

    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
    	Logger.msg("MoPubInterstitialProvider.java - onInterstitialClicked");

    	activity.runOnRenderThread(new Runnable()
		{
			@Override
			public void run()
			{
				nativeInterstitialClicked(thiz);
			}
		});
    }

	private native static void nativeInterstitialNoFill(long handle);
	private native static void nativeInterstitialError(long handle, int code);
	private native static void nativeInterstitialRequested(long handle);
	private native static void nativeInterstitialClosed(long handle);
	private native static void nativeInterstitialClicked(long handle);
	private native static void nativeInterstitialShown(long handle);
	private native static void nativeInterstitialReady(long handle);
	
	private MoPubInterstitial interstitialAd = null;
	private long	 thiz;
	private BaseActivity activity;
	private String publisher_id;
	private boolean testing;
	private boolean loading;
	private boolean attempting_to_show;
	private Handler handler;
}
