/*
 * Caches the two text views and the arrow of one option row, then fills them from an OptionData.
 * The arrow appears only for options that can be activated or deactivated. The second line appears
 * only when a short description exists.
 */
package com.orange.myorange.myaccount.options.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.OptionData;

public class OptionsViewHolder{
    @SuppressWarnings("unused")
	private static final String TAG = OptionsViewHolder.class.getSimpleName();
    private static final int VISIBLE_ = View.VISIBLE;
    private static final int GONE_ = View.GONE;
    private TextView text1;
    private TextView text2;
    private ImageView arrow;

    public OptionsViewHolder(View convertView) {
        text1 = (TextView)convertView.findViewById(R.id.text1);
        text2 = (TextView)convertView.findViewById(R.id.text2);
        arrow = (ImageView)convertView.findViewById(R.id.arrow);
    }
    /**
     * Comparing with "" through equalsIgnoreCase is plain emptiness. A string of only spaces still
     * counts as non-empty.
     */
    private boolean isNotNullOrEmpty(String str){
        boolean result = false;
        if(str != null && !str.equalsIgnoreCase("")){
            result = true;
        }
        return result;
    }

    /**
     * Every branch sets visibility explicitly because a recycled row may still carry the
     * visibility left by the previous option.
     */
    public void update(OptionData option) {
        if (option.isEnabled()) {
            arrow.setVisibility(VISIBLE_);
        } else {
            arrow.setVisibility(GONE_);
        }
        text1.setText(option.name);
        if (isNotNullOrEmpty(option.shortDescription)) {
            text2.setVisibility(VISIBLE_);
            text2.setText(option.shortDescription);
        } else {
        	text2.setVisibility(GONE_);
        }
    }
}
