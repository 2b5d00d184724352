/*
 * Maps the platform reported by the authentication manager singleton to base URIs and wassup
 * cookie attributes. Each URI getter first returns the local override property when set, and only
 * then switches on the platform. The domain getter does not consult that override.
 */
package com.orange.authentication.manager;

final class UssoPlatform {
	
	private UssoPlatform() {}
	
	static String getUssoUri() {
		String uri = getLocalUri();
		if (uri != null) {
			return uri;
		}
		switch (getCurrentPlatform()) {
			case PROD_COM_PLATFORM: 
				uri = "https://sso.orange.com/";
				break;
			case PREPROD_OFR_PLATFORM: 
				uri = "https://tb1n.orange.fr/";
				break;
			case PREPROD_COM_PLATFORM: 
				uri = "https://tb1n.orange.com/";
				break;
			case INTEG_OFR_PLATFORM: 
				uri = "https://pprod.mdsp.rec.orange.fr/";
				break;
			case INTEG_COM_PLATFORM: 
				uri = "https://tb2n1.orange.com/";
				break;	
			// Every platform value not listed above takes this default host.
			default: {
				uri = "https://sso.orange.fr/";
				break;
			}
		}	
		return uri;
	}
	
	/**
	 * Uses the same hosts as getUssoUri but with the plain http scheme.
	 */
	static String getUssoImplicitUri(){
		String uri = getLocalUri();
		if (uri != null) {
			return uri;
		}
		switch (getCurrentPlatform()) {
			case PROD_COM_PLATFORM: 
				uri = "http://sso.orange.com/";
				break;
			case PREPROD_OFR_PLATFORM: 
				uri = "http://tb1n.orange.fr/";
				break;
			case PREPROD_COM_PLATFORM: 
				uri = "http://tb1n.orange.com/";
				break;
			case INTEG_OFR_PLATFORM: 
				uri = "http://pprod.mdsp.rec.orange.fr/";
				break;
			case INTEG_COM_PLATFORM: 
				uri =  "http://tb2n1.orange.com/";
				break;
			default: {
				uri = "http://sso.orange.fr/";
				break;
			}
		}
		return uri;
	}
	
	static String getOtpUri() throws IllegalArgumentException {    	
		String uri = getLocalUri();
		if (uri != null) {
			return uri;
		}
		// The two PREPROD values share one OTP host, as do the two INTEG values.
		switch (getCurrentPlatform()) {
			case PROD_COM_PLATFORM: 		
				uri =  "https://eui.orange.fr/";
				break;
			case PREPROD_OFR_PLATFORM:		
				uri = "https://eui-rec.orange.fr/";
				break;
			case PREPROD_COM_PLATFORM: 		
				uri = "https://eui-rec.orange.fr/";
				break;
			case INTEG_OFR_PLATFORM:		
				uri = "https://eui-natnext.orange.fr/";
				break;
			case INTEG_COM_PLATFORM:		
				uri = "https://eui-natnext.orange.fr/"; 
				break;
			default: {
				uri = "https://eui.orange.fr/"; 
				break;
			}
		}
		return uri;
	}
	
	/**
	 * Base URI of a local server standing for all the platform's services, given by the
	 * "com.orange.authentication.uri" system property; null when not set.
	 */
	static String getLocalUri() {
		return System.getProperty("com.orange.authentication.uri");
	}

	static String getWassupCookieName(){
		return "wassup";
	}
	
	static String getWassupCookiePath(){
		return "/";
	}
	
	static String getWassupCookieDomain(){
		String domain;
		// The three COM platforms share one cookie domain and every other value gets the other.
		// The leading dot lets the cookie match subdomains.
		switch (getCurrentPlatform()) {
		case PROD_COM_PLATFORM: 
		case PREPROD_COM_PLATFORM: 
		case INTEG_COM_PLATFORM:		
			domain = ".orange.com"; 
			break;
		default: 
			domain = ".orange.fr"; 
			break;
		}
		return domain;
	}
	
	/**
	 * Null when no manager instance exists; otherwise whatever the manager reports.
	 */
	static OLUssoPlatformType getCurrentPlatform() {	
		OLUssoPlatformType ret = null;
		if (OLAuthenticationManager.getInstance()!=null){
			ret = OLAuthenticationManager.getInstance().getPlatform();
		}
		return ret;
	}
}
