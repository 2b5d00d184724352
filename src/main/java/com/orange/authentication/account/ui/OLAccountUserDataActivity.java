/*
 * Collects sign-up details (civility, names, email, password twice, a terms checkbox and a mobile
 * number), checks them locally and hands them to the OLAccountManager singleton, along with the
 * service name and shared key taken from the launch intent. The activity listens to the manager
 * only while resumed, and reacts in stateChanged: a captcha wait opens the captcha screen, and a
 * return to the user-data wait shows an error toast or one of two dialogs. The progress bar's
 * visibility is the only loading flag, so setIsLoading and isLoading must stay in step. The caller
 * receives a cancellation, a request to log in with an existing email, or whatever non-cancel
 * result the captcha screen returns.
 */
package com.orange.authentication.account.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.account.OLAccountCaptchaResult;
import com.orange.authentication.account.OLAccountEmailExistsException;
import com.orange.authentication.account.OLAccountException;
import com.orange.authentication.account.OLAccountInternalEmailException;
import com.orange.authentication.account.OLAccountInvalidFirstNameException;
import com.orange.authentication.account.OLAccountInvalidLastNameException;
import com.orange.authentication.account.OLAccountInvalidPasswordException;
import com.orange.authentication.account.OLAccountInvalidUserException;
import com.orange.authentication.account.OLAccountListener;
import com.orange.authentication.account.OLAccountManager;
import com.orange.authentication.account.OLAccountState;
import com.orange.authentication.actionbarcompat.ActionBarActivity;
import com.orange.authentication.actionbarcompat.ActionBarHelper;
import com.orange.authentication.manager.OLAuthenticationTools;

public class OLAccountUserDataActivity extends ActionBarActivity implements View.OnClickListener, OLAccountListener {

	/** SERVICE_EXTRA is a String extra. */
	private static final String SERVICE_EXTRA = "SERVICE_EXTRA";
	/** SHARED_KEY_EXTRA is a String extra. */
	private static final String SHARED_KEY_EXTRA = "SHARED_KEY_EXTRA";

	/** LOGIN_EXTRA is a String extra. */
	public static final String LOGIN_EXTRA = "com.orange.authentication.account.ui.LOGIN_EXTRA";

	/** PASSWORD_EXTRA is a String extra. */
	public static final String PASSWORD_EXTRA = "com.orange.authentication.account.ui.PASSWORD_EXTRA";

	/** RESULT_AUTHENTICATE_NEW_ACCOUNT. */
	public static final int RESULT_AUTHENTICATE_NEW_ACCOUNT = 3;
	/** RESULT_AUTHENTICATE_EXISTING_ACCOUNT. */
	public static final int RESULT_AUTHENTICATE_EXISTING_ACCOUNT = 2;

	/** Request code dealing with captcha activity. */
	private static final int REQUEST_CODE_CAPTCHA = 1;

	/** Dialog ID. */
	private static final int DIALOG_EXISTING_ACCOUNT = 0;

	/** Dialog ID. */
	private static final int DIALOG_ORANGE_ACCOUNT = DIALOG_EXISTING_ACCOUNT + 1;

	private Spinner mCivility;
	private ProgressBar mProgressBar;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmail;
	private EditText mPassword;
	private EditText mPasswordConfirm;
	private CheckBox mCgu;
	private EditText mMobileNumber;
	private Button mCancel;
	private Button mValidateButton;

	/** Service name sent along with the user data. */
	private String mServiceName;

	/** Shared key sent along with the user data. */
	private String mSharedKey;

	/**
	 * @param context
	 *            a {@link android.content.Context Context}
	 * @param sharedKey
	 *            a shared key
	 * @param service
	 *            a service name
	 * @return an {@link android.content.Intent Intent}.
	 */
	public static Intent getIntent(Context context, String sharedKey,
			String service) {

		// This static overload takes three arguments; the no-argument getIntent() called in
		// onCreate is the Activity's own method, which returns the launching intent.
		Intent i = new Intent(context, OLAccountUserDataActivity.class);
		i.putExtra(SERVICE_EXTRA, service);
		i.putExtra(SHARED_KEY_EXTRA, sharedKey);

		return i;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nsru_user_data_layout);
		setTitle(getString(R.string.TITLE_NSRU));

		ActionBarHelper actionBar = getActionBarHelper();
		ActionBarHelper.LayoutParams lp = new ActionBarHelper.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		ImageView orangelogo = new ImageView(this);
		orangelogo.setImageResource(R.drawable.logo_orange);

		// A right margin keeps the logo off the right edge of the action bar.
		lp.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.default_margin);

		actionBar.setCustomView(orangelogo, lp);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// getExtras returns null when the intent has no extras at all, so launching without the
		// factory fails here with a NullPointerException.
		Bundle extras = getIntent().getExtras();
		mServiceName = extras.getString(SERVICE_EXTRA);
		mSharedKey = extras.getString(SHARED_KEY_EXTRA);

		mCivility = (Spinner) findViewById(R.id.civility);
		// The spinner's item order matters, because postData sends the selected position plus one
		// as the civility code.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.CIVILITY_VALUES, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		mCivility.setAdapter(adapter);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mFirstName = (EditText) findViewById(R.id.firstName);
		mLastName = (EditText) findViewById(R.id.lastname);
		mEmail = (EditText) findViewById(R.id.email);
		mPassword = (EditText) findViewById(R.id.password);
		mPasswordConfirm = (EditText) findViewById(R.id.passwordConfirm);
		mCgu = (CheckBox) findViewById(R.id.cgu);
		mMobileNumber = (EditText) findViewById(R.id.mobileNumber);

		mCancel = (Button) findViewById(R.id.cancelButton);
		mValidateButton = (Button) findViewById(R.id.validateButton);

		mCancel.setOnClickListener(this);
		mValidateButton.setOnClickListener(this);
		// The two help views only show toasts and never touch the manager.
		findViewById(R.id.passwordHelp).setOnClickListener(this);
		findViewById(R.id.mobileHelp).setOnClickListener(this);

	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// Registers before reading the state, so a request still running from before the pause
		// shows the progress bar again and keeps the fields disabled.
		OLAccountManager.getInstance().addListener(this);
		setIsLoading(OLAccountManager.getInstance().getState() == OLAccountState.REQUESTING);

		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// Unregistering means state changes during the pause are not delivered; onResume only
		// re-reads whether the state is REQUESTING.
		OLAccountManager.getInstance().removeListener(this);
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow passes true, so the activity exits even while a request is running.
			cancel(true);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Posts the loaded data to the server.
	 */
	private void postData() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard and moves focus to the validate button before the fields are checked.
		inputManager.hideSoftInputFromWindow(mValidateButton.getWindowToken(),
				0);

		mValidateButton.requestFocusFromTouch();

		if (checkData()) {
			String email = mEmail.getText().toString().trim();
			String firstName = mFirstName.getText().toString().trim();
			String lastName = mLastName.getText().toString().trim();
			// Converts the zero-based position to a one-based code; for example, the first entry
			// becomes 1.
			int civility = mCivility.getSelectedItemPosition() + 1;

			String password = mPassword.getText().toString().trim();
			String msisdn = mMobileNumber.getText().toString().trim();

			// Loading is shown before sending, which disables the inputs while the request runs.
			setIsLoading(true);
			OLAccountManager.getInstance().sendUserData(mServiceName, mSharedKey,
					email, firstName, lastName, civility, password, msisdn);
		}
	}

	/**
	 * Checks entered data.
	 * 
	 * @return true if data are correct, false otherwise.
	 */
	private boolean checkData() {
		// Fields are tested in a fixed order and only the first failure is reported. For example,
		// an empty first name together with a bad email focuses the first name and shows the
		// required-field message.
		int error = R.string.ERROR_REQUIRED_FIELD;
		boolean result = false;

		if (TextUtils.isEmpty(mFirstName.getText().toString().trim())) {
			mFirstName.requestFocus();
		} else if (TextUtils.isEmpty(mLastName.getText().toString().trim())) {
			mLastName.requestFocus();
		}  else if (TextUtils.isEmpty(mEmail.getText().toString().trim())
				|| !OLAuthenticationTools.isEmail(mEmail.getText().toString()
						.trim())) {
			mEmail.requestFocus();
		} else if (TextUtils.isEmpty(mPassword.getText().toString().trim())
				|| !mPassword.getText().toString()
						.equals(mPasswordConfirm.getText().toString())) {
			error = R.string.ERROR_LOGIN_PASSWORD;
			mPassword.requestFocus();
		} else if (!mCgu.isChecked()) {
			// An unchecked terms box moves no focus; only the toast tells the user.
			error = R.string.ERROR_ACCEPT_CGU;
		} else {
			result = true;
		}

		if (!result) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}

		return result;
	}

	/**
	 * Cancels operation.
	 */
	private void cancel() {
		// Used by the cancel button. If a request is running, it only stops loading and keeps the
		// form open; otherwise it exits.
		cancel(false);
	}

	/**
	 * Cancels operation.
	 * 
	 * @param backAfterCancel
	 *            true if activity exits after canceling a running operation.
	 */
	private void cancel(boolean backAfterCancel) {
		// shutdown is called on every path, whether or not the activity then finishes.
		OLAccountManager.getInstance().shutdown();

		boolean backNow = true;
		if (isLoading()) {
			setIsLoading(false);
			// Example: when loading with backAfterCancel false, the progress bar is hidden and the
			// activity stays open; a second cancel then finishes it, because isLoading is now
			// false.
			backNow = backAfterCancel;
		}
		if (backNow) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * @return true if activity is waiting for something during login process.
	 */
	private boolean isLoading() {
		// Relies on setIsLoading being the only code that changes the progress bar's visibility.
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.validateButton) {
			postData();
		} else if (v.getId() == R.id.cancelButton) {
			cancel();
		} else if (v.getId() == R.id.passwordHelp) {
			Toast.makeText(this, R.string.HELP_PASSWORD, Toast.LENGTH_LONG)
					.show();
		} else if (v.getId() == R.id.mobileHelp) {
			Toast.makeText(this, R.string.HELP_MOBILE, Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * @param isLoading
	 *            true if activity is waiting for something during login process.
	 */
	private void setIsLoading(boolean isLoading) {

		if (isLoading) {
			mProgressBar.setVisibility(View.VISIBLE);
			// Setting the text alpha to 0 hides the button label so the progress bar shows in its
			// place, and 255 restores the label. The cancel button is never disabled, so a request
			// can always be cancelled.
			mValidateButton.setTextColor(mValidateButton.getTextColors()
					.withAlpha(0));

		} else {
			mProgressBar.setVisibility(View.GONE);
			mValidateButton.setTextColor(mValidateButton.getTextColors()
					.withAlpha(255));
		}
		mCivility.setEnabled(!isLoading);
		mFirstName.setEnabled(!isLoading);
		mLastName.setEnabled(!isLoading);
		mEmail.setEnabled(!isLoading);
		mPassword.setEnabled(!isLoading);
		mPasswordConfirm.setEnabled(!isLoading);
		mCgu.setEnabled(!isLoading);
		mMobileNumber.setEnabled(!isLoading);
		mValidateButton.setEnabled(!isLoading);
	}

	/** {@inheritDoc} */
	@Override
	public void stateChanged(OLAccountState state, Object data,
			OLAccountException error) {
		Log.d("TEST_TAG", "new state = " + state);
		// The captcha screen gets the data cast to OLAccountCaptchaResult plus the trimmed email
		// and password; that screen's result comes back through onActivityResult.
		if (state == OLAccountState.WAITING_FOR_CAPTCHA && error == null) {
			setIsLoading(false);
			startActivityForResult(OLAccountCaptchaActivity.getIntent(this,
					(OLAccountCaptchaResult) data, mEmail.getText().toString()
							.trim(), mPassword.getText().toString().trim()),
					REQUEST_CODE_CAPTCHA);
		} else if (state == OLAccountState.WAITING_FOR_USER_DATA) {
			setIsLoading(false);

			// A message of 0 means no toast, which is the case for both dialog branches. Any other
			// error, including null, falls through to the no-network message.
			int message = 0;

			if (error instanceof OLAccountInvalidUserException) {
				message = R.string.ERROR_USER;
			} else if (error instanceof OLAccountInvalidPasswordException) {
				message = R.string.ERROR_PASSWORD;
			} else if (error instanceof OLAccountInvalidLastNameException) {
				message = R.string.ERROR_LAST_NAME;
			} else if (error instanceof OLAccountInvalidFirstNameException) {
				message = R.string.ERROR_FIRST_NAME;
			} else if (error instanceof OLAccountInternalEmailException) {
				showDialog(DIALOG_ORANGE_ACCOUNT);
			} else if (error instanceof OLAccountEmailExistsException) {
				showDialog(DIALOG_EXISTING_ACCOUNT);
			} else {
				message = R.string.ERROR_NO_NETWORK;
			}

			if (message > 0) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}

		}
	}

	/** {@inheritDoc}. */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Both ids share one builder. The internal-email texts are the default and are swapped for
		// the existing-account texts when that id is requested.
		if (id == DIALOG_EXISTING_ACCOUNT || id == DIALOG_ORANGE_ACCOUNT) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			int title = R.string.HELP_INTERNAL_EMAIL_TITLE;
			int message = R.string.HELP_INTERNAL_EMAIL;

			if (id == DIALOG_EXISTING_ACCOUNT) {
				title = R.string.HELP_EXISTING_ACCOUNT_TITLE;
				message = R.string.HELP_EXISTING_ACCOUNT;
			}

			builder.setTitle(title)
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(R.string.BUTTON_LOG_WITH_THIS_ACCOUNT,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Accepting finishes the activity and returns the email to the
									// caller, so the user can log in with it.
									requestNewIdentity();
								}
							})
					.setNegativeButton(R.string.BUTTON_USE_ANOTHER_MAIL,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Declining clears the email field and focuses it so another
									// address can be typed.
									mEmail.setText(new String());
									mEmail.requestFocus();

								}
							});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Finishes current activity, asking the caller to log in with the entered email.
	 */
	private void requestNewIdentity() {
		Intent intent = new Intent();
		intent.putExtra(LOGIN_EXTRA, mEmail.getText().toString().trim());
		// The caller reads the email from the result intent under LOGIN_EXTRA.
		setResult(RESULT_AUTHENTICATE_EXISTING_ACCOUNT, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. Any result other than RESULT_CANCELED is passed on to this
		// activity's caller unchanged, while a cancelled captcha leaves the form open.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}

}
