/*
 * Stand-in for the MoPub SDK's custom event base (not served): what a custom interstitial network
 * implements, and the listener through which it answers MoPub.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial
{
	public interface CustomEventInterstitialListener
	{
		void onInterstitialLoaded();
		void onInterstitialFailed( MoPubErrorCode errorCode );
		void onInterstitialShown();
		void onInterstitialClicked();
		void onLeaveApplication();
		void onInterstitialDismissed();
	}

	protected abstract void loadInterstitial( Context context, CustomEventInterstitialListener interstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras );

	protected abstract void showInterstitial();

	protected abstract void onInvalidate();
}
