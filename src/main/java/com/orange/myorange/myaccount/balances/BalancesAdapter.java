/*
 * Feeds balance rows to a list, pairing each Data entry with its matching option when the row is
 * bound. Rows reuse inflated views through a holder stored in the view tag. Row animation is
 * allowed only during the first second after the adapter is constructed. setDatas swaps both lists
 * and triggers a redraw.
 */
package com.orange.myorange.myaccount.balances;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.eden.data.model.get.Option;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.Data;
import com.orange.myorange.myaccount.balances.ui.BalanceViewHolder;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * BalancesAdapter
 */
public class BalancesAdapter extends BaseAdapter {

    private List<Data> datas = new ArrayList<Data>();
    private List<? extends Option> options;
    protected Context mContext;
    private long activationTime;
    /**
     * Animation window in milliseconds, measured from activationTime.
     */
    private final static int ANIMATION_ALLOWED_DURING = 1000;//1s

    /**
     * Constructor
     */
    public BalancesAdapter(Context context) {
        mContext = context;
        activationTime = System.currentTimeMillis();
    }


    /**
     * Update datas
     */
    public void setDatas(List<Data> datas, List<? extends Option> options) {
        // The list is kept by reference, so later changes to the caller's list show up after the
        // next notify.
        this.datas = datas;
        this.options = options;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled entries cannot be clicked in the list.
        Data data = (Data) getItem(position);
        return data.isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myaccount_balances_item, null);
        }
        // A recycled view carries its holder in the tag; a fresh view gets a new holder once.
        BalanceViewHolder viewHolder = (BalanceViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new BalanceViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        Data data = (Data) getItem(position);
        OptionData option = Utils.getCorrespondingOption(data, options);

        long currentTime = System.currentTimeMillis();
        // Example: if the adapter was constructed at 10000 ms, a row bound at 10500 animates and
        // one bound at 11000 does not, since the test is strict.
        viewHolder.update(data, option, currentTime < activationTime+ANIMATION_ALLOWED_DURING);
        return convertView;
    }
}
