package com.bratevel.reader.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bratevel.reader.f.ImageLoader;

/**
 * Puts a downloaded ad image into the image view tagged with its address.
 */
final class AdImageCallback implements ImageLoader.ImageCallback
{
	/**
	 * The advertisement view.
	 */
	final AdView adView;
	
	/**
	 * Constructs a new instance of {@link AdImageCallback}.
	 * @param adView The advertisement view object.
	 */
	AdImageCallback(AdView adView)
	{
		this.adView = adView;
	}
	
	/**
	 * Sets the image when its view is still in the strip.
	 * @param bitmap The downloaded image.
	 * @param url The address of the image.
	 */
	@Override
	public final void imageLoaded(Bitmap bitmap, String url)
	{
		// Found by tag, not kept, so an image whose view has left the strip, or a null download,
		// is dropped.
		ImageView imageView = (ImageView) adView.scrollLayout.findViewWithTag(url);
		if (imageView != null && bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
	}
}
