/*
 * Specializes the ACE base fragment for the FAQ catalog: it sets the catalog id and log tag,
 * titles the action bar by position in the tree, and builds the options menu with a share action
 * on a leaf page or a search action elsewhere. The search view is fed from every leaf article of
 * the current catalog, each turned into a map of id, question, section and plain-text response.
 * Picking a suggestion collapses the search and loads that article's page. Sharing turns the
 * current article into plain text and sends it through a send intent, with a second try at a named
 * mail activity and then an alert. When a page becomes available the menu is invalidated, so
 * onPrepareOptionsMenu rebuilds the items for the new element.
 */
package com.orange.myorange.ace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.appsplus.catalog.Article;
import com.orange.appsplus.catalog.Element;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomAutocompleteTextView;
import com.orange.myorange.util.ui.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ACE FAQ fragment.
 */
public class FaqAceFragment extends AceFragment implements CustomAutocompleteTextView.onSuggestionClickListener {

    /**
     * Set only in the non-leaf branch of onPrepareOptionsMenu; setSearchList and onSuggestionClick
     * read it, so they rely on that branch having run first.
     */
    private SearchView searchView;

    /** search menu item */
    private MenuItem searchMenuItem;

    /** share menu item */
    private MenuItem shareMenuItem;

    /** {@inheritDoc} */
    @Override
    protected void initView() {
        // Fixes the catalog id and the tag used in this fragment's logs, and asks for an options
        // menu so onPrepareOptionsMenu is called.
        CATALOG_ID = "FAQ";
        TAG = "FaqAceFragment";
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setActionBarTitle(boolean isRoot, boolean isLeaf, String aEltName) {
        MyLog.w(TAG, "setActionBarTitle:" + isRoot + "," + isLeaf + "," + aEltName);

        // Check order matters: the root with a menu label wins even if it is also a leaf, a leaf
        // gets a fixed string rather than its own name, and a null name on any other page leaves
        // the title unchanged.
        if (isRoot && menuLabel != null) {
            getActivity().setTitle(menuLabel);
        } else if (isLeaf) {
            //set given title for Leaf
            getActivity().setTitle(getResources().getString(R.string.FAQ_title_leaf));
        } else if (aEltName != null) {
            getActivity().setTitle(aEltName);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MyLog.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);

        // A leaf page gets only the share item (id FIRST + 22), any other page gets only the
        // search item (id FIRST + 23), so the two never show together.
        if (mAceManager != null && mCurrentElement != null && mCurrentElement.isLeaf()) {
            shareMenuItem = menu.add(1, Menu.FIRST + 22, 1, "");
            shareMenuItem.setIcon(R.drawable.icon_share);
            shareMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        } else {
            // Create the search view
            searchMenuItem = menu.add(1, Menu.FIRST + 23, 1, "");
            searchMenuItem.setIcon(R.drawable.ic_btn_search);
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // A new SearchView replaces the field each time this branch runs, so later callbacks
            // use the one tied to the latest menu.
            searchView = new SearchView(getActivity(), searchMenuItem, this, null);
            searchView.setSuggestionLayout(R.layout.suggestion_item);

            // once menu is created, we can fetch data from the current catalog and set search list
            if (mAceManager != null && mAceManager.getCurrentCatalog() != null) {
                // Must come after searchView and searchMenuItem are set above, because
                // setSearchList writes to both.
                setSearchList();
            }

            // Listener for search expand/collapse
            searchView.addOnExpandListener(new MenuItem.OnActionExpandListener() {

                // Returning true lets the expansion go ahead after swipe is turned off and the
                // other actions are hidden.
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // disable swipe
                    if (getActivity() instanceof MyOrangeActivity) {
                        ((MyOrangeActivity) getActivity()).setSwipeEnabled(false);
                        ((MyOrangeActivity) getActivity()).hideActions();
                        StatisticsManager.getInstance(getActivity()).sendClickEvent("faq_search_expand_clic");
                    }
                    return true;
                }

                // Only swipe is turned back on here; returning true lets the collapse go ahead.
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // enable swipe
                    if (getActivity() instanceof MyOrangeActivity) {
                        ((MyOrangeActivity) getActivity()).setSwipeEnabled(true);
                    }
                    return true;
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share id is handled here; every item, handled or not, is still passed to the
        // parent, whose result is returned.
        switch (item.getItemId()) {
            case Menu.FIRST + 22:
                MyLog.i(TAG, "share");
                Element currentElement = mCurrentElement;
                // Only articles can be shared; the name becomes an h1 heading above the rich
                // description, and Html.fromHtml turns the whole into plain text, so the mail body
                // carries no tags.
                if (currentElement != null && currentElement.getType() == Element.ElementTypes.ARTICLE) {
                    Article article = (Article) currentElement;
                    String mailBody = Html
                            .fromHtml("<h1>" + article.getName() + "</h1><br/><br/>" + article.getRichDescription()).toString();
                    shareByMail(mailBody);
                    MyLog.e(TAG, "sending FAQ CLIC with id:" + ((Article) mCurrentElement).getId());
                    StatisticsManager.getInstance(getActivity()).sendClickEvent("faq_detail_share_view", article.getName());
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shares the given text by mail, falling back to the Android mail client.
     * 
     * @param aBodyToShare text to share */
    private void shareByMail(String aBodyToShare) {
        // Lets the system resolve any activity accepting ACTION_SEND with type text/html; if none
        // exists, the catch tries a named component instead.
        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");

            String content = aBodyToShare;
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            MyLog.d(TAG, "Error: did not found mail sender", e);
            // The fallback names a fixed component and sets no type; if it is missing too, an
            // alert is shown, so no ActivityNotFoundException leaves this method.
            Intent intent = new Intent(Intent.ACTION_SEND);

            // try android
            intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");

            String content = aBodyToShare;
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, content);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                MyLog.w(TAG, "Error :share popup did not found mail android mail sender", anf);
                Utils.displayAlertDialog(getActivity(), R.string.sharing_error, R.string.no_email_sender);
            }
        }
    }

    @Override
    public void onPageAvailable(View arg0) {
        super.onPageAvailable(arg0);
        // getActivity is null once the fragment is detached; invalidating makes
        // onPrepareOptionsMenu run again, so the share or search item matches the new page.
        if (getActivity() != null) {
            ((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();
        }
    }

    /**
     * The statistics ids of this fragment are fixed strings.
     */
    @Override
    protected String getStatisticsViewPageId() {
        return "faq_view";
    }

    @Override
    protected String getStatisticsLeafViewPageId() {
        return "faq_detail_view";
    }

    @Override
    protected String getStatisticsInterViewPageId() {
        return "faq_inter_view";
    }

    @Override
    protected String getStatisticsButtonClicId() {
        return "faq_user_clic";
    }

    @Override
    protected String getStatisticsBannerClicId() {
        return "faq_page_clic";
    }

    @Override
    protected String getStatisticsExternalLaunchClicId() {
        return "faq_ext_launch_clic";
    }

    @Override
    protected String getEmptyText() {
        // Empty-state text comes from a string resource.
        return getActivity().getResources().getString(R.string.ACE_faq_empty);
    }

    /** Builds the search suggestion list from the articles of the current catalog. */
    private void setSearchList() {
        // keys matched against the typed text
        String[] search = new String[] { "question", "response" };
        // keys displayed in each suggestion
        String[] from = new String[] {"question", "section"};
        // ids of the views in the Auto complete list layout
        int[] to = new int[] { R.id.text1, R.id.text2 };

        // Works on an array copy of the current catalog's element list.
        Object[] catalog = mAceManager.getCurrentCatalog().getElementsList().toArray();

        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < catalog.length; i++) {
            Element elt = (Element) catalog[i];
            // Only leaf articles become suggestions; for example an article "How to top up" whose
            // first container resolves to "Billing" yields id, section "Billing", question "How to
            // top up" and its description as plain text.
            if (elt.isLeaf() && elt.getType() == Element.ElementTypes.ARTICLE) {
                Article article = (Article) elt;
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", article.getId());
                // The section is the name of the first container only; no container, or a
                // container id the catalog does not resolve, gives an empty section.
                String[] sections =  article.getContainers();
                if (sections !=null && sections.length > 0) {
                    Element containerElt = mAceManager.getCurrentCatalog().getElement(article.getContainers()[0]);
                    map.put("section", containerElt == null ? "" : containerElt.getName());
                } else {
                    map.put("section", "");
                }
                map.put("question", article.getName());
                // The response is stored without markup, so typed text is matched against the
                // visible words rather than HTML tags.
                map.put("response", ((Html.fromHtml(article.getRichDescription())).toString()));
                list.add(map);
            }
        }
        // Typed text is matched against question and response, while each suggestion shows
        // question and section in text1 and text2.
        searchView.setData(list, search, from, to);

        // Disable search menu if list is empty.
        if (list.isEmpty()) {
            searchMenuItem.setEnabled(false);
        } else {
            searchMenuItem.setEnabled(true);
        }
    }

    @Override
    public void onSuggestionClick(String id) {
        // The text is read before clear() empties it, so the statistics event below still gets
        // what the user typed.
        String searchText = searchView.getSearchText();
        searchView.clear(); // reset text in text window
        searchView.clearFocus(); // hide keyboard
        searchMenuItem.collapseActionView();
        loadNewPage(id);
        StatisticsManager.getInstance(getActivity()).sendClickEvent("faq_search_clic", searchText);
    }

}
