/*
 * Lets the user choose between signing in with an email address or with a mobile number. It then
 * opens the login-and-password screen in the matching mode, passing on the service name it was
 * launched with. That screen is started for a result. Its result, a cancellation included, becomes
 * this screen's own result before this screen finishes, so the caller receives the login screen's
 * outcome directly.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.orange.authentication.R;
import com.orange.authentication.actionbarcompat.ActionBarActivity;
import com.orange.authentication.actionbarcompat.ActionBarHelper;

public class OLUssoCookieLoginTypeSelectionActivity extends ActionBarActivity {
    /**
     * Extra key written by getNewIntent and read back on each button click.
     */
    private static final String SERVICE_NAME = "SERVICE_NAME";
    /**
     * Request code for the login screen; onActivityResult acts only on this value.
     */
    protected static final int REQUEST_CODE = 1876742;

    /**
     * Create an intent to launch the activity in authentication mode
     *
     * @param context     to lauch activity
     * @return The new intent to use to launch the Activity
     */
    public static Intent getNewIntent(Context context, String serviceName) {
        Intent intent = new Intent(context, OLUssoCookieLoginTypeSelectionActivity.class);
        intent.putExtra(SERVICE_NAME, serviceName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_type_selection_layout);
        setTitle(getString(R.string.TITLE_ACCOUNT_CHOISE));
        ActionBarHelper actionBarHelper = getActionBarHelper();

        ActionBarHelper.LayoutParams layoutParams = new ActionBarHelper.LayoutParams(ActionBarHelper.LayoutParams.WRAP_CONTENT, ActionBarHelper.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ImageView imageLogo = new ImageView(this);
        imageLogo.setImageResource(R.drawable.logo_orange);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_margin);
        actionBarHelper.setCustomView(imageLogo, layoutParams);
        actionBarHelper.setDisplayShowTitleEnabled(true);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowHomeEnabled(false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service name is read at click time and passed on unchanged, even when it is
                // null.
                String serviceName = getIntent().getStringExtra(SERVICE_NAME);
                Intent intent = null;
                // A click from any view other than the two sign-in buttons leaves intent null, so
                // nothing is started.
                if (view.getId() == R.id.btnSignInMail) {
                    intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewEmailAuthenticationIntent(OLUssoCookieLoginTypeSelectionActivity.this, serviceName);
                } else if (view.getId() == R.id.btnSignInMobile) {
                    intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewMsisdnAuthenticationIntent(OLUssoCookieLoginTypeSelectionActivity.this, serviceName);
                }
                if (intent != null) {
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        };

        findViewById(R.id.btnSignInMobile).setOnClickListener(onClickListener);
        findViewById(R.id.btnSignInMail).setOnClickListener(onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Whatever the login screen returned, RESULT_CANCELED and its data included, is copied
            // to this screen's result, and this screen then closes.
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like the back key here and does not cancel any
                // authentication.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
