/*
 * Shared string and numeric constants for the authentication manager package. They cover a log
 * tag, the storage directory and identities file names, SSO endpoints for two domain families in
 * production, pre-production and integration variants, cookie attributes, OTP error codes,
 * parameter keys, an empty string and a default timeout.
 */
package com.orange.authentication.manager;

/**
 * Interface fields are implicitly public, static and final, so every entry below is a compile-time
 * constant.
 */
interface Constants {
	String TAG = "orange.authentication.manager";
	String AUTHENTION_MANAGER_DIR = "com.orange.authentication.manager";
	String IDENTITIES_FILE = "identities";

	// Usso URIs
	String PROD_COM_USSO_URI = "https://sso.provider-global.example/";
	String PREPROD_COM_USSO_URI = "https://preprod.provider-global.example/";
	String INTEG_COM_USSO_URI = "https://integ.provider-global.example/";
	/**
	 * The mobile variants use plain http while the other endpoints use https.
	 */
	String PROD_COM_USSO_MOBILE_URI = "http://sso.provider-global.example/";
	String PREPROD_COM_USSO_MOBILE_URI = "http://preprod.provider-global.example/";
	String INTEG_COM_USSO_MOBILE_URI = "http://integ.provider-global.example/";
	String PROD_OFR_USSO_URI = "https://sso.provider-local.example/";
	String PREPROD_OFR_USSO_URI = "https://preprod.provider-local.example/";
	String INTEG_OFR_USSO_URI = "https://integ.provider-local.example/";
	String PROD_OFR_USSO_MOBILE_URI = "http://sso.provider-local.example/";
	String PREPROD_OFR_USSO_MOBILE_URI = "http://preprod.provider-local.example/";
	String INTEG_OFR_USSO_MOBILE_URI = "http://integ.provider-local.example/";
	/**
	 * The OTP hosts form a third set, defined only for the second domain family.
	 */
	String PROD_OFR_USSO_OTP_URI = "https://otp.provider-local.example/";
	String PREPROD_OFR_USSO_OTP_URI = "https://otp-preprod.provider-local.example/";
	String INTEG_OFR_USSO_OTP_URI = "https://otp-integ.provider-local.example/";
	/**
	 * The leading dot lets the cookie match every subdomain of that domain.
	 */
	String WASSUP_COM_COOKIE_DOMAIN = ".provider-global.example";
	String WASSUP_OFR_COOKIE_DOMAIN = ".provider-local.example";
	String WASSUP_COOKIE_PATH = "/";
	String WASSUP_COOKIE_NAME = "wassup";

	// OTP errors
	String OTP_ERR_BAD_SIGNATURE = "ERR_BAD_SIGNATURE";
	String OTP_ERR_BLACKLISTED = "ERR_BLACKLISTED";
	String OTP_ERR_CODE_EXPIRED = "ERR_CODE_EXPIRED";
	String OTP_ERR_INTERNAL_ERROR = "ERR_INTERNAL_ERROR";
	String OTP_ERR_INVALID_CODE = "ERR_INVALID_CODE";
	String OTP_ERR_MISSING_CODE = "ERR_MISSING_CODE";
	String OTP_ERR_MISSING_MSISDN = "ERR_MISSING_MSISDN";
	String OTP_ERR_MISSING_SIGNATURE = "ERR_MISSING_SIGNATURE";
	String OTP_ERR_MISSING_TIMESTAMP = "ERR_MISSING_TIMESTAMP";
	String OTP_ERR_SMS_FAILED = "ERR_SMS_FAILED";
	String OTP_ERR_UNKNOWN_MSISDN = "ERR_UNKNOWN_MSISDN";

	// Parameters
	String PARAMETER_AMP_AID = "AMP_AID";
	String PARAMETER_AMP_SECRET = "AMP_SECRET";
	String PARAMETER_BOX_IP = "PARAMETER_BOX_IP";
	String PARAMETER_CLOSE_IDLE_CONNECTIONS = "CLOSE_IDLE_CONNECTIONS";
	String PARAMETER_IDENTITY = "IDENTITY";
	String PARAMETER_IS_COLLECTIVE = "PARAMETER_IS_COLLECTIVE";
	String PARAMETER_LOGIN_TYPE = "PARAMETER_LOGIN_TYPE";
	String PARAMETER_LOGIN_VALUE = "PARAMETER_LOGIN_VALUE";
	String PARAMETER_MCO = "MCO";
	String PARAMETER_MSISDN = "PARAMETER_MSISDN";
	String PARAMETER_PASSWORD = "PARAMETER_PASSWORD";
	String PARAMETER_OTP = "PARAMETER_OTP";
	String PARAMETER_REUSE_LAST_IDENTITY = "REUSE_LAST_IDENTITY";
	String PARAMETER_SERVICE_ID = "SERVICE_ID";
	String PARAMETER_SHARED_KEY = "PARAMETER_SHARED_KEY";
	String PARAMETER_URI = "URI";
	String PARAMETER_USE_LONGTERM_COOKIE = "PARAMETER_USE_LONGTERM_COOKIE";
	String PARAMETER_USE_MICRO_TUNNELING = "USE_MICRO_TUNNELING";

	// Other
	String STR_EMPTY = "";
	/**
	 * Callers apply this value as a timeout in whatever unit they use.
	 */
	int DEFAULT_TIMEOUT = 30000;
}
