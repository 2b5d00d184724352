/*
 * Shows one balance in detail and lets the user act on the option behind it. onCreate reads from
 * the launching intent the balance Data, an optional OptionData, the unsubscribed options and a
 * last-update date, then draws them through a BalanceViewHolder and an optional date header. The
 * action button takes one of three routes: no option opens AddOptionsActivity, an option with
 * values opens a value dialog, and any other option opens OptionsConfirmActivity. A changed dialog
 * choice comes back through onDialogDismiss, which subscribes to the option and blocks the back
 * key and the button until the call ends. setData runs again when the settings screen reports a
 * change.
 */
package com.orange.myorange.myaccount.balances;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.Data;
import com.orange.myorange.myaccount.balances.ui.BalanceViewHolder;
import com.orange.myorange.myaccount.options.AddOptionsActivity;
import com.orange.myorange.myaccount.options.OptionsConfirmActivity;
import com.orange.myorange.myaccount.options.OptionsValuesDialogFragment;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;
import com.orange.myorange.util.overflowmenu.OverflowMenuManager;
import com.orange.myorange.util.ui.ListHeader;

import java.util.ArrayList;

public class DetailedBalanceActivity extends AbstractOverflowMenuActivity implements
        OptionsValuesDialogFragment.DialogFragmentListener {

    /**
     * Intent extra keys for the balance Data, the "as of" date string and the matching OptionData;
     * the unsubscribed options list travels under the plain key "data" instead.
     */
    public static final String DETAILED_DATA = "detailed_data";
    public static final String LAST_UPDATE_DATE = "last_update_date";
    public static final String OPTION_DATA = "option_data";
    /**
     * Fragment tag used to find and replace any value dialog already on screen.
     */
    private static final String OPTION_DIALOG = "option_dialog";
    protected BalanceViewHolder balanceViewHolder;
    protected View progressBar;
    private Data balanceData;
    private String lastUpdateDate;
    private OptionData optionData;
    private ArrayList<OptionData> unsubscribedOptions;
    private ActionBar actionBar;
    /**
     * True only while a subscription request is running; onBackPressed ignores the back key while
     * it is set.
     */
    private boolean shuntBackKey = false;
    private ListHeader listHeader;
    private Button mButton;

    /**
     * Info action item; it is created only when the balance has a non-empty helpId.
     */
    private MenuItem infoMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreate");
        TAG = "DetailedBalanceActivity";
        super.onCreate(savedInstanceState);

        // Called before setTitle and setContentView, so the title and layout are resolved after
        // the locale switch.
        Utils.switchToUserLocale(this);
        setTitle(R.string.bal_details_title);
        Bundle extras = getIntent().getExtras();

        setContentView(R.layout.myaccount_balances_details);

        progressBar = findViewById(R.id.waitProgressBar);

        // Created through the overridable factory before setData, which is the first call that
        // uses it.
        balanceViewHolder = createBalanceHolder();

        mButton = (Button) findViewById(R.id.button);

        // Set the Action Bar
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_back_icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        // The date header is built only when the layout contains a date view; setData checks
        // listHeader for null before writing the date.
        if (findViewById(R.id.date) != null) {
            listHeader = new ListHeader(this, R.string.as_of);
            listHeader.showHeaderSeparator = false;
        }

        if (extras != null) {
            MyLog.i(TAG, "Arguments are not null");

            lastUpdateDate = extras.getString(LAST_UPDATE_DATE);
            optionData = (OptionData) extras.get(OPTION_DATA);
            // Not read here; it is forwarded unchanged to AddOptionsActivity when the balance has
            // no matching option.
            unsubscribedOptions = extras.getParcelableArrayList("data");

            balanceData = (Data) extras.get(DETAILED_DATA);
            // The flag is set on the unparcelled instance before setData passes it to the view
            // holder.
            balanceData.isInDetailMode = true;

            MyLog.v(TAG, "**** BalanceData ****\n" + balanceData.toString());
            MyLog.v(TAG, "**** OptionData ****\n" + (optionData == null ? "null" : optionData.toString()));

            setData();

            // The button appears only when the balance has a button title; otherwise it is hidden
            // and no click handler is set.
            if (balanceData.buttontitle != null) {
                mButton.setVisibility(View.VISIBLE);
                mButton.setText(balanceData.buttontitle);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No option means nothing to change, so the user is sent to the list of
                        // options still open for subscription.
                        if (optionData == null) {
                            MyLog.i(TAG, "No option corresponding to ID" + balanceData.buttonId);

                            Intent intent = new Intent(DetailedBalanceActivity.this, AddOptionsActivity.class);
                            // avoid popup animation
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("data", unsubscribedOptions);
                            startActivity(intent);
                            Utils.overridePendingTransitionLaunch(DetailedBalanceActivity.this);

                            StatisticsManager.getInstance(DetailedBalanceActivity.this).sendClickEvent("balance_add_option_clic");

                        } else {
                            // A non-empty values list means the option takes a chosen value. A
                            // null or empty list is treated as a plain activation and goes to the
                            // confirm screen.
                            if ((optionData.values != null) && (optionData.values.size() != 0)) {
                                MyLog.i(TAG, "Option has values so : set limit");

                              // Any dialog already shown under the same tag is removed in the same
                              // transaction, so at most one value dialog is open. addToBackStack
                              // lets the back key pop the transaction.
                              FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                              Fragment prev = getSupportFragmentManager().findFragmentByTag(OPTION_DIALOG);
                              if (prev != null) {
                                  ft.remove(prev);
                              }
                              ft.addToBackStack(null);

                              // The activity passes itself as the listener, so the user's choice
                              // comes back through onDialogDismiss.
                              DialogFragment dialogFragment = OptionsValuesDialogFragment
                                      .createWith(DetailedBalanceActivity.this, balanceData.buttontitle, optionData.values, optionData.id);
                              dialogFragment.show(ft, OPTION_DIALOG);

                              StatisticsManager.getInstance(DetailedBalanceActivity.this).sendClickEvent("balance_set_option_value_clic");
                            } else {
                                MyLog.i(TAG, "Option has no values so : Topup");

                                Intent intent = new Intent(DetailedBalanceActivity.this, OptionsConfirmActivity.class);
                                // avoid popup animation
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtra("data", optionData);
                                startActivity(intent);

                                StatisticsManager.getInstance(DetailedBalanceActivity.this).sendClickEvent("balance_activate_option_clic");
                            }
                        }
                    }
                });
            } else {
                mButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyLog.i(TAG, "onPrepareOptionsMenu");

        super.onPrepareOptionsMenu(menu);
        // Item id 27 is the value onOptionsItemSelected checks for to open the help page.
        if (!TextUtils.isEmpty(balanceData.helpId)) {
            infoMenu = menu.add(1, 27, 1, "");
            infoMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            infoMenu.setIcon(android.R.drawable.ic_menu_info_details);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MyLog.i(TAG, "onOptionsItemSelected");

        // helpId is parsed as a URI and opened with ACTION_VIEW. The balance title is sent along
        // under the "TITLE_ID" extra.
        if(item.getItemId() == 27 && !TextUtils.isEmpty(balanceData.helpId)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.putExtra("TITLE_ID", balanceData.title);
            i.setData(Uri.parse(balanceData.helpId));
            startActivity(i);
            Utils.overridePendingTransitionLaunch(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Override to use a sub-class of BalanceViewHolder.
     */
    protected BalanceViewHolder createBalanceHolder() {
        return new BalanceViewHolder(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.v(TAG, "surcharged onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        // For the settings request, a missing result intent or a missing flag counts as changed.
        // In either case the row is redrawn.
        if (requestCode == OverflowMenuManager.SETTINGS_REQUEST_CODE) {
            Boolean settingsChanged = true;

            if (data != null) {
                // The second argument sets the default used when the extra is missing.
                settingsChanged = data.getBooleanExtra("balance_remaining_key_changed", true);

            }

            if (settingsChanged) {
                setData();
            }
        }
    }

    /**
     * Redraws the balance row with the current data and option. It runs from onCreate and again
     * after a settings change. The date is written only when it is non-empty and the header
     * exists.
     */
    private void setData() {
        // update the balance row
        balanceViewHolder.update(balanceData, optionData, true);

        // update the "as of field" if necessary
        if ((lastUpdateDate != null) && (lastUpdateDate.length() > 0) && (listHeader != null)) {
            listHeader.setDate(lastUpdateDate);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        MyLog.v(TAG, "onPause");

        // notify the application class that the activity is in background
        MyOrangeApplication.activityPaused(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.v(TAG, "onResume");

        // notify the application class that the activity is in foreground
        MyOrangeApplication.activityResumed(this);

        // Runs on every resume, so each return to this screen sends another view event carrying
        // the balance title.
        sendStats();
    }

    private void sendStats() {
        StatisticsManager.getInstance(this).sendViewEvent(this,
                "balance_detail_view", balanceData.title);
    }

    @Override
    public void onBackPressed() {
        // While a subscription call is running the back key does nothing, which keeps the activity
        // alive until the response arrives.
        if (!shuntBackKey) {
            super.onBackPressed();
        }
    }

    @Override
    public String getOverflowMenuCode() {
        // An empty code is returned for this screen's overflow menu.
        return "";
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog, boolean someThingChanged, String valueId, String valueValue) {
        MyLog.i(TAG, "onDialogDismiss");

        if (someThingChanged) {
            StatisticsManager.getInstance(this).sendClickEvent("options_set_option_value_clic");

            EdenLibManager.subscribeToOption(this, valueId, valueValue, null, new EdenListener() {
                @Override
                public void onPreExecuteCall(String operation) {
                    // Runs before the request: blocks the back key, disables the button so the
                    // user cannot send a second request, and shows the spinner.
                    shuntBackKey = true;
                    mButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecuteCall(String operation, EdenResponse response) {
                    // The response is consumed first, then the UI is unlocked whatever the status
                    // is.
                    EdenManager.getInstance(DetailedBalanceActivity.this).consumeResponse(operation);

                    shuntBackKey = false;
                    // Status 0 counts as success; only then are the balance and option screens
                    // flagged to fetch their data again.
                    if (response.getStatus() == 0) {
                        // The balances and options are fetched again when next shown
                        MyOrangeApplication.notifyRefresh("balance_key");
                        MyOrangeApplication.notifyRefresh("options");
                    }
                    mButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);

                    String msg = response.getAckMessage();
                    // A null or empty acknowledgement falls back to the local set-limit message,
                    // so the result dialog always has text.
                    if ((msg == null) || msg.equals("")) {
                        msg = getString(R.string.option_ack_setlimit_message);
                    }
                    Utils.displayEdenResponseDialog(DetailedBalanceActivity.this, response.getStatus(), msg);
                }

            });
        }
    }
}
