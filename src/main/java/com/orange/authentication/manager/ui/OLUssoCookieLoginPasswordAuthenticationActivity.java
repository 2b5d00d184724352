/*
 * Presents a login-and-password form, builds authentication parameters from it and hands them to
 * the shared OLAuthenticationManager singleton, then finishes with RESULT_OK or RESULT_CANCELED
 * for the caller. Static factories pack an authentication type (email, mobile number or both), an
 * optional prefilled login or password and a service name into the launch intent. onCreate reads
 * these back and configureFields adapts the login field to the type. authenticate checks and
 * normalises the login, picks email or msisdn parameters and starts the manager. The outcome comes
 * back through stateChanged, and the listener behind it is registered only between onResume and
 * onPause. Whether an attempt is running is held only as the progress bar's visibility.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.actionbarcompat.ActionBarActivity;
import com.orange.authentication.actionbarcompat.ActionBarHelper;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationParameters;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.manager.OLUssoCookieWithMsisdnPasswordParameters;

/**
 * Activity Authentication A Simple Authentication screen that's uses an email and a password (mobile number or email)
 * field for authentication to SSO.
 */
public class OLUssoCookieLoginPasswordAuthenticationActivity extends ActionBarActivity implements OnClickListener, OLAuthenticationListener {
    /**
     * Intent extra keys written by getNewIntent and read back in onCreate; a key changed on one
     * side only would silently drop that value.
     */
    private static final String EXTRA_SERVICE_NAME = "com.orange.authentication.manager.ui.EXTRA_SERVICE_NAME";
    private static final String EXTRA_PASSWORD = "com.orange.authentication.manager.ui.EXTRA_PASSWORD";
    private static final String EXTRA_LOGIN = "com.orange.authentication.manager.ui.LOGIN_EXTRA";
    private static final String AUTH_TYPE_EXTRA = "com.orange.authentication.manager.ui.AUTH_TYPE_EXTRA";
    /**
     * The type values act as bit flags, so AUTH_TYPE_BOTH is 1 | 2 = 3. Any value other than 1 or
     * 2 falls to the default branch in configureFields and authenticate, which accepts either kind
     * of login.
     */
    private static final int AUTH_TYPE_MSISDN = 2;
    private static final int AUTH_TYPE_EMAIL = 1;
    private static final int AUTH_TYPE_BOTH = 1 | 2;
    /**
     * Passed as the header to phoneNumberToMsisdn each time a typed mobile number is converted
     * before it is checked.
     */
    private static final String INTERNATIONAL_HEADER = "33";
    private AutoCompleteTextView mLogin;
    private EditText mPassword;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private Button mValidateButton;
    private String mServiceName;
    private CheckBox mRecognizeMe;
    /**
     * One of the AUTH_TYPE_ values, taken from the launch intent. It decides the login field's
     * input type, label and hint, and how authenticate checks the login.
     */
    private int mAuthenticationType;

    /**
     * Create an intent to lauch the activity in authentication mode with mobile phone number
     *
     * @param context to lauch activity
     * @return The new intent to use to launch the Activity
     */
    public static Intent getNewMsisdnAuthenticationIntent(Context context,
                                                          String msisdn,
                                                          String serviceName) {
        // The mobile-number mode never receives a prefilled password.
        return getNewIntent(context, AUTH_TYPE_MSISDN, msisdn, null, serviceName);
    }

    /**
     * Create an intent to lauch the activity in authentication mode with mobile phone number
     *
     * @param context to lauch activity
     * @return The new intent to use to launch the Activity
     */
    public static Intent getNewMsisdnAuthenticationIntent(Context context, String serviceName) {
        return getNewMsisdnAuthenticationIntent(context, null, serviceName);
    }


    /**
     * Create an intent to lauch the activity in authentication mode with email
     *
     * @param context to lauch activity
     * @return The new intent to use to launch the Activity
     */
    public static Intent getNewEmailAuthenticationIntent(Context context, String email, String serviceName) {
        return getNewIntent(context, AUTH_TYPE_EMAIL, email, null, serviceName);
    }

    /**
     * Create an intent to lauch the activity in authentication mode with email
     *
     * @param context to lauch activity
     * @param email
     * @return The new intent to use to launch the Activity
     */
    public static Intent getNewEmailAuthenticationIntent(Context context, String email, String password, String serviceName) {
        // The only public factory that can prefill the password field. onCreate copies the value
        // into the field only when it is non-empty.
        return getNewIntent(context, AUTH_TYPE_EMAIL, email, password, serviceName);
    }
    /**
     * Create an intent to lauch the activity in authentication mode with email
     *
     * @param context to lauch activity
     * @return The new intent to use to launch the Activity
     */
    public static Intent getNewEmailAuthenticationIntent(Context context, String serviceName) {
        return getNewEmailAuthenticationIntent(context, null, serviceName);
    }

    public static Intent getNewIntent(Context context, String loginEmail, String serviceName) {
        // AUTH_TYPE_BOTH lets the user type either an email address or a mobile number in the same
        // field.
        return getNewIntent(context, AUTH_TYPE_BOTH, loginEmail, null, serviceName);
    }

    public static Intent getNewIntent(Context context, String serviceName) {
        return getNewIntent(context, null, serviceName);
    }

    /**
     * A null login, password or service name is stored as a null extra. onCreate treats a null or
     * empty login or password as no prefill.
     */
    private static Intent getNewIntent(Context context, int authenticationType, String loginEmail, String password, String serviceName) {
        Intent intent = new Intent(context, OLUssoCookieLoginPasswordAuthenticationActivity.class);
        intent.putExtra(AUTH_TYPE_EXTRA, authenticationType);
        intent.putExtra(EXTRA_LOGIN, loginEmail);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_SERVICE_NAME, serviceName);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // actionBar
        setTitle(getString(R.string.TITLE_AUTHENTICATION));
        ActionBarHelper actionBarHelper = getActionBarHelper();

        // Places the logo drawable at the right end of the action bar, vertically centred, with
        // the default margin to its right.
        ActionBarHelper.LayoutParams layoutParams = new ActionBarHelper.LayoutParams(ActionBarHelper.LayoutParams.WRAP_CONTENT, ActionBarHelper.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ImageView imageLogo = new ImageView(this);
        imageLogo.setImageResource(R.drawable.logo_orange);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_margin);
        actionBarHelper.setCustomView(imageLogo, layoutParams);
        actionBarHelper.setDisplayShowTitleEnabled(true);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowHomeEnabled(false);

        // init view
        mAuthenticationType = getIntent().getIntExtra(AUTH_TYPE_EXTRA, AUTH_TYPE_BOTH);
        mServiceName = getIntent().getStringExtra(EXTRA_SERVICE_NAME);
        // The layout must be inflated before any of the findViewById calls below.
        setContentView(R.layout.authentication_explicit);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mValidateButton = (Button) findViewById(R.id.validateButton);
        mCancelButton = (Button) findViewById(R.id.cancelButton);
        mLogin = (AutoCompleteTextView) findViewById(R.id.loginEditText);
        mPassword = (EditText) findViewById(R.id.pwdEditText);
        mRecognizeMe = (CheckBox) findViewById(R.id.recognizeMe);

        // Sets the hint's first visibility from the checkbox. The listener then hides the hint
        // while the box is checked and shows it while it is not.
        setRecognizeMeHintVisibility();
        mRecognizeMe.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                setRecognizeMeHintVisibility();
            }
        });

        // Must run after mLogin is bound, because it sets that field's input type, adapter and
        // hint.
        configureFields();

        // Starts disabled. The watcher below enables it only once both fields hold text other than
        // whitespace.
        mValidateButton.setEnabled(false);
        mValidateButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths are trimmed, so a field of spaces counts as empty. For example, a login
                // of two spaces keeps the button disabled whatever the password holds.
                mValidateButton.setEnabled((mLogin.getText().toString().trim().length() > 0) && (mPassword.getText().toString().trim().length() > 0));
            }
        };

        mLogin.addTextChangedListener(watcher);
        mPassword.addTextChangedListener(watcher);

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show-password toggle is enabled only while the password holds non-whitespace
                // text.
                findViewById(R.id.btnPassword).setEnabled(s.toString().trim().length()!=0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting the password to its own content fires the watchers added above, so both buttons'
        // enabled state matches whatever text the field already holds.
        mPassword.setText(mPassword.getText());
        String login = getIntent().getExtras().getString(EXTRA_LOGIN);
        String password = getIntent().getExtras().getString(EXTRA_PASSWORD);
        // With a prefilled login, focus moves straight to the password field.
        if (!TextUtils.isEmpty(login)) {
            mLogin.setText(login);
            mPassword.requestFocus();
        }
        if (!TextUtils.isEmpty(password)) {
            mPassword.setText(password);
        }

        OnEditorActionListener editorActionListener = new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits only when both trimmed fields are
                // non-empty, the same rule that enables the validate button.
                if ((actionId == EditorInfo.IME_ACTION_DONE) && (mLogin.getText().toString().trim().length() > 0) && (mPassword.getText().toString().trim().length() > 0)) {
                    authenticate();
                }
                // Returning false lets the default handling of the editor action still run after
                // the submit.
                return false;
            }
        };

        mPassword.setOnEditorActionListener(editorActionListener);

        OnClickListener onInfomationClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(OLUssoCookieInformationActivity.getNewIntent(OLUssoCookieLoginPasswordAuthenticationActivity.this));
            }
        };

        // Both info buttons share one listener and open the same information screen.
        findViewById(R.id.btnInfo1).setOnClickListener(onInfomationClickListener);
        findViewById(R.id.btnInfo2).setOnClickListener(onInfomationClickListener);

        findViewById(R.id.btnPassword).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation method shows the password as plain text, so each click
                // switches between plain and masked.
                if(mPassword.getTransformationMethod() != null){
                    mPassword.setTransformationMethod(null);
                }else{
                    mPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so this screen receives stateChanged only while
        // it is in the foreground.
        OLAuthenticationManager.getInstance().addListener(this);
        // An attempt that ended while the screen was paused would otherwise leave the form locked.
        // While the manager still reports AUTHENTICATING, the loading display stays.
        if (OLAuthenticationManager.getInstance().getState() != OLAuthenticationState.AUTHENTICATING) {
            setIsLoading(false);
        }
    }

    @Override
    protected void onPause() {
        OLAuthenticationManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up passes true, so it always finishes with RESULT_CANCELED, even during an
                // attempt, unlike the back key.
                cancel(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The validate button is matched by reference and the cancel button by id. The soft
        // keyboard is hidden before the attempt starts.
        if (v == mValidateButton) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mValidateButton.getWindowToken(), 0);
            authenticate();

        } else if (v.getId() == R.id.cancelButton) {
            cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed here (the method returns true) and sent to cancel(). During an attempt
        // that call only stops the attempt and keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void setRecognizeMeHintVisibility() {
        View v = findViewById(R.id.hintRecognizeMe);

        v.setVisibility(mRecognizeMe.isChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Configure inputs for the authentication type
     */
    private void configureFields() {
        int labelLoginText = 0;
        int exemple = 0;

        // Only the email and mobile cases set an input type. For AUTH_TYPE_BOTH the field keeps
        // the input type from the layout.
        switch (mAuthenticationType) {
            case AUTH_TYPE_EMAIL:
                mLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                labelLoginText = R.string.LABEL_EMAIL_LOGIN;
                exemple = R.string.EXEMPLE_MAIL;
                break;
            case AUTH_TYPE_MSISDN:
                mLogin.setInputType(InputType.TYPE_CLASS_NUMBER);
                labelLoginText = R.string.LABEL_MSISDN_LOGIN;
                exemple = R.string.EXEMPLE_MOBILE;
                break;
            default:
                labelLoginText = R.string.LABEL_BOTH_LOGIN;
                exemple = R.string.EXEMPLE_MOBILE_MAIL;
                break;
        }

        AutocompleteLoginAdapter adapter = new AutocompleteLoginAdapter(this, android.R.layout.simple_list_item_1);
        mLogin.setAdapter(adapter);

        TextView loginLabel = (TextView) findViewById(R.id.loginLabel);
        // Both the label and the hint are string resource ids chosen by the switch above.
        loginLabel.setText(labelLoginText);

        mLogin.setHint(exemple);
    }

    /**
     * Cancel Authentication
     */
    private void cancel() {
        cancel(false);
    }

    /**
     * Cancel Authentication
     */
    private void cancel(boolean backAfterCancel) {
        // The manager is shut down on every cancel, whether or not an attempt is running.
        OLAuthenticationManager.getInstance().shutdown();
        boolean localCancel = true;

        // Example: back during an attempt calls cancel(false), so loading stops, localCancel
        // becomes false and the form stays open. Up calls cancel(true) and finishes. With no
        // attempt running, both calls finish.
        if (isLoading()) {
            setIsLoading(false);
            localCancel = backAfterCancel;
        }

        if (localCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Call this to authenticate user
     */
    private void authenticate() {
        boolean isMail = false;
        boolean isMsisdn = false;
        // Both values are trimmed, so surrounding spaces are neither checked nor sent.
        String login = mLogin.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        // In every branch isMsisdn serves as the "login accepted" flag, while isMail later picks
        // the parameter class.
        switch (mAuthenticationType) {
            case AUTH_TYPE_EMAIL:
                // Email mode always builds email parameters, and the login is accepted only if
                // isEmail approves it.
                isMail = true;
                isMsisdn = OLAuthenticationTools.isEmail(login);
                break;
            case AUTH_TYPE_MSISDN:
                // Mobile mode converts the typed number with INTERNATIONAL_HEADER first. The
                // converted form is what gets both checked and sent.
                login = OLAuthenticationTools.phoneNumberToMsisdn(login, INTERNATIONAL_HEADER);
                isMsisdn = OLAuthenticationTools.isMsisdn(login);
                break;
            default:
                // In both-mode the raw login is tested as an email first. Only when that fails is
                // the converted number tested, and it replaces login only if valid, so an email
                // address is never rewritten.
                String eLogin = OLAuthenticationTools.phoneNumberToMsisdn(login, INTERNATIONAL_HEADER);
                isMail = OLAuthenticationTools.isEmail(login);
                if (isMail) {
                    isMsisdn = true;
                } else {
                    isMsisdn = OLAuthenticationTools.isMsisdn(eLogin);
                    if (isMsisdn) {
                        login = eLogin;
                    }
                }

                break;
        }

        if (!isMsisdn) {
            // A rejected login moves focus back to that field and shows an error. The manager is
            // not touched.
            mLogin.requestFocus();
            Toast.makeText(this, getString(R.string.ERROR_LOGIN), Toast.LENGTH_LONG).show();
        } else if (password.length() == 0) {
            mPassword.requestFocus();
            Toast.makeText(getApplicationContext(), getString(R.string.ERROR_LOGIN_PASSWORD), Toast.LENGTH_LONG).show();
            OLAuthenticationManager.getInstance().shutdown();
        } else {
            // A second submit while the manager is still AUTHENTICATING is ignored, so at most one
            // attempt is started from here.
            if (OLAuthenticationManager.getInstance().getState() != OLAuthenticationState.AUTHENTICATING) {
                OLAuthenticationParameters authenticationParameters;
                boolean recognizemeChecked = mRecognizeMe.isChecked();
                if (isMail) {
                    authenticationParameters = new OLUssoCookieWithEmailPasswordParameters(login, password, recognizemeChecked, mServiceName);
                } else {
                    authenticationParameters = new OLUssoCookieWithMsisdnPasswordParameters(login, password, recognizemeChecked, mServiceName);
                }
                // The form is locked before initialize is called, and stays locked until
                // stateChanged or onResume unlocks it.
                setIsLoading(true);
                OLAuthenticationManager.getInstance().initialize(this, authenticationParameters);
            }
        }
    }

    /**
     * @param isLoading to change loader display
     */
    private void setIsLoading(boolean isLoading) {
        // Locking disables every input and makes the validate label fully transparent (alpha 0)
        // while the progress bar shows.
        if (isLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mValidateButton.setEnabled(false);
            mValidateButton.setTextColor(mValidateButton.getTextColors().withAlpha(0));
            mLogin.setEnabled(false);
            mPassword.setEnabled(false);
            mRecognizeMe.setEnabled(false);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // On unlock the validate button follows the same trimmed non-empty rule as the text
            // watcher, instead of being enabled unconditionally.
            mValidateButton.setEnabled(mLogin.getText().toString().trim().length() > 0 && mPassword.getText().toString().trim().length() > 0);
            mValidateButton.setTextColor(mValidateButton.getTextColors().withAlpha(255));
            mLogin.setEnabled(true);
            mPassword.setEnabled(true);
            mRecognizeMe.setEnabled(true);
        }
    }

    /**
     * Return loader status
     *
     * @return true if activity is loading
     */
    private boolean isLoading() {
        // Loading is read from the progress bar's visibility, which in this class only
        // setIsLoading changes.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * OLAuthenticationListener stateChanged
     */
    public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException ex) {
        // READY counts as success: the form is unlocked and the screen finishes with RESULT_OK.
        if (newState.equals(OLAuthenticationState.READY)) {
            setIsLoading(false);
            setResult(RESULT_OK);
            finish();
        } else if (newState == OLAuthenticationState.FAILURE) {
            setIsLoading(false);
            OLAuthenticationManager.getInstance().shutdown();
            Toast.makeText(this, R.string.ERROR_AUTHENTICATION, Toast.LENGTH_LONG).show();
        }
    }
}
