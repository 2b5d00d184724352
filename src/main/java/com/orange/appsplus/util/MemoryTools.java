/*
 * Static helpers that launch or detect installed packages, create, empty or delete directories on
 * external storage, write text files, and read text or images from app assets or file URIs. Each
 * directory helper first checks that external storage is mounted and returns false if it is not.
 * Recursive emptying is done by clearDirectoryContent. Most failures come back as false or null,
 * with the exception logged or dropped.
 */
package com.orange.appsplus.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

public final class MemoryTools {

// ------------------------------------------>
// CONSTANTS
// ------------------------------------------>
	
	private static final String LOG_TAG = "AppsPlus_Utils";
	/**
	 * 8 KiB writer buffer used by saveToSdFile.
	 */
	static final int BUFFER_SIZE = 8 * 1024;
	private static final String STRING_BLANK = "";
	public final static String ASSETS_LOCATION = "file:///android_asset/";

// ------------------------------------------>
// STATIC PUBLIC METHODS
// ------------------------------------------>

	/** Launch external application directly by Intent with given package **/
	public static boolean launchApplication(Context pContext, String pPackage) {
		boolean retVal = false;
		if (pContext == null) {
			retVal = false;
		} else {
			PackageManager pManager = pContext.getPackageManager();
			if (pManager != null) {
				try {
					// getLaunchIntentForPackage returns null for a package that is not installed
					// or has no launcher activity, so the result stays false.
					Intent amazon = pManager.getLaunchIntentForPackage(pPackage);
					if (amazon != null) {
						pContext.startActivity(amazon);
						retVal = true;
					}
				} catch (ActivityNotFoundException e) {
					// Nothing to do
				} catch (NullPointerException e) {
					// Nothing to do
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns true if package is installed
	 * 
	 * @param pContext
	 *            Context to use
	 * @param pPackage
	 *            package to retrieve
	 * @return true if installed, false otherwise
	 */
	public static boolean isApplicationInstalled(Context pContext, String pPackage) {
		boolean retVal = false;
		if (pContext == null) {
			retVal = false;
		} else {
			PackageManager pManager = pContext.getPackageManager();
			if ((pManager != null) && (pPackage != null)) {
				try {
					// Flags 0 asks for basic information only; an unknown package throws
					// NameNotFoundException and gives false.
					PackageInfo pInfo = pManager.getPackageInfo(pPackage, 0);
					retVal = (pInfo != null);
				} catch (PackageManager.NameNotFoundException e) {
					retVal = false;
				}
			}
		}
		return retVal;
	}

	public static boolean createExternalDirectory(String pDirectoryName) {
		boolean retVal = false;
		// XXX: Folder Creation on SD-Card
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.i(LOG_TAG, "MemoryTools class - SD-Card not Mounted");
		} else {
			File iconDir = new File(pDirectoryName);
			// Only existence is checked, so an existing plain file with this name also returns
			// true.
			if (!iconDir.exists()) {
				if (!iconDir.mkdirs()) {
					Log.w(LOG_TAG, "MemoryTools - Error on directory creation: " + pDirectoryName);
				} else {
					retVal = true;
				}
			} else {
				retVal = true;
			}
		}
		return retVal;
	}

	public static boolean createOrClearExternalDirectory(String pDirectoryName) {
		boolean retVal = false;
		// XXX: Folder Creation on SD-Card
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.i(LOG_TAG, "MemoryTools class - SD-Card not Mounted");
		} else {
			File iconDir = new File(pDirectoryName);
			if (!iconDir.exists()) {
				if (!iconDir.mkdirs()) {
					Log.w(LOG_TAG, "MemoryTools - Error on directory creation: " + pDirectoryName);
				} else {
					retVal = true;
				}
			} else if (iconDir.isDirectory()) {
				retVal = clearDirectoryContent(iconDir);
			}
		}
		return retVal;
	}
	

	public static boolean clearExternalDirectoryContent(String pDirectoryName) {
		boolean retVal = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File directory = new File(pDirectoryName);
			// False when the directory is missing, is not a directory, or storage is unmounted.
			if (directory.exists() && directory.isDirectory()) {
				retVal = clearDirectoryContent(directory);
			}
		}
		return retVal;
	}

	public static boolean deleteExternalDirectory(String pDirectoryName) {
		boolean retVal;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			retVal = false;
		} else {
			retVal = true;
			File directory = new File(pDirectoryName);
			// A missing directory counts as success and returns true. An existing plain file
			// returns false.
			if (directory.exists()) {
				if (directory.isDirectory()) {
					// With &=, one failed step makes the result false, yet the directory delete is
					// still attempted.
					retVal &= clearDirectoryContent(directory);
					retVal &= directory.delete();
				} else {
					retVal = false;
				}
			}
		}
		return retVal;
	}

	public static boolean saveToSdFile(Context pContext, String pFilePath, String pFileName, String pContent) {
		boolean retVal = false;
		// XXX: Folder Creation on SD-Card
		if (!createExternalDirectory(pFilePath)) {
			retVal = false;
		} else {
			File appFile = new File(pFilePath, pFileName);
			BufferedWriter catalogWriter = null;
			try {
				// false means overwrite rather than append.
				catalogWriter = new BufferedWriter(new FileWriter(appFile, false), BUFFER_SIZE);
				catalogWriter.write(pContent);
				catalogWriter.flush();
				retVal = true;
			} catch (IOException e) {
				retVal = false;
				// The partly written file is removed so no truncated content remains.
				appFile.delete();
			} finally {
				if (catalogWriter != null) {
					try {
						catalogWriter.close();
					} catch (IOException e) {
						// Nothing to do
					}
				}
			}
		}
		return retVal;
	}
	
	public static String readTextFromAssets(Context pContext, String pFilename) {
		String content = null;
		
		if ((pContext != null) && (pFilename != null)) {
			String assetLocation = pFilename.replace(ASSETS_LOCATION, STRING_BLANK);
			StringBuilder contentStr = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(pContext.getResources().getAssets().open(assetLocation), "UTF-8"));
						
				// do reading, usually loop until end of file reading  
				String currentLine = reader.readLine();
				while (currentLine != null) {
					contentStr.append(currentLine);
					// Each line, including the last, gets '\n'; "a\nb" is returned as "a\nb\n", an
					// empty asset gives "", and a read error gives null.
					contentStr.append('\n');
					currentLine = reader.readLine();
				}
				content = contentStr.toString();
			} catch (IOException e) {
				Log.i(LOG_TAG, "MemoryTools.readFromAssets() - File error: " + e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return content;
	}
	
	public static Bitmap readImageFromAssets(Context pContext, String pFilename, BitmapFactory.Options pOpts) {
		
		Bitmap bitmap = null;
		
		if ((pContext != null) && (pFilename != null)) {
			String assetLocation = pFilename.replace(ASSETS_LOCATION, STRING_BLANK);
			BufferedInputStream inStream = null;
			try {
				inStream = new BufferedInputStream(pContext.getResources().getAssets().open(assetLocation));
				// decodeStream returns null for data it cannot decode; any exception also leaves
				// null.
				bitmap = BitmapFactory.decodeStream(inStream,null,pOpts);	
			} catch (Exception e) {
				Log.d(LOG_TAG, "MemoryTools.readImageFromAssets() - Exception raised: " + e);
			}finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}
	
	public static Bitmap readImageFromFileUri(URI pImageURI, BitmapFactory.Options pOpts) {
		Bitmap iconBitmap = null;
		File iconFile;
		BufferedInputStream inStream = null;
		try {
			// The File(URI) constructor throws for non-file or relative URIs; the catch turns that
			// into a null result.
			iconFile = new File(pImageURI);
			inStream = new BufferedInputStream(new FileInputStream(iconFile));
			iconBitmap = BitmapFactory.decodeStream(inStream,null,pOpts);
		} catch (Exception e) {
			Log.d(LOG_TAG, "MemoryTools.readImageFromFileUri() - Exception raised: " + e);
		}finally{
			if ( inStream != null){
				try {
					inStream.close();	
				} catch (IOException e) { /* No Exception if already null stream */ }
			}
		}
		return iconBitmap;
	}

// ------------------------------------------>
// PRIVATE METHODS
// ------------------------------------------>
	private static boolean clearDirectoryContent(File pDirectory) {
		boolean retVal = true;
		// listFiles returns null for a non-directory or on an I/O error, which is reported as
		// false.
		File[] listFile = pDirectory.listFiles();
		if (listFile == null) {
			return false;
		}
		for (int i = 0; i < listFile.length; i++) {
			// Subdirectories are emptied first because File.delete fails on a non-empty directory.
			// The loop keeps going after a failure and reports false if any delete failed.
			if (listFile[i].isDirectory()) {
				retVal &= clearDirectoryContent(listFile[i]);
			}
			retVal &= listFile[i].delete();
		}
		return retVal;
	}

	/**
	 * Private so the static helpers cannot be instantiated.
	 */
	private MemoryTools() {
		// Hide constructor
	}

}
