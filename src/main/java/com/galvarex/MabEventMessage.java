/*
 * Absorption is one-way: once set it stays, and the source checks it after every handler has run.
 */
package com.galvarex;

/**
 * Passed to the handlers of an event; a handler that takes care of it absorbs it, so the
 * event's source skips its default action.
 */
public class MabEventMessage<T>
{
	private boolean absorbed = false;

	public void absorbMessage()
	{
		absorbed = true;
	}

	public boolean isAbsorbed()
	{
		return absorbed;
	}
}
