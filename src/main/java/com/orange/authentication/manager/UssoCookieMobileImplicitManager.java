package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.orange.authentication.utunneling.ttg.OLMicroTunneling;
import com.orange.authentication.utunneling.ttg.OLMicroTunnelingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieMobileImplicitManager extends UssoCookieManager
{
	UssoCookieMobileImplicitManager(Context context, OLUssoCookieMobileImplicitParameters authParameters)
	{
		super(context, authParameters);
	}

	@Override
	void asyncAuthentication() throws Throwable
	{
		// The implicit authentication is answered over the mobile network only.
		Uri uri = getUserInfoUri(UssoPlatform.getUssoImplicitUri());

		OLMicroTunneling microTunneling = null;
		try
		{
			if (getParameters().get("USE_MICRO_TUNNELING", false)) //$NON-NLS-1$
			{
				// The tunnel carries the client's requests to the mobile network; open() blocks
				// until it is up.
				try
				{
					microTunneling = new OLMicroTunneling(getContext(), getParameters(), getAbstractHttpClient(), null);
					microTunneling.open();
				}
				catch (OLMicroTunnelingException e)
				{
					throw new OLUssoCookieMicroTunnelingException("Micro tunneling error", e); //$NON-NLS-1$
				}
			}
			else if (getInitialNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
			{
				// On Wi-Fi, route the USSO host through the mobile network when the device allows it.
				boolean routed;
				try
				{
					routed = new HipriManager(getContext()).useHipriIfRequired(uri.getHost());
				}
				catch (Throwable t)
				{
					Log.w(TAG, "HIPRI error: " + t); //$NON-NLS-1$
					routed = false;
				}
				if (!routed)
				{
					throw new OLBadNetworkException();
				}
			}

			HttpResponse userinfoResponse = null;
			if (!Thread.currentThread().isInterrupted()) userinfoResponse = getAbstractHttpClient().execute(new HttpGet(uri.toString()));
			parseUserInfoResponse(userinfoResponse, OLIdentityOrigin.MOBILE_IMPLICIT, this.getUriDomain(uri), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), null); //$NON-NLS-1$
		}
		finally
		{
			if (microTunneling != null)
			{
				microTunneling.close();
			}
		}

		super.asyncAuthentication();
	}
}
