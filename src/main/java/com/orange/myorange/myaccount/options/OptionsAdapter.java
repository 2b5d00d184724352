/*
 * Feeds a ListView with options while leaving out any whose isHidden flag is set. Positions seen
 * by the list count visible options only, so getCount and getItem each scan the whole backing list
 * to turn a visible position into the matching entry. isEnabled and getView both go through
 * getItem. setDatas swaps the list reference and tells the list to refresh.
 */
package com.orange.myorange.myaccount.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.myaccount.options.ui.OptionsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends BaseAdapter {

    /**
     * Starts empty so counting works before setDatas is called.
     */
    private List<OptionData> datas = new ArrayList<OptionData>();
    private Context mContext;

    public OptionsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear only after
     * another notifyDataSetChanged.
     */
    public void setDatas(List<OptionData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Scans the whole backing list on every call; five entries with two hidden give 3.
        int visibleSize = 0;
        for (OptionData optionData : datas) {
            if (!optionData.isHidden) {
                visibleSize++;
            }
        }
        return visibleSize;
    }

    @Override
    public Object getItem(int position) {
        // Positions count visible entries only, so hidden entries are skipped.
        OptionData data = null;
        if (position < getCount()) {
            // Starts at -1 so the first visible entry is pre-incremented to 0; with A hidden, then
            // B and C, position 1 returns C.
            int visiblePosition = -1;
            for (OptionData optionData : datas) {
                if (!optionData.isHidden && ++visiblePosition == position) {
                    data = optionData;
                    break;
                }
            }
        }
        return data;
    }

    @Override
    public long getItemId(int position) {
        // The visible position doubles as the id, so ids shift when entries are hidden or shown.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        OptionData data = (OptionData) getItem(position);
        // A position with no entry counts as disabled instead of failing.
        return (data != null) ? data.isEnabled() : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myaccount_options_items, null);
        }
        // The view holder is cached in the row tag so recycled rows skip a new lookup.
        OptionsViewHolder holder = (OptionsViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new OptionsViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.update((OptionData) getItem(position));
        return convertView;
    }
}
