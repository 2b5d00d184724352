package com.orange.appsplus;

/**
 * Implemented by a listener in order to be told about the progress of a catalog loading.
 */
public interface ProgressListener {

	/**
	 * Tells the step reached by the loading.
	 * @param pStep the state code of the step reached (see {@link AppsPlusStates}).
	 * @throws InterruptedException when the listener asks for the loading to be cancelled.
	 */
	void onProgress(int pStep) throws InterruptedException;
}
