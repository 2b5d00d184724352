package com.orange.eden;

/**
 * Interface to be implemented inorder to get the EDEN response
 */
public interface EdenListener {
	/**
	 * Implemented by callers of EdenManager.call, which hands the listener to an EdenAsyncTask.
	 */
	public void onPreExecuteCall(String urlCall);
	public void onPostExecuteCall(String urlCall,EdenResponse edenResponse);
}
