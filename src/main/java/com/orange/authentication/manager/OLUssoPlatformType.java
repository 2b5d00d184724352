package com.orange.authentication.manager;

/**
 * Enumeration listing available platform type environments.
 * <p>This type refers to one of the USSO platform backends type available.</p>
 */
public enum OLUssoPlatformType
{
	/**
	 * OFR Production platform.
	 */
    PROD_OFR_PLATFORM,
	/**
     * COM Production platform.
	 */
    PROD_COM_PLATFORM,
	/**
     * OFR PreProduction platform.
	 */
    PREPROD_OFR_PLATFORM,
	/**
     * COM PreProduction platform.
	 */
    PREPROD_COM_PLATFORM,
    /**
     * OFR Integration platform.
     */
    INTEG_OFR_PLATFORM,
    /**
     * COM Integration platform.
     */
    INTEG_COM_PLATFORM;
}
