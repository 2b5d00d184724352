/*
 * Runs one URL request off the main thread and reports to a UrlListener: onPreExecute and
 * onPostExecute call the listener on the UI thread, and doInBackground calls
 * NetworkConnection.requestUrl with the URL, headers and authentication mode, passing its
 * EdenResponse through to onPostExecuteUrlCall.
 */
package com.orange.eden.net;

import android.os.AsyncTask;

import com.orange.eden.EdenResponse;
import com.orange.eden.UrlListener;
import com.orange.eden.util.MyLog;

import java.util.Properties;

public class UrlAsyncTask extends AsyncTask<Void, Integer, EdenResponse> {
    private static final String TAG = UrlAsyncTask.class.getName();

    UrlListener listener;
    Properties headerParams;
    String url;
    int authentMode;

    public UrlAsyncTask(UrlListener listener, String url, Properties headerParams, int authentMode) {
        this.listener = listener;
        this.headerParams = headerParams;
        this.url = url;
        this.authentMode = authentMode;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecuteUrlCall();
    }

    @Override
    protected void onPostExecute(EdenResponse response) {
        MyLog.d(TAG, "Notify url call listener");
        listener.onPostExecuteUrlCall(response);
    }

    @Override
    protected EdenResponse doInBackground(Void... param) {
        return NetworkConnection.requestUrl(url, headerParams, true, authentMode);
    }
}
