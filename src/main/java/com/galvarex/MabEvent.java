/*
 * Keeps a copy-on-write list of (target, method name) pairs. fire walks a snapshot, so handlers
 * added or removed during a fire don't change that pass. For each pair it invokes the first public
 * method with that name and the fired argument count. Any failure is rethrown unchecked, and the
 * remaining handlers are not called.
 */
package com.galvarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event that calls, for each added (target, method name), the target's public method of that
 * name with the fired arguments, by reflection. Handlers may be added and removed from any thread.
 */
public class MabEvent
{
	private static class Handler
	{
		final Object target;
		final String method;

		Handler( Object target, String method )
		{
			this.target = target;
			this.method = method;
		}
	}

	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public void add( Object target, String method )
	{
		handlers.add( new Handler( target, method ) );
	}

	public void remove( Object target, String method )
	{
		for ( Handler handler : handlers )
		{
			// Targets are compared by identity, so an equal but distinct object is not removed;
			// every matching duplicate is removed.
			if ( handler.target == target && handler.method.equals( method ) )
			{
				handlers.remove( handler );
			}
		}
	}

	public void fire( Object... args )
	{
		for ( Handler handler : handlers )
		{
			for ( Method method : handler.target.getClass().getMethods() )
			{
				// Only the name and the argument count are matched, not the types; among overloads
				// with the same count, the first one getMethods returns is used.
				if ( method.getName().equals( handler.method ) && method.getParameterTypes().length == args.length )
				{
					try
					{
						// The target's class may be private, as PlayHavenInterstitial's delegate is.
						method.setAccessible( true );
						method.invoke( handler.target, args );
					}
					catch ( IllegalAccessException e )
					{
						throw new RuntimeException( e );
					}
					catch ( InvocationTargetException e )
					{
						// The cause is unwrapped so the handler's own exception is what propagates
						// out of fire.
						throw new RuntimeException( e.getCause() );
					}
					break;
				}
			}
		}
	}
}
