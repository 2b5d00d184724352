package com.orange.authentication.manager;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Exception thrown when an HTTP error occurs on the USSO portal. The
 * status code is available in the {@link #getStatusCode() statusCode} field.
 */
public final class OLUssoCookieHttpException extends OLAuthenticationHttpException
{
	/**
	 * Returns null when the response has no entity or reading it fails, so the message may be
	 * null.
	 */
	private static String entityToString(HttpResponse response)
	{
		String errMessage = null;
		HttpEntity entity = response.getEntity();
		if (entity != null)
		{
			try
			{
				errMessage = EntityUtils.toString(entity);
			}
			catch (Throwable e)
			{
				Log.w("orange.authentication.manager", "Entity read error: " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return errMessage;
	}
	
	private final int mStatusCode;

	public OLUssoCookieHttpException(HttpResponse response)
	{
		super(entityToString(response));
		// Read after super() because the message must be built in the constructor's first
		// statement.
		mStatusCode = response.getStatusLine().getStatusCode();
	}
	
	/**
	 * Retrieve the HTTP status code that caused this exception.
	 * @return the HTTP status code that caused this exception
	 */
	public int getStatusCode()
	{
		return mStatusCode;
	}
	
	@Override
	public String toString()
	{
		// Gives text such as "404: " followed by the body, or "404: null" when there is none.
		return mStatusCode + ": " + getMessage(); //$NON-NLS-1$
	}
}
