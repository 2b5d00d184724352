package com.orange.authentication.manager;

import android.text.TextUtils;

/**
 * Base container for USSO cookie authentication parameters.
 */
public abstract class UssoCookieParameters extends OLAuthenticationParameters {

	/**
	 * @param service mandatory service id
	 */
	UssoCookieParameters(String service){
		super();								
		if (TextUtils.isEmpty(service)) {	    			
    		throw new IllegalArgumentException("service name error");
    	}
		put("SERVICE_ID",service);
	}
}
