/*
 * Initialises MoPub banners on the render thread, positions and shows them, then reads the
 * MoPubView added as the content layout's first child. It checks that sizes in pixels equal dp
 * times the screen density and that the relative layout rules match the chosen corner. It also
 * checks the engine calls for ready, shown, clicked, hidden and not filled.
 */
package com.galvarex;

import static com.galvarex.engine.NativeEngine.calls;
import static com.galvarex.engine.NativeEngine.onRenderThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class SIFMoPubBannerProviderTest
{
	private BaseActivity activity;
	private float density;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity( BaseActivity.class ).setup().get();
		density = activity.getResources().getDisplayMetrics().density;
		calls.clear();
	}

	private MoPubView show( SIFMoPubBannerProvider banner, String adUnit, boolean tablet, int position ) throws Exception
	{
		onRenderThread( activity, () -> {
			banner.Initialise( adUnit, false, tablet );
			banner.SetPosition( position );
			banner.SetVisible( true );
			return null;
		} );
		// The banner is expected to be the only view in the content layout, so it is child 0.
		return (MoPubView) activity.getContentLayout().getChildAt( 0 );
	}

	/**
	 * Width and height are compared as one string so a failure shows both; a nonzero entry at a
	 * rule index means that rule is set.
	 */
	private static void assertPlaced( MoPubView view, int width, int height, int vertical, int horizontal )
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals( width + "x" + height, params.width + "x" + params.height );
		assertNotEquals( 0, params.getRules()[vertical] );
		assertNotEquals( 0, params.getRules()[horizontal] );
	}

	@Test
	public void bannerIsShownClickedAndHidden() throws Exception
	{
		SIFMoPubBannerProvider banner = new SIFMoPubBannerProvider( 6 );
		MoPubView view = show( banner, "banner-unit", false, SIFMoPubBannerProvider.BANNER_BOTTOM_CENTER );
		// Phone banners are 320 by 50 dp, so at density 1.5 they are 480 by 75 pixels.
		assertPlaced( view, (int) ( 320 * density ), (int) ( 50 * density ), RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL );
		assertEquals( Arrays.asList( "nativeBannerReady[6]", "nativeBannerShown[6]" ), calls );

		// Clicking the view's inner child counts as a banner click.
		view.getChildAt( 0 ).performClick();
		onRenderThread( activity, () -> { banner.SetVisible( false ); return null; } );
		// Hiding removes the view from the layout, not just its visibility.
		assertEquals( 0, activity.getContentLayout().getChildCount() );
		assertFalse( banner.IsVisible() );
		assertEquals( Arrays.asList( "nativeBannerReady[6]", "nativeBannerShown[6]", "nativeBannerClicked[6]", "nativeBannerHidden[6]" ), calls );
	}

	@Test
	public void tabletBannerTopRightAndFailedLoadIsNotFilled() throws Exception
	{
		SIFMoPubBannerProvider banner = new SIFMoPubBannerProvider( 8 );
		// An empty ad unit makes the load fail, so only not filled is reported, and ready and
		// shown never come.
		MoPubView view = show( banner, "", true, SIFMoPubBannerProvider.BANNER_TOP_RIGHT );
		// Tablet banners are 728 by 90 dp, pinned to the top and right.
		assertPlaced( view, (int) ( 728 * density ), (int) ( 90 * density ), RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT );
		// The reported height is in pixels: 90 times the density, so 135 at density 1.5.
		assertEquals( 90 * density, banner.GetBannerHeight(), 0.001f );
		assertEquals( Arrays.asList( "nativeBannerNotFilled[8]" ), calls );
		banner.Destroy();
	}
}
