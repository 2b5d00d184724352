package com.orange.myorange.myaccount.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.Value;
import com.orange.myorange.util.ui.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to modify option values
 * 
 * 
 */
public class OptionsValuesDialogFragment extends DialogFragment implements
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	private static final String TAG = "DataControlDialogFragment";
	
	private static final String VALUES = "values";
	
	private static final String OPTION_ID  = "optionId";

	private static final String TITLE = "title";

	/**
	 * Host that receives onDialogDismiss, set by createWith and again in onAttach.
	 */
	private DialogFragmentListener mListener;

	private List<Value> values;

	/**
	 * Index of the selected item.
	 */
	private int selectedItemId = 0;
	
	/**
	 * Index of the item selected when the dialog opened.
	 */
	private int initialSelectedItem = 0;
	
	private boolean somethingChanged = false;

	private ListView listView;
	
	private String optionId;

	/**
	 * Factory of this class
	 * 
	 * @param activity host activity, must implement DialogFragmentListener
	 * @param title
	 * @param values
	 * @param optionId
	 * @return the new dialog fragment
	 */
	public static OptionsValuesDialogFragment createWith(Activity activity, String title, List<Value> values, String optionId) {
		
		OptionsValuesDialogFragment f = new OptionsValuesDialogFragment();

		// The host must implement DialogFragmentListener. The exception is rethrown with the
		// activity named in the message.
		try {
			// Instantiate the DialogFragmentListener so we can send events to
			// the host
			f.mListener = (DialogFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement DialogFragmentListener");
		}

		// Supply the values, the title and the option id as arguments.
		Bundle args = new Bundle();
		// The cast requires values to be an ArrayList, and Value must be Parcelable to go into the
		// bundle.
		args.putParcelableArrayList(VALUES, (ArrayList<? extends Parcelable>)values);
		args.putString(OPTION_ID, optionId);
		args.putString(TITLE, title);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (DialogFragmentListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		values = getArguments().getParcelableArrayList(
				VALUES);
		optionId = getArguments().getString(
				OPTION_ID);
		
		if (values == null || values.isEmpty()) {
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(getArguments().getString(TITLE));
		builder.setNegativeButton(R.string.cancel, this);
		builder.setPositiveButton(getString(R.string.ok), this);

		View listViewLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_list, null);

		listView = (ListView) listViewLayout.findViewById(android.R.id.list);
		builder.setContentView(listViewLayout);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		MyArrayAdapter adapter = new MyArrayAdapter(values);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// define selected item
		for (int i = 0; i < values.size(); i++) {
			Value value = values.get(i);
			if (value.activated) {
				selectedItemId = i;
				initialSelectedItem = i;
			}
		}
		listView.setItemChecked(selectedItemId, true);

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MyLog.d(TAG, "onCancel");
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		MyLog.d(TAG, "onDismiss");
		// Called on every dismiss, OK or cancel. somethingChanged is true only after OK with a
		// different choice. The currently selected id is passed whenever there are values.
		if (values != null && !values.isEmpty()) {
			mListener.onDialogDismiss(this, somethingChanged, this.optionId, getSelectedValueId());
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyLog.d(TAG, "clicked item=" + position);
		// Only records the choice and redraws the checkmarks. Nothing is reported until dismiss.
		selectedItemId = position;
		MyArrayAdapter adapter = (MyArrayAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		MyLog.d(TAG, "Item selected = " + getSelectedValue());
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			MyLog.d(TAG, "BUTTON_POSITIVE");
			// Confirming the original choice reports no change.
			if (initialSelectedItem != selectedItemId) {
				somethingChanged = true;
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			MyLog.d(TAG, "BUTTON_NEGATIVE");
			break;
		default:
			break;
		}
	}

	
	private String getSelectedValue() {
		return values.get(selectedItemId).value;
	}
	
	private String getSelectedValueId() {
		return values.get(selectedItemId).id;
	}

	/**
	 * Interface for listener on this dialog
	 * 
	 * 
	 */
	public interface DialogFragmentListener {
		/**
		 * Called when dialog is closing
		 * 
		 * @param dialog
		 * @param somethingChanged
		 * @param optionId
		 * @param selectedItemId
		 */
		public void onDialogDismiss(DialogFragment dialog,
				boolean somethingChanged, String optionId, String selectedItemId);
	}

	private class MyArrayAdapter extends BaseAdapter {
		
		private List<Value> data;
		
		public MyArrayAdapter(List<Value> data) {
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the display string, not the Value. getView casts it back to String.
			return data.get(position).value;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			View view = null;

			if (getActivity() != null) {

				LayoutInflater inflater = LayoutInflater
						.from(getActivity());

				// a new view is inflated each time, convertView is not reused
				view = inflater.inflate(
						R.layout.simple_list_item_single_choice, null);

				// text
				CheckedTextView textView = (CheckedTextView) view
						.findViewById(android.R.id.text1);
				textView.setText((String) getItem(position));
				// The check mark follows selectedItemId rather than ListView's own choice state,
				// so notifyDataSetChanged in onItemClick moves it.
				textView.setChecked(selectedItemId == position);
			}
			return view;
		}
	}

}
