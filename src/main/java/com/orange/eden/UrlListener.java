/*
 * Declares two callbacks: a no-argument hook before a URL call runs, and one taking its
 * EdenResponse afterward.
 */
package com.orange.eden;

public interface UrlListener {

	void onPreExecuteUrlCall();

	void onPostExecuteUrlCall(EdenResponse response);
}
