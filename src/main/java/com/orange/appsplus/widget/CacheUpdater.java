/*
 * Applies catalog changes to the image cache on a new background thread. Each catalog's change
 * type selects whether its directory is cleared, created or removed, and the directory name is the
 * catalog name URL-encoded as UTF-8. A null change map clears the whole cache instead.
 */
package com.orange.appsplus.widget;

import com.orange.appsplus.catalog.CatalogManager;
import com.orange.appsplus.util.ImagesLoaderManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous cache updater: the image cache is updated after an update has
 * been detected, in a separate thread.
 * 
 */
final class CacheUpdater implements Runnable {
	
	static final String BLANK_STRING = "";
	
	public static void startNew(final Map<String, CatalogManager.ChangeType> pChanges) {
		new Thread(new CacheUpdater(pChanges)).start();
	}
	
	private final Map<String, CatalogManager.ChangeType> mChanges; 

	/**
	 * Constructor
	 */
	// ____________________
	CacheUpdater(final Map<String, CatalogManager.ChangeType> pNew) {
		// A null map is kept as null so that run clears everything. A non-null map is copied, so
		// later edits by the caller do not reach the running thread.
		if (pNew == null) {
			mChanges = pNew;
		} else {
			mChanges = new HashMap<String, CatalogManager.ChangeType>(pNew);
		}
	}
	
	// ____________________
	@Override
	public void run() {		
		if (mChanges != null) {
			for(Map.Entry<String, CatalogManager.ChangeType> catalog : mChanges.entrySet()) {
				try {
					switch(catalog.getValue()) {
					case UPDATED:
						// The encoding matches the directory names that ClientContext.setDirectory
						// derives.
						ImagesLoaderManager.clearDir(URLEncoder.encode(catalog.getKey(), "UTF-8"));
						break;
					case ADDED:
						ImagesLoaderManager.createDir(URLEncoder.encode(catalog.getKey(), "UTF-8"));
						break;
					case REMOVED:
						ImagesLoaderManager.removeDir(URLEncoder.encode(catalog.getKey(), "UTF-8"));
						break;
					default:
						break;
					}
				} catch (UnsupportedEncodingException ignored) {
				}
			}
		} else {
			// No change set: the whole cache is cleared
			ImagesLoaderManager.clearDir(null);
		}
	}
		
}
