/*
 * Builds the Eden service URI and the matching authentication platform type from the platform
 * selected in NetworkManager's instance, with the scheme chosen by a static secure-mode flag.
 */
package com.orange.eden.util;

import com.orange.authentication.manager.OLUssoPlatformType;
import com.orange.eden.net.NetworkManager;

public final class EdenPlatform {

	private static final String PROD_COM_EDEN_URI = "prod.sso.example" + "/eden/";
	private static final String PREPROD_COM_EDEN_URI = "preprod.sso.example" + "/eden/";
	private static final String INTEG_COM_EDEN_URI = "integ.sso.example" + "/eden/";

	private static boolean httpSecureMode = false;

	private EdenPlatform() {
	}

	/**
	 * The flag can only be turned on; NetworkManager caches its base URL on first use, so this
	 * must be called before then.
	 */
	public static void setHttpSecureMode() {
		httpSecureMode = true;
	}

	public static String getEdenUri() {
		String s = "http://";
		if (httpSecureMode) {
			s = "https://";
		}

		switch (getCurrentPlatform()) {
		case PREPROD_COM_PLATFORM:
			s += PREPROD_COM_EDEN_URI;
			break;

		case INTEG_COM_PLATFORM:
			s += INTEG_COM_EDEN_URI;
			break;

		// STUB_PLATFORM has no case and so falls through to the production URI, as it does in
		// getUSSOPlatform.
		case PROD_COM_PLATFORM:
		default:
			s += PROD_COM_EDEN_URI;
			break;
		}

		return s;
	}

	public static OLUssoPlatformType getUSSOPlatform() {
		OLUssoPlatformType type;

		switch (getCurrentPlatform()) {
		case PREPROD_COM_PLATFORM:
			type = OLUssoPlatformType.PREPROD_COM_PLATFORM;
			break;

		case INTEG_COM_PLATFORM:
			type = OLUssoPlatformType.INTEG_COM_PLATFORM;
			break;

		case PROD_COM_PLATFORM:
		default:
			type = OLUssoPlatformType.PROD_COM_PLATFORM;
			break;
		}

		return type;
	}

	/**
	 * All platform this application may target
	 */
	public enum EdenPlatformType {
		PROD_COM_PLATFORM,
		PREPROD_COM_PLATFORM,
		INTEG_COM_PLATFORM,
		STUB_PLATFORM
	}

	private static EdenPlatformType getCurrentPlatform() {
		return NetworkManager.getInstance().getPlatform();
	}
}
