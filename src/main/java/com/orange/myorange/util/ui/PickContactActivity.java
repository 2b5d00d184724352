/*
 * Base activity for entering a phone number, either typed into a recipient field or picked from
 * the device contacts. Subclasses supply a layout containing validate, select_contact, recipient
 * and clear views, and they handle onValidationButtonPushed with the typed text and
 * onContactSelected with a contact's name and numbers. Picking launches the system contact picker
 * and then queries the chosen contact and its phone rows. A contact with no number gets a dialog
 * instead of the callback.
 */
package com.orange.myorange.util.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public abstract class PickContactActivity extends AbstractOverflowMenuActivity {

    protected String TAG = null;
    
    private ActionBar actionBar;
    
	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	private static final int MENU_PICK_CONTACT = 26;
	
	protected Button validate;
	
	protected ImageButton selectContact;
	
	private EditText recipientEditText;
	
	protected String contactDisplayName;
	private String[] contactPhoneNumbers;
	
	private View clear;

	/**
	 * When true and a phone prefix is configured, tapping the empty field inserts the prefix.
	 */
	private boolean addPrefix = true;
	
	protected void disableAutoPrefix(){
		addPrefix = false;
	}
	
	protected void setPhoneNumberInView(String msisdn){
		recipientEditText.setText(msisdn);
	}
	
	/**
	 * Uses views looked up in onCreate, so it works only after onCreate has run.
	 */
	protected void setButtonsDisabled(){
		recipientEditText.setEnabled(false);
		selectContact.setEnabled(false);
		validate.setEnabled(false);
		clear.setVisibility(View.GONE);
	}
	
	protected void setButtonsEnabled(){
		recipientEditText.setEnabled(true);
		selectContact.setEnabled(true);
		validate.setEnabled(true);
		clear.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.switchToUserLocale(this);
		setContentView(getContentView());

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		validate = (Button) findViewById(R.id.validate);
		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-empty text reaches the subclass, and the keyboard is hidden after the
				// subclass call.
				if(recipientEditText.getText().toString().length()>0){
					onValidationButtonPushed(recipientEditText.getText().toString());
					Utils.hideKeyboard(PickContactActivity.this, recipientEditText);
				}
			}
		});

		selectContact = (ImageButton) findViewById(R.id.select_contact);
		selectContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact();
			}
		});

		recipientEditText = (EditText) findViewById(R.id.recipient);
		recipientEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
		recipientEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear button, enables validate and replaces
				// contactPhoneNumbers with a one-element array holding the typed text. Empty text
				// hides the clear button and disables validate.
				if(s.length()>0){
					clear.setVisibility(View.VISIBLE);
					validate.setEnabled(true);
					contactPhoneNumbers = new String[1];
					contactPhoneNumbers[0] = s.toString();
				}else{
					clear.setVisibility(View.GONE);
					validate.setEnabled(false);
				}
			}
		});
		recipientEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key acts like the validate button when there is text. Returning false
				// leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					if(recipientEditText.getText().toString().length()>0){
						validate.performClick();
					}
				}
				return false;
			}
		});

		final String prefix = ConfigManager.getInstance(this).getPhoneNumberPrefix();
		// The listener is installed only for a non-empty configured prefix, and it appends the
		// prefix only while the field is empty.
		if(!prefix.equalsIgnoreCase("")){
			recipientEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(addPrefix){
						if(recipientEditText.getText().toString().equals("")){
							recipientEditText.append(prefix);
						}
					}
				}
			});
		}

		clear = findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recipientEditText.setText("");
			}
		});
	}

	public void setMaxNumberInput(int max){
		// Replaces every existing input filter with a single length limit.
		recipientEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}
	
	protected abstract int getContentView();

	protected abstract void onValidationButtonPushed(String msisdn);
	
	protected abstract void onContactSelected(String displayName, String[] phoneNumbers);

	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// FLAG_ACTIVITY_NO_HISTORY keeps the picker out of the back stack once it finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, MENU_PICK_CONTACT);
		Utils.overridePendingTransitionLaunch(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.v(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are only logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MENU_PICK_CONTACT: {
				// Get the URI that points to the selected contact
				Uri result = data.getData();
				MyLog.v(TAG, "Got a result: " + result.toString());
				getContactPhoneNumber(result);
				break;
			}
			default:
				break;
			}
		} else {
			MyLog.w(TAG, "Warning: activity result not ok");
		}
	}

	private void getContactPhoneNumber(Uri result) {
		String[] projection = { Contacts.DISPLAY_NAME, Contacts._ID, Contacts.HAS_PHONE_NUMBER };
		// The query asks for name, id and has-phone, and moveToFirst positions the cursor on the
		// first row.
		Cursor cursor = getContentResolver().query(result, projection, null, null, null);
		cursor.moveToFirst();
		int column;
		int hasPhone;
		String id = "";
		contactDisplayName = "";

		// If the name column is missing, the display name stays "".
		try {
			column = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
			contactDisplayName = cursor.getString(column);
		} catch (IllegalArgumentException iae) {
		}

		hasPhone = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

		MyLog.v(TAG, "Contact display name == [" + contactDisplayName + "]");
		
		try {
			column = cursor.getColumnIndexOrThrow(Contacts._ID);
			id = cursor.getString(column);
		} catch (IllegalArgumentException iae) {
			// Without an id the phone query cannot run, so hasPhone is forced to -1 and the
			// no-number dialog is shown.
			hasPhone = -1;
		}

		if (hasPhone > 0) {
			String[] projection1 = { Phone.NUMBER };
			// Selects phone rows whose contact_id equals the picked contact's id.
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI, projection1, "contact_id = " + id, null, null);
			String[] columns1 = phones.getColumnNames();

			// The array is sized by row count. With one projected column, each row fills one slot,
			// so two numbers fill indexes 0 and 1.
			contactPhoneNumbers = new String[phones.getCount()];
			int i=0;
			while (phones.moveToNext()) {
				for (String columnName : columns1) {
					column = phones.getColumnIndex(columnName);
					String result1 = phones.getString(column);
					MyLog.v(TAG, "Column: " + columnName + " == [" + result1 + "]");
					contactPhoneNumbers[i] = result1;
					i++;
				}
			}

			phones.close();
			cursor.close();

			// Both cursors are closed before the subclass is called.
			onContactSelected(contactDisplayName, contactPhoneNumbers);

		} else {
			MyLog.i(TAG, "No phone number associated to contact");
			// Shows a dialog titled no_phone_number with an OK button that has no listener;
			// onContactSelected is not called.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.no_phone_number);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
			cursor.close();
		}
	}

	
	/**
	 * Adapts a string array to a list, showing each string in simple_list_item's text1. getView
	 * inflates a new layout on every call, ignores convertView and returns the TextView rather
	 * than the inflated root.
	 */
	public class MyArrayAdapter extends BaseAdapter {

		private String [] data = null;

		public MyArrayAdapter(String [] data){
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(PickContactActivity.this);
			View view = inflater.inflate(R.layout.simple_list_item, null);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText((String) getItem(position));

			return textView;
		}
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
