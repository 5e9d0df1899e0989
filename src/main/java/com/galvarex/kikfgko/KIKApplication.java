/*
 * Application subclass that adds nothing beyond the default startup.
 */
package com.galvarex.kikfgko;

import android.app.Application;

public class KIKApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
