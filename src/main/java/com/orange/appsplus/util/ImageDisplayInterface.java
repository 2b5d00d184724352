package com.orange.appsplus.util;

import android.graphics.Bitmap;

/**
 * Implemented by a view owner which displays by itself the images loaded by the {@link ImagesLoaderManager}.
 */
public interface ImageDisplayInterface {

	/**
	 * Called on the main thread once an image has been loaded.
	 * @param pImage the information of the loaded image.
	 * @param pBitmap the loaded image, or null when it could not be loaded.
	 */
	void displayImage(ImageInfo pImage, Bitmap pBitmap);
}
