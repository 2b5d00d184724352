package com.orange.myorange.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.pushnotif.PushNotifSubscriber;
import com.orange.myorange.util.pushnotif.PushNotifUnsubscriber;
import com.orange.myorange.util.ui.CustomDialog;

/**
 * Two-button on/off dialog for a boolean setting. It also passes completion on to the activity
 * that created it.
 */
public class SettingsDialogCheckFragment extends DialogFragment implements SettingsCallBack {

	public static final String	TITLE_KEY				= "title_key";
	public static final String	ENTRIES_KEY				= "entries_key";
	public static final String	ENTRY_VALUES_KEY		= "values_key";
	public static final String	KEY_KEY					= "key_key";
	public static final String	DESC_KEY				= "desc_key";
	public static final String	DATA_KEY				= "data_key";
	private static final String TAG = "SettingsDialogCheckFragment";

	private int					entriesResId;
	private int					entryValuesResId;
	private String				key;
	private String				title					= null;
	private String				description				= null;
	private String				data;
	/**
	 * Static and shared by all instances. newInstance and onAttach set it, so the most recently
	 * attached activity receives every completion.
	 */
	private static SettingsCallBack	mListener;
	PushNotifSubscriber notifManager;
	PushNotifUnsubscriber notifUnsubscriber;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (SettingsCallBack) activity;
	}

	/** The system calls this only when creating the layout in a dialog. */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		title = getArguments().getString(TITLE_KEY);
		entriesResId = getArguments().getInt(ENTRIES_KEY);
		// Resource id 0 means the argument is absent, because getInt defaults to 0.
		if (entriesResId == 0) {
			throw new IllegalArgumentException("No entriesResId found");
		}
		entryValuesResId = getArguments().getInt(ENTRY_VALUES_KEY);
		if (entryValuesResId == 0) {
			throw new IllegalArgumentException("No entryValuesResId found");
		}
		key = getArguments().getString(KEY_KEY);
		if (key == null) {
			throw new IllegalArgumentException("No key found");
		}
		description = getArguments().getString(DESC_KEY);
		data = getArguments().getString(DATA_KEY);
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(description);

		builder.setDismissAutomatic(false);
		// Add the buttons
		final String[] entries = getResources().getStringArray(entriesResId);
		final String[] values = getResources().getStringArray(entryValuesResId);

		String onText = null;
		String offText = null;

		// entries and values are parallel two-item arrays. The label paired with "true" goes on
		// the positive button, whichever position it holds.
		if (values[0].equals("true")) {
			onText = entries[0];
			offText = entries[1];
		} else {
			onText = entries[1];
			offText = entries[0];
		}


		builder.setPositiveButton(onText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// For notifications the preference is not saved here. The subscriber gets this
				// fragment as its callback.
				if(key.equals(Settings.NOTIFS_SETTING_KEY)){
					dismiss();
					notifManager = new PushNotifSubscriber(getActivity(),data, key,SettingsDialogCheckFragment.this);
					// This actually starts processing
					notifManager.processNotifSubscription();				
				}else{
				PrefManager.saveInPreferences(getActivity(), key, "true");
				completeSettings(key);
				dismiss();
				}

			}
		});
		builder.setNegativeButton(offText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// For notifications the unsubscriber saves the preference and calls back, as the
				// subscriber does for the positive button.
				if(key.equals(Settings.NOTIFS_SETTING_KEY)){
					dismiss();
					notifUnsubscriber = new PushNotifUnsubscriber(getActivity(), data, key, SettingsDialogCheckFragment.this);
					notifUnsubscriber.processNotifUnsubscription();
				}else{
				PrefManager.saveInPreferences(getActivity(), key, "false");
				completeSettings(key);
				dismiss();
				}
			}
		});
		CustomDialog checkDialog = builder.create();
		// With cancelling disabled, the dialog closes only through one of its buttons.
		checkDialog.setCancelable(false);

		return checkDialog;
	}

	/**
	 * A global dialog creation for any activity
	 * 
	 * @param activity
	 * @param title
	 * @param entriesResId
	 * @param entryValuesResId
	 * @param key
	 * @param description
	 * @param data
	 */
	public static SettingsDialogCheckFragment newInstance(Activity activity, String title, int entriesResId,
			int entryValuesResId, String key, String description, String data) {

		// 1st step: check activity
		try {
			mListener = (SettingsCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}

		// 2nd steps: create dialog
		SettingsDialogCheckFragment df = new SettingsDialogCheckFragment();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putInt(ENTRIES_KEY, entriesResId);
		args.putInt(ENTRY_VALUES_KEY, entryValuesResId);
		args.putString(KEY_KEY, key);
		// When no description is given, DESC_KEY is absent and the dialog message is null.
		if (description != null)
			args.putString(DESC_KEY, description);
		args.putString(DATA_KEY, data);
		df.setArguments(args);
		return df;

	}


	public void completeSettings(String key) {
		// The subscriber and unsubscriber are released once done, so a later click creates a new one.
		if(notifManager != null){
			notifManager.destroy();
			notifManager= null;
		}
		if(notifUnsubscriber != null){
			notifUnsubscriber.destroy();
			notifUnsubscriber = null;
		}
		mListener.completeSettings(key);
	}



}
