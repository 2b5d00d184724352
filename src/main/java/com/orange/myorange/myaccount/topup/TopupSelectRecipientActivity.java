/*
 * Lets the user choose who receives a top-up, either from contacts or by typing a number, and
 * passes the choice on to payment method selection. PickContactActivity supplies contact picking,
 * number entry and the validation button, and calls back onContactSelected or
 * onValidationButtonPushed. Both paths store the number in mData.msisdn and go through
 * startNextActivity. That method sends a statistics event for the path used, then starts the
 * payment screen with the account data, name, number and a flag that marks this flow. An info menu
 * item opens a help screen when a help layout is configured.
 */
package com.orange.myorange.myaccount.topup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.topup.data.Data;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.HelpActivity;
import com.orange.myorange.util.ui.PickContactActivity;

public class TopupSelectRecipientActivity extends PickContactActivity {

    /**
     * Extra key under which this screen receives its account data.
     */
    public static final String DATA = "DATA";
    /**
     * Extra key for the flag that tells later screens the recipient was chosen here.
     */
    public static final String FROM_SELECT_RECIPIENT = "FROM_SELECT_RECIPIENT";

    private Data mData;
    private MenuItem infoMenu;
    private String helpLayoutName;
    private ListView listView;
    private CustomDialog contactSelectedDialog;
    /**
     * Set by manual validation and cleared again in startNextActivity, so it affects only the next
     * statistics event.
     */
    private boolean manualyEnteredNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.topup_select_recipient);
        super.onCreate(savedInstanceState);
        TAG = TopupSelectRecipientActivity.class.getSimpleName();

        Bundle extras = getIntent().getExtras();

        // retrieve help info
        helpLayoutName = ConfigManager.getInstance(this).getHelpTopupRecipientLayout();

        if (extras != null) {
            MyLog.i(TAG, "Arguments are not null");
            mData = (Data) extras.get(DATA);
            if (mData != null) {
                MyLog.v(TAG, "**** Account ****\n" + mData.toString());
            } else {
                MyLog.v(TAG, "**** Account ****   is null");
                // A missing account object is replaced by an empty one, so the handlers below can
                // write msisdn into it.
                mData = new Data();
            }
        }

        // manage max number of digits entered by user
        setMaxNumberInput(Integer.valueOf(ConfigManager.getInstance(this).getPhoneNumberMaxInput()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.v(TAG, "onPause");
        MyOrangeApplication.activityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.v(TAG, "onResume");
        MyOrangeApplication.activityResumed(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyLog.i(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);

        // The help item is added only when a help layout name is configured; id 27 links it to
        // onOptionsItemSelected.
        if (!TextUtils.isEmpty(helpLayoutName)) {
            infoMenu = menu.add(1, 27, 1, "");
            infoMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            infoMenu.setIcon(android.R.drawable.ic_menu_info_details);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MyLog.i(TAG, "onOptionsItemSelected");
        boolean handled = false;

        switch (item.getItemId()) {
            case 27:
                // Help opens with the layout found by its configured name; without a name, the
                // event goes to the parent as usual.
                if (!TextUtils.isEmpty(helpLayoutName)) {
                    Intent intent = new Intent(this, HelpActivity.class);
                    intent.putExtra("TITLE_ID", getString(R.string.topup_recipient_more_info));
                    intent.putExtra("DESC_LAYOUT", Utils.getLayoutResourceIdByName(this, helpLayoutName));
                    startActivity(intent);
                    Utils.overridePendingTransitionLaunch(this);
                    handled = true;
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected int getContentView() {
        return R.layout.myaccount_topup_select_recipient;
    }

    @Override
    protected void onContactSelected(final String contactDisplayName, final String[] contactPhoneNumbers) {
        MyLog.v(TAG, "onContactSelected");

        // Several numbers open a dialog to pick one, a single number continues at once, and an
        // empty array only logs an error.
        if (contactPhoneNumbers.length > 1) {
            MyLog.v(TAG, "More than one phone number");

            CustomDialog.Builder builder = new CustomDialog.Builder(this);

            View listViewLayout = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);

            builder.setTitle("Pick one phone number");
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.setCancelable(true);
            listView = (ListView) listViewLayout.findViewById(android.R.id.list);
            builder.setContentView(listViewLayout);

            ListAdapter adapter = new MyArrayAdapter(contactPhoneNumbers);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> root, View v, int position, long id) {
                    // The picker dialog is dismissed before the chosen number is stored and the
                    // next screen starts.
                    if (contactSelectedDialog != null) {
                        contactSelectedDialog.dismiss();
                    }
                    mData.msisdn = contactPhoneNumbers[position];
                    MyLog.v(TAG, "You picked the number " + contactPhoneNumbers[position]);

                    startNextActivity();
                }
            });

            // choose the first one
            listView.setItemChecked(0, true);

            // The dialog is kept in a field so that the item click handler can dismiss it.
            contactSelectedDialog = builder.create();
            contactSelectedDialog.show();

        } else if (contactPhoneNumbers.length == 1) {
            mData.msisdn = contactPhoneNumbers[0];
            startNextActivity();
        } else {
            MyLog.e(TAG, "No msisdn in list : Should not happen");
        }
    }

    private void startNextActivity() {
        // The flag is reset here so that a later address-book pick is not counted as manual.
        if (manualyEnteredNumber) {
            manualyEnteredNumber = false;
            StatisticsManager.getInstance(this).sendClickEvent("topup_other_selectrecipient_manualvalidation_clic");
        } else {
            StatisticsManager.getInstance(this).sendClickEvent("topup_other_selectrecipient_selectfromaddressbook_clic");
        }
        Intent intent = new Intent(this, TopupSelectPaymentMethodActivity.class);
        // The number is sent both inside mData and as its own extra. The flag set below makes the
        // payment screen show its method list instead of skipping it.
        intent.putExtra(TopupUtils.DATA, mData);
        intent.putExtra(TopupUtils.DISPLAY_NAME, contactDisplayName);
        intent.putExtra(TopupUtils.PHONE_NUMBER, mData.msisdn);
        intent.putExtra(FROM_SELECT_RECIPIENT, true);
        startActivity(intent);
        Utils.overridePendingTransitionLaunch(this);
    }

    @Override
    protected void onValidationButtonPushed(final String contactPhoneNumber) {
        manualyEnteredNumber = true;
        // Clearing the inherited display name means no name is sent for a typed number, so the
        // later screens show the number alone.
        contactDisplayName = null;
        mData.msisdn = contactPhoneNumber;
        startNextActivity();
    }

}
