/*
 * Caches the views of one list row and fills them either as a section header from a plain string
 * or as a store entry from a Store. Both update overloads go through setSectionMode to switch
 * between the section layout and the shop layout. Each one also resets the background and arrow
 * visibility, so the same holder can be filled as either kind of row.
 */
package com.orange.myorange.assistance.shops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.util.Utils;

public class ListItemViewHolder {

    private static final String TAG = "ListItemViewHolder";

    private TextView title;
    private TextView address;
    private TextView distance;
    private TextView section;
    private View root;
    private View sectionLayout;
    private View shopLayout;
    private ImageView arrow;

    /**
     * Exactly one of the two layouts is visible: true shows the section header and hides the store
     * details, false does the reverse.
     */
    public void setSectionMode(boolean enabled) {
        if (enabled) {
            sectionLayout.setVisibility(View.VISIBLE);
            shopLayout.setVisibility(View.GONE);
        } else {
            sectionLayout.setVisibility(View.GONE);
            shopLayout.setVisibility(View.VISIBLE);
        }
    }

    public ListItemViewHolder(View convertView) {
        title = (TextView) convertView.findViewById(R.id.title);
        address = (TextView) convertView.findViewById(R.id.address);
        distance = (TextView) convertView.findViewById(R.id.distance);
        section = (TextView) convertView.findViewById(R.id.section);
        sectionLayout = convertView.findViewById(R.id.sectionlayout);
        shopLayout = convertView.findViewById(R.id.shoplayout);
        root = convertView.findViewById(R.id.root);
        arrow = (ImageView) convertView.findViewById(R.id.arrow_image);
    }

    public void update(String data) {
        setSectionMode(true);
        section.setText(data);
        // Header rows get a flat grey background and no arrow, while store rows use a selector
        // drawable and show the arrow.
        root.setBackgroundColor(root.getContext().getResources().getColor(R.color.medium_grey));
        arrow.setVisibility(View.GONE);
    }

    public void update(Store data) {
        setSectionMode(false);
        root.setBackgroundResource(R.drawable.list_bg_selector);
        // Reset to visible on every update because this holder may have been filled earlier with a
        // store whose empty name hid the title.
        title.setVisibility(View.VISIBLE);

        title.setText(data.name);
        if (data.name.equalsIgnoreCase("")) {
            title.setVisibility(View.GONE);
        }
        // Only the text before the first line break is shown: an address "A\nB" becomes "A", and
        // one without "\n" is shown whole.
        int c = data.address.indexOf("\n");
        if (c >= 0) {
            address.setText(data.address.substring(0, c));
        } else {
            address.setText(data.address);
        }
        // hide distance if value is wrong
        if (data.distance != 999999999.0) {
            // Reached for any distance other than exactly 999999999.0, because the comparison is
            // plain equality on a double.
            distance.setText(Utils.formatDistance(data.distance));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }

        arrow.setVisibility(View.VISIBLE);
    }
}
