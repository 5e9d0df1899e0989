/*
 * Stand-in for the PlayHaven SDK's placement (not served). preload answers later on the main
 * looper: loaded, or failed when there is no content for the tag (an empty tag).
 */
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement
{
	private final String placementTag;
	private PlacementListener listener;

	public Placement( String placementTag )
	{
		this.placementTag = placementTag;
	}

	public String getPlacementTag()
	{
		return placementTag;
	}

	public void setListener( PlacementListener listener )
	{
		this.listener = listener;
	}

	public void preload( Context context )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( placementTag == null || placementTag.isEmpty() )
				{
					listener.contentFailed( Placement.this, new PlayHavenException( "no content for placement '" + placementTag + "'" ) );
				}
				else
				{
					listener.contentLoaded( Placement.this );
				}
			}
		} );
	}
}
