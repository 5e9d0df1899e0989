/*
 * Stand-in for the PlayHaven SDK's exception (not served).
 */
package com.playhaven.android;

public class PlayHavenException extends Exception
{
	public PlayHavenException( String message )
	{
		super( message );
	}
}
