package com.orange.appsplus.widget;

import android.app.Activity;

import com.orange.appsplus.StateListener;
import com.orange.appsplus.util.SmsSendingManager;

/**
 * Implementation of {@link SmsSendingManager.SmsSenderListener}. 
 */
class SmsListener implements SmsSendingManager.SmsSenderListener {
	
	private final StateListener mStateListener;
	
	/**
	 * Create a new {@code SmsListener} which will notify the specified
	 * state listener.
	 * 
	 * @param pProcess the state listener to notify
	 */
	public SmsListener(StateListener pProcess) {
		mStateListener = pProcess;
	}
	
	@Override
	public void onSend(int pId, String pAddress, String pContent) {
		if (mStateListener != null) {
			mStateListener.onStartTask(9, pAddress);
		}
	}

	@Override
	public void onResult(int pId, int pResultCode) {
		if (mStateListener != null) {
			if (pResultCode == Activity.RESULT_OK) {
				mStateListener.onTaskResult(9, 0);
			} else {
				mStateListener.onTaskResult(9, 131072);
			}
			
		}
	}

	@Override
	public void onExternalLaunch(int pId, String pAddress, String pContent) {
		if (mStateListener != null) {
			mStateListener.onExternalLaunch(2, pAddress);
		}
	}

}
