/*
 * Shows the details of one invoice as a header above an otherwise empty list. onCreate takes the
 * invoice and the full invoice list from the intent extras DATA and "datas". Each onResume calls
 * initTexts to fill or hide the header rows, then sends a view statistic. Tapping the pay-link or
 * additional-info value copies it to the clipboard. Turning to landscape starts
 * InvoicesLandscapeActivity with the list, and both its result and onDestroy set the requested
 * orientation back to portrait.
 */
package com.orange.myorange.myaccount.invoices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.invoices.data.Data;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuListActivity;

import java.util.ArrayList;
import java.util.List;

public class InvoicesDetailActivity extends AbstractOverflowMenuListActivity {

    /**
     * Extra key for the single invoice. The invoice list uses the literal key "datas" in both
     * onCreate and onConfigurationChanged.
     */
    public static final String DATA = "data";

    private View headerView;
    private ActionBar actionBar;

    private Data data;
    private List<Data> datas;

    private MyAdapter adapter;
    private boolean shuntBackKey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is assigned before any of the MyLog calls below read it.
        TAG = "InvoicesDetailActivity";

        Bundle args = getIntent().getExtras();

        // Applied before setContentView and before this method reads any string resource.
        Utils.switchToUserLocale(this);

        setContentView(R.layout.myaccount_invoices_detailview);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_back_icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
        
        // retrieve infos from the caller view
        if (null != args) {
            MyLog.i(TAG, "Arguments are not null");
            // The single invoice comes from DATA and the list from "datas". Both stay unset when
            // the intent carries no extras.
            data = (Data) args.get(DATA);
            MyLog.v(TAG, "**** Invoice ****\n" + data.toString());
            datas = args.getParcelableArrayList("datas");
        }

        setTitle(data.getPortraitDate(InvoicesDetailActivity.this));

        
        // The header is inflated without a parent and added before setListAdapter, because
        // ListView on older platform versions rejects addHeaderView once an adapter is set.
        headerView = LayoutInflater.from(this).inflate(R.layout.myaccount_invoices_detail_header, null);
        getListView().addHeaderView(headerView);
        
        // The adapter reports zero rows, so the list displays only the header.
        adapter = new MyAdapter();

        setListAdapter(adapter);
    }


    /**
     * Fills the header from data and is called from every onResume rather than from onCreate, so
     * it runs again each time the screen returns. The number, date, due-date, pay-link and
     * additional-info rows hide themselves when their value is missing; the amount and status rows
     * are always shown.
     */
    @SuppressLint("CutPasteId")
    private void initTexts() {
        // initialize the invoice pane
        // number
        View view = headerView.findViewById(R.id.invoiceNumero);
        // The number row is hidden when the invoice has no id.
        if (data.id != null) {
            TextView textview = (TextView) view.findViewById(R.id.label);
            textview.setText(getResources().getString(R.string.invoices_detail_numero));

            textview = (TextView) view.findViewById(R.id.value);
            textview.setText(data.id);

        } else {
            view.setVisibility(View.GONE);
        }

        // date
        view = headerView.findViewById(R.id.invoiceDate);
        String formattedDate = data.getPortraitDate(InvoicesDetailActivity.this);

        if (formattedDate != null) {
            TextView textview = (TextView) view.findViewById(R.id.label);
            textview.setText(getResources().getString(R.string.invoices_detail_date));

            textview = (TextView) view.findViewById(R.id.value);
            textview.setText(formattedDate);
        } else {
            view.setVisibility(View.GONE);
        }
        
        // due date
        view = headerView.findViewById(R.id.invoiceDueDate);
        formattedDate = data.getPortraitDueDate(InvoicesDetailActivity.this);
        if (formattedDate != null) {
            TextView textview = (TextView) view.findViewById(R.id.label);
            textview.setText(getResources().getString(R.string.invoices_detail_due_date));
            
            textview = (TextView) view.findViewById(R.id.value);
            textview.setText(formattedDate);
        } else {
            view.setVisibility(View.GONE);
        }

        // Amount
        view = headerView.findViewById(R.id.invoiceAmount);
        // The amount value view is kept in amountTextView so it can be recolored once the status
        // switch has picked a color.
        TextView textview = (TextView) view.findViewById(R.id.label);
        textview.setText(getResources().getString(R.string.invoices_detail_amount));

        textview = (TextView) view.findViewById(R.id.value);
        textview.setText(data.getFormattedAmount(InvoicesDetailActivity.this, data.amount));
        TextView amountTextView = textview;

        // Status
        view = headerView.findViewById(R.id.invoiceStatus);
        textview = (TextView) view.findViewById(R.id.label);
        textview.setText(getResources().getString(R.string.invoices_detail_status));

        textview = (TextView) view.findViewById(R.id.value);
        // Starts as the unpaid color, and only CREDIT and PAID replace it with the paid color. A
        // status that matches no case leaves the status text unset, but amount and remaining still
        // get the unpaid color.
        int textColor = getResources().getColor(R.color.unpaid_text);
        switch (data.payStatus) {
            case CREDIT:
            case PAID:
                textview.setText(getString(R.string.invoices_paid));
                textColor = getResources().getColor(R.color.paid_text);
                textview.setTextColor(textColor); // for paid
            break;
            case UNPAID:
                textview.setText(getString(R.string.invoices_unpaid));
                textview.setTextColor(textColor); // for unpaid
            break;
            case PARTIAL:
                textview.setText(getString(R.string.invoices_partially_paid));
                textview.setTextColor(textColor); // for unpaid
            break;
            default:
            break;
        }
        // re-aply the appropriate color for amount text
        amountTextView.setTextColor(textColor);

        // remaining
        view = headerView.findViewById(R.id.invoiceRemainingAmount);
        TextView labelTextView = (TextView) view.findViewById(R.id.label);
        textview = (TextView) view.findViewById(R.id.value);
        // The label reads as credit only for CREDIT; every other status uses the remains label.
        if (data.payStatus == Data.Payment_status.CREDIT) {
            labelTextView.setText(getResources().getString(R.string.invoices_detail_credit));
        } else {
            labelTextView.setText(getResources().getString(R.string.invoices_detail_remains));
        }
        // Math.abs drops the sign, so an amountToBePaid of -12.5 is formatted from 12.5. The label
        // set above is what tells a credit from an amount still owed.
        textview.setText(data.getFormattedAmount(InvoicesDetailActivity.this, Math.abs(data.amountToBePaid)));

        // re-aply the appropriate color
        textview.setTextColor(textColor);

        // pay link
        view = headerView.findViewById(R.id.invoicePayLink);
        // The pay-link row appears only for a payLink that is non-null and non-empty.
        if (data.payLink != null && !data.payLink.equals("")) {
            labelTextView = (TextView) view.findViewById(R.id.label);
            final TextView payLinkTextView = (TextView) view.findViewById(R.id.value);

            TypedValue styleID = new TypedValue();
            // The small detail style is applied only when the current theme defines that
            // attribute. Otherwise the layout's own text appearance stays.
            if (getTheme().resolveAttribute(R.attr.InvoicesText_Detail_Small, styleID, true)) {
                payLinkTextView.setTextAppearance(this, styleID.resourceId);
            }

            labelTextView.setText(data.payLinkName);
            // Every link type shows its link, which a tap copies.
            switch (data.payLinkType) {
                case WEB:
                case SMS:
                case PRINT:
                    payLinkTextView.setText(data.payLink);
                    break;
                default:
                    break;
            }

            payLinkTextView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // copy text to clip board
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The shown text goes through formatBeforeCopy before it is copied, while the
                    // toast quotes the unformatted text.
                    String content = formatBeforeCopy(((String) payLinkTextView.getText()) );
                    clipboard.setText(content);

                    Toast.makeText(InvoicesDetailActivity.this,
                            getResources().getString(R.string.copied_to_clipboard, payLinkTextView.getText()),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }

        // additional info
        view = headerView.findViewById(R.id.additionalInfo);
        // Follows the same show-or-hide rule as the pay link. The value is copied exactly as
        // shown, with no formatting hook.
        if (data.additionalInfo != null && !data.additionalInfo.equals("")) {
            labelTextView = (TextView) view.findViewById(R.id.label);
            final TextView additionalInfoTextView = (TextView) view.findViewById(R.id.value);

            labelTextView.setText(getResources().getString(R.string.invoices_detail_additional));

            TypedValue styleID = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.InvoicesText_Detail_Small, styleID, true)) {
                additionalInfoTextView.setTextAppearance(this, styleID.resourceId);
            }

            additionalInfoTextView.setText(data.additionalInfo);

            additionalInfoTextView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(additionalInfoTextView.getText());

                    Toast.makeText(InvoicesDetailActivity.this,
                            getResources().getString(R.string.copied_to_clipboard, additionalInfoTextView.getText()),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
        
        //description text
        final TextView descriptionTextLabel = (TextView) headerView.findViewById(R.id.descriptionText);
        
        // TextUtils.isEmpty treats null and zero-length text alike, so the description is hidden
        // in both cases.
        if (!TextUtils.isEmpty(data.descriptionText)){
            descriptionTextLabel.setText(data.descriptionText);
            descriptionTextLabel.setVisibility(View.VISIBLE);
        } else {
            descriptionTextLabel.setVisibility(View.GONE);
        }
    }

    /**
     * By default, no change
     */
    public String formatBeforeCopy(String payLink){
        // Called only from the pay-link tap handler, with the text that view currently shows.
        return payLink;
    }
    
    /**
     * Reapplies the user locale on every configuration change. Entering landscape starts
     * InvoicesLandscapeActivity with the whole invoice list under "datas" and waits for a result
     * with InvoicesFragment.LANDSCAPEVIEW_REQUEST_CODE; a change to portrait only logs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.switchToUserLocale(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MyLog.i(TAG, "onConfigurationChanged to landscape");
        } else {
            MyLog.i(TAG, "onConfigurationChanged to portrait");
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(this, InvoicesLandscapeActivity.class);
            // The cast holds because datas was read with getParcelableArrayList, which returns an
            // ArrayList.
            intent.putParcelableArrayListExtra("datas", (ArrayList<Data>) datas);
            startActivityForResult(intent, InvoicesFragment.LANDSCAPEVIEW_REQUEST_CODE);
        }

    }

    /**
     * Any returned result, whatever its request code, locks this screen back to portrait.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroyView");
        // Requests portrait before the activity is torn down.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home runs the same path as the back key, then still lets the superclass handle the item.
        if (item.getItemId() == android.R.id.home) {
            MyLog.d(TAG, "Home...");
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (shuntBackKey == false) {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MyLog.v(TAG, "onPause");
        // Pairs with the activityResumed call in onResume, so the application is told when this
        // screen stops being active.
        MyOrangeApplication.activityPaused(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MyLog.v(TAG, "onResume");
        MyOrangeApplication.activityResumed(this); // On informe l'application que cette activité est active
        
        // The header is rebuilt on every resume, after the application has been told this activity
        // is active.
        initTexts();
        
        sendStats();
    }
    
    
    private void sendStats() {

    	// The view event is sent only when an invoice was received.
    	if (data != null) {
    		// Send statistics
    		StatisticsManager.getInstance(this).sendViewEvent(this, "invoices_detail_view");
    	}
    }

    @Override
    public String getOverflowMenuCode() {
        return "";
    }
    


    /**
     * An adapter with no rows and no enabled positions. It exists so the ListView can show the
     * header view, and getView is never reached while getCount returns zero.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

    }
}
