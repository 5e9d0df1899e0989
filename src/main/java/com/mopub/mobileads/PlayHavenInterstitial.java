/*
 * Adapts PlayHaven placements to MoPub's custom interstitial interface. loadInterstitial takes a
 * placement tag from the server extras, claims it in one shared delegate and preloads the
 * placement on the UI thread. showInterstitial opens the content in a Windowed dialog. The
 * delegate maps each tag to at most one MoPub listener and receives PlayHaven's load, failure and
 * dismissal callbacks, plus activity results, turning each into the matching listener call.
 * onInvalidate releases the tag so a later adapter can claim it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvarex.BaseActivity;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.Windowed;

import java.util.HashMap;
import java.util.Map;

class PlayHavenInterstitial extends CustomEventInterstitial {
    /**
     * Set by loadInterstitial and cleared by onInvalidate; showInterstitial treats null as nothing
     * to show.
     */
    public Placement placement;

    private BaseActivity activity;
    public static final int PLACEMENT_REQUEST_ID = 59014;

	public static final String PLACEMENT_DEFAULT = "virality_slot";
	public static final String PLACEMENT_KEY = "placement";

    /**
     * Tag this adapter registers under, and the key it uses to look up and later release its
     * listener in the delegate.
     */
    private String placement_id = PLACEMENT_DEFAULT;

    /**
     * The first read of the static instance initialises the delegate class, whose constructor
     * subscribes through BaseActivity.getInstance(), so an activity instance must exist by then.
     */
    static SingletonPlayHavenDelegate getDelegate()
    {
		return SingletonPlayHavenDelegate.instance;
	}

	protected void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener, Map<String, Object> localExtras, Map<String, String> extras) {
		// A non-Activity context fails with a configuration error before any state changes.
		if (!(context instanceof Activity)) {
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
		
		activity = BaseActivity.getInstance();

        // extras must carry the placement key, so past this check the tag always comes from the
        // server-side extras.
        if (!extrasAreValid(extras)) {
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

		String placement_slot = PLACEMENT_DEFAULT;
		
		if ( extras.containsKey(PLACEMENT_KEY) )
        {
            placement_slot = extras.get(PLACEMENT_KEY);
		}
		
		setPlacement(placement_slot);

        // A tag held by a different listener is refused, while the same listener asking again
        // passes and re-registers. Example: adapter A loads virality_slot and registers; adapter B
        // then asks for virality_slot and fails until A's onInvalidate unregisters it.
        if (getDelegate().hasPlacement(placement_id) &&
            getDelegate().getListener(placement_id) != interstitialListener) {
            // Another listener is already registered for this placement.
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        getDelegate().registerListener(placement_id, interstitialListener);
        // A new Placement is built on every load, and it reports to the shared delegate rather
        // than to this adapter.
        placement = new Placement(placement_id);
        placement.setListener(getDelegate());

		activity.runOnUiThread(new Runnable(){public void run() {

		    // The outcome of this preload reaches MoPub through the delegate's contentLoaded or
		    // contentFailed, keyed by the placement's tag.
		    placement.preload(activity);

		}});

	}
	
    @Override
    protected void showInterstitial(){
    	if( placement != null )
    	{
    		// Shown is reported before the dialog exists, because the dialog is only built later
    		// on the UI thread.
    		getDelegate().getListener(placement.getPlacementTag()).onInterstitialShown();
    		activity.runOnUiThread(new Runnable(){public void run() {
    			// The delegate is passed as the view's PlayHavenListener, so view failures and
    			// dismissals come back through viewFailed and viewDismissed.
    			Windowed dialog = new Windowed(activity,placement,getDelegate());
    			dialog.show();			
    		}});
    		
    	}
    	else
    	{
    		// After onInvalidate the tag is unregistered, so getListener returns NULL_LISTENER and
    		// this failure reaches no one.
    		getDelegate().getListener(placement_id).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    	}
    }

	@Override
	protected void onInvalidate() {
		// After this, showInterstitial reports NETWORK_NO_FILL, and another adapter may register
		// the same tag. An adapter that was refused the tag never held it, so it frees nothing.
		if (placement != null) {
			placement = null;
			getDelegate().unregisterListener(placement_id);
		}
	}
	
	private void setPlacement(String placement_id)
	{
		this.placement_id = placement_id;
		
	}

    /**
     * Only the presence of the key is checked; its value is not validated.
     */
    private boolean extrasAreValid(Map<String, String> extras) {
        return extras.containsKey(PLACEMENT_KEY);
    }

    /**
     * Callbacks identify content only by its placement tag, and this map turns that tag back into
     * the MoPub listener that registered it.
     */
    private static class SingletonPlayHavenDelegate implements PlacementListener, PlayHavenListener {
        // Returned by getListener() when no listener is registered, so callbacks never hit null.
        private static final CustomEventInterstitialListener NULL_LISTENER =
                new CustomEventInterstitialListener() {
                    public void onInterstitialLoaded() {}
                    public void onInterstitialFailed(MoPubErrorCode errorCode) {}
                    public void onInterstitialShown() {}
                    public void onInterstitialClicked() {}
                    public void onLeaveApplication() {}
                    public void onInterstitialDismissed() {}
                };
        /**
         * Created when the class is initialised. NULL_LISTENER is declared first, so it is already
         * set when the constructor runs.
         */
        static SingletonPlayHavenDelegate instance = new SingletonPlayHavenDelegate();
        /**
         * One listener per tag; put replaces any existing entry for the same tag.
         */
        private Map<String, CustomEventInterstitialListener> listenerForPlacement = new HashMap<String, CustomEventInterstitialListener>();

        public SingletonPlayHavenDelegate()
        {
            BaseActivity.getInstance().OnActivityResult.add(this, "OnActivityResult");
    		
    	}

        public void registerListener(String placement_id, CustomEventInterstitialListener interstitialListener) {
            listenerForPlacement.put(placement_id, interstitialListener);
        }

        public void unregisterListener(String placement_id) {
            listenerForPlacement.remove(placement_id);
        }

        public boolean hasPlacement(String placement_id) {
            return listenerForPlacement.containsKey(placement_id);
        }

        /**
         * Never returns null, because an unknown tag yields NULL_LISTENER, whose methods do
         * nothing.
         */
        CustomEventInterstitialListener getListener(String placement_id) {
            CustomEventInterstitialListener listener = listenerForPlacement.get(placement_id);
            if (listener == null) {
                listener = NULL_LISTENER;
            }
            return listener;
        }

        public void OnActivityResult(int requestCode, int resultCode, Intent data)
        {
            // Only results with PLACEMENT_REQUEST_ID are handled; any other request code is
            // ignored.
            switch ( requestCode )
            {
                case PLACEMENT_REQUEST_ID:
                {
                    // The tag comes from the result's placementTag extra. Unlike the other
                    // callbacks, this dismissal is reported on the calling thread rather than
                    // posted to the UI thread.
                    String placementTag = data.getStringExtra( "placementTag" );
                    if (hasPlacement(placementTag)) {
                        getListener(placementTag).onInterstitialDismissed();
                    }

                }
                break;
            }
        }
        //PlacementListener Methods
        /**
         * Called when the content for a Placement is loaded.
         *
         * @param placement
         * The requesting Placement instance
         */
        public void contentLoaded(final Placement placement) {
            Log.d("MoPub", "PlayHavenInterstitial.java - contentLoaded");
            final String placementTag = placement.getPlacementTag();
            // Callbacks for tags with no registered listener, for example after onInvalidate, are
            // dropped here.
            if (!hasPlacement(placementTag)) {
                return;
            }
            // The listener is looked up again inside the runnable. If the tag is unregistered
            // before the runnable runs, NULL_LISTENER takes the call.
            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    getListener(placementTag).onInterstitialLoaded();
                }
            });

        }

        /**
         * Called when the content for a Placement fails to load.
         *
         * @param placement
         * The requesting Placement instance
         *
         * @param error
         * The error
         */
        public void contentFailed(final Placement placement, PlayHavenException error) {
            Log.d("MoPub", "PlayHavenInterstitial.java - contentFailed");
            final String placementTag = placement.getPlacementTag();
            // Same guard and UI-thread dispatch as contentLoaded, but it reports NETWORK_NO_FILL.
            if (!hasPlacement(placementTag)) {
                return;
            }
            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    getListener(placementTag).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            });

        }

        /**
         * Called after the content is dismissed.
         *
         * @param placement
         * The requesting Placement instance
         *
         * @param dismissType
         * One of the PlayHavenView.DismissType values describing the dismissal reason.
         */
        public void contentDismissed(final Placement placement, PlayHavenView.DismissType dismissType, Bundle extra) {
            Log.d("MoPub", "PlayHavenInterstitial.java - contentDismissed");
            final String placementTag = placement.getPlacementTag();
            // Content dismissal and view dismissal both end in onInterstitialDismissed.
            if (!hasPlacement(placementTag)) {
                return;
            }
            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    getListener(placementTag).onInterstitialDismissed();
                }
            });

        }



        // PlayHavenListener Methods

        /**
         * Called if loading the view fails.
         *
         * @param view
         * The requesting PlayHavenView instance
         *
         * @param e
         * The error
         */
        public void viewFailed(final PlayHavenView view, PlayHavenException e) {
            Log.d("MoPub", "PlayHavenInterstitial.java - viewFailed");
            final String placementTag = view.getPlacementTag();
            if (!hasPlacement(placementTag)) {
                return;
            }
            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    // View failures are reported as NETWORK_NO_FILL, the same code as a failed
                    // content load.
                    getListener(placementTag).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            });

        }

        /**
         * Called after a view is dismissed.
         *
         * @param view
         * The requesting PlayHavenView instance
         *
         * @param dismissType
         * One of the PlayHavenView.DismissType values describing the view's dismissal reason
         */
        public void viewDismissed(final PlayHavenView view, PlayHavenView.DismissType dismissType, Bundle extra)  {
            Log.d("MoPub", "PlayHavenInterstitial.java - viewDismissed");
            final String placementTag = view.getPlacementTag();
            if (!hasPlacement(placementTag)) {
                return;
            }
            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    getListener(placementTag).onInterstitialDismissed();
                }
            });
        }

    }
}
