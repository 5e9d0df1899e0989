/*
 * Bridges the Kiip rewards SDK to native code identified by the handle thiz. onCreate creates or
 * recovers one static fragment that providers share. Initialise then sets up the SDK on the main
 * thread and hooks the activity's start and stop events, which open and close SDK sessions.
 * Rewards from sessions and saved moments wait in poptartList until ShowReward hands the oldest
 * one to the fragment. Presentation, dismissal and awarded content are reported to native code on
 * the render thread, and Destroy detaches the listeners and zeroes the handle.
 */
package com.galvarex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.EOFException;
import java.util.concurrent.LinkedBlockingDeque;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class SIFKiipInterstitialProvider implements Kiip.OnContentListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	
	private final static String KIIP_TAG = "kiip_fragment_tag";
	/**
	 * Static so that the fragment attached in onCreate outlives any single provider; it stays null
	 * until onCreate has run.
	 */
	private static KiipFragmentCompat kiipFragment;

	private long thiz;
	private BaseActivity activity;
	private Handler handler;
	/**
	 * Rewards are pushed at the head and taken from the tail, so the oldest pending reward is
	 * shown first. A blocking deque lets SDK callbacks and ShowReward use it from different
	 * threads.
	 */
	private LinkedBlockingDeque<Poptart> poptartList;
	
	private SIFKiipInterstitialProvider( long iThiz ) {
		thiz = iThiz;
		// Bound to the main looper, so Initialise runs its SDK setup on the UI thread whichever
		// thread calls it.
		handler = new Handler( Looper.getMainLooper() );
		poptartList = new LinkedBlockingDeque<Poptart>();
		activity = BaseActivity.getInstance();
	}
	
	public void Destroy() {
		thiz = 0;
		// The fragment is the activity's and stays for the next provider; only this one's listener goes.
		kiipFragment.setOnDismissListener(null);
		
		BaseActivity.OnStart.remove( this, "onStart" );
		BaseActivity.OnStop.remove( this, "onStop" );
		
		poptartList.clear();
		if ( Kiip.getInstance() != null ) {
			Kiip.getInstance().setOnContentListener( null );
		}
	}
	
	public static void onCreate( BaseActivity activity, Bundle savedInstance ) {
		Logger.msg( "SIFKiipInterstitialProvider.OnCreate(" + savedInstance + ") activity=" + activity );
		
		// A fragment left from an earlier activity is not this one's.
		kiipFragment = null;
		// Only a restored activity can already hold a fragment under KIIP_TAG, so a fresh start
		// skips the lookup.
		if ( savedInstance != null ) {
			kiipFragment = (KiipFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag( KIIP_TAG );
			Logger.msg( "SIFKiipInterstitialProvider Loaded KiipFragment from bundle: " + kiipFragment );
		} 
		
		if( kiipFragment == null ) {
			try {
                kiipFragment = new KiipFragmentCompat();
                FragmentManager fm = activity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Adding under the tag is what lets a later restore find this same fragment
				// through findFragmentByTag.
				ft.add( kiipFragment, KIIP_TAG ).commit();
				Logger.msg( "SIFKiipInterstitialProvider New KiipFragment created: " + kiipFragment );
			} catch ( Exception e ) {
				Logger.msg( "" + e );
				e.printStackTrace();
			}
		}
	}

	public void Initialise( final String appKey, final String appSecret ) {
		Logger.msg( "SIFKiipInterstitialProvider.Initialise(" + appKey + ")" );
		// The SDK setup is posted, so this returns before Kiip exists. The start and stop hooks
		// below are registered at once and do nothing while Kiip.getInstance() is still null.
		handler.post( new Runnable() {
			@Override
			public void run() {
				// initialise with the given application key and secret
				Kiip kiip = Kiip.init( activity.getApplication(), appKey, appSecret );
				Kiip.setInstance( kiip );
				kiip.setOnContentListener( SIFKiipInterstitialProvider.this );
								
				// disable HTTP keep-alive so sockets are closed quickly
				System.setProperty("http.keepAlive", "false");

				// track start session
				startSession( 0 );
			}
		} );
		// subscribe to the activity's start and stop events to manage the session
		BaseActivity.OnStart.add( this, "onStart" );
		// These name strings must match onStart and onStop below, and Destroy removes the same
		// pairs.
		BaseActivity.OnStop.add( this, "onStop" );
	}
	
	public void AddMoment( final String moment, final int value ) {
		Logger.msg( "SIFKiipInterstitialProvider.AddMoment( " + moment + ", " + value + " )" );
		addMomentInternal( moment, value, 0 );
	}
	
	/**
	 * Retries only on EOFException, with attempts counting 0, 1 and 2, so a moment is tried at
	 * most three times; any other failure just prints its stack trace. Without a Kiip instance the
	 * moment is dropped.
	 */
	private void addMomentInternal( final String moment, final int value, final int attempts ) {
		if (attempts >= 3) {
			Logger.msg( "SIFKiipInterstitialProvider.AddMoment failed - max attempts reached" );
			return;
		}
		if ( Kiip.getInstance() != null ) {
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					Kiip.getInstance().saveMoment( moment, value, new Kiip.Callback() {
						@Override
						public void onFinished( Kiip kiip, Poptart reward ) {
							Logger.msg( "SIFKiipInterstitialProvider.MomentCallback.onFinished" );
							if ( reward != null ) {
								poptartList.addFirst( reward );
							}
						}
						@Override
						public void onFailed( Kiip kiip, Exception exc ) {
							Logger.msg( "SIFKiipInterstitialProvider.MomentCallback.onFailed" );
							if ( exc instanceof EOFException ) {
								// Server not responded, attempt to save again
								addMomentInternal( moment, value, attempts + 1 );
							} else {
								exc.printStackTrace();
							}
						}
					} );
				}
			} );
		}
	}
	
	public void onStart() {
		Logger.msg( "SIFKiipInterstitialProvider.OnStart" );
		startSession( 0 );
	}

	/**
	 * Uses the same three-try EOF retry as addMomentInternal. A reward from a new session replaces
	 * everything still queued.
	 */
	private void startSession( final int attempts ) {
		if (attempts >= 3) {
			Logger.msg( "SIFKiipInterstitialProvider.startSession failed - max attempts reached" );
			return;
		}
		if ( Kiip.getInstance() != null ) {
			Kiip.getInstance().startSession( new Kiip.Callback() {
				@Override
				public void onFinished( Kiip kiip, Poptart reward ) {
					Logger.msg( "SIFKiipInterstitialProvider.startSessionCallback.onFinished" );
					if ( reward != null ) {
						// Clear old reward, in case the user didn't collect it when it was given.
						poptartList.clear();
						poptartList.addFirst( reward );
					}
				}
				@Override
				public void onFailed( Kiip kiip, Exception exc ) {
					Logger.msg( "SIFKiipInterstitialProvider.startSessionCallback.onFailed " + attempts );
					if( exc instanceof EOFException ) {
						// Server not responded, attempt to start again
						startSession( attempts + 1 );
					} else {
						exc.printStackTrace();
					}
				}
			} );
		}
	}
	
	public void onStop() {
		Logger.msg( "SIFKiipInterstitialProvider.OnStop" );
		endSession( 0 );
	}
	
	/**
	 * Mirrors startSession but appends any reward instead of clearing the queue first.
	 */
	private void endSession( final int attempts ) {
		if (attempts >= 3) {
			Logger.msg( "SIFKiipInterstitialProvider.endSession failed - max attempts reached" );
			return;
		}
		if ( Kiip.getInstance() != null ) {
			Kiip.getInstance().endSession( new Kiip.Callback() {
				@Override
				public void onFinished( Kiip kiip, Poptart reward ) {
					Logger.msg( "SIFKiipInterstitialProvider.endSessionCallback.onFinished" );
					if ( reward != null ) {
						poptartList.addFirst( reward );
					}
				}
				@Override
				public void onFailed( Kiip kiip, Exception exc ) {
					Logger.msg( "SIFKiipInterstitialProvider.endSessionCallback.onFailed " + attempts);
					if( exc instanceof EOFException ) {
						// Server not responded, attempt to end again
						endSession( attempts + 1 );
					} else {
						exc.printStackTrace();
					}
				}
			} );
		}
	}
	
	/**
	 * Returns true only when a queued reward was taken; with no fragment or an empty queue nothing
	 * is shown and it returns false. The dismiss listener is set on each call because Destroy
	 * clears it on the shared fragment.
	 */
	public boolean ShowReward() {
		boolean shown = false;
		if ( kiipFragment != null ) {
			kiipFragment.setOnDismissListener(this);
			if ( HasReward() ) {
				final Poptart pop = poptartList.removeLast();
				Logger.msg( "SIFKiipInterstitialProvider.ShowReward poptart=" + pop );
				
				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						kiipFragment.showPoptart( pop );
					}
				} );
				
				// Native code is told of the presentation as soon as the show is posted, not when
				// the dialog appears.
				activity.runOnRenderThread(new Runnable() {
					@Override
					public void run() {
						nativeKiipPresented( thiz );
					}
				} );
				
				shown = true;
			}
		}
		return shown;
	}
	
	public boolean HasReward() {
		final boolean hasReward = poptartList.size() > 0;
		Logger.msg( "SIFKiipInterstitialProvider.HasReward = " + hasReward );
		return hasReward;
	}

	@Override
	public void onContent( Kiip kiip, final String content, final int quantity, String transactionId, String signature ) {
		Logger.msg( "SIFKiipInterstitialProvider.onContent content=" + content + " quantity=" + quantity + " transactionId=" + transactionId + " signature=" + signature );
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeKiipContentAwarded( thiz, content, quantity );
			}
		} );
	}
	
	@Override
	public void onDismiss( DialogInterface dialog ) {
		Logger.msg( "SIFKiipInterstitialProvider.onDismiss" );
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeKiipDismissed( thiz );
			}
		} );
	}
	
	@Override
	public void onShow( DialogInterface dialog ) {
		Logger.msg( "SIFKiipInterstitialProvider.onShow" );
		activity.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeKiipPresented( thiz );
			}
		} );
	}

	/**
	 * Each native call gets thiz so the native side can find its own object; after Destroy it gets
	 * 0.
	 */
	private native void nativeKiipPresented( long thiz );
	private native void nativeKiipDismissed( long thiz );
	private native void nativeKiipContentAwarded( long thiz, String content, int quantity );
}
