/*
 * Runs Collective Implicit authentication: it refuses to go on unless the initial network is
 * Wi-Fi, fetches user info from the USSO portal with a GET, parses the response into an identity
 * tagged COLLECTIVE_IMPLICIT, then lets the superclass finish the flow.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieCollectiveImplicitManager extends UssoCookieManager
{
	UssoCookieCollectiveImplicitManager(Context context, OLUssoCookieCollectiveImplicitParameters authParameters)
	{
		super(context, authParameters);
	}

	@Override
	void asyncAuthentication() throws Throwable
	{
		// Any network type other than TYPE_WIFI ends the attempt with OLBadNetworkException before
		// any request is sent.
		boolean isWifi = getInitialNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
		if (!isWifi)
		{
			throw new OLBadNetworkException();
		}

		// Compute the user info URI
		Uri uri = getUserInfoUri(UssoPlatform.getUssoUri());

		HttpGet httpGetUserinfo = new HttpGet(uri.toString());

		// Outside production platforms, forward the box IP as client IP
		String ip = getParameters().get("PARAMETER_BOX_IP", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!TextUtils.isEmpty(ip) && (OLUssoPlatformType.PROD_COM_PLATFORM != UssoPlatform.getCurrentPlatform() && OLUssoPlatformType.PROD_OFR_PLATFORM != UssoPlatform.getCurrentPlatform()))
		{
			httpGetUserinfo.addHeader("WT_Hack_Client-IP", ip); //$NON-NLS-1$
		}
		HttpResponse userinfoResponse = getAbstractHttpClient().execute(httpGetUserinfo);

		// No user-given login is passed here, and the long-term flag defaults to false when the
		// parameter is absent.
		parseUserInfoResponse(userinfoResponse, OLIdentityOrigin.COLLECTIVE_IMPLICIT, this.getUriDomain(uri), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), null); //$NON-NLS-1$

		super.asyncAuthentication();
	}
}
