package com.orange.appsplus.widget;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;

import java.util.Collection;

/**
 * Internal helper allowing building widget containing a series of {@link ItemView} displayed sequentially.
 * <BR>
 * The View interracts with end-user when used to represent a {@link Element.ElementTypes#GROUP_SHORTCUT}
 * object in the catalog.
 */
class PageContentTable extends ScrollView implements View.OnClickListener
{
    /** Unique string allowing identification of the View type (instance representation) */
    static final String TO_STRING_HEADER = "Apps+ generated page - component type = Content-table";
    /** Main element associated to this View as a tag */
    private final Category mItem;

    /** The context to use */
    private final Context mContext;
    /** Linear layout containing the PageContentTable */
    private final LinearLayout mContainer;
    /** Listener attached to the View */
    private ElementSelectionListener mBrowser = null;

    /**
     * Default constructor
     * @param pContext Android {@link Context} allowing UI creation
     * @param pBrowser Listener to apply when interacting with the view
     * @param pContent Content to add
     * @throws CatalogException Issue while extracting elements data
     */
    public PageContentTable(Context pContext, ElementSelectionListener pBrowser, Collection<String> pContent) throws CatalogException
    {
        super(pContext);

        mContext = pContext;

        mBrowser = pBrowser;
        // The tag element is a category built here from a resource title and a fixed identifier,
        // typed GROUP_SHORTCUT, so getTag reports this page as a shortcut group rather than as one
        // of its names.
        mItem = new Category(this.getResources().getString(R.string.appsplus_content_table_title), "a15866df-afb8-4389-9c44-881116226f81", Element.ElementTypes.GROUP_SHORTCUT, null);

        // An empty collection is rejected here, so a newly built table always holds at least one
        // item; addContent alone accepts an empty collection and adds nothing.
        if ((mContext == null) || (mBrowser == null) || (pContent == null) || (pContent.isEmpty()))
        {
            throw new CatalogException("Error while building " + PageContentTable.class.getSimpleName() + " - null parameter");
        }

        try
        {
            // Inflating with attachToRoot set to true puts the layout under this ScrollView, which
            // is why page_group_container can be found just after. InflateException is wrapped so
            // callers only have to handle CatalogException.
            LayoutInflater.from(mContext).inflate(R.layout.appsplus_page_group, this, true);
        }
        catch (InflateException e)
        {
            throw new CatalogException("Error while buiding " + PageContentTable.class.getSimpleName() + " - Exception raised: " + e);
        }
        mContainer = (LinearLayout) findViewById(R.id.page_group_container);
        addContent(pContent);
    }

    @Override
    public String toString()
    {
        return TO_STRING_HEADER;
    }

    @Override
    public Object getTag(int pKey)
    {
        Object result;

        // The attached-element key returns the category without any setTag call; every other key
        // uses the normal tag storage.
        if (pKey == R.id.appsplus_attached_element)
        {
            result = mItem;
        }
        else
        {
            result = super.getTag(pKey);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View pView)
    {
        if (mBrowser != null)
        {
            try
            {
                // Views that are not ItemView raise ClassCastException on the cast and the click
                // is dropped.
                mBrowser.onSelectCatalog(((ItemView) pView).getIdentifier());
            }
            catch (ClassCastException e)
            {
                // not an ItemView: ignore
            }
        }
    }

    /**
     * Suffix array list with arguments provided in argument.
     * <BR>
     * Add new contents after existing children. Call {@link #clearContent()} first for removing those.
     * @param pContent Content to add
     * @return current instance for chaining
     * @throws CatalogException Issue while extracting elements data
     */
    public View addContent(Collection<String> pContent) throws CatalogException
    {
        // This method is public and can be called again after construction, so its inputs are
        // checked again here.
        if ((pContent == null) || (mBrowser == null))
        {
            throw new CatalogException("Missing Data to build page");
        }

        // common parameters for built views
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View currentView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String name : pContent)
        {
            // Each name is preceded by a divider, so n names add 2n children: 3 names add 6 views,
            // starting with a divider.
            View divider = inflater.inflate(R.layout.appsplus_divider, null, false);
            mContainer.addView(divider, params);

            currentView = new ItemView(mContext, name);
            currentView.setClickable(true);
            currentView.setOnClickListener(this);
            mContainer.addView(currentView, params);

        }
        return this;
    }

    /**
     * Remove all children of the View handling the <code>Array List</code>
     */
    public void clearContent()
    {
        // Dividers are removed together with the items, so isEmpty returns true until addContent
        // runs again.
        mContainer.removeAllViews();
    }

    /**
     * Check if view has children (not empty)
     * @return True if no children present (empty), false if there's at least one
     */
    public boolean isEmpty()
    {
        return (mContainer.getChildCount() == 0);
    }
}
