/*
 * Shows one balance entry: a title, a remaining or used text line, an optional progress gauge, an
 * icon and extra description rows, built from a Data record and an optional OptionData. update
 * picks one of three cases (unlimited, both numbers known with a gauge, or text only), then
 * rebuilds the description rows, applies the warning icon and finally overrides the display when
 * nothing remains. Two config flags are read once at construction: whether the gauge fills with
 * the used amount and whether "used" is the default figure. Animated updates post a delayed start
 * on a Handler that launches an AsyncTask, which raises the bar step by step until it reaches
 * progressGoal.
 */
package com.orange.myorange.myaccount.balances.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.Data;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ZoningProgressBar;

import java.util.List;

public class BalanceViewHolder {

    private static final String TAG = "BalanceViewHolder";

    private static final int VISIBLE = View.VISIBLE;
    private static final int INVISIBLE = View.INVISIBLE;
    private static final int GONE = View.GONE;

    protected Context mContext;

    protected TextView text1;
    protected TextView text2;
    protected TextView progressLeftText;
    protected TextView progressRightText;
    protected ProgressBar progressBar;
    protected ImageView iconImage;
    protected ImageView arrowImage;
    /**
     * Holds the gauge and its side labels; update sets it to GONE, INVISIBLE or VISIBLE depending
     * on the case.
     */
    protected View progressViewGroup;
    protected LinearLayout additionalTextsGroup;

    /**
     * Handler() binds to the constructing thread's looper, so the holder must be built on the UI
     * thread for the delayed animation start to run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Target progress, in hundredths of the balance unit, read by AnimatorAsyncTask on its
     * background thread.
     */
    protected int progressGoal;

    private boolean fillGaugeWithUsed = false;
    private boolean displayUsed = false;

    public BalanceViewHolder(Activity activity) {
        mContext = activity;

        text1 = (TextView) activity.findViewById(R.id.text1);
        text2 = (TextView) activity.findViewById(R.id.text2);
        progressLeftText = (TextView) activity.findViewById(R.id.progress_left_text);
        progressRightText = (TextView) activity.findViewById(R.id.progress_right_text);
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        iconImage = (ImageView) activity.findViewById(R.id.icon_image);
        arrowImage = (ImageView) activity.findViewById(R.id.arrow_image);
        progressViewGroup = activity.findViewById(R.id.progress_group);
        additionalTextsGroup = (LinearLayout) activity.findViewById(R.id.additional_texts);

        init();
    }

    public BalanceViewHolder(View rootView) {
        mContext = rootView.getContext();

        text1 = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        progressLeftText = (TextView) rootView.findViewById(R.id.progress_left_text);
        progressRightText = (TextView) rootView.findViewById(R.id.progress_right_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        iconImage = (ImageView) rootView.findViewById(R.id.icon_image);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrow_image);
        progressViewGroup = rootView.findViewById(R.id.progress_group);
        additionalTextsGroup = (LinearLayout) rootView.findViewById(R.id.additional_texts);

        init();
    }

    /**
     * When the fill-with-used flag is on, progressBar must be a ZoningProgressBar, or the cast
     * throws.
     */
    private void init() {
        fillGaugeWithUsed = ConfigManager.getInstance(mContext).balanceFillGaugeWithUsed();
        if(fillGaugeWithUsed){
            ((ZoningProgressBar)progressBar).revert();
        }
        displayUsed = ConfigManager.getInstance(mContext).balanceDisplayUsed();
    }

    /**
     * Detailed mode wins over clickable. INVISIBLE keeps the arrow's space, unlike GONE, so
     * non-clickable rows keep the same width.
     */
    public void setClickable(boolean clickable, boolean detailedMode) {

        if(detailedMode)
        {
            arrowImage.setVisibility(GONE);
        }else if(clickable) {
            arrowImage.setVisibility(VISIBLE);
        } else {
            arrowImage.setVisibility(INVISIBLE);
        }

    }

    private void clearAdditionalTexts() {
        additionalTextsGroup.removeAllViews();
    }

    /**
     * The text style comes from a theme attribute chosen by mode; if the attribute does not
     * resolve, the row keeps the appearance it was inflated with.
     */
    private void addAdditionalText(String text, boolean detailedMode) {
        LayoutInflater inflator = LayoutInflater.from(mContext);
        TextView additionalText = (TextView) inflator.inflate(R.layout.myaccount_balances_additional_text, null);

        if(detailedMode)
        {
            TypedValue outValue = new TypedValue();
            if(mContext.getTheme().resolveAttribute(R.attr.Bal_detailtext,outValue, true)) {
                additionalText.setTextAppearance(mContext, outValue.resourceId);

            }
        }else{
            TypedValue outValue = new TypedValue();
            if(mContext.getTheme().resolveAttribute(R.attr.Bal_defaulttext, outValue, true)) {
                additionalText.setTextAppearance(mContext, outValue.resourceId);
            }
        }
        additionalText.setText(text);
        additionalTextsGroup.addView(additionalText);
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    private boolean isNotNullOrEmpty(String s) {
        return s != null && !s.equalsIgnoreCase("");
    }

    /**
     * True only for a renewable option that is used up exactly (nRemaining == 0.0); a null
     * OptionData is never this case.
     */
    private boolean isTapToTopupSpecialCase(Data data, OptionData texts) {
        return texts!=null && texts.renewable && data.nRemaining == 0.0;
    }

    public void update(Data data, OptionData texts, boolean playAnimation) {
        // Cancels a delayed animation start left over from an earlier bind of the same views; an
        // AnimatorAsyncTask that is already running is not stopped.
        mHandler.removeCallbacksAndMessages(null);

        if (isNotNullOrEmpty(data.title)) {
            text1.setVisibility(VISIBLE);
            text1.setText(data.title);
        } else {
            text1.setVisibility(GONE);
        }

        text2.setVisibility(VISIBLE);

        int iconResId;
        // The icon is hidden in detail mode or when no drawable matches; handleWarningColor may
        // show it again later.
        if ((iconResId = Utils.getDrawableResourceIdByEdenId(mContext, data.icon)) != -1 && !data.isInDetailMode) {
            iconImage.setImageResource(iconResId);
            iconImage.setVisibility(VISIBLE);
        } else {
            iconImage.setVisibility(GONE);

        }


        TypedValue outValue = new TypedValue();
        // "outofbundle" keeps the current appearance and other unknown statuses are logged; a null
        // status gets the default style.
        if ((mContext.getTheme().resolveAttribute(R.attr.Bal_text1, outValue, true))) {

            if (data.status != null) {
                if (data.status.equalsIgnoreCase("ok")) {
                    text1.setTextAppearance(mContext, outValue.resourceId);
                } else if (data.status.equalsIgnoreCase("outofbundle")) {
                    // out of bundle keeps the current text appearance
                } else {
                    Log.e(TAG, "status not handled : " + data.status);
                }
            } else {
                text1.setTextAppearance(mContext, outValue.resourceId);
            }


        }

        // Unlimited balances show no gauge, only the used amount if there is one, otherwise the
        // unlimited label.
        if (data.unlimited) {
            progressViewGroup.setVisibility(GONE);

            if (isNotNullOrEmpty(data.used)) {
                text2.setText(mContext.getString(R.string.bal_used, data.used));
            } else {
                text2.setText(mContext.getResources().getString(R.string.bal_unlimited));
            }

        } else if (data.nRemaining != -1 && data.nUsed != -1) {

            // Reached only when neither nRemaining nor nUsed is -1. A status message replaces the
            // figures, and the gauge becomes INVISIBLE so its space stays.
            if (data.statusMessage != null)

            {
                text2.setText(data.statusMessage);
                progressViewGroup.setVisibility(INVISIBLE);

            } else {
                text2.setText(getRemainUsed(data));

                // In the tap-to-topup case, the summary line shows shortDescription in place of
                // the figures.
                if (isTapToTopupSpecialCase(data, texts) && !data.isInDetailMode) {
                    text2.setText(data.shortDescription);
                }

                // Only progressRightText gets text here; progressLeftText is just shown or hidden
                // alongside it.
                if (isNotNullOrEmpty(data.available)) {
                    progressLeftText.setVisibility(VISIBLE);
                    progressRightText.setVisibility(VISIBLE);
                    if (isTapToTopupSpecialCase(data, texts) && !data.isInDetailMode) {
                        progressRightText.setText(mContext.getString(R.string.bal_used, data.available));
                    } else {
                        progressRightText.setText(data.available);
                    }
                } else {
                    progressLeftText.setVisibility(GONE);
                    progressRightText.setVisibility(GONE);
                }

                // Values are scaled by 100 to keep two decimals as ints. For example, remaining
                // 3.5 and used 1.5 give max 500 and progress 350, or 150 when the gauge fills with
                // used.
                progressBar.setMax((int) ((data.nRemaining + data.nUsed) * 100));
                // An animated bind resets to 0, stores the goal and starts the task 500 ms later.
                if (playAnimation) {
                    progressBar.setProgress(0);

                    if(fillGaugeWithUsed)
                        progressGoal = (int) (data.nUsed * 100);
                    else
                        progressGoal = (int) (data.nRemaining * 100);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // From Honeycomb on, execute() runs tasks one after another, so the
                            // thread pool lets several gauges animate at the same time.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new AnimatorAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new AnimatorAsyncTask().execute();
                            }

                        }
                    }, 500);
                } else {
                    if (fillGaugeWithUsed) {
                        progressBar.setProgress((int) (data.nUsed * 100));
                    } else {
                        progressBar.setProgress((int) (data.nRemaining * 100));
                    }
                }
                progressViewGroup.setVisibility(VISIBLE);

            }

        } else {
            // Text-only case: if both used and remaining are empty or null, text2 keeps the text
            // it already had.
            progressViewGroup.setVisibility(GONE);
            if (isNotNullOrEmpty(data.used)) {
                text2.setText(mContext.getString(R.string.bal_used, data.used));
            } else if (data.remaining != null) {
                text2.setText(mContext.getString(R.string.bal_remaining, data.remaining));
            }
        }


        setClickable(data.isEnabled(), data.isInDetailMode);


        List<String> additionalTexts = data.descriptionText;

        // Clearing first stops rows from piling up when the same views are bound again.
        clearAdditionalTexts();

        // Detail mode puts the tap-to-topup line first, then every description line. Summary mode
        // adds shortDescription only if it is longer than one character and was not already placed
        // in text2.
        if (data.isInDetailMode) {
            if (isTapToTopupSpecialCase(data, texts)) {
                addAdditionalText(mContext.getString(R.string.bal_used, data.available), data.isInDetailMode);
            }
            if (additionalTexts != null && !additionalTexts.isEmpty()) {

                for (String text : additionalTexts) {
                    addAdditionalText(text, data.isInDetailMode);
                }
            }
        } else if (data.shortDescription != null && data.shortDescription.length() > 1 && !isTapToTopupSpecialCase(data, texts)) {
            addAdditionalText(data.shortDescription, data.isInDetailMode);
        }

        // Runs after the icon decision above, so the warning icon can override it.
        handleWarningColor(data);

        // Runs last so it overrides the earlier text. With a remaining-based gauge, the gauge is
        // hidden and an empty message is shown. With a used-based gauge, the full gauge stays and
        // the alert icon that handleWarningColor just set is hidden.
        if (data.nRemaining == 0) {
            if(!fillGaugeWithUsed) {
                progressViewGroup.setVisibility(GONE);
                text2.setText(mContext.getString(R.string.bal_remaining_empty));
            } else {
                iconImage.setVisibility(GONE);
            }
        }
    }

    /**
     * A "warning" icon or a zero balance forces the icon on. It turns yellow when 0 < remaining <
     * 20% of the total; for example, remaining 1 and used 9 give 1 < 2, so yellow. Otherwise it is
     * the red alert, including at zero.
     */
    private void handleWarningColor(Data data) {
        if ((data.icon != null && data.icon.equals("warning")) || data.nRemaining == 0) {
            iconImage.setVisibility(VISIBLE);
            if (0 < data.nRemaining && data.nRemaining < (data.nRemaining + data.nUsed) * 0.2) {
                iconImage.setImageResource(R.drawable.icon_alert_yellow);
            } else
                iconImage.setImageResource(R.drawable.icon_alert);
        }
    }

    /**
     * The stored preference "balance_remaining_key" wins, and displayUsed only sets its default.
     * If the preferred figure is empty, the other one is shown; for example, preference "used"
     * with a null used shows the remaining text.
     */
    private String getRemainUsed(Data data) {
        boolean isRemaining;

        String balanceKey = "remaining";
        if(displayUsed) {
            balanceKey = "used";
        }

        isRemaining = PrefManager.getPreferencesValue(mContext, "balance_remaining_key", balanceKey).equals("remaining");


        if (isRemaining) {
            return isNotNullOrEmpty(data.remaining)
                    ? mContext.getString(R.string.bal_remaining, data.remaining)
                    : mContext.getString(R.string.bal_used, data.used);
        } else {
            return isNotNullOrEmpty(data.used)
                    ? mContext.getString(R.string.bal_used, data.used)
                    : mContext.getString(R.string.bal_remaining, data.remaining);
        }

    }

    /**
     * Animates the gauge: the background loop calls publishProgress every 5 ms, and each update on
     * the UI thread adds about a hundredth of max.
     */
    public class AnimatorAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            // Ends right away if the goal is 0 or below. An interrupt is only printed and the loop
            // keeps going.
            while (progressBar.getProgress() < progressGoal) {
                publishProgress();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // step at least 1 so small maximums still reach the goal
            progressBar.incrementProgressBy(Math.max(1, progressBar.getMax() / 100));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Snaps back to the exact goal after a step overshoots it; for example, goal 352 with
            // step 5 stops at 355 and is set to 352.
            progressBar.setProgress(progressGoal);
        }
    }
}
