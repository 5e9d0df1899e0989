/*
 * Wraps the Chartboost SDK for a native caller identified by a handle. StartSession starts
 * Chartboost on the UI thread, then subscribes this object's lifecycle methods by name to
 * BaseActivity's event lists. From then on Chartboost follows the activity's start, stop, resume,
 * pause and back-press events. Destroy posts Chartboost's onDestroy and removes those
 * subscriptions.
 */
package com.galvarex;

import com.chartboost.sdk.Chartboost;

public class SIFChartboostProvider{
	/**
	 * Native handle, zeroed by Destroy.
	 */
	private long thiz;
	private BaseActivity activity;
	
	/**
	 * Constructor
	 * @param thiz handle of the native counterpart
	 */
	public SIFChartboostProvider(long thiz) {
		this.thiz = thiz; 
		// The activity is captured once here, so every later call targets the instance that was
		// current at construction.
		activity = BaseActivity.getInstance();
	}
	
	
	public void Destroy()
	{
		thiz = 0;
        activity.runOnUiThread(new Runnable(){public void run() {
            Chartboost.onDestroy(activity);
        }});

		BaseActivity.OnStart.remove(this,"onStart");
		BaseActivity.OnStop.remove(this,"onStop");
		BaseActivity.OnResume.remove(this,"onResume");
		BaseActivity.OnPause.remove(this,"onPause");
		BaseActivity.OnBackPressed.remove(this, "onBackPressed");
		
	}
	
    public void StartSession(final String appID,final String appSignature)
    {
    	Logger.msg("SIFChartboostProvider StartSession");
        activity.runOnUiThread(new Runnable(){public void run() {

		    //Configure Chartboost


		    Chartboost.startWithAppId(activity, appID, appSignature);
		    Chartboost.onCreate(activity);


		    Chartboost.onStart(activity);

			// Subscriptions are added only after startWithAppId on the same runnable, so the
			// forwarding methods below cannot reach Chartboost before it has started.
			BaseActivity.OnStart.add(SIFChartboostProvider.this,"onStart");
			BaseActivity.OnStop.add(SIFChartboostProvider.this,"onStop");
			BaseActivity.OnResume.add(SIFChartboostProvider.this,"onResume");
			BaseActivity.OnPause.add(SIFChartboostProvider.this,"onPause");
			BaseActivity.OnBackPressed.add(SIFChartboostProvider.this, "onBackPressed");
		}});
    }

	public void onStart(){
		Chartboost.onStart(activity);
	}
	public void onStop(){
		Chartboost.onStop(activity);
	}
	public void onResume(){
		Chartboost.onResume(activity);
	}
	public void onPause(){
		Chartboost.onPause(activity);
	}
	
	public void onBackPressed(MabEventMessage<Void> msg) {
        // If an interstitial is on screen, close it.
        if (Chartboost.onBackPressed()){
            // The message is absorbed only when Chartboost.onBackPressed returns true.
            msg.absorbMessage();
        }
	}
}
