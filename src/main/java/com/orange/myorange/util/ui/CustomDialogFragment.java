/*
 * Shows a non-cancelable dialog built by CustomDialog.Builder from a title, a message and a layout
 * id. newInstance stores these in the fragment arguments and creates the builder. onCreateDialog
 * reads them back and either inflates progress_dialog_layout with the message inside, or sets the
 * plain message. Cancelling finishes the host activity.
 */
package com.orange.myorange.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orange.myorange.R;

public class CustomDialogFragment extends DialogFragment {

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_MESSAGE = "extra_message";
	/**
	 * Only compared against -1: -1 selects the plain-message dialog, and any other value selects
	 * progress_dialog_layout.
	 */
	public static final String EXTRA_LAYOUT_ID = "extra_layout_id";

	/**
	 * Held by this instance only. newInstance sets it to a builder for the given context, and
	 * this fragment's dialog uses that one.
	 */
	private CustomDialog.Builder builder;

	public static final CustomDialogFragment newInstance(String title, String message, int layout_id, Context context) {
		CustomDialogFragment fragment = new CustomDialogFragment();

		Bundle bundle = new Bundle(3);
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_MESSAGE, message);
		bundle.putInt(EXTRA_LAYOUT_ID, layout_id);

		fragment.setArguments(bundle);
		fragment.builder = new CustomDialog.Builder(context);
		return fragment;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		String title = bundle.getString(EXTRA_TITLE);
		String message = bundle.getString(EXTRA_MESSAGE);
		// Bundle.getInt returns 0 for a missing key, and 0 is not -1, so a missing value gives the
		// progress layout.
		int layout_id = bundle.getInt(EXTRA_LAYOUT_ID);
		// Can be null after the fragment is recreated, since newInstance did not run for this
		// instance. Falls back to the host activity.
		if (builder == null)
			builder = new CustomDialog.Builder(getActivity());

		builder.setTitle(title);
		if (layout_id != -1) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View progresViewLayout = inflater.inflate(R.layout.progress_dialog_layout, null);
			// A null message leaves the layout's message view as inflated.
			if (message != null) {
				TextView msg = (TextView) progresViewLayout.findViewById(R.id.message);
				msg.setText(message);
			}
			builder.setContentView(progresViewLayout);
		} else if (message != null) {
			builder.setMessage(message);
		}
		builder.setCancelable(false);
        Dialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

	/**
	 * Returns null for a recreated fragment until onCreateDialog has run.
	 */
	public CustomDialog.Builder getBuilder() {
		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Any cancel of this dialog closes the whole host activity.
		getActivity().finish();
	}
}
