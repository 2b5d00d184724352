/*
 * Shows a roaming warning as a dialog over an otherwise empty activity and lets the user opt out
 * of future warnings. onCreate builds the dialog with the message and a "don't warn" checkbox. Its
 * OK button stores false under "displayRoamingWarn" when the box is ticked, then finishes the
 * activity. RoamingReceiver reads that same key, with a default of true. onPause and onResume
 * report the activity to MyOrangeApplication while the warning is up.
 */
package com.orange.myorange.util.roaming;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.ui.CustomDialog;

public class RoamingActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        displayRoamingMessage();
    }

    private void displayRoamingMessage() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);

        // Back cannot dismiss the dialog, so the OK handler below is what finishes the activity.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.roaming_title));

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the view is handed to the dialog builder through
        // setContentView below.
        final View roamingLayout = inflater.inflate(R.layout.dialog_text_warn_content, null);

        TextView text = (TextView) roamingLayout.findViewById(R.id.message);
        text.setText(getResources().getString(R.string.roaming_message));

        final CheckedTextView warnCheckbox = (CheckedTextView)roamingLayout.findViewById(R.id.warn_text);
        warnCheckbox.setText(getResources().getString(R.string.dont_warn));
        warnCheckbox.setEnabled(true);
        warnCheckbox.setChecked(false);
        // CheckedTextView does not toggle itself when clicked, so the listener below flips the
        // checked state by hand.
        warnCheckbox.setClickable(true);
        warnCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // toggle checkbox
                warnCheckbox.setChecked(!warnCheckbox.isChecked());
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a ticked box writes the preference; an unticked box leaves the stored value
                // as it was, so the warning can show again.
                if(warnCheckbox.isChecked()) {
                    PrefManager.saveBoolInPreferences(RoamingActivity.this, "displayRoamingWarn", false);
                }
                finish();
            }
        }); 

        builder.setContentView(roamingLayout);
        builder.create().show();
    }

    /**
     * Called when activity goes to background
     */
    @Override
    public void onPause() {
        super.onPause();
        MyOrangeApplication.activityPaused(this);
    }


    /**
     * Called when activity comes to foreground
     */
    @Override
    public void onResume() {
        super.onResume();

        // Do not perform change locale, if needed it is processed at the application startup
        MyOrangeApplication.activityResumed(this, false);
    }
}
