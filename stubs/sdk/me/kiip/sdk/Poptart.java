/*
 * Stand-in for the Kiip SDK's reward (not served): the content and quantity of a saved moment.
 */
package me.kiip.sdk;

public class Poptart
{
	final String content;
	final int quantity;

	Poptart( String content, int quantity )
	{
		this.content = content;
		this.quantity = quantity;
	}

	@Override
	public String toString()
	{
		return "Poptart{" + content + " x" + quantity + "}";
	}
}
