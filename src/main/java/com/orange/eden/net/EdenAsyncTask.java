package com.orange.eden.net;

import android.os.AsyncTask;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.util.MyLog;

import java.util.Properties;

/**
 * This class execute asynchronously a request to eden server.
 */
public class EdenAsyncTask extends AsyncTask<Void, Integer, EdenResponse> {

	private static final String TAG = EdenAsyncTask.class.getName();
	
	EdenResponse edenResponse;

	EdenListener listener;
	String method;
	Properties urlParams;
	Properties headerParams;
	boolean force;
	/**
	 * Passed through to NetworkConnection.requestEden; AuthentManager treats 2 as implicit
	 * authentication.
	 */
	int authentMode;

	/**
	 * Simple task, without paramers in the url
	 * @param listener
	 * @param method
	 */
	public EdenAsyncTask(EdenListener listener, String method, boolean force, int authentMode) {
		this(listener, method, null, null, force, authentMode);
	}
	
	public EdenAsyncTask(EdenListener listener, String method, Properties urlParams, Properties headerParams, boolean force, int authentMode) {
		this.listener = listener;
		this.method = method;    
		this.urlParams = urlParams;
		this.headerParams = headerParams;
		this.force = force;
		this.authentMode = authentMode;
	}

	/**
	 * AsyncTask runs this on the UI thread before doInBackground. listener is never checked for
	 * null.
	 */
	@Override
	protected void onPreExecute() {
		
//		makes the call before starting. Method is done in the same thread than the call point.
		listener.onPreExecuteCall(method);
	}

	@Override
	protected void onPostExecute(EdenResponse response) {
		//makes the call to ask progress bar to disappear.
		MyLog.d(TAG, "Notify "+method+" call listener");
		listener.onPostExecuteCall(method, response);
	}

	/**
	 * Runs on a background thread. The response from requestEden is used without a null check.
	 * Only status 0 responses from methods not exempted by EdenManager are parsed. Every response,
	 * failed or not, is stored via putResponse before onPostExecute receives it.
	 */
	@Override
	protected EdenResponse doInBackground(Void... params) {
		//asynchronously makes the request
		edenResponse = null;
		edenResponse = NetworkConnection.requestEden(method, urlParams, headerParams, force, authentMode);
		// status 0 means success
		if(edenResponse.getStatus()==EdenStatus.STATUS_OK && !EdenManager.noNeedToParseResponseFrom(method)){
			edenResponse.parseStringResponse();
		}
		
		//saves result.
		NetworkManager.getInstance().putResponse(method, edenResponse);

		return edenResponse;
	}
}
