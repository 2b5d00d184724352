/*
 * Shared values for the sign-up code: a log tag, the HTTP timeout, three base URIs that
 * getPlatformUri picks between by platform, and the error codes the server puts in the JSON
 * "error" field. Interface fields are implicitly public, static and final, so the written
 * modifiers add nothing.
 */
package com.orange.authentication.account;

interface Constants {

	public final static String TAG = "orange.authentication.account";

	/**
	 * Value is in milliseconds: 30 * 1000 = 30000, used for both the connect and the socket
	 * timeout.
	 */
	public final static int DEFAULT_TIMEOUT = 30 * 1000;

	public final static String PROD_URI = "https://eui.orange.fr/";
	public final static String INTEG_URI = "https://eui-natnext.orange.fr/";
	public final static String PREPROD_URI = "https://eui-rec.orange.fr/";

	public final static String STR_EMPTY = "";

	/**
	 * These codes are compared with the "error" field by exact, case-sensitive equals. Only six of
	 * them map to dedicated exception subclasses, and any other code reaches listeners as a plain
	 * OLAccountException message.
	 */
	public final static String ERR_FIELD_REQUIRED = "ERR_FIELD_REQUIRED";
	public final static String ERR_INVALID_USER = "ERR_INVALID_USER";
	public final static String ERR_INVALID_PASSWORD = "ERR_INVALID_PASSWORD";
	public final static String ERR_INVALID_CAPTCHATOKEN = "ERR_INVALID_CAPTCHATOKEN";
	public final static String ERR_MISSING_TIMESTAMP = "ERR_MISSING_TIMESTAMP";
	public final static String ERR_MISSING_HASH = "ERR_MISSING_HASH";
	public final static String ERR_MISSING_CAPTCHASIGNATURE = "ERR_MISSING_CAPTCHASIGNATURE";
	public final static String ERR_MISSING_CAPTCHAPARAMS = "ERR_MISSING_CAPTCHAPARAMS";
	public final static String ERR_TECHNICAL = "ERR_TECHNICAL";
	public final static String ERR_MISSING_SIGNATURE = "ERR_MISSING_SIGNATURE";
	public final static String ERR_INVALID_SIGNATURE = "ERR_INVALID_SIGNATURE";
	public final static String ERR_BAD_SIGNATURE = "ERR_BAD_SIGNATURE";
	public final static String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";
	public final static String ERR_INVALID_CRYPTEDPWD = "ERR_INVALID_CRYPTEDPWD";
	public final static String ERR_INVALID_FIRSTNAME = "ERR_INVALID_FIRSTNAME";
	public final static String ERR_INVALID_LASTNAME = "ERR_INVALID_LASTNAME";
	public final static String ERR_EMAIL_EXISTS = "ERR_EMAIL_EXISTS";
	public final static String ERR_INVALID_INTERNALEMAIL = "ERR_INVALID_INTERNALEMAIL";
	public final static String ERR_MISSING_CAPTCHATOKEN = "ERR_MISSING_CAPTCHATOKEN";
	public final static String ERR_MISSING_VALUE = "ERR_MISSING_VALUE";

	public final static String ERR_INVALID_DATA = "ERR_INVALID_DATA";
}
