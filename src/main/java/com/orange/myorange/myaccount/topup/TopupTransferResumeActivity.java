/*
 * Shows a summary of a pending airtime transfer, with the recipient and amount taken from intent
 * extras, and forwards the same three extras to TopupTransferConfirmActivity when the user
 * validates. The recipient line reads "name - number" when a display name is present, otherwise
 * just the number. No network call is made here; the confirmation screen performs the transfer.
 */
package com.orange.myorange.myaccount.topup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public class TopupTransferResumeActivity extends AbstractOverflowMenuActivity {

    /************************************************
     *      ATTRIBUTS
     ************************************************/

    private ActionBar actionBar;
    private Button validate;
    private String contactDisplayName;
    private TextView recipientView;
    private String contactPhoneNumber;
    private String amount;
    private TextView amountView;

    /************************************************
     *      METHODES SURCHARGEES
     ************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Tag for logger
        TAG = "TopupTransferResumeActivity";
        setTitle(R.string.transfer);
        //Arguments recovery
        Bundle args = getIntent().getExtras();

        // The locale is switched before the layout is inflated so its texts use the user's
        // language.
        Utils.switchToUserLocale(this);
        setContentView(R.layout.myaccount_topup_transfer_resume);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_back_icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        // Without extras, all three values stay null and are forwarded as null.
        if (args != null) {
            MyLog.i(TAG, "Arguments are not null");

            contactDisplayName = args.getString(TopupUtils.DISPLAY_NAME);
            MyLog.v(TAG, "**** DISPLAY_NAME ****\n" + contactDisplayName);

            contactPhoneNumber = args.getString(TopupUtils.PHONE_NUMBER);
            MyLog.v(TAG, "**** PHONE_NUMBER ****\n" + contactPhoneNumber);

            amount = args.getString(TopupUtils.TRANSFER_AMOUNT);
            MyLog.v(TAG, "**** AMOUNT ****\n" + amount);
        }

        recipientView = (TextView) findViewById(R.id.recipient);
        // With name "Ann" and number "0612" this shows "Ann - 0612"; with a null name it shows
        // "0612" alone.
        if (contactDisplayName != null) {
            recipientView.setText(contactDisplayName + " - " + contactPhoneNumber);
        } else {
            recipientView.setText(contactPhoneNumber);
        }

        amountView = (TextView) findViewById(R.id.amount);
        // The amount string is shown exactly as received, with no formatting.
        amountView.setText(amount);

        validate = (Button) findViewById(R.id.validate);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys from TopupUtils are reused so the confirmation screen reads back the
                // same values under the same names.
                Intent intent = new Intent(TopupTransferResumeActivity.this, TopupTransferConfirmActivity.class);
                intent.putExtra(TopupUtils.DISPLAY_NAME, contactDisplayName);
                intent.putExtra(TopupUtils.PHONE_NUMBER, contactPhoneNumber);
                intent.putExtra(TopupUtils.TRANSFER_AMOUNT, amount);
                startActivity(intent);
                Utils.overridePendingTransitionLaunch(TopupTransferResumeActivity.this);
            }
        });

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
    public String getOverflowMenuCode() {
        return null;
    }

}
