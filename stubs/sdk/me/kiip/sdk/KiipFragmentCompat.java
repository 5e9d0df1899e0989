/*
 * Stand-in for the Kiip SDK's support fragment (not served): it shows a reward in a plain dialog
 * whose button redeems it for the content listener, then closes it.
 */
package me.kiip.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import java.util.UUID;

public class KiipFragmentCompat extends Fragment
{
	private DialogInterface.OnDismissListener onDismissListener;

	public void setOnDismissListener( DialogInterface.OnDismissListener listener )
	{
		onDismissListener = listener;
	}

	public void showPoptart( final Poptart poptart )
	{
		final Dialog dialog = new Dialog( getActivity() );
		Button redeem = new Button( getActivity() );
		redeem.setText( "Redeem " + poptart.quantity + " " + poptart.content );
		redeem.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				Kiip kiip = Kiip.getInstance();
				if ( kiip != null && kiip.contentListener != null )
				{
					// The signature passed is always null here, unlike the real SDK, which
					// supplies one to verify the reward.
					kiip.contentListener.onContent( kiip, poptart.content, poptart.quantity, UUID.randomUUID().toString(), null );
				}
				dialog.dismiss();
			}
		} );
		dialog.setContentView( redeem );
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface closed )
			{
				if ( onDismissListener != null )
				{
					onDismissListener.onDismiss( closed );
				}
			}
		} );
		dialog.show();
	}
}
