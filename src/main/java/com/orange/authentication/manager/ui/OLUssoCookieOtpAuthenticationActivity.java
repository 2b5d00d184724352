package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.actionbarcompat.ActionBarActivity;
import com.orange.authentication.actionbarcompat.ActionBarHelper;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLNoNetworkException;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieOtpBlackListedMsisdnException;
import com.orange.authentication.manager.OLUssoCookieOtpExpiredCodeException;
import com.orange.authentication.manager.OLUssoCookieOtpInvalidCodeException;
import com.orange.authentication.manager.OLUssoCookieOtpInvalidMsisdnException;
import com.orange.authentication.manager.OLUssoCookieWithOtpParameters;

/**
 * Activity to get OTP cookie
 * <p/>
 */
public class OLUssoCookieOtpAuthenticationActivity extends ActionBarActivity
        implements OLAuthenticationListener, View.OnClickListener {

    /**
     * Subscriber International Header
     */
    private static final String INTERNATIONAL_HEADER = "33";

    /**
     * Phone number view step.
     */
    private static final int VIEW_STEP_1 = 1;

    /**
     * OTP code view step.
     */
    private static final int VIEW_STEP_2 = 2;

    /**
     * Service Name extras
     * <p/>
     * This extras is mandatory in Intent
     */
    private static final String EXTRA_SERVICE_NAME = "com.orange.authentication.manager.ui.EXTRA_SERVICE_NAME";

    /**
     * Share key extras
     * <p/>
     * This extras is mandatory in Intent
     */
    private static final String EXTRA_SHARE_KEY = "com.orange.authentication.manager.ui.EXTRA_SHARE_KEY";

    /**
     * Phone number extras
     * <p/>
     * This extras is optional in Intent
     */
    private static final String EXTRA_MSISDN = "com.orange.authentication.manager.ui.EXTRA_MSISDN";

    /**
     * Extras used to specify if the numeric keyboard is used for OTP code input
     * <p/>
     * This extras is optional in Intent (default true)
     */
    private static final String EXTRA_NUM_KEYBOARD = "com.orange.authentication.manager.ui.EXTRA_NUM_KEYBOARD";

    /**
     * Instance state key of the current view step
     */
    private static final String VIEW_STEP = "VIEW_STEP";


    /**
     * Progress bar animation view.
     */
    private ProgressBar mProgressBar;

    /**
     * Validate Button.
     */
    private Button mValidateButton;

    /**
     * Cancel Button.
     */
    private Button mCancelButton;

    /**
     * Phone number edit view.
     */
    private EditText mPhoneNumber;

    /**
     * Code edit view.
     */
    private EditText mCode;


    /**
     * Service used
     */
    private String mService;


    /**
     * Share Key used
     */
    private String mSharedKey;

    /**
     * Current view step.
     */
    private int mCurrentStep;

    /**
     * Get OTP cookie authentication Intent.
     *
     * @param ctx        context
     * @param sharedKey  share key
     * @param service    service
     * @param msisdn     phone number
     * @param numPadType numeric <code>true</code> or alphanumeric <code>false</code> keyboard
     *                   for the code input
     * @return OTP cookie authentication Intent
     */
    public static Intent getNewIntent(Context ctx, String sharedKey, String service, String msisdn, boolean numPadType) {
        // Always sets all four extras, so onCreate can read them without null checks; a null
        // msisdn is stored as is and leaves the phone field empty.
        Intent intent = new Intent(ctx, OLUssoCookieOtpAuthenticationActivity.class);
        intent.putExtra(EXTRA_SERVICE_NAME, service);
        intent.putExtra(EXTRA_SHARE_KEY, sharedKey);
        intent.putExtra(EXTRA_MSISDN, msisdn);
        intent.putExtra(EXTRA_NUM_KEYBOARD, numPadType);
        return intent;
    }

    /**
     * Get OTP cookie authentication Intent.
     *
     * @param ctx        context
     * @param sharedKey  share key
     * @param service    service
     * @param numPadType numeric <code>true</code> or alphanumeric <code>false</code> keyboard
     *                   for the code input
     * @return OTP cookie authentication Intent
     */
    public static Intent getNewIntent(Context ctx, String sharedKey, String service, boolean numPadType) {
        // No predefined phone number; the user types it on the first screen.
        return getNewIntent(ctx, sharedKey, service, null, numPadType);
    }

    /**
     * Get OTP cookie authentication Intent with a numeric keyboard for the code input.
     *
     * @param ctx       context
     * @param sharedKey share key
     * @param service   service
     * @return OTP cookie authentication Intent
     */
    public static Intent getNewIntent(Context ctx, String sharedKey, String service) {
        // Uses the numeric keyboard for the code input and no predefined phone number.
        return getNewIntent(ctx, sharedKey, service, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authentication_otp);

        ActionBarHelper actionBar = getActionBarHelper();

        // Set custom view to display the ORANGE logo
        ActionBarHelper.LayoutParams params = new ActionBarHelper.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.logo_orange);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_margin);
        actionBar.setCustomView(imageView, params);

        // Set ActionBar display style
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // Get parameters from intent's extras
        mSharedKey = getIntent().getExtras().getString(EXTRA_SHARE_KEY);
        mService = getIntent().getExtras().getString(EXTRA_SERVICE_NAME);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mValidateButton = (Button) findViewById(R.id.validateButton);
        mCancelButton = (Button) findViewById(R.id.cancelButton);
        mPhoneNumber = (EditText) findViewById(R.id.mobile);
        mCode = (EditText) findViewById(R.id.code);


        // getBoolean defaults to false when the extra is absent; getNewIntent always sets it, so
        // its own default (true) comes only from the three-argument overload.
        if (getIntent().getExtras().getBoolean(EXTRA_NUM_KEYBOARD)) {
            mCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        int step = VIEW_STEP_1;

        // Only the step survives recreation; the loading state is not saved, so a recreated screen
        // starts with the progress bar hidden.
        if (savedInstanceState != null && savedInstanceState.containsKey(VIEW_STEP)) {
            // Recover current view step
            step = savedInstanceState.getInt(VIEW_STEP);
        }

        // Update UI
        setViewStep(step);

        // Set after setViewStep so the button starts disabled on either step; the watcher below
        // re-enables it once the visible field has text.
        mValidateButton.setEnabled(false);

        mValidateButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // One watcher serves both fields; it only checks the field of the current step, so typing
        // in a hidden field cannot enable the button.
        TextWatcher watcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                boolean enabled = true;

                if (isOnStepOne()) {
                    Log.d("TEST_TAG", "isOnStepOne test");
                    if (mPhoneNumber.getText().toString().trim().length() <= 0) {
                        enabled = false;
                    }
                } else {
                    Log.d("TEST_TAG", "isOnStepTwo test");
                    if (mCode.getText().toString().trim().length() <= 0) {
                        enabled = false;
                    }
                }
                Log.d("TEST_TAG", "afterTextChanged = " + enabled);

                mValidateButton.setEnabled(enabled);
            }
        };

        mPhoneNumber.addTextChangedListener(watcher);
        mCode.addTextChangedListener(watcher);

		/*
            Display predefined MSISDN if there is one.
		 */
        String msisdn = getIntent().getExtras().getString(EXTRA_MSISDN);
        // Appended after the watcher is attached so afterTextChanged runs and enables the validate
        // button for the predefined number.
        if (!TextUtils.isEmpty(msisdn)) {
            mPhoneNumber.append(msisdn);
            mValidateButton.requestFocus();
        }

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Fires from either field on DONE; authenticate() itself decides by the current
                // step whether the phone number or the code is sent.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if ((isOnStepOne() && mPhoneNumber.getText().toString().trim().length() > 0)
                            || (!isOnStepOne() && mCode.getText().toString().trim().length() > 0)) {
                        // We submit the sign in form.
                        authenticate();
                    }
                }
                // Always false, so the default DONE handling of the keyboard still runs after
                // authenticate().
                return handled;
            }
        };
        mPhoneNumber.setOnEditorActionListener(onEditorActionListener);
        mCode.setOnEditorActionListener(onEditorActionListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener only exists between onResume and onPause, so state changes that happen
        // while paused are not delivered here.
        OLAuthenticationManager.getInstance().addListener(this);
        // Because a result may have arrived while paused, the loading state is cleared unless the
        // manager is still authenticating.
        if (OLAuthenticationManager.getInstance().getState() != OLAuthenticationState.AUTHENTICATING) {
            setIsLoading(false);
        }
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no callback touches this activity's views after it stops
        // being visible.
        OLAuthenticationManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(VIEW_STEP, mCurrentStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up button behaves like cancel: it stops loading or goes back a step before
                // it closes the activity.
                cancel();
                ret = true;
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    public void onClick(View view) {
        // Validate is matched by reference and cancel by id; any other view is ignored.
        if (view == mValidateButton) {
            // Hide keyboard first
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    mValidateButton.getWindowToken(), 0);

            authenticate();
        } else if (view.getId() == R.id.cancelButton) {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Exit authentication activity
        if (mCurrentStep == VIEW_STEP_1) {
            // Finishing through super sets no result, so the caller receives the default
            // RESULT_CANCELED.
            super.onBackPressed();
        } else {
            // Go back to phone number view
            setViewStep(VIEW_STEP_1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The back key is consumed here and routed to cancel(), which stops loading, returns to
        // step one, or closes, in that order of priority.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Cancel currently processing authentication; the UI is closed only from the first step
     */
    private void cancel() {
        cancel(false);
    }

    /**
     * Cancel action.
     * <p/>
     * Stop authentication process in progress
     * <p/>
     * Return to the first step (OTP request) if needed
     */
    private void cancel(boolean finished) {
        boolean close = finished;

        // The manager is shut down on every cancel, even when the screen only steps back and stays
        // open.
        OLAuthenticationManager.getInstance().shutdown();

        // Only one action per call: pressing cancel while loading just stops the loading, and a
        // second press is needed to leave step two.
        if (isLoading()) {
            // Stop loading
            setIsLoading(false);
        } else if (!isOnStepOne()) {
            // Recover first screen
            setViewStep(VIEW_STEP_1);
        } else {
            close = true;
        }

        if (close) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Used to turn on/off "progress bar" mode
     */
    private void setIsLoading(boolean isLoading) {

        if (isLoading) {
            // Disable edittexts
            mProgressBar.setVisibility(View.VISIBLE);
            mValidateButton.setEnabled(false);
            // Alpha 0 makes the button label fully transparent while the progress bar is shown; it
            // is restored with alpha 255 below.
            mValidateButton.setTextColor(mValidateButton.getTextColors().withAlpha(0));

            mPhoneNumber.setEnabled(false);
            mCode.setEnabled(false);
        } else {
            mProgressBar.setVisibility(View.GONE);
            if (isOnStepOne()) {
                // Enables edittexts
                mValidateButton.setEnabled(mPhoneNumber.getText().toString().trim().length() > 0);
                mValidateButton.setTextColor(mValidateButton.getTextColors().withAlpha(255));

                mPhoneNumber.setEnabled(true);
                mCode.setEnabled(true);
            } else {
                // Enables edittexts
                mValidateButton.setEnabled(mCode.getText().toString().trim().length() > 0);
                mValidateButton.setTextColor(mValidateButton.getTextColors().withAlpha(255));

                mPhoneNumber.setEnabled(false);
                mCode.setEnabled(true);
                mPhoneNumber.setEnabled(true);
            }
        }
    }

    /**
     * Set view layout.
     * <p/>
     * This method is used to display the phone number view in first step and the OTP code view in second step
     */
    private void setViewStep(int step) {

        int phoneVisibility;
        int codeVisibility;
        int buttonLabel;

        if (step == VIEW_STEP_1) {
            codeVisibility = View.GONE;
            phoneVisibility = View.VISIBLE;
            buttonLabel = R.string.BTN_NEXT;

        } else {
            codeVisibility = View.VISIBLE;
            phoneVisibility = View.GONE;
            buttonLabel = R.string.BTN_SIGN_IN;

            // Display phone number in second step
            ((TextView) findViewById(R.id.codeLabel)).setText(getString(R.string.LABEL_OTP_CODE,
                    mPhoneNumber.getText().toString().trim()));
        }

        setViewTitle(step);


        mCode.setVisibility(codeVisibility);
        findViewById(R.id.codeLabel).setVisibility(codeVisibility);
        findViewById(R.id.codeLabel2).setVisibility(codeVisibility);

        mPhoneNumber.setVisibility(phoneVisibility);
        findViewById(R.id.mobileLabel).setVisibility(phoneVisibility);

        mValidateButton.setText(buttonLabel);

        // Updated last; isOnStepOne() and onSaveInstanceState read this value.
        mCurrentStep = step;

    }

    /**
     * Set activity title according to current view step
     */
    private void setViewTitle(int step) {
        String title;
        if (step == VIEW_STEP_1) {
            title = getString(R.string.TITLE_AUTHENTICATION);
        } else {
            title = getString(R.string.LABEL_MSISDN_LOGIN);
        }
        setTitle(title);
    }

    /**
     * Indicate if the activity is waiting for a response from the server
     *
     * @return <code>true</code> if progress bar is displayed otherwise <code>false</code>.
     */
    private boolean isLoading() {
        // The progress bar's visibility is the only record of the loading state; there is no
        // separate flag.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Indicate if the activity is currently in the first screen based on current view step
     *
     * @return <code>true</code> if current view step is the first otherwise <code>false</code>.
     */
    private boolean isOnStepOne() {
        return mCurrentStep == VIEW_STEP_1;
    }

    /**
     * Initialize the authentication process based on the current view step.
     * <p/>
     * In the first step, the OTP authentication process is initialized with the phone number.
     * <p/>
     * In the second step, the entered OTP code is provided to the authentication manager. This Activity finishes
     * when the authentication is complete.
     */
    private void authenticate() {

        if (isOnStepOne()) {
            // Phone number view

            String phoneNumber = mPhoneNumber.getText().toString().trim();


            // The typed number is converted with the fixed international header before being
            // validated; only a value accepted by isMsisdn is sent.
            String msisdn = OLAuthenticationTools.phoneNumberToMsisdn(phoneNumber, INTERNATIONAL_HEADER);

            if (!OLAuthenticationTools.isMsisdn(msisdn)) {
                // Wrong phone number
                displayError(R.string.ERROR_MSISDN);
            } else {
                OLUssoCookieWithOtpParameters parameters = new OLUssoCookieWithOtpParameters(msisdn,
                        mSharedKey, mService);

                // The result comes back asynchronously through stateChanged, which leaves the
                // loading state or moves to step two.
                OLAuthenticationManager.getInstance().initialize(OLUssoCookieOtpAuthenticationActivity.this, parameters);

                setIsLoading(true);
            }
        } else {
            // OTP code view

            String code = mCode.getText().toString().trim();

            if (code.length() == 0) {
                // Wrong code
                displayError(R.string.ERROR_OTP_CODE);
            } else {
                // Loading is shown only if the manager accepted the code; otherwise the screen
                // stays editable with no message.
                boolean initialized = OLAuthenticationManager.getInstance().setOtp(code);
                setIsLoading(initialized);
            }
        }
    }

    @Override
    public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException exception) {

        // -1 means no error to show; states other than those handled below, such as
        // AUTHENTICATING, leave the screen unchanged.
        int errorString = -1;

        // WAIT_FOR_OTP without an exception means the phone number step succeeded. The same state
        // with an exception falls through to the error branch below, so this check must come
        // first.
        if ((newState == OLAuthenticationState.WAIT_FOR_OTP) && (exception == null)) {
            // Current step succeed
            setViewStep(VIEW_STEP_2);
            setIsLoading(false);
        } else if (newState == OLAuthenticationState.READY) {
            // Authentication complete, return to parent activity
            setResult(RESULT_OK);
            // RESULT_OK is returned only here, once the manager reports READY.
            finish();
        } else if ((newState == OLAuthenticationState.FAILURE) || (newState == OLAuthenticationState.WAIT_FOR_OTP)) {
            // Stop loading and display error

            if (exception instanceof OLUssoCookieOtpInvalidMsisdnException) {
                errorString = R.string.ERROR_MSISDN;
            } else if (exception instanceof OLUssoCookieOtpBlackListedMsisdnException) {
                errorString = R.string.ERROR_BLACKLISTED_MSISDN;
            } else if (exception instanceof OLUssoCookieOtpInvalidCodeException) {
                errorString = R.string.ERROR_OTP_CODE;
            } else if (exception instanceof OLUssoCookieOtpExpiredCodeException) {
                errorString = R.string.ERROR_OTP_EXPIRED_CODE;
            } else if (exception instanceof OLNoNetworkException) {
                errorString = R.string.ERROR_NO_NETWORK;
            } else {
                errorString = R.string.ERROR_AUTHENTICATION;
            }

            // On an error the current step is kept, so the user can correct the number or the code
            // and validate again.
            setIsLoading(false);
        }

        if (errorString != -1) {
            displayError(errorString);
        }
    }

    /**
     * Display error message.
     *
     * @param stringSrc error to display
     */
    private void displayError(int stringSrc) {
        Toast.makeText(this, stringSrc, Toast.LENGTH_LONG).show();
    }

}
