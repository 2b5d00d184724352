package com.orange.appsplus.util;

import android.view.View;

/**
 * Holds all information about an image to be loaded on a view.
 */
public class ImageInfo {
	private static final String FILES_URI_PREFIX = "file://";
	private static final String URL_PREFIX = "http://";

	/** Image has not been sync/async loaded to any target view. */
	public static final int IMAGE_UNSET = -1;
	/** Image loaded well and displayed. */
	public static final int IMAGE_LOADING_OK = 0;
	/** Image could not be loaded because of its URL. */
	public static final int IMAGE_LOADING_NOK_URL = 1;
	/** Image could not be loaded for any networking-linked reason. */
	public static final int IMAGE_LOADING_NOK_NETWORK = 2;

	private ImageDisplayInterface mImageDisplayInterface;
	private int mImageLoadingState;
	private int mSupplementaryInfo;
	private View mDestination;
	private String mSource;
	private String mFilename;

	public ImageInfo(final ImageDisplayInterface pImageDisplayInterface,
			final String pSource, final View pDest) {
		super();

		// Starts as IMAGE_UNSET; mSupplementaryInfo starts at 0 until set.
		mImageLoadingState = IMAGE_UNSET;
		mSource = pSource;
		mDestination = pDest;
		mImageDisplayInterface = pImageDisplayInterface;
		mFilename = ImageInfo.buildFilename(pSource);
	}

	public View getDestinationView() {
		return mDestination;
	}

	/**
	 * Can be an online URL or an offline URI (ex:
	 * file://sdcard/MyDocuments/pelican.png).
	 * 
	 * @return The source of the image.
	 */
	public String getSource() {
		return mSource;
	}

	public String getFilename() {
		return mFilename;
	}

	public ImageDisplayInterface getImageDisplayInterface() {
		return mImageDisplayInterface;
	}

	public int getSupplementaryInfo() {
		return mSupplementaryInfo;
	}

	public void setSupplementaryInfo(final int pInfo) {
		mSupplementaryInfo = pInfo;
	}

	public int getState() {
		return mImageLoadingState;
	}

	public void setState(final int pState) {
		mImageLoadingState = pState;
	}

	/**
	 * Builds a file name from the URL (without its http prefix), or null for
	 * a null or file URI.
	 */
	private static String buildFilename(final String pUrl) {
		String filename = null;

		if (pUrl != null && pUrl.startsWith(FILES_URI_PREFIX) == false) {
			int beginIndex = 0;
			final int urlLength = pUrl.length();

			if (pUrl.startsWith(URL_PREFIX)) {
				beginIndex = URL_PREFIX.length();
			}

			if (urlLength > beginIndex) {
				// The buffer will be of same size if no replacement can be done
				final StringBuilder tmp = new StringBuilder(urlLength
						- beginIndex);
				char currentChar;

				for (int i = beginIndex; i < urlLength; ++i) {
					currentChar = pUrl.charAt(i);

					switch (currentChar) {
						case '.':
						case ':':
						case '=':
							tmp.append('-');
							break;

						case '&':
						case '?':
						case '/':
							tmp.append('_');
							break;

						case ' ':
							// skip
							break;

						default:
							tmp.append(currentChar);
							break;
					}
				}
				filename = tmp.toString();
			}
		}
		return filename;
	}
}
