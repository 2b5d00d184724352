/*
 * Authenticates by sending an HTTP GET to the user-info page, handing the response to the
 * inherited parser, and then running the inherited authentication step.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieWithIdentityManager extends UssoCookieManager {

	UssoCookieWithIdentityManager(Context context, UssoCookieParameters parameters){
		super(context,parameters);
	} 
	
	@Override
	void asyncAuthentication() throws Throwable {  
    	// On a mobile connection the plain-http base URI is used; any other network type uses the
    	// https one.
    	boolean ignoreSsl3G = (getInitialNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE);
        Uri uri;
    	if (ignoreSsl3G){
    		uri = getUserInfoUri(UssoPlatform.getUssoImplicitUri());
    	}
    	else {
    		uri = getUserInfoUri(UssoPlatform.getUssoUri());
    	}
    	// GET the user info page and parse its response
        HttpGet get = new HttpGet(uri.toString()); 
	    Log.d("orange.authentication.manager",uri.toString());
	    HttpResponse response = getAbstractHttpClient().execute(get);	    
	    // The cookie domain passed to the parser is the host of the URI that was requested.
	    parseUserInfoResponse(response,null,getUriDomain(uri),true,null);
	    super.asyncAuthentication();
	}		
}
