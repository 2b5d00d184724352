package com.orange.appsplus.widget;

import android.os.AsyncTask;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.ProgressListener;
import com.orange.appsplus.catalog.CatalogManager;

/**
 * <p>This class is in charge of providing a solution to load the catalogs
 * outside of the Main UI Thread.</p>
 */
final class LoadingTask extends AsyncTask<Void, Integer, Integer> implements ProgressListener {

	/*
	 * Public constants
	 */
	public static final int ACTION_LOAD_ALL_CATALOGS = 0;
	public static final int ACTION_LOAD_SUPP_CATALOGS = 1;
	
	/*
	 * Private constants
	 */
	private static final String BLANK_STRING = ""; //$NON-NLS-1$
	
	// Data
	private final int mAction;
	/**
	 * For ACTION_LOAD_ALL_CATALOGS, this holds the ordinal of a CatalogManager.LoadingMode.
	 */
	private final int mParam;
	
	/**
	 * Start a new LoadingTask to load the requested catalogs.
	 */
	public static LoadingTask startNew(int pCommand, CatalogManager.LoadingMode pMode) {
		
		// A null mode maps to ordinal 0, the first LoadingMode value.
		int mode = 0;
		if (pMode != null) {
			mode = pMode.ordinal();
		}
		
		final LoadingTask task = new LoadingTask(pCommand, mode);
		// AsyncTask requires execute() on the UI thread. onPreExecute runs inside this call.
		task.execute();
		return task;
	}
	
	/**
	 * Cancel the given LoadingTask, if any.
	 */
	public static boolean cancel(LoadingTask pTask) {
		
		if (pTask != null) {
			// Passing true interrupts the worker thread. onCancelled then runs instead of
			// onPostExecute.
			return pTask.cancel(true);
		} else {
			return false;
		}
	}
	
	/**
	 * Constructor for the action and no parameter.
	 */
	LoadingTask(int pCommand) {
		// With 0, a load-all action uses the first LoadingMode.
		this(pCommand, 0);
	}
	
	/**
	 * Constructor for the action and a parameter.
	 */
	LoadingTask(int pCommand, int pArg) {
		
		mAction = pCommand;
		mParam = pArg;
	}
	
	/**
	 * Get the current action of the task
	 */
	int getAction() {
		return mAction;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		
		// Result code for an unknown action
		int retVal = AppsPlusStates.STATUS_ERROR;
		
		try {
			// Start the requested action
			if (mAction == ACTION_LOAD_ALL_CATALOGS) {
				// The ordinal is mapped back to a LoadingMode. Ordinals from startNew are always
				// in range.
				retVal = AppsPlusManager.getInstance().loadCatalogSync(CatalogManager.LoadingMode.values()[mParam]);
				
			} else if (mAction == ACTION_LOAD_SUPP_CATALOGS) {
				retVal = AppsPlusManager.getInstance().loadSupplementaryCatalogSync();
			}
			
		} catch (InterruptedException e) {
			// Result code for a cancelled loading
			retVal = AppsPlusStates.STATUS_ERROR_CANCELLED;
		}
		
		return retVal;
	}
	
	@Override
	protected void onPreExecute() {
		// Tell the main thread that the task is starting
		AppsPlusManager.getInstance().initiateLoading(mAction, BLANK_STRING, this);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Tell the main thread that the task is terminated
		AppsPlusManager.getInstance().terminateLoading(mAction, result);
	}
	
	@Override
	protected void onCancelled() {
		// Tell the main thread that the task is terminated (cancelled)
		AppsPlusManager.getInstance().terminateLoading(mAction, AppsPlusStates.STATUS_ERROR_CANCELLED);
	}
	
	@Override
	protected void onProgressUpdate(Integer... pValues) {
		// Tell the main thread that a new step is available
		if (!isCancelled()) {
			// Progress queued before cancellation is dropped here.
			AppsPlusManager.getInstance().sendProgress(pValues[0]);
		}
	}
	
	@Override
	public void onProgress(int pStep) throws InterruptedException {
		
		// Send the info of a progress on the parser
		if (isCancelled()) {
			// The exception carries cancellation into doInBackground, which turns it into the
			// cancelled result code.
			throw new InterruptedException("AppsPlusManager.LoadingTask interrupted by user."); //$NON-NLS-1$
		}
		// publishProgress hands the step to onProgressUpdate on the UI thread.
		publishProgress(pStep);
	}
}
