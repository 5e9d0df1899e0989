/*
 * Stand-in for the PlayHaven SDK's content view (not served): a plain placeholder of the
 * placement's content.
 */
package com.playhaven.android.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.playhaven.android.Placement;

public class PlayHavenView extends TextView
{
	public enum DismissType
	{
		SelfClose
	}

	private final Placement placement;

	public PlayHavenView( Context context, Placement placement )
	{
		super( context );
		this.placement = placement;
		setText( "PlayHaven: " + placement.getPlacementTag() );
		setTextColor( Color.WHITE );
		setBackgroundColor( Color.rgb( 106, 27, 154 ) );
	}

	public String getPlacementTag()
	{
		return placement.getPlacementTag();
	}
}
