/*
 * Stand-in for the PlayHaven SDK's windowed content (not served): a dialog holding a
 * PlayHavenView; closing it tells the listener.
 */
package com.playhaven.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.playhaven.android.Placement;

public class Windowed extends Dialog
{
	public Windowed( Context context, Placement placement, final PlayHavenListener listener )
	{
		super( context );
		final PlayHavenView view = new PlayHavenView( context, placement );
		setContentView( view );
		setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface dialog )
			{
				listener.viewDismissed( view, PlayHavenView.DismissType.SelfClose, null );
			}
		} );
	}
}
