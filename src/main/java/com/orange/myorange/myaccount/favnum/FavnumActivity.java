/*
 * Shows a screen for adding one favourite number, either picked from the contacts or typed in, and
 * sends it with EdenLibManager.addFreeNumber. onCreate reads the number type and the slot index
 * from the intent extras. Both input paths, onContactSelected (which may ask the user to choose
 * among several numbers) and onValidationButtonPushed, set contactPhoneNumber and then call
 * addFreeNumber. While the request runs, onPreExecuteCall locks the buttons, shows the waiting
 * layout and blocks the back key. onPostExecuteCall undoes all of that, shows the response dialog
 * and, on status 0, asks the list this screen came from to refresh.
 */
package com.orange.myorange.myaccount.favnum;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.PickContactActivity;

/**
 * To add a new favorite number
 */
public class FavnumActivity extends PickContactActivity implements EdenListener {

	/**
	 * Extra key for the number type string, which is passed unchanged to addFreeNumber.
	 */
	public static String TYPE = "TYPE";
	/**
	 * Extra key for the slot index used in the title; the fragment fills it from its adapter item
	 * id, which starts at 1.
	 */
	public static String FAVOURITE_NUMBER = "FAVOURITE_NUMBER";
	/**
	 * Contact name for the success message; it is null when the number was typed, so the message
	 * falls back to the number itself.
	 */
	private String contactDisplayName;
	private String contactPhoneNumber;
	private CustomDialog contactSelectedDialog;

	private String numberType;
	private int favouriteNumberNumber;
	private View recipientBlock;
	/**
	 * True while a request is running; onBackPressed ignores the back key during that time.
	 */
	private boolean shuntBackKey = false;
	private View waitingLayout;
	private ListView listView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = "FavnumActivity";
		// If there are no extras, the slot index stays 0 and numberType stays null.
		Bundle bundle = getIntent().getExtras();
		favouriteNumberNumber = 0;
		if (bundle != null) {
			MyLog.i(TAG, "Arguments are not null");
			numberType = bundle.getString(TYPE);
			favouriteNumberNumber = bundle.getInt(FAVOURITE_NUMBER);
			MyLog.v(TAG, "**** Favourite n°" + favouriteNumberNumber);
		}
		// The slot index goes into the title string, so slot 3 gives the title formatted with 3.
		String title = getString(R.string.favnum_title_number, favouriteNumberNumber);
		setTitle(title);

		// The view lookups below come after super.onCreate, because findViewById returns null
		// until a content view has been set.
		super.onCreate(savedInstanceState);
		recipientBlock = findViewById(R.id.recipient_block);
		recipientBlock.setEnabled(true);

		waitingLayout = findViewById(R.id.waiting_layout);

		ConfigManager configManager = ConfigManager.getInstance(this);
		if (!configManager.displayFavNumPrefix()) {
			disableAutoPrefix();
		}

		StatisticsManager.getInstance(this).sendClickEvent("ff_setnewff");
		setMaxNumberInput(20);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyOrangeApplication.activityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyOrangeApplication.activityResumed(this);
	}


	@Override
	protected int getContentView() {
		return R.layout.myaccount_favnum_edit;
	}

	@Override
	protected void onContactSelected(String displayName, final String[] phoneNumbers) {
		this.contactDisplayName = displayName;
		// A single number is stored at once and shown as a plain list; several numbers get radio
		// rows whose selection starts at the first one.
		if (phoneNumbers.length >= 1) {
			MyLog.v(TAG, "More than one phone number");
			ListAdapter listAdapter;
			if (phoneNumbers.length > 1) { // several numbers are displayed
				listAdapter = new MySingleChoiceAdapter(phoneNumbers);
			} else { // only one number
				listAdapter = new MyArrayAdapter(phoneNumbers);
				contactPhoneNumber = phoneNumbers[0];
			}

			CustomDialog.Builder customdialogBuilder = new CustomDialog.Builder(this);

			View listViewLayout = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
			customdialogBuilder.setTitle(getString(R.string.favnum_new_ff, displayName));
			customdialogBuilder.setCancelable(true);
			// With several numbers, Save reads the checked row; with one, contactPhoneNumber
			// already holds it.
			customdialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listAdapter instanceof MySingleChoiceAdapter) {
						contactPhoneNumber = ((MySingleChoiceAdapter) listAdapter).getSelectedPhoneNumber();
					}
					MyLog.d(TAG, "Phone number selected=" + contactPhoneNumber);
					addFreeNumber();
				}
			});
			// Cancel only closes the dialog, so nothing is sent.
			customdialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			listView = (ListView) listViewLayout.findViewById(android.R.id.list);
			customdialogBuilder.setContentView(listViewLayout);
			listView.setAdapter(listAdapter);
			// when clic on an item
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long itemId) {
					if (listAdapter instanceof MySingleChoiceAdapter) {
						((MySingleChoiceAdapter) listAdapter).setSelection(position);
					}
					// Adapter rows map one to one onto phoneNumbers, so the position indexes the
					// array directly.
					contactPhoneNumber = phoneNumbers[position];
					MyLog.v(TAG, "Selected number : " + contactPhoneNumber);
				}
			});
			contactSelectedDialog = customdialogBuilder.create();
			contactSelectedDialog.show();
		} else {
			MyLog.e(TAG, "No msisdn in list : Should not happen");
		}
	}

	/**
	 * Selection starts at 0, so pressing Save without tapping anything sends the first number.
	 */
	class MySingleChoiceAdapter extends MyArrayAdapter {
		public MySingleChoiceAdapter(String[] items) {
			super(items);
		}

		private int selectedElementPosition = 0;

		public void setSelection(int position) {
			selectedElementPosition = position;
			notifyDataSetChanged();
		}

		public String getSelectedPhoneNumber() {
			return (String) getItem(selectedElementPosition);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(FavnumActivity.this);
			View view = inflater.inflate(R.layout.simple_list_item_single_choice, null);
			CheckedTextView simpleCheckedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
			if (selectedElementPosition == position) {
				simpleCheckedTextView.setChecked(true);
			}
			simpleCheckedTextView.setText((CharSequence) getItem(position));
			return view;
		}
	}

	@Override
	protected void onValidationButtonPushed(String phoneNumber) {
		this.contactPhoneNumber = phoneNumber;
		// A typed number has no contact name, so the name left over from any earlier pick is
		// cleared.
		this.contactDisplayName = null;
		addFreeNumber();
	}

	private void addFreeNumber() {
		MyLog.v(TAG, "Sending favourite:" + contactPhoneNumber);
		StatisticsManager.getInstance(this).sendClickEvent("ff_setnewff_confirm_clic");
		// This activity is passed as the listener, so it receives the pre-execute and post-execute
		// callbacks for this call.
		EdenLibManager.addFreeNumber(this, contactPhoneNumber, numberType, this);
	}

	@Override
	public void onPreExecuteCall(String method) {
		shuntBackKey = true;
		setPhoneNumberInView(contactPhoneNumber);
		setButtonsDisabled();
		waitingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse result) {
		setButtonsEnabled();
		shuntBackKey = false;
		waitingLayout.setVisibility(View.GONE);
		EdenManager.getInstance(this).consumeResponse(method);

		int status = result.getStatus();
		MyLog.i(TAG, "Favnum add status = " + status);
		MyLog.i(TAG, "Response content=" + result.getStringResponse());

		String contactName = (contactDisplayName != null) ? contactDisplayName : contactPhoneNumber;
		String textMessage = result.getAckMessage();
		// The server's acknowledgement text wins; the local message naming the contact is used
		// only when that text is null or empty.
		if (textMessage == null || textMessage.equals("")) {
			textMessage = getString(R.string.favnum_add_ff_ok_message, contactName);
		}
		Utils.displayEdenResponseDialog(this, result.getStatus(), textMessage, result.getErrorMessage());

		// notify Refresh of the list this number was chosen from
		if (status == 0) {
			// The menu code extra identifies which registered list to refresh; a nonzero status
			// leaves that list as it is.
			MyOrangeApplication.notifyRefresh(getIntent().getStringExtra(MyOrangeAbstractFragment.MENU_CODE_EXTRA));
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is swallowed while a request is in progress.
		if (!shuntBackKey) {
			super.onBackPressed();
		}
	}
}
