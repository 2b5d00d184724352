/*
 * Runs login/password USSO authentication: it GETs the user info URI, hands the response to
 * parseUserInfoResponse tagged LOGIN_PASSWORD along with the given login value, then calls the
 * superclass step.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class UssoCookieLoginManager extends UssoCookieManager
{

	UssoCookieLoginManager(Context context, OLUssoCookieWithLoginPasswordParameters authParams)
	{
		super(context, authParams);
	}

	@Override
	void asyncAuthentication() throws Throwable
	{
		Uri uri = getUserInfoUri(UssoPlatform.getUssoUri());
		HttpResponse userinfoResponse = null;
		// If the thread is already interrupted, no request is made and a null response goes to
		// parseUserInfoResponse.
		if (!Thread.currentThread().isInterrupted()) userinfoResponse = getAbstractHttpClient().execute(new HttpGet(uri.toString()));
		parseUserInfoResponse(userinfoResponse, OLIdentityOrigin.LOGIN_PASSWORD, this.getUriDomain(uri), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), //$NON-NLS-1$
				getParameters().get("PARAMETER_LOGIN_VALUE", "")); //$NON-NLS-1$ //$NON-NLS-2$
		super.asyncAuthentication();
	}
}
