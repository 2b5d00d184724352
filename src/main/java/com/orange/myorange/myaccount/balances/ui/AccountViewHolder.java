/*
 * Shows an account's plan name, phone number and icon in views found either in an activity or
 * under a root view. setDetailedMode hides the arrow, number and icon, and it sets the flag that
 * update reads, so it must be called before update. In summary mode, update shows the number and
 * either the resolved icon or a default plan drawable. In detailed mode, update adds one inflated
 * text row for each plan description line instead.
 */
package com.orange.myorange.myaccount.balances.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.AccountData;
import com.orange.myorange.util.Utils;

import java.util.List;

public class AccountViewHolder {

    private static final String TAG = "AccountViewHolder";

    private static final int VISIBLE = View.VISIBLE;
    private static final int GONE = View.GONE;

    /**
     * Context used to resolve drawable ids and to inflate the extra text rows.
     */
    private Context mContext;

    /**
     * Starts false, so update shows the summary layout unless setDetailedMode(true) is called
     * first.
     */
    private boolean detailedMode = false;

    private TextView plan;
    private TextView msisdn;
    private ImageView image;
    private ImageView arrow;
    private LinearLayout additionalTextsGroup;

    /**
     * Looks up the same five views as the View constructor; findViewById returns null for any id
     * missing from the layout.
     */
    public AccountViewHolder(Activity activity) {
        mContext = activity;

        plan = (TextView) activity.findViewById(R.id.plan);
        msisdn = (TextView) activity.findViewById(R.id.msisdn);
        image = (ImageView) activity.findViewById(R.id.image);
        arrow = (ImageView) activity.findViewById(R.id.arrow);
        additionalTextsGroup = (LinearLayout) activity.findViewById(R.id.additional_texts);
    }

    public AccountViewHolder(View rootView) {
        mContext = rootView.getContext();

        plan = (TextView) rootView.findViewById(R.id.plan);
        msisdn = (TextView) rootView.findViewById(R.id.msisdn);
        image = (ImageView) rootView.findViewById(R.id.image);
        arrow = (ImageView) rootView.findViewById(R.id.arrow);
        additionalTextsGroup = (LinearLayout) rootView.findViewById(R.id.additional_texts);
    }

    public void setDetailedMode(boolean flag) {
        detailedMode = flag;

        if (detailedMode) {
            arrow.setVisibility(GONE);
            msisdn.setVisibility(GONE);
            image.setVisibility(GONE);
        } else {
            arrow.setVisibility(VISIBLE);
            msisdn.setVisibility(VISIBLE);
            image.setVisibility(VISIBLE);
        }

    }


    /**
     * In detailed mode, rows are added to whatever additionalTextsGroup already holds, because
     * nothing here removes earlier rows.
     */
    public void update(AccountData data) {
        plan.setText(data.plan);

        if (detailedMode) {
            List<String> additionalTexts = data.planDescription;

            if (additionalTexts != null && !additionalTexts.isEmpty()) {

                for (String text : additionalTexts) {
                    addAdditionalText(text);
                }
            }
        } else {
            msisdn.setText(data.msisdn);
        }

        int resId;

        // A result of -1 means no drawable matches data.icon. Detailed mode always hides the
        // image, while summary mode with -1 falls back to the default plan drawable.
        if ((resId = Utils.getDrawableResourceIdByEdenId(mContext, data.icon)) != -1 && !detailedMode) {
            image.setImageResource(resId);
            image.setVisibility(VISIBLE);
        } else if(detailedMode)
        {
            image.setVisibility(GONE);

        }else{
            image.setImageResource(R.drawable.icon_myorange_default_plan);
            image.setVisibility(VISIBLE);
        }

    }

    /**
     * Inflates the row with no parent, then attaches it with addView.
     */
    private void addAdditionalText(String text) {
        LayoutInflater inflator = LayoutInflater.from(mContext);
        TextView additionalText = (TextView) inflator.inflate(R.layout.myaccount_balances_additional_text, null);
        additionalText.setText(text);
        additionalTextsGroup.addView(additionalText);
    }
}
