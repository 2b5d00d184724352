/*
 * Collects a confirmation code from the user and submits an airtime transfer of the amount to the
 * phone number given in the launching intent's extras, then reports the outcome in a dialog. The
 * validate button stays disabled until the code field has text, and pressing it (or the keyboard's
 * Done action) calls EdenLibManager.airTimeTransfer with this activity as the listener.
 * onPreExecuteCall locks the form, hides the keyboard, shows a waiting layout and blocks the back
 * key. onPostExecuteCall reverses all of that, consumes the response and shows the result, and on
 * status 0 asks for a balance refresh. An info menu item that opens a help screen appears only
 * when a help layout name is configured.
 */
package com.orange.myorange.myaccount.topup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;
import com.orange.myorange.util.ui.HelpActivity;

public class TopupTransferConfirmActivity extends AbstractOverflowMenuActivity implements EdenListener{

    /************************************************
     *      ATTRIBUTS
     ************************************************/
    private ActionBar actionBar;
    private MenuItem infoMenu;

    private String amount;
    private String code;
    private String contactDisplayName;
    private String contactPhoneNumber;
    private String helpLayoutName;

    private Button validate;
    private EditText codeView;
    private View clear;
    private View waitingLayout;

    /**
     * When true, onBackPressed ignores the back key; it is set by onPreExecuteCall and cleared by
     * onPostExecuteCall.
     */
    private boolean shuntBackKey = false;

    /************************************************
     *      METHODES SURCHARGEES
     ************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Tag for logger
        TAG = "TopupTransferConfirmActivity";
        setTitle(R.string.confirmation);

        //Arguments recovery
        Bundle args = getIntent().getExtras();

        // The locale is switched before setContentView so the inflated layout picks up strings in
        // the user's language.
        Utils.switchToUserLocale(this);
        setContentView(R.layout.myaccount_topup_transfer_confirm);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_back_icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        //Recovery help layout name
        helpLayoutName = ConfigManager.getInstance(this).getHelpTopupTransferConfirmLayout();

        // Without extras, the name, number and amount stay null and are still passed as they are
        // to the transfer call.
        if (args != null) {
            MyLog.i(TAG, "Arguments are not null");

            contactDisplayName = args.getString(TopupUtils.DISPLAY_NAME);
            MyLog.v(TAG, "**** DISPLAY_NAME ****\n" + contactDisplayName);

            contactPhoneNumber = args.getString(TopupUtils.PHONE_NUMBER);
            MyLog.v(TAG, "**** PHONE_NUMBER ****\n" + contactPhoneNumber);

            amount = args.getString(TopupUtils.TRANSFER_AMOUNT);
            MyLog.v(TAG, "**** AMOUNT ****\n" + amount);
        }

        codeView = (EditText) findViewById(R.id.code);
        // Passes a keyboard constant as the raw input type to ask for a keypad-style input for the
        // code.
        codeView.setRawInputType(Configuration.KEYBOARD_12KEY);
        codeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "1" shows the clear button, enables validate and sets code to "1".
                // Deleting back to "" hides clear and disables validate without touching code, so
                // code is only sent while the field has text. clear and validate are assigned
                // later in onCreate, but this runs only on user edits, after they are set.
                if (s.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                    validate.setEnabled(true);
                    code = s.toString();
                } else {
                    clear.setVisibility(View.GONE);
                    validate.setEnabled(false);
                }
            }
        });
        codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done clicks validate only when it is enabled: the field must be non-empty and no
                // call may be in progress. Returning false lets the framework's default handling
                // of the action run as well.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    MyLog.v(TAG, "Action done");
                    if(validate.isEnabled()) {
                        validate.performClick();
                    }
                }
                return false;
            }
        });

        waitingLayout = findViewById(R.id.waiting_layout);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeView.setText("");
            }
        });

        validate = (Button) findViewById(R.id.validate);
        // It starts disabled because the field is empty; the text watcher enables it once a
        // character is entered.
        validate.setEnabled(false);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity serves as both the context and the listener, so progress and
                // results come back through onPreExecuteCall and onPostExecuteCall.
                EdenLibManager.airTimeTransfer(TopupTransferConfirmActivity.this, contactPhoneNumber, amount, code, TopupTransferConfirmActivity.this);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyLog.i(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);

        // The item is added only when a help layout name is configured, and onOptionsItemSelected
        // tests the same condition with the same id 27, so the two must change together.
        if(!TextUtils.isEmpty(helpLayoutName)){
            CharSequence title = "";
            int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
            int itemId = 27;
            int groupId = 1;

            // The title is empty, so only the info icon shows, always placed in the action bar.
            infoMenu = menu.add(groupId, itemId, 1, title);
            infoMenu.setShowAsAction(showAsAction);
            infoMenu.setIcon(android.R.drawable.ic_menu_info_details);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MyLog.i(TAG, "onOptionsItemSelected");
        boolean consumed = false;

        // Id 27 with a configured help layout opens HelpActivity; every other item, such as the
        // home button, goes to the superclass.
        if(item.getItemId() == 27 && !TextUtils.isEmpty(helpLayoutName)){
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("TITLE_ID", getString(R.string.topup_transfer_confirm_more_info));
            // The help layout name is resolved to a resource id only when the item is tapped.
            intent.putExtra("DESC_LAYOUT", Utils.getLayoutResourceIdByName(this, helpLayoutName));
            startActivity(intent);
            Utils.overridePendingTransitionLaunch(TopupTransferConfirmActivity.this);

            consumed = true;
        }
        else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        MyLog.v(TAG, "onResume");
        super.onResume();
        MyOrangeApplication.activityResumed(this);
    }

    @Override
    protected void onPause() {
        MyLog.v(TAG, "onPause");
        super.onPause();
        MyOrangeApplication.activityPaused(this);
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed while a transfer call runs, so the screen cannot be closed in
        // the middle of a request.
        if(!shuntBackKey){
            super.onBackPressed();
        }
    }

    @Override
    public String getOverflowMenuCode() {
        return null;
    }

    @Override
    public void onPreExecuteCall(String call) {
        // Locks the form for the duration of the call so the code can't be edited or sent twice.
        shuntBackKey = true;
        validate.setEnabled(false);
        clear.setVisibility(View.GONE);
        codeView.setEnabled(false);
        Utils.hideKeyboard(this, codeView);
        waitingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecuteCall(String call, EdenResponse response) {
        // Everything is re-enabled whatever the outcome, so the user can retry with another code.
        shuntBackKey = false;
        validate.setEnabled(true);
        clear.setVisibility(View.VISIBLE);
        codeView.setEnabled(true);
        waitingLayout.setVisibility(View.GONE);

        // The response is released in the manager under its call key; the local reference is still
        // used below.
        EdenManager.getInstance(this).consumeResponse(call);

        // A null response shows a generic unknown-error dialog and skips the balance refresh.
        if (response == null) {
            MyLog.i(TAG, "Air transfer returned no response");
            Utils.displayAlertDialog(this, R.string.error_unknown_title, R.string.error_unknown);
            return;
        }

        int status = response.getStatus();
        MyLog.i(TAG, "Air transfer status = " + status);

        String ack = response.getAckMessage();
        // A missing or empty acknowledgement falls back to the default activation message; a
        // non-empty one such as "Done" is shown unchanged.
        if (ack == null || ack.equals("")) {
            ack = getString(R.string.topup_ack_activate);
        }
        Utils.displayEdenResponseDialog(this, response.getStatus(), ack, response.getErrorMessage());

        // notify Refresh
        if (response.getStatus() == 0) {
            MyOrangeApplication.notifyRefresh("balance_key");
        }
    }
}
