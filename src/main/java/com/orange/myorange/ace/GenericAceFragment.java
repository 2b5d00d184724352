/*
 * Configures an ACE fragment from the AceConfig stored for its menu code rather than fixed values:
 * catalog id, log tag, statistics ids and empty text all come from that config. initView must run
 * before any getter, since every getter reads aceConfig. It also hides the section holding the
 * page application name.
 */
package com.orange.myorange.ace;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.orange.myorange.R;
import com.orange.myorange.util.AceConfig;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;

/**
 * Generic Class to design Ace fragment. It uses a configuration parameter file to configure the fragment.
 * Extends AceFragment.
 */
public class GenericAceFragment extends AceFragment {

    /** ACE configuration of this fragment's menu. */
    AceConfig aceConfig;

    @Override
    protected void initView() {
        aceConfig = ConfigManager.getInstance(getActivity()).getMenuAceConfig(MENU_CODE);
        // A null or empty catalog id falls back to "GENERIC"; the tag is built from the result, so
        // catalog "FAQ" gives "FAQAceFragment".
        if (TextUtils.isEmpty(aceConfig.getCatalogId())) {
            CATALOG_ID = "GENERIC";
        } else {
            CATALOG_ID = aceConfig.getCatalogId();
        }
        TAG = CATALOG_ID + "AceFragment";
    }

    @Override
    public void onPageAvailable(View arg0) {
        Log.v(TAG, "onPageAvailable ");
        super.onPageAvailable(arg0);
        // hide the section holding the page application name
        if (getActivity() != null && mAceManager != null
                && arg0 != null) {
            // The name view's parent is hidden, not the view itself, so the whole section
            // disappears; nothing happens if the view is absent.
            View title = arg0.findViewById(R.id.page_appli_name);
            if (title != null) {
                ((View) title.getParent()).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getStatisticsViewPageId() {
        return aceConfig.getStatisticsViewPageId();
    }

    @Override
    protected String getStatisticsInterViewPageId() {
        return aceConfig.getStatisticsInterViewPageId();
    }

    @Override
    protected String getStatisticsLeafViewPageId() {
        return aceConfig.getStatisticsLeafViewPageId();
    }

    @Override
    protected String getStatisticsButtonClicId() {
        return aceConfig.getStatisticsButtonClicId();
    }

    @Override
    protected String getStatisticsExternalLaunchClicId() {
        return aceConfig.getStatisticsExternalLaunchClicId();
    }

    @Override
    protected String getStatisticsBannerClicId() {
        return aceConfig.getStatisticsBannerClicId();
    }

    @Override
    protected String getEmptyText() {
        // The config holds a resource name, not an id; it is resolved by name at call time.
        return Utils.getStringByResourceName(getActivity(), aceConfig.getEmptyTextResId());
    }
}
