/*
 * Runs the monobal implicit authentication. It requests the userinfo page under the USSO base URI
 * through the shared HTTP client and fills the identity from the reply, with origin
 * MONOBAL_IMPLICIT and the cookie domain of that URI. It then lets the base class save the
 * identity.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieMonobalImplicitManager extends UssoCookieManager
{
	UssoCookieMonobalImplicitManager(Context context, OLUssoCookieMonobalImplicitParameters authParameters)
	{
		super(context, authParameters);
	}

	@Override
	void asyncAuthentication() throws Throwable
	{
		// As the collective implicit authentication, over Wi-Fi only.
		if (getInitialNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI)
		{
			throw new OLBadNetworkException();
		}

		Uri uri = getUserInfoUri(UssoPlatform.getUssoUri());
		HttpResponse userinfoResponse = getAbstractHttpClient().execute(new HttpGet(uri.toString()));

		parseUserInfoResponse(userinfoResponse, OLIdentityOrigin.MONOBAL_IMPLICIT, this.getUriDomain(uri), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), null); //$NON-NLS-1$

		super.asyncAuthentication();
	}
}
