/*
 * Stand-in for the Kiip SDK, which no registry serves: the members the project calls. Sessions and
 * moments answer later on the main looper, as a network call would; a saved moment earns a
 * Poptart for that moment, a session earns none. Nothing is sent anywhere.
 */
package me.kiip.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class Kiip
{
	public interface Callback
	{
		void onFinished( Kiip kiip, Poptart reward );
		void onFailed( Kiip kiip, Exception exception );
	}

	public interface OnContentListener
	{
		void onContent( Kiip kiip, String content, int quantity, String transactionId, String signature );
	}

	private static Kiip instance;

	private final Handler handler = new Handler( Looper.getMainLooper() );
	OnContentListener contentListener;

	public static Kiip init( Application application, String appKey, String appSecret )
	{
		// appKey and appSecret are ignored here, while the real Kiip SDK uses them to register the
		// app with its service.
		return new Kiip();
	}

	public static void setInstance( Kiip kiip )
	{
		instance = kiip;
	}

	public static Kiip getInstance()
	{
		return instance;
	}

	public void setOnContentListener( OnContentListener listener )
	{
		contentListener = listener;
	}

	public void startSession( Callback callback )
	{
		answer( callback, null );
	}

	public void endSession( Callback callback )
	{
		answer( callback, null );
	}

	public void saveMoment( String momentId, double value, Callback callback )
	{
		answer( callback, new Poptart( momentId, (int) value ) );
	}

	/**
	 * Every answer reaches onFinished; unlike the real SDK, whose network calls can fail, this
	 * stub never calls onFailed.
	 */
	private void answer( final Callback callback, final Poptart reward )
	{
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				callback.onFinished( Kiip.this, reward );
			}
		} );
	}
}
