package com.orange.eden.util;

import android.util.Log;

/**
 * Wrapper to Log.i/Log.e in order to allow easy disable of log generation
 * without recompiling the application. Logging is silent by default.
 */
public class MyLog {

	public static final int DEBUG_MODE_SILENT = 0;
	public static final int DEBUG_MODE_ERROR = 1;
	public static final int DEBUG_MODE_WARNING = 2;
	public static final int DEBUG_MODE_INFO = 3;
	public static final int DEBUG_MODE_DEBUG = 4;
	public static final int DEBUG_MODE_VERBOSE = 5;

	private static final String TAG = MyLog.class.getName();
	public static int debugMode = DEBUG_MODE_SILENT;

	/**
	 * Logs the verbose information based on the debug setting
	 */
	public static final void v(String tag, String trace) {
		if (debugMode >= DEBUG_MODE_VERBOSE) {
			Log.v(tag, trace);
		}
	}

	/**
	 * Logs the debug information based on the debug setting
	 */
	public static final void d(String tag, String trace) {
		if (debugMode >= DEBUG_MODE_DEBUG) {
			Log.d(tag, trace);
		}
	}

	/**
	 * Logs the information based on the debug setting
	 */
	public static final void i(String tag, String trace) {
		if (debugMode >= DEBUG_MODE_INFO) {
			Log.i(tag, trace);
		}
	}

	/**
	 * Logs the warnings based on the debug setting
	 */
	public static final void w(String tag, String trace) {
		if (debugMode >= DEBUG_MODE_WARNING) {
			Log.w(tag, trace);
		}
	}

	/**
	 * Logs the error information based on the debug setting
	 */
	public static final void e(String tag, String trace) {
		if (debugMode >= DEBUG_MODE_ERROR) {
			Log.e(tag, trace);
		}
	}

	/**
	 * Logs the verbose information based on the debug setting
	 */
	public static final void v(String tag, String trace, Throwable e) {
		if (debugMode >= DEBUG_MODE_VERBOSE) {
			Log.v(tag, trace, e);
		}
	}

	/**
	 * Logs the debug information based on the debug setting
	 */
	public static final void d(String tag, String trace, Throwable e) {
		if (debugMode >= DEBUG_MODE_DEBUG) {
			Log.d(tag, trace, e);
		}
	}

	/**
	 * Logs the information based on the debug setting
	 */
	public static final void i(String tag, String trace, Throwable e) {
		if (debugMode >= DEBUG_MODE_INFO) {
			Log.i(tag, trace, e);
		}
	}

	/**
	 * Logs the warnings based on the debug setting
	 */
	public static final void w(String tag, String trace, Throwable e) {
		if (debugMode >= DEBUG_MODE_WARNING) {
			Log.w(tag, trace, e);
		}
	}

	/**
	 * Logs the error information based on the debug setting
	 */
	public static final void e(String tag, String trace, Throwable e) {
		if (debugMode >= DEBUG_MODE_ERROR) {
			Log.e(tag, trace, e);
		}
	}

	/**
	 * Set the debug mode
	 * 
	 * @param debugLevel one of the DEBUG_MODE_* values
	 */
	public static void setDebugMode(int debugLevel) {
		debugMode = debugLevel;
		if (debugLevel > DEBUG_MODE_SILENT) {
			Log.i(TAG, "Debug mode : " + debugLevel);
		}
	}

	public static final String getMode() {
		if (debugMode <= DEBUG_MODE_SILENT) {
			return "silent";
		} else if (debugMode == DEBUG_MODE_ERROR) {
			return "error";
		} else if (debugMode == DEBUG_MODE_WARNING) {
			return "warning";
		} else if (debugMode == DEBUG_MODE_INFO) {
			return "info";
		} else if (debugMode == DEBUG_MODE_DEBUG) {
			return "debug";
		} else {
			return "verbose";
		}
	}
}
