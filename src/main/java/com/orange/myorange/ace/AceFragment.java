/*
 * Shows pages of a content catalog inside a fragment, switching a loader view between its loading,
 * loaded and empty states. On creation it registers with the AceConnector singleton as browsing
 * and state listener. It then selects, or adds, a client keyed by catalog id plus user locale,
 * picks a catalog whose name contains CATALOG_ID, and loads either the page passed in its
 * arguments or a fixed default page. The manager calls back with page views, page and catalog
 * requests, user actions and task results. Requests for the current page load in place, while
 * other pages open a new AceActivity hosting the same fragment subclass. Subclasses supply the
 * empty text and the statistics ids, and initView runs before CATALOG_ID is first read.
 */
package com.orange.myorange.ace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.orange.appsplus.StateListener;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.appsplus.widget.BrowsingListener;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.Collection;

@SuppressWarnings("unused")
public abstract class AceFragment extends MyOrangeAbstractFragment implements BrowsingListener, StateListener, EdenListener {

    /**
     * Matched as a substring against catalog names in setCatalog, and used as the prefix of the
     * client id.
     */
    protected String CATALOG_ID;
    protected AppsPlusManager mAceManager;
    protected Element mCurrentElement;
    /**
     * Built as CATALOG_ID followed by the user locale, so each locale gets its own client in the
     * shared manager.
     */
    protected String mclientId;
    protected FrameLayout mFrame;
    protected ActionBar mActionBar;
    /**
     * Null means no page has been chosen yet, which lets setCatalog load the default page and lets
     * onPageRequest load any requested page in place.
     */
    protected String mCurrentPageId;
    /**
     * Holds the title last chosen by setActionBarTitle so that setTitle can reapply it.
     */
    protected String pageTitle;
    /**
     * Set when onTaskResult runs while the fragment is not visible; onHiddenChanged then applies
     * the catalog list once and clears the flag.
     */
    private boolean setCatalog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here without a null check, so the fragment must be created with a
        // bundle.
        MENU_CODE = (getArguments().getString("MENU_CODE"));

        View v = inflater.inflate(R.layout.ace_catalog, container, false);

        Utils.switchToUserLocale(getActivity());

        // Must run before mclientId is built below, since CATALOG_ID is read there.
        initView();

        MyLog.v(TAG, "onCreate");

        menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);

        mFrame = (FrameLayout) v.findViewById(R.id.appsplus_basic_container);
        // The loader switches between the waiting layout, the empty view and the page frame.
        viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout),
                v.findViewById(R.id.empty_view),
                mFrame);

        mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();

        mclientId = CATALOG_ID + Utils.getUserLocale(getActivity());
        mAceManager = AceConnector.getInstance(getActivity().getApplicationContext()).getAceManager();

        AceConnector.getInstance(getActivity()).setBrowsingListener(this);

        // selectClient returns false for an unknown client; it is then added and selected again,
        // so later manager calls act on this fragment's client.
        if (!mAceManager.selectClient(mclientId)) {
            MyLog.v(TAG, "addClient " + mclientId + " to " + this);
            mAceManager.addClient(mclientId, null, getActivity(), AceConnector.getInstance(getActivity()), false);
            mAceManager.selectClient(mclientId);
        }

        MyLog.v(TAG, "Add state listener " + this);
        AceConnector.getInstance(getActivity()).addStateListener(this);

        mAceManager.setCatalogListAsHome(mclientId, false);

        // Catalogs that are already known are applied now; otherwise onCatalogsListChange or
        // onTaskResult applies them once they arrive.
        if (mAceManager.getCatalogList() != null && mAceManager.getCatalogList().size() > 0)
            setCatalog(mAceManager.getCatalogList());

        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            // A page id in the arguments comes from loadNewPage. It is loaded only when the
            // current catalog contains it; otherwise the empty view is shown.
            final String pageId = arguments.getString("ace_page_id");

            if (pageId != null) {

                if (mAceManager != null
                        && mAceManager.getCurrentCatalog() != null
                        && mAceManager.getCurrentCatalog().getElement(pageId) != null) {

                    mCurrentPageId = pageId;
                    mAceManager.loadPage(mCurrentPageId);
                } else {
                    MyLog.v(TAG, "status EMPTY : loaded page is empty");
                    viewLoader.setEmptyViewText(getEmptyText());
                    viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
                }
            }
        }

        return v;

    }

    /**
     * Each name containing CATALOG_ID is assigned to the client and selected in turn, so with
     * several matches the last one stays selected. For example, the list ["news", "cat_fr"] with
     * CATALOG_ID "cat" selects "cat_fr". The default page loads only when no page is current and
     * none came in the arguments, and the first match sets mCurrentPageId, so later matches do not
     * reload it.
     */
    protected void setCatalog(Collection<String> catList) {
        boolean displayed = false;
        for (String name : catList) {
            if (name.contains(CATALOG_ID)) {
                mAceManager.setClientCatalog(mclientId, name);
                mAceManager.selectCatalog(name);
                displayed = true;

                Bundle bundle = getArguments();
                if (mCurrentPageId == null && (bundle == null || bundle.getString("ace_page_id") == null)) {
                    mCurrentPageId = "0c02b4d8-cc97-4063-a8a5-52f09083599e";
                    MyLog.v(TAG, "load page " + mCurrentPageId + " of catalog " + name);
                    mAceManager.loadPage(mCurrentPageId);
                }
            }

        }
        if (!displayed) {
            MyLog.v(TAG, "status EMPTY : catalog " + CATALOG_ID + " not found");
            viewLoader.setEmptyViewText(getEmptyText());
            viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
        } else {
            MyLog.v(TAG, "status LOADED");
            viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
        }
        // Can run from a manager callback after the fragment has been detached, hence the activity
        // null check before rebuilding the options menu.
        if (getActivity() != null)
            ((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening is restored here because loadNewPage and onDestroyView remove it; the browsing
        // listener is only claimed while the fragment is visible.
        AceConnector.getInstance(getActivity()).addStateListener(this);

        if (this.isVisible())
            AceConnector.getInstance(getActivity()).setBrowsingListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // When shown again: claim browsing, apply a catalog list deferred while hidden, request
        // catalogs if the connector reports local content, then refresh the action bar.
        if (!hidden) {
            AceConnector.getInstance(getActivity()).setBrowsingListener(this);

            if (setCatalog) {
                Collection<String> catalogList = mAceManager.getCatalogList();
                if (catalogList != null)
                    setCatalog(catalogList);
                setCatalog = false;
            }
            if (AceConnector.getInstance(getActivity()).isLocalContent())
                AceConnector.getInstance(getActivity()).getCatalogs();

            // A null view updates the title and icons from mCurrentElement without replacing the
            // frame content or sending statistics.
            onPageAvailable(null);
        }

    }

    @Override
    public void onDestroy() {
        MyLog.v(TAG, "onDestroy ");

        AceConnector.getInstance(getActivity()).removeStateListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        MyLog.v(TAG, "onDestroyView ");
        // Listening is removed here as well as in onDestroy, so callbacks stop as soon as the view
        // is gone.
        AceConnector.getInstance(getActivity()).removeStateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(TAG, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void sendStats() {
        Element elt = mCurrentElement;
        // Being hosted in MyOrangeActivity counts as root; inside AceActivity it does not.
        boolean isRoot = getActivity() instanceof MyOrangeActivity;

        if (elt != null) {

            // A leaf shown outside the root activity reports the leaf id with the element name,
            // and any element in the root activity reports the view page id. Everything else
            // reports the intermediate id with the name.
            if (elt.isLeaf() && !isRoot) {
                StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), getStatisticsLeafViewPageId(), mCurrentElement.getName());
            } else if (isRoot) {

                // For this engine name the root view is sent as a click event rather than a view
                // event.
                if (ConfigManager.getInstance(this.getActivity()).getStatisticsEngine().equals("capptain"))
                    StatisticsManager.getInstance(getActivity()).sendClickEvent(getStatisticsViewPageId());
                else
                    StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), getStatisticsViewPageId());

            } else {
                StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), getStatisticsInterViewPageId(), mCurrentElement.getName());
            }
        }
    }

    @Override
    protected void parseResponse(EdenResponse response) {
    }

    @Override
    protected void getDataFromCache() {

    }

    @Override
    protected void getData() {
        // Only inside AceActivity: the activity closes when its page cannot be resolved in the
        // current catalog, for example after a catalog reload that dropped the page.
        if (getActivity() instanceof AceActivity)
            if (mCurrentPageId == null
                    || mAceManager == null
                    || mAceManager.getCurrentCatalog() == null
                    || mAceManager.getCurrentCatalog().getElement(mCurrentPageId) == null)

                getActivity().finish();
    }

    @Override
    protected void setData() {

        AceConnector aceConnector = AceConnector.getInstance(getActivity().getApplicationContext());

        // Status follows only whether the connector's manager has a current catalog, not whether a
        // page is loaded.
        if (aceConnector.getAceManager().getCurrentCatalog() == null) {
            MyLog.v(TAG, "setData status EMPTY : setData empty");
            viewLoader.setEmptyViewText(getEmptyText());
            viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
        } else {
            MyLog.v(TAG, "setData status LOADED");

            viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
        }
    }

    @Override
    protected BaseAdapter getAdapter() {
        return null;
    }

    @Override
    public void onContentShown() {
        // Several fragments share one manager, so this fragment's client is reselected if another
        // client became current.
        if (mAceManager != null) {
            if (mAceManager.getCurrentClient().getId().compareTo(mclientId) != 0)
                mAceManager.selectClient(mclientId);
        }
        onPageAvailable(null);
    }

    /**
     * The root title wins when a menu label exists; otherwise the element name is used, and when
     * both are null the title is left unchanged.
     */
    public void setActionBarTitle(boolean isRoot, boolean isLeaf, String eltName) {
        if (isRoot && menuLabel != null) {
            pageTitle = menuLabel;
            getActivity().setTitle(menuLabel);

        } else if (eltName != null) {
            pageTitle = eltName;
            getActivity().setTitle(eltName);
        }
    }

    @Override
    protected void setTitle() {
        if (pageTitle != null)
            getActivity().setTitle(pageTitle);
        else if (menuLabel != null)
            getActivity().setTitle(menuLabel);
    }

    @Override
    public void onPageAvailable(View pView) {

        Log.v(TAG, "onPageAvailable ");
        if (getActivity() != null) {
            if (mAceManager == null)
                setActionBarTitle(true, false, menuLabel);
            else {
                // show the new page view in the frame
                if (pView != null) {
                    MyLog.v(TAG, "onPageAvailable status LOADED");
                    viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);

                    // Skips the remove and re-add when the frame already shows this view.
                    if (mFrame.getChildAt(0) != pView) {
                        mFrame.removeAllViews();
                        mFrame.addView(pView);
                        mFrame.invalidate();
                    }
                    // The manager attaches the page's element to the view as a tag; it drives the
                    // titles, icons and statistics below.
                    mCurrentElement = (Element) pView.getTag(R.id.appsplus_attached_element);
                }

                Element elt = mCurrentElement;
                if (elt != null) {

                    if (getActivity() instanceof MyOrangeActivity) {
                        // Swiping in the root activity is enabled only while the client's display
                        // level is zero or below.
                        if (mAceManager.getClientById(mclientId).getDisplayLevel() <= 0)
                            ((MyOrangeActivity) getActivity()).setSwipeEnabled(true);
                        else
                            ((MyOrangeActivity) getActivity()).setSwipeEnabled(false);
                    }

                    // A non-root leaf and an intermediate element both get the back icon with up
                    // navigation; only the title call differs. The root element gets the home icon
                    // and the root title.
                    if (elt.isLeaf() && (elt.getType() != Element.ElementTypes.ROOT)) {

                        mActionBar.setHomeButtonEnabled(true);
                        mActionBar.setIcon(R.drawable.actionbar_back_icon);
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                        setActionBarTitle(false, true, elt.getName());
                    } else if (elt.getType() == Element.ElementTypes.ROOT) {

                        mActionBar.setHomeButtonEnabled(true);
                        mActionBar.setIcon(R.drawable.actionbar_home_icon);
                        setActionBarTitle(true, false, elt.getName());

                    } else {

                        mActionBar.setHomeButtonEnabled(true);

                        mActionBar.setIcon(R.drawable.actionbar_back_icon);
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                        setActionBarTitle(false, false, elt.getName());

                    }

                } else {

                    // With no element known yet, the home icon and the menu label are shown.
                    mActionBar.setHomeButtonEnabled(true);

                    mActionBar.setIcon(R.drawable.actionbar_home_icon);
                    setActionBarTitle(true, false, menuLabel);

                }

            }
        }

        // Statistics are sent only when a real page view arrives, not on the null refreshes from
        // onHiddenChanged and onContentShown.
        if (pView != null) {
            sendStats();

        }

    }

    @Override
    public void onPageRequest(String pPageId) {
        Log.v(TAG, "onPageRequest - Page id = " + pPageId);

        // requests for this page id are ignored
        if (!"9425449f-e0d4-40d2-86e0-942721756082".equals(pPageId)) {


            // With no current page, or a request for the current one, the page loads in place and
            // becomes current. Any other id opens a new activity: if the current page is "A", a
            // request for "A" reloads it, while a request for "B" launches AceActivity.
            if (pPageId != null && (mCurrentPageId == null || mCurrentPageId.compareTo(pPageId) == 0)) {
                mAceManager.loadPage(pPageId);
                mCurrentPageId = pPageId;
            } else if (pPageId != null) {
                loadNewPage(pPageId);
            }
        }

    }

    @Override
    public void onCatalogsListChange(Collection<String> pList) {
        Log.v(TAG, "onCatalogsListChange - Catalogs list:");
        // Clearing the page id lets setCatalog load the default page for the new list, unless the
        // arguments carry a page id.
        mCurrentPageId = null;

        setCatalog(pList);

    }

    @Override
    public void onCatalogRequested(String pName) {


        Log.v(TAG, "onCatalogRequested - Select Catalog: " + pName);

        // The catalog name is passed on as the page id for the new activity.
        loadNewPage(pName);

    }

    /**
     * The new AceActivity receives this fragment's class name, the page id and the menu code, and
     * its fragment reads ace_page_id in onCreateView. State listening is dropped so this fragment
     * ignores task results while covered; onResume adds it back.
     */
    protected void loadNewPage(String pageId) {
        MyLog.d(TAG, "loadNewPage ");

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), AceActivity.class);
            intent.putExtra("ace_fragment_class", getClass().getName());
            intent.putExtra("ace_page_id", pageId);
            intent.putExtra("MENU_CODE", MENU_CODE);
            startActivity(intent);

            Utils.overridePendingTransitionLaunch(getActivity());

            AceConnector.getInstance(getActivity()).removeStateListener(this);
        }
    }

    @Override
    public void onUserAction(int pActionCode, String pHost, String pLink, Bundle pExtra) {
        MyLog.v(TAG, "pActionCode=" + pActionCode);
        MyLog.v(TAG, "pHost=" + pHost);
        MyLog.v(TAG, "pLink=" + pLink);
        if (pExtra != null) {
            for (String key : pExtra.keySet())
                MyLog.v(TAG, "Bundle " + key + " => " + pExtra.get(key));
        }

        // Only the visible fragment reports actions. The listed codes are sent as button clicks
        // with link and host, 258 as a banner click with the link, and any other code is not
        // reported.
        if (this.isVisible()) {

            if (pActionCode == 64 ||
                    pActionCode == 144 ||
                    pActionCode == 80 ||
                    pActionCode == 112 ||
                    pActionCode == 96 ||
                    pActionCode == 48 ||
                    pActionCode == 16 ||
                    pActionCode == 32 ||
                    pActionCode == 16)

                StatisticsManager.getInstance(getActivity()).sendClickEvent(this.getStatisticsButtonClicId(), pLink, pHost);

            else if (pActionCode == 258)

                StatisticsManager.getInstance(getActivity()).sendClickEvent(this.getStatisticsBannerClicId(), pLink);

        }

    }

    @Override
    public void onExternalLaunch(int pCode, String pUri) {
        // Only the visible fragment reports the external launch, with its URI.
        if (this.isVisible())
            StatisticsManager.getInstance(getActivity()).sendClickEvent(this.getStatisticsExternalLaunchClicId(), pUri);

    }

    @Override
    public void onProgress(int pStep) throws InterruptedException {
    }

    @Override
    public void onStartTask(int pTaskCode, String pTaskInfo) {
        ((OnFragmentRefreshedListener) getActivity()).onPreRefresh();

        // The loading view is shown only when nothing is on screen yet, so a refresh over existing
        // content leaves it visible.
        if (viewLoader.isEmpty()) {
            viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADING);
        }

    }

    @Override
    public void onTaskResult(int pTaskCode, int pResultCode) {
        MyLog.v(TAG, "onTaskResult");

        // A visible fragment fetches the manager again and applies its catalogs now; a hidden one
        // defers this through the setCatalog flag.
        if (this.isVisible()) {

            mAceManager = AceConnector.getInstance(getActivity().getApplicationContext()).getAceManager();

            Collection<String> catalogList = mAceManager.getCatalogList();
            if (catalogList != null && catalogList.size() > 0)
                setCatalog(catalogList);
        } else
            setCatalog = true;


        // Only for task codes 1 or 7 whose result lacks bit 0x20000. Result 4096 gives 4096 &
        // 0x20000 = 0 and reaches case 4096, where it is treated like 0. Other results leave the
        // status unchanged, and onPostRefresh is called in every case.
        if ((pTaskCode == 1 || pTaskCode == 7) && (pResultCode & 0x20000) == 0)
            switch (pResultCode) {
                case 4096:
                case 0:// Everything is ok
                    if (mAceManager != null && mAceManager.getCurrentCatalog() != null) {
                        MyLog.v(TAG, "catalog loaded, display catalog");
                        viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
                    } else {
                        MyLog.e(TAG, "status EMPTY : Catalog with STATUS_OK_NOT_MODIFIED but not loaded, should not happen");
                        viewLoader.setEmptyViewText(getEmptyText());
                        viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
                    }

                    break;
            }

        ((OnFragmentRefreshedListener) getActivity()).onPostRefresh();
    }

    /**
     * Text shown by the empty view whenever no catalog or page can be displayed.
     */
    protected abstract String getEmptyText();

    /**
     * Called early in onCreateView, before CATALOG_ID is read.
     */
    protected abstract void initView();

    protected abstract String getStatisticsLeafViewPageId();

    protected abstract String getStatisticsViewPageId();

    protected abstract String getStatisticsInterViewPageId();

    protected abstract String getStatisticsButtonClicId();

    protected abstract String getStatisticsBannerClicId();

    protected abstract String getStatisticsExternalLaunchClicId();


}
