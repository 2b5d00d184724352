package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.actionbarcompat.ActionBarActivity;
import com.orange.authentication.actionbarcompat.ActionBarHelper;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLIdentityOrigin;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieMobileImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieWithIdentityParameters;

import java.util.List;

/**
 * This class provides an account selection UI.
 * <p>
 * The activity is launched from an Intent. It is configured by a {@code Bundle} containing the service id, the type of UI to show, eventually a share key.
 * </p>
 * <p>
 * When the selected identity is authenticated, a result code {@link android.app.Activity#RESULT_OK} is returned.
 * When a new identity is requested, the result of the authentication activity is forwarded unless it was cancelled.<br/>
 * If the activity is cancelled a result code {@link android.app.Activity#RESULT_CANCELED} is returned without data.
 * </p>
 */

public class OLUssoUserAccountSelectorActivity
	extends ActionBarActivity
	implements OLAuthenticationListener, View.OnClickListener {

	/**
	 * The type of authentication to be performed corresponding to a service identifier with the 2 authentication methods to be displayed (mobile and login/password).
	 */
	static final String AUTH_TYPE_BOTH     = "com.orange.authentication.manager.ui.AUTH_TYPE_BOTH";

	/**
	 * The type of authentication to be performed corresponding to a service identifier with the login/password method.
	 */
	static final String AUTH_TYPE_EMAIL  = "com.orange.authentication.manager.ui.AUTH_TYPE_EMAIL";

	/**
	 * The type of authentication to be performed corresponding to a service identifier with the mobile method.
	 */
	static final String AUTH_TYPE_MOBILE = "com.orange.authentication.manager.ui.AUTH_TYPE_MOBILE";

	/**
	 * The type of authentication to be performed corresponding to a service identifier with the OTP method.
	 */
	static final String AUTH_TYPE_OTP = "com.orange.authentication.manager.ui.AUTH_TYPE_OTP";

	/**
	 * Identifies the type of authentication.
	 */
	static final String EXTRA_AUTH_TYPE = "com.orange.authentication.manager.ui.EXTRA_AUTH_TYPE";
	
	/**
	 * Identifies the share key.
	 */
	static final String EXTRA_SHARE_KEY = "com.orange.authentication.manager.ui.EXTRA_SHARE_KEY";
	
	/**
	 * Identifies the service id.
	 */
	static final String EXTRA_SERVICE_ID = "com.orange.authentication.manager.ui.EXTRA_SERVICE_ID";
	
	static final int DIALOG_DELETE_IDENTITY    = 0;
	static final int DIALOG_DELETE_IDENTITIES  = 1;
	static final int DIALOG_AUTHENTICATE       = 2;
	static final int DIALOG_LOGOUT             = 3;
	private static final int FOR_RESULT_REQUEST_CODE = 138764;

	private String mServiceId;
	private String mAuthType;
	private List<OLUssoCookieIdentity> mIdentities;
	private int mSelectedIdentity = -1; 
	private String mShareKey = null;

	private int mAttempts;
	private ProgressDialog mProgressDialog;

	/**
	 * Returns an {@code Intent} to launch this activity.
	 * @param context the context of this activity
	 * @param serviceId the service identifier to use to authenticate
	 * @return an {@code Intent} to be launched by using {@link android.app.Activity#startActivityForResult(Intent, int)}.
	 */
	static public Intent getIntent(Context context, String serviceId) {
		// With no explicit type, both sign-in methods are offered and the add button uses the
		// generic label.
		return getIntent(context, serviceId, AUTH_TYPE_BOTH);
	}

	/**
	 * Returns an {@code Intent} which show the identities list, with the mobile authentication methode displayed by default.
	 * @param context the context of this activity
	 * @param serviceId the service identifier to use to authenticate
	 * @return an {@code Intent} to be launched by using {@link android.app.Activity#startActivityForResult(Intent, int)}.
	 */
	static public Intent getWithMsisdnAuthenticationIntent(Context context, String serviceId) {
		return getIntent(context, serviceId, AUTH_TYPE_MOBILE);
	}

	/**
	 * Returns an {@code Intent} which show the identities list, with the email authentication methode displayed by default.
	 * @param context the context of this activity
	 * @param serviceId the service identifier to use to authenticate
	 * @return an {@code Intent} to be launched by using {@link android.app.Activity#startActivityForResult(Intent, int)}.
	 */
	static public Intent getWithEmailAuthenticationIntent(Context context, String serviceId) {
		return getIntent(context, serviceId, AUTH_TYPE_EMAIL);
	}

	/**
	 * Returns an {@code Intent} which show the OTP.
	 * @param context the context of this activity
	 * @param serviceId the service identifier to use to authenticate
	 * @param shareKey the share key.
	 * @return an {@code Intent} to be launched by using {@link android.app.Activity#startActivityForResult(Intent, int)}.
	 */
	static public Intent getWithOtpAuthenticationIntent(Context context, final String serviceId, String shareKey) {
		Intent intent = getIntent(context, serviceId, AUTH_TYPE_OTP);
		intent.putExtra(EXTRA_SHARE_KEY, shareKey);
		return intent;
	}

	static private Intent getIntent(Context context, String serviceId, String authType) {
		Intent intent = new Intent(context, OLUssoUserAccountSelectorActivity.class);
			intent.putExtra(EXTRA_SERVICE_ID, serviceId);
			intent.putExtra(EXTRA_AUTH_TYPE, authType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identities_manager_layout);
		setTitle(R.string.TITLE_ACCOUNT_CHOISE);

		ActionBarHelper actionBar = getActionBarHelper();
		ActionBarHelper.LayoutParams logoParams = new ActionBarHelper.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT );
		ImageView logo = new android.widget.ImageView(this);
		logo.setImageResource(R.drawable.logo_orange);
		logoParams.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.default_margin);
		actionBar.setCustomView(logo, logoParams);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mServiceId = getIntent().getExtras().getString(EXTRA_SERVICE_ID);
		mAuthType = getIntent().getExtras().getString(EXTRA_AUTH_TYPE);

		// The share key is read only when present. Without it, mShareKey stays null.
		if(getIntent().getExtras().containsKey(EXTRA_SHARE_KEY)) mShareKey = getIntent().getExtras().getString(EXTRA_SHARE_KEY);

		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNewIdentity();
			}
		});

		setAddTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				cancel();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets the result of the activity to {@link android.app.Activity#RESULT_CANCELED} and close the activity
	 */
	private void cancel() {
		// The manager is shut down before returning RESULT_CANCELED, so no authentication keeps
		// running after the selector closes.
		OLAuthenticationManager.getInstance().shutdown();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void setAddTitle() {
		TextView addText = (TextView)findViewById(R.id.add);
		if(AUTH_TYPE_EMAIL.equals(mAuthType)) {
			addText.setText(R.string.BTN_ACCOUNT_CHOISE_EMAIL_SIGN_IN);
		}
		else if(AUTH_TYPE_MOBILE.equals(mAuthType)||AUTH_TYPE_OTP.equals(mAuthType)) {
			addText.setText(R.string.BTN_ACCOUNT_CHOISE_MOBILE_SIGN_IN);
		}
		else {
			addText.setText(R.string.BTN_ACCOUNT_CHOISE_SIGN_IN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateCurrentIdentity();
		updateIdentitiesList();

		// The listener is registered only while resumed and removed in onPause. State changes that
		// happen while paused do not reach this activity.
		OLAuthenticationManager.getInstance().addListener(this);
		// The progress dialog is kept only if an authentication is still running when the activity
		// comes back. Otherwise it is dismissed and the rows are enabled again.
		if(OLAuthenticationManager.getInstance().getState() != OLAuthenticationState.AUTHENTICATING) setIsLoading(false, null);
	}

	@Override
	protected void onPause() {
		OLAuthenticationManager.getInstance().removeListener(this);
		super.onPause();
	}

	private void deleteAllIdentities() {
		OLAuthenticationManager.getInstance().shutdown();
		OLAuthenticationManager.getInstance().deleteAllIdentities(this);
		updateCurrentIdentity();
		updateIdentitiesList();
	}

	private void deleteIdentity(int position) {
		// The list is reloaded here instead of reading mIdentities, and out-of-range positions are
		// checked. A position beyond the stored identities shows a generic error rather than
		// throwing.
		List<OLUssoCookieIdentity> identities = OLAuthenticationManager.getInstance().getAllIdentities(this, OLUssoCookieIdentity.class);
		OLAuthenticationManager.getInstance().shutdown();
		if(position >= identities.size() || !OLAuthenticationManager.getInstance().deleteIdentity(this, identities.get(position))) {
			Toast.makeText(this, R.string.ERROR_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
		}
		else {
			updateCurrentIdentity();
			updateIdentitiesList();
		}
	}

	private void logOut() {
		OLAuthenticationManager.getInstance().shutdown();
		updateCurrentIdentity();
		updateIdentitiesList();
	}

	private void authenticate() {
		// This resets the silent-retry counter used by stateChanged for implicit mobile failures.
		mAttempts = 0;
		OLUssoCookieIdentity identity = mIdentities.get(mSelectedIdentity);
		OLUssoCookieWithIdentityParameters parameters = new OLUssoCookieWithIdentityParameters(identity, mServiceId);
		setIsLoading(true, getString(R.string.TITLE_AUTHENTICATION)+"...");
		OLAuthenticationManager.getInstance().initialize(this, parameters);
	}

	private void requestNewIdentity() {
		requestNewIdentity(null, mAuthType);
	}

	private void requestNewIdentity(String login, String authType) {
		// Default behavior
		Intent intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewIntent(this, login, mServiceId);

		if(AUTH_TYPE_EMAIL.equals(authType)) {
			intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewEmailAuthenticationIntent(this, login, mServiceId);
		}
		else if(AUTH_TYPE_MOBILE.equals(authType)) {
			intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewMsisdnAuthenticationIntent(this, login, mServiceId);
		}
		else if(AUTH_TYPE_OTP.equals(authType)) {
			// The share key is null unless the launching intent carried EXTRA_SHARE_KEY.
			intent = OLUssoCookieOtpAuthenticationActivity.getNewIntent(this, mShareKey, mServiceId, login, true);
		}
		startActivityForResult(intent, FOR_RESULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled sign-in screen leaves this selector open so another account can be chosen.
		// Any other result, including non-OK codes, is passed back to the caller unchanged.
		if(requestCode == FOR_RESULT_REQUEST_CODE && resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException stateChangedException) {
		// READY means the selected identity is authenticated, so the selector closes with
		// RESULT_OK.
		if(newState.equals(OLAuthenticationState.READY)) {
			setIsLoading(false, null);
			setResult(RESULT_OK);
			finish();
		}
		else if(newState == OLAuthenticationState.FAILURE) {
			setIsLoading(false, null);
			// The manager is shut down before any retry or fallback screen starts from a clean
			// state.
			OLAuthenticationManager.getInstance().shutdown();

			boolean displayError = true;

			// This fallback runs only when an identity was picked from the list. Each origin
			// reopens the matching sign-in screen, prefilled with the login the user gave.
			if(mSelectedIdentity >= 0) {
				OLUssoCookieIdentity identity = mIdentities.get(mSelectedIdentity);
				switch(identity.getOrigin()) {
				case LOGIN_PASSWORD:
					if(OLAuthenticationTools.isMsisdn(identity.getUserGivenLogin())) {
						requestNewIdentity(identity.getUserGivenLogin(), AUTH_TYPE_MOBILE);
					}
					else {
						requestNewIdentity(identity.getUserGivenLogin(), AUTH_TYPE_EMAIL);
					}
					break;
				case MOBILE_IMPLICIT:
					// An implicit mobile failure is retried once without a prompt, using implicit
					// parameters, before falling back to the mobile sign-in screen. mAttempts is
					// reset to 0 in authenticate(), so each tap on an identity allows one silent
					// retry.
					if(mAttempts == 0) {
						mAttempts++;
						OLAuthenticationManager.getInstance().initialize(this, new OLUssoCookieMobileImplicitParameters(false, mServiceId));
						displayError = false;
					}
					else {
						requestNewIdentity(identity.getUserGivenLogin(), AUTH_TYPE_MOBILE);
					}
					break;
				case OTP:
					requestNewIdentity(identity.getUserGivenLogin(), AUTH_TYPE_OTP);
					break;
				default:
					requestNewIdentity();
					break;
				}
			}

			// The toast is suppressed only while the silent implicit retry is pending. Every other
			// failure path shows it, including a fallback screen being launched.
			if(displayError) Toast.makeText(this, R.string.ERROR_AUTHENTICATION, Toast.LENGTH_LONG).show();
		}
	}

	private void setIsLoading(boolean loading, String message) {
		// At most one progress dialog exists at a time, so a second loading call while already
		// loading does not stack another one.
		if(loading && mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, message);
		}
		else if(mProgressDialog != null && !loading) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		ViewGroup parent = (ViewGroup)findViewById(R.id.identitesContainer);
		// While loading, every row and its delete button are disabled so no second authentication
		// or deletion can start.
		for(int i=0; i<parent.getChildCount(); i++) {
			View item = parent.getChildAt(i);
			item.setEnabled(!loading);
			item.findViewById(R.id.deleteItem).setEnabled(!loading);
		}
	}

	private void updateCurrentIdentity() {
		String title = "";
		int deleteButtonVisibility = View.VISIBLE;

		OLUssoCookieIdentity currentIdentity = (OLUssoCookieIdentity)OLAuthenticationManager.getInstance().getCurrentIdentity();
		if(currentIdentity != null) {
			String loggedUser = currentIdentity.getUserGivenLogin();
			// An empty user-given login falls back to the phone number or email stored on the
			// identity.
			if(TextUtils.isEmpty(loggedUser)) {
				loggedUser = getUserLogin(currentIdentity);
			}
			// The mobile wording is used for implicit mobile and OTP identities, and for
			// login/password identities whose login has no "@".
			if(currentIdentity.getOrigin() == OLIdentityOrigin.MOBILE_IMPLICIT || 
					currentIdentity.getOrigin() == OLIdentityOrigin.OTP || 
						(currentIdentity.getOrigin() == OLIdentityOrigin.LOGIN_PASSWORD && !loggedUser.contains("@"))) {
				title = getString(R.string.IDENTITIES_TITLE_LOGGED_MOBILE, getDisplayName(currentIdentity), loggedUser);
			}
			else if(currentIdentity.getOrigin() == OLIdentityOrigin.COLLECTIVE_IMPLICIT){
				title = getString(R.string.IDENTITIES_TITLE_LOGGED_COLLECTIVE);
			}
			else {
				title = getString(R.string.IDENTITIES_TITLE_LOGGED_MAIL, getDisplayName(currentIdentity), loggedUser);
			}
		}
		else {
			title = getString(R.string.IDENTITIES_TITLE_NOT_LOGGED);
			// The log-out button is hidden when no identity is current.
			deleteButtonVisibility = View.GONE;
		}

		findViewById(R.id.delete).setVisibility(deleteButtonVisibility);
		((TextView)findViewById(R.id.title)).setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);
	}

	private void updateIdentitiesList() {
		mIdentities = OLAuthenticationManager.getInstance().getAllIdentities(this, OLUssoCookieIdentity.class);
		OLUssoCookieIdentity currentIdentity = (OLUssoCookieIdentity)OLAuthenticationManager.getInstance().getCurrentIdentity();
		// Accounts
		ViewGroup parentLayout = (ViewGroup)findViewById(R.id.identitesContainer);
		parentLayout.removeAllViews();
		
		int identitiesVisibility = View.VISIBLE;
		int otherAccountLabelSrc = R.string.HELP_IDENTITIES_CHOOSE_ACCOUNT_WITH_IDENTITIES;
		// The list is shown when nobody is logged in, or when there is at least one identity
		// besides the current one. A lone identity that is already current hides the section and
		// switches the help text.
		if(mIdentities.size() > 1 || currentIdentity == null) {
			for(int i=0; i<mIdentities.size(); i++) {
				if(!mIdentities.get(i).equals(currentIdentity)) {
					parentLayout.addView(getIdentityViewItem(mIdentities.get(i), i));
				}
			}
		}
		else {
			identitiesVisibility = View.GONE;
			otherAccountLabelSrc = R.string.HELP_IDENTITIES_CHOOSE_ACCOUNT;
		}
		
		findViewById(R.id.identites).setVisibility(identitiesVisibility);
		((TextView)findViewById(R.id.otherAccountLabel)).setText(otherAccountLabelSrc);
	}

	private View getIdentityViewItem(OLUssoCookieIdentity identity, int position) {
		ViewGroup view          = (ViewGroup)getLayoutInflater().inflate(R.layout.identity_item, null);
		ImageButton delete              = (ImageButton)view.findViewById(R.id.deleteItem);
		TextView displayName    = (TextView)view.findViewById(R.id.displayName);
		TextView login          = (TextView)view.findViewById(R.id.login);

		delete.setOnClickListener(this);
		view.setOnClickListener(this);

		login.setText(getUserLogin(identity));
		displayName.setText(getDisplayName(identity));
		// The tag is the index into mIdentities, not the row's position among the children. The
		// current identity is skipped when building rows, so with three identities where index 1
		// is current, the rows carry tags 0 and 2.
		delete.setTag(Integer.valueOf(position));
		view.setTag(Integer.valueOf(position));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.item_size_bigger)));
		return view;
	}

	private String getUserLogin(OLUssoCookieIdentity identity) {
		String usrLogin = identity.getMsisdn();
		if(TextUtils.isEmpty(usrLogin)) {
			usrLogin = identity.getEmail();
		}
		else {
			// A phone number is shown with a leading "+", e.g. "123" becomes "+123". The email is
			// used only when there is no phone number.
			usrLogin = "+" + usrLogin;
		}
		return usrLogin;
	}

	private String getDisplayName(OLUssoCookieIdentity identity) {
		String displayName = identity.getDisplayName();	

		// A display name that is empty or has at most one non-blank character is replaced by first
		// name plus last name.
		if(TextUtils.isEmpty(displayName) || TextUtils.getTrimmedLength(displayName) <= 1 ) {
			displayName = identity.getFirstName();
			if(!TextUtils.isEmpty(displayName)) displayName += " ";
			displayName += identity.getLastName();
			// The result has length 1 only when the first name is empty and the last name is a
			// single character, e.g. "" and "X". In that case the email is shown instead.
			if(displayName.length() == 1) displayName = identity.getEmail();
		}

		return displayName;
	}	


	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.delete) {
			showDialog(DIALOG_LOGOUT);
		}
		else if(view.getId() == R.id.identity_item) {
			// The tag holds the index into mIdentities set in getIdentityViewItem.
			mSelectedIdentity = (Integer)view.getTag();
			authenticate();
		}
		else if(view.getId() == R.id.deleteItem) {
			mSelectedIdentity = (Integer)view.getTag();
			showDialog(DIALOG_DELETE_IDENTITY);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		int textId;
		DialogInterface.OnClickListener clickListener;

		switch(id) {
		case DIALOG_DELETE_IDENTITY :
			textId = R.string.ALERT_IDT_DELETE_IDENTITY;
			clickListener = new DialogInterface.OnClickListener() {
				// Dialogs created through showDialog are reused for each id. This listener reads
				// mSelectedIdentity at click time, so it acts on the latest selection rather than
				// the one active when the dialog was built.
				public void onClick(DialogInterface dialog, int id) {
					deleteIdentity(mSelectedIdentity);
				}
			};
			break;
		case DIALOG_DELETE_IDENTITIES :
			textId = R.string.ALERT_IDT_DELETE_IDENTITIES;
			clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deleteAllIdentities();
				}
			};
			break;
		case DIALOG_AUTHENTICATE :
			textId = R.string.ALERT_IDT_AUTHENTICATE;
			clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					authenticate();
				}
			};
			break;
		case DIALOG_LOGOUT :
			textId = R.string.ALERT_IDT_LOG_OUT;
			clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					logOut();
				}
			};
			break;
		default:
			// Unknown dialog ids yield no dialog.
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setMessage(textId).setPositiveButton(android.R.string.ok, clickListener);
		return builder.create();
	}
}
