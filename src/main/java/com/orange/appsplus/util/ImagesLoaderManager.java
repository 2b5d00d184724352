/*
 * Loads bitmaps described by ImageInfo entries. It tries a per-instance cache directory on
 * external storage first, then app assets or file URIs on the calling thread. Anything else is
 * queued for a background worker that downloads it, writes it to the cache and hands it to the
 * main thread. The static root set through setCacheDirectory must exist before an instance is
 * built, because the constructor fixes mDirName from it; with no root, the cache is never read,
 * written or purged. The queue and the mWorkerActive flag are shared by load and the worker, and
 * both are only touched under the instance lock.
 */
package com.orange.appsplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.orange.appsplus.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.LinkedList;

public class ImagesLoaderManager {
// ------------------------------------------>
// CONSTANTS
// ------------------------------------------>

	private static final String LOG_TAG = "AppsPlus_Utils";

	private static final String FILES_URI_PREFIX = "file://";
	private static final String ASSETS_FILES_ID = "android_asset/";
	private static final String URL_PREFIX = "http://";

	/**
	 * Milliseconds per second; purge multiplies its expiry seconds by this.
	 */
	static final int DELAY_1_SECOND = 1000;

// ------------------------------------------>
// ATTRIBUTES
// ------------------------------------------>
	
	private static String sDirName;

	/**
	 * Application context, used for asset and resource reads.
	 */
	private final Context mContext;
	/**
	 * Null when no static root existed at construction; isExternalStorageReady then reports false,
	 * which disables every cache read, write and purge.
	 */
	private final String mDirName;
	/**
	 * Bound to the main looper so displayImage can hand worker results to UI code.
	 */
	private final Handler mHandler;
	/**
	 * FIFO of pending downloads, guarded by this; load appends and the worker polls.
	 */
	private final LinkedList<ImageInfo> mToDoList = new LinkedList<ImageInfo>();
	/**
	 * Shared decode options passed to every decode in this class and to MemoryTools.
	 */
	private final BitmapFactory.Options mOpts;
	/**
	 * One runner is shared by every worker thread this instance starts.
	 */
	private final EventLoaderRunner mRunner = new EventLoaderRunner();
	private Thread mThread;
	/**
	 * Set by load when it starts a worker and cleared only by continueLoading when the queue is
	 * empty. Because both run under the same lock, an entry enqueued while a worker is exiting
	 * always starts a new worker.
	 */
	private boolean mWorkerActive;
	
	/**
	 * PNG is lossless, so Android ignores this quality value for the PNG compression used in
	 * storeImage.
	 */
	static final int IMAGE_QUALITY = 90;


// ------------------------------------------>
// CONSTRUCTOR
// ------------------------------------------>

	public static void setCacheDirectory(String pDirName) {
		// Only instances built after this call see the new root; existing ones keep their
		// mDirName.
		if (TextUtils.isEmpty(pDirName)) {
			sDirName = null;
		} else {
			sDirName = pDirName;
		}
	}
	
	/**
	 * BE CAREFUL : the content of an existing directory is removed each time it is created !
	 */
	public static boolean createDir(String pSubLocation) {
		if (sDirName == null) {
			return false;
		}
		// For example, root "/sdcard/x" and sub location "icons" give "/sdcard/x/icons". An empty
		// sub location targets the root itself, which is emptied if it already exists.
		StringBuilder dir = new StringBuilder(sDirName);
		boolean retVal;
		if (TextUtils.isEmpty(pSubLocation)) {
			retVal = MemoryTools.createOrClearExternalDirectory(dir.toString());
		} else {
			retVal = MemoryTools.createOrClearExternalDirectory(dir.append('/').append(pSubLocation).toString());
		}
		return retVal;
	}
	
	public static boolean removeDir(String pSubLocation) {
		// An empty sub location is refused, so the root itself cannot be deleted here.
		if (sDirName == null || TextUtils.isEmpty(pSubLocation)) {
			return false;
		}
		return MemoryTools.deleteExternalDirectory(sDirName + "/" + pSubLocation);
	}
	
	public static boolean clearDir(String pSubLocation) {
		if (sDirName == null) {
			return false;
		}
		// Empties the contents but keeps the directory; false when it is missing.
		StringBuilder dir = new StringBuilder(sDirName);
		boolean retVal;
		if (TextUtils.isEmpty(pSubLocation)) {
			retVal = MemoryTools.clearExternalDirectoryContent(dir.toString());
		} else {
			retVal = MemoryTools.clearExternalDirectoryContent(dir.append('/').append(pSubLocation).toString());
		}
		return retVal;
	}

	public ImagesLoaderManager(Context pContext) {
		// No subdirectory, so images are cached directly in the static root.
		this(pContext, null);
	}

	public ImagesLoaderManager(Context pContext, String pDirName) {
		mContext = pContext.getApplicationContext();
		// Created but not started; load starts it when the first entry is queued.
		mThread = new Thread(mRunner);
		mHandler = new Handler(mContext.getMainLooper());
		mOpts = new BitmapFactory.Options();
		mOpts.inPurgeable = true;
		mOpts.inInputShareable = true;
		// The static root is read once here.
		if (sDirName == null) {
			mDirName = null;
		} else {
			if (TextUtils.isEmpty(pDirName)) {
				mDirName =  sDirName;
			} else {
				StringBuilder dir = new StringBuilder(sDirName).append('/').append(pDirName);
				// If the subdirectory cannot be created, for example because storage is unmounted,
				// the root is used instead.
				if (MemoryTools.createExternalDirectory(dir.toString())) {
					mDirName = dir.toString();
				} else {
					mDirName =  sDirName;
				}
			}
		}
	}

// ------------------------------------------>
// PUBLIC METHODS
// ------------------------------------------>
	
	public synchronized boolean hasPendingLoading() {
		// An entry already taken by the worker no longer counts as pending.
		return !mToDoList.isEmpty();
	}
	
	synchronized ImageInfo nextLoading() {
		// Returns null when the queue is empty; the worker skips null entries.
		return mToDoList.poll();
	}

	private synchronized boolean continueLoading() {
		if (mToDoList.isEmpty()) {
			mWorkerActive = false;
		}
		return mWorkerActive;
	}

	/**
	 * BE CAREFUL : Bitmap can be null !!
	 */
	public Bitmap load(ImageInfo pImageInfo) {
		// A cache hit is returned at once; otherwise the source decides between queuing, an asset
		// read or a file URI read.
		Bitmap iconBitmap = null;
		if (pImageInfo != null) {
			if (pImageInfo.getFilename() != null) {
				iconBitmap = loadFromCache(pImageInfo.getFilename());
			}
			if (iconBitmap == null) {
				// Only http and empty sources are queued. They return null here, and the image
				// arrives later through displayImage.
				if (TextUtils.isEmpty(pImageInfo.getSource()) || pImageInfo.getSource().startsWith(URL_PREFIX)) {
					// Queue for background download
					synchronized(this) {
						mToDoList.addLast(pImageInfo);
						// A Thread can be started only once, so a worker that has left its loop is
						// replaced by a new one sharing the same runner and queue. An active worker
						// picks the new entry from the queue by itself.
						if (!mWorkerActive) {
							mWorkerActive = true;
							if (mThread.getState() != Thread.State.NEW) {
								mThread = new Thread(mRunner);
							}
							mThread.start();
						}
					}
				} else if (pImageInfo.getSource().contains(ASSETS_FILES_ID)) {
					// Matches anywhere in the source; readImageFromAssets strips the asset URI
					// prefix before opening.
					iconBitmap = MemoryTools.readImageFromAssets(mContext, pImageInfo.getSource(), mOpts);
				} else if(pImageInfo.getSource().startsWith(FILES_URI_PREFIX)){
					// We read from file URI
					try {
						URI imageUri = new URI(pImageInfo.getSource());
						iconBitmap = MemoryTools.readImageFromFileUri(imageUri, mOpts);
					} catch (URISyntaxException e) {
					}
				}
			}
		}
		return iconBitmap;
	}
	
	/**
	 * BE CAREFUL : Bitmap can be null !!
	 * @param pFilename: filename
	 */
	Bitmap loadFromCache(String pFilename) {
		Bitmap iconBitmap = null;
		String filePath = mDirName + "/" + pFilename;
		// With a null mDirName the path would begin with "null", but isExternalStorageReady is
		// false first, so no file is touched.
		if (isExternalStorageReady() && (new File(filePath)).exists()) {
			try {
				// decodeFile gives null for a file that is not a decodable image.
				iconBitmap = BitmapFactory.decodeFile(filePath, mOpts);
			} catch (Exception e) {
				Log.d(LOG_TAG, "Cannot read image - " + e);
			}
		}
		return iconBitmap;
	}
	
	Bitmap loadFromFileUri(URI pImageURI) {
		boolean success = true;
		Bitmap iconBitmap = null;
		File iconFile;
		BufferedInputStream inStream = null;
		try {
			// The File(URI) constructor throws for non-file or relative URIs; that lands in the
			// catch and yields null.
			iconFile = new File(pImageURI);
			inStream = new BufferedInputStream(new FileInputStream(iconFile));
			iconBitmap = BitmapFactory.decodeStream(inStream,null,mOpts);
		} catch (Exception e) {
			Log.d(LOG_TAG, "ImagesLoaderManager.loadFromFileUri() - Exception raised: " + e);
			success = false;
		}finally{
			if ( inStream != null){
				try {
					inStream.close();	
				} catch (IOException e) { /* No Exception if already null stream */ }
			}
		}
		
		return (success)?iconBitmap:null;
	}

	public void stop() {
		synchronized(this) {
			// Clearing first means that, once the current entry finishes, continueLoading sees an
			// empty queue and the worker leaves its loop.
			mToDoList.clear();
		}
		mThread.interrupt();
	}
	
	public void purge(int expireTime) {
		if (isExternalStorageReady()) {
			File[] files = new File(mDirName).listFiles();
			if (files != null) {
				long currentDate = (new Date()).getTime();
				for (File f: files) {
					// expireTime is in seconds. The long cast keeps large values from overflowing:
					// 30 days is 2,592,000 s, which is 2,592,000,000 ms and above the int maximum.
					long expireDate = f.lastModified() + (expireTime * (long) DELAY_1_SECOND);
					// Strictly older only; a file exactly at its expiry time is kept.
					if (expireDate < currentDate) {
						// Purge old file
						f.delete();
					}
				}
			}
		}
	}

// ------------------------------------------>
// PROTECTED METHODS
// ------------------------------------------>
	void displayImage(ImageInfo pImageInfo, Bitmap pImage) {
		// A display interface takes precedence over the destination view. Either way the work runs
		// on the main thread.
		final ImageDisplayInterface imageDisplayInterface = pImageInfo.getImageDisplayInterface();
		if (imageDisplayInterface != null) {
			// Let the display interface handle the bitmap
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					imageDisplayInterface.displayImage(pImageInfo,pImage);
				}
			});
		} else {
			try {
				// A destination that is not an ImageView throws here and is ignored.
				final ImageView view = (ImageView) pImageInfo.getDestinationView();
				if (view != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null bitmap leaves the view unchanged
							if (pImage != null) {
								view.setImageBitmap(pImage);
							}
						}
					});
				}
			} catch (ClassCastException cce) {
				// Do nothing : must be implement ImageDisplayInterface
			}
		}
	}

	boolean storeImage(String pFilename, Bitmap pIcon) {
		boolean retVal = false;
		if (isExternalStorageReady()) {
			BufferedOutputStream outStream = null;
			try {
				// A null filename makes the File constructor throw, which the catch turns into
				// false.
				outStream = new BufferedOutputStream(new FileOutputStream(new File(mDirName, pFilename)));
				// The result is whatever compress reports; false also when storage is not ready or
				// writing throws.
				retVal = pIcon.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, outStream);
				outStream.flush();
			} catch (Exception e) {
				Log.d(LOG_TAG, "Cannot save image - " + e);
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						Log.d(LOG_TAG, "Cannot save image - " + e);
					}
				}
			}
		}
		return retVal;
	}

	Bitmap replaceNullBitmap(Bitmap pIcon) {
		Bitmap iconToDisplay = pIcon;
		if (iconToDisplay == null) {
			// Placeholder drawable, substituted for a missing bitmap.
			iconToDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.appsplus_preview_not_available);
		} 
		return iconToDisplay;
	}
	
	boolean isExternalStorageReady() {
		// Requires both a cache directory and mounted external storage.
		return (mDirName != null) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

// ------------------------------------------>
// INNER CLASS
// ------------------------------------------>
	class EventLoaderRunner implements Runnable {
		@Override
		public void run() {
			// Ends once continueLoading finds the queue empty and clears mWorkerActive.
			while(continueLoading()) {
				ImageInfo imageInfo = nextLoading();
				if (imageInfo != null) {
					String imageSource = imageInfo.getSource();
					if (!TextUtils.isEmpty(imageSource)) {
						// XXX : Network part
						Bitmap iconToSave = NetworkTools.downloadImage(imageSource);
						// We save the preview in the cache directory
						if (iconToSave != null) {
							// The state becomes OK even if caching the downloaded bitmap fails.
							storeImage(imageInfo.getFilename(), iconToSave);
							imageInfo.setState(ImageInfo.IMAGE_LOADING_OK);
						} else {
							imageInfo.setState(ImageInfo.IMAGE_LOADING_NOK_NETWORK);
						}
						// On network failure the bitmap is null, and the ImageView path leaves the
						// view unchanged.
						displayImage(imageInfo, iconToSave);
					} else {
						// An empty source is still reported, with a null bitmap, so the caller
						// gets a result for every queued entry.
						imageInfo.setState(ImageInfo.IMAGE_LOADING_NOK_URL);
						displayImage(imageInfo, null);
					}
				}
			}
		}
	}
}
