/*
 * Turns SMS sending callbacks into state-listener events: a send start becomes onStartTask for the
 * SMS sending state, a result code becomes an OK or error task result, and an external launch is
 * reported as an SMS app launch. The message id is never forwarded.
 */
package com.orange.appsplus.widget;

import android.app.Activity;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.StateListener;
import com.orange.appsplus.util.SmsSendingManager;

/**
 * Implementation of {@link SmsSendingManager.SmsSenderListener}. 
 */
class SmsListener implements SmsSendingManager.SmsSenderListener {
	
	/**
	 * May be null, in which case every callback does nothing.
	 */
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
			mStateListener.onStartTask(AppsPlusStates.STATE_SMS_SENDING, pAddress);
		}
	}

	@Override
	public void onResult(int pId, int pResultCode) {
		if (mStateListener != null) {
			// Only Activity.RESULT_OK counts as success; any other code, such as RESULT_CANCELED
			// (0), is reported as STATUS_ERROR.
			if (pResultCode == Activity.RESULT_OK) {
				mStateListener.onTaskResult(AppsPlusStates.STATE_SMS_SENDING, AppsPlusStates.STATUS_OK);
			} else {
				mStateListener.onTaskResult(AppsPlusStates.STATE_SMS_SENDING, AppsPlusStates.STATUS_ERROR);
			}
			
		}
	}

	@Override
	public void onExternalLaunch(int pId, String pAddress, String pContent) {
		if (mStateListener != null) {
			mStateListener.onExternalLaunch(AppsPlusStates.EXTERNAL_APP_SMS, pAddress);
		}
	}

}
