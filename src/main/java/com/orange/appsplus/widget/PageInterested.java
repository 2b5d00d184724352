package com.orange.appsplus.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.Article;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.CatalogManager;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.catalog.Link;

/**
 * Class implementing the <i>Interested in</i> page.
 * <br/>
 * The page displays the name of an application or article.
 * <P>
 * When the end-user selects the <i>OK</i> button, an SMS sending is requested with the element's
 * <i>interested</i> link, and the page is closed.
 */
class PageInterested extends ScrollView implements View.OnClickListener
{
    /** Unique string allowing identification of the View type (instance representation) */
    static final String TO_STRING_HEADER = "Apps+ generated page - component type = InterestedIn - Id = ";

    // Members ---------------------------------------------------------------------
    /** Main element associated to this View as a tag */
    private final Element mItem;
    /** Listener attached to the View, null when notificaation callback is not required */
    private final ElementSelectionListener mActionListener;

    /** Link value used for the SMS request on acceptance */
    private String mLink = null;

    // Factory ---------------------------------------------------------------------
    /**
     * Getting a page "Interested" based on the catalog manager contents
     * @param pId String containing the element id and type
     * @param pCatalog Catalog where elements should be retrieved
     * @param pContext Android context to use
     * @param pBrowser GUI item event listener
     * @return The new instance of generated PageInterested, null if generation failed.
     */
    public static View getPage(String pId, CatalogManager pCatalog, Context pContext, ElementSelectionListener pBrowser)
    {
        PageInterested result = null;

        try
        {
            // The id must start with the fixed prefix and contain at least two more characters: a
            // separator and at least one identifier character.
            if ((pId != null) && (pId.length() >= ("cb1bafc0-c5b4-11e1-9802-0002a5d5c51b".length() + 2)) && (pId.startsWith("cb1bafc0-c5b4-11e1-9802-0002a5d5c51b")))
            {
                // The character right after the prefix is skipped without being checked.
                String id = pId.substring("cb1bafc0-c5b4-11e1-9802-0002a5d5c51b".length() + 1);
                Element elt = pCatalog.getElement(id);
                // elt may be null; the constructor then throws, the exception is caught, and null
                // is returned.
                result = new PageInterested(pContext, elt, pBrowser);
            }
        }
        catch (Exception e)
        {
            Log.i("AppsPlus_Widget", "Cannot create page \"I'm interrested in\" - " + e);
        }
        return result;
    }

    // Constructors ---------------------------------------------------------------------

    /**
     * Default constructor
     * @param pContext Context for resources retrieval
     * @param pElement Element of the tree / application - tag value for the view
     * @param pBrowser Listener to notify when interacting with the view
     * @throws CatalogException Element build error
     */
    public PageInterested(Context pContext, Element pElement, final ElementSelectionListener pBrowser) throws CatalogException
    {
        super(pContext);

        LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_interested, this, true);

        // Only APPLICATION and ARTICLE elements give a link. A null element or any other type
        // leaves mLink null and is rejected below.
        if (pElement != null)
        {
            if (pElement.getType() == Element.ElementTypes.APPLICATION)
            {
                mLink = ((Appli) pElement).getLinkValue(Link.LinkTypes.INTERESTED);
            }
            else if (pElement.getType() == Element.ElementTypes.ARTICLE)
            {
                mLink = ((Article) pElement).getLinkValue(Link.LinkTypes.INTERESTED);
            }
        }
        // Null and empty links are both rejected, so getLink never returns an empty value on a
        // built page.
        if (TextUtils.isEmpty(mLink))
        {
            throw new CatalogException("Class \"" + PageInterested.class.getSimpleName() + "\" constructor: bad parameters");
        }
        // A non-empty link can only come from a non-null element, so mItem is never null once this
        // point is reached.
        mItem = pElement;
        mActionListener = pBrowser;

        ((TextView) findViewById(R.id.page_interested_application)).setText(mItem.getName());

        // action buttons - listener reference
        findViewById(R.id.page_interested_btn_ok).setOnClickListener(PageInterested.this);
    }

    @Override
    public Object getTag(int pKey)
    {
        if (pKey == R.id.appsplus_attached_element)
        {
            return mItem;
        }
        else
        {
            return super.getTag(pKey);
        }
    }

    @Override
    public String toString()
    {
        return TO_STRING_HEADER + mItem.getId();
    }

    /**
     * Link getter
     * @return Link data
     */
    public final String getLink()
    {
        return mLink;
    }

    // onClick Helper ---------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View pView)
    {
        // Without a listener a click does nothing at all, and the page stays open.
        if (mActionListener != null)
        {
            mActionListener.onUserAction(AppsPlusConstants.USER_CONTACT, mItem.getName(), getResources().getString(R.string.appsplus_btn_accept), null);
            // The user action is reported before the SMS request is made.
            mActionListener.onSmsSendingRequested(getLink(), mItem.getName());
            // close the page once the request is sent
            this.post(new Runnable()
                {
                    /*
                     * (non-Javadoc)
                     * @see java.lang.Runnable#run()
                     */
                    @Override
                    public void run()
                    {
                        // Closing is posted so the back event runs after this click callback
                        // returns.
                        try
                        {
                            // close the current page (resume to the previous one)
                            ((Activity) getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            ((Activity) getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                        catch (ClassCastException e)
                        {
                            Log.d("AppsPlus_Widget", "Cannot execute back, not an Activity: " + e);
                        }
                    }
                });
        }
    }
}
