package com.orange.eden;

/**
 * To check the status of the EDEN Response
 */
public class EdenStatus {
	/** Status code definitions */
	// Valid codes
	public static final int STATUS_OK 					= 0x000;
	/**
	 * Both valid codes are below STATUS_ERROR, and every error is STATUS_ERROR plus an offset, so
	 * all errors are at or above 0x200.
	 */
	public static final int STATUS_OK_NOT_MODIFIED 		= 0x001;
	// Error codes
	public static final int STATUS_ERROR 				= 0x200;
	/**
	 * Errors in general use the 0x201–0x205 range.
	 */
	public static final int STATUS_ERROR_NOT_MODIFIED 	= STATUS_ERROR + 0x01;
	public static final int STATUS_ERROR_PARSING 		= STATUS_ERROR + 0x02;
	public static final int STATUS_ERROR_NO_CACHE 		= STATUS_ERROR + 0x03;
	public static final int STATUS_ERROR_WASSUP_AUTHENT = STATUS_ERROR + 0x04;
	public static final int STATUS_ERROR_WASSUP_BAD_NETWORK = STATUS_ERROR + 0x05;
	// Specific varaition for no Network
	public static final int STATUS_ERROR_NO_NETWORK 	= STATUS_ERROR + 0x10;
	/**
	 * No-network group, 0x210–0x212; for example, 0x211 is 529.
	 */
	public static final int STATUS_ERROR_NO_NETWORK_CACHE_EMPTY = STATUS_ERROR + 0x11;
	public static final int STATUS_ERROR_NO_NETWORK_CACHE_ERROR = STATUS_ERROR + 0x12;
	// Specific variations for network and connection errors
	public static final int STATUS_ERROR_NETWORK 				= STATUS_ERROR + 0x20;	// 0x220
	/**
	 * Network and connection group, 0x220–0x225.
	 */
	public static final int STATUS_ERROR_NETWORK_MALFORMED_URL 	= STATUS_ERROR + 0x21;	// 0x221
	public static final int STATUS_ERROR_NETWORK_CONNECTION_PB 	= STATUS_ERROR + 0x22;	// 0x222
	public static final int STATUS_ERROR_NETWORK_REQUEST_PB 	= STATUS_ERROR + 0x23;	// 0x223
	public static final int STATUS_ERROR_NETWORK_CONNECTION_TIMEOUT = STATUS_ERROR + 0x24;	// 0x224
	public static final int STATUS_ERROR_NETWORK_WIFI_NOT_AUTHORIZED = STATUS_ERROR + 0x25;	// 0x225
	// Specific variations for server errors
	public static final int STATUS_ERROR_NETWORK_BACKEND = STATUS_ERROR + 0x40;
	/**
	 * Backend group, 0x240–0x246; a new code must stay under the next group base.
	 */
	public static final int STATUS_ERROR_NETWORK_BACKEND_INTERNAL_ERROR 	 = STATUS_ERROR + 0x41; 	// 0x241 
	public static final int STATUS_ERROR_NETWORK_BACKEND_BAD_GATEWAY		 = STATUS_ERROR + 0x42; 	// 0x242 
	public static final int STATUS_ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED	 = STATUS_ERROR + 0x43; 	// 0x243 
	public static final int STATUS_ERROR_NETWORK_BACKEND_NOT_AVAILABLE_FOR_COUNTRY = STATUS_ERROR + 0x44; 	// 0x244 
	public static final int STATUS_ERROR_NETWORK_BACKEND_REQUEST_NOT_VALID	 = STATUS_ERROR + 0x45; 	// 0x245
	public static final int STATUS_ERROR_NETWORK_BACKEND_UNAVAILABLE		 = STATUS_ERROR + 0x46; 	// 0x246 
	
	/**
	 * Holds constants only and is never instantiated.
	 */
	private EdenStatus() {/*Prevent from be instanciated*/}

}
