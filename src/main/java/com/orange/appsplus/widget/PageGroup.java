package com.orange.appsplus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;

/**
 * Internal helper allowing building widget containing a series of <code>Views</code> displayed vertically.
 * <BR>
 * The View interracts with end-user when used to represent a {@link Element.ElementTypes#ROOT},
 * or {@link Element.ElementTypes#GROUP_SHORTCUT} object in the catalog.
 * <P>
 * The <code>PageGroup</code> enables the orhestration of several view as a tree, allowing displaying
 * different information in the same page.
 */
class PageGroup extends ScrollView implements View.OnClickListener
{
    /** Separator used when creating the View's descriptor */
    private static final String SEPARATOR = ";";
    /**
     * SPACE goes before each identifier appended to the descriptor, and SEPARATOR after it.
     */
    private static final String SPACE = " ";

    /** Unique string allowing identification of the View type (instance representation) */
    static final String TO_STRING_HEADER = "Apps+ generated page - component type = Group - Id =";
    /** Main element associated to this View as a tag */
    private Category mMainItem;
    /**
     * The descriptor starts as the header and grows with each addContent call: after adding
     * elements "a" and "b" it reads the header followed by " a; b;".
     */
    private String mDescriptor = TO_STRING_HEADER;

    /** The context to use */
    private final PageContext mPageContext;
    private final LinearLayout mContainer;

    /**
     * Default constructor
     * @param pContext Android {@link Context} allowing UI creation
     * @param pElement Element to display, attach as a tag to the view
     * @param pBrowser Listener to apply when interacting with the view
     * @param pDirectory Directory to use as a reference for handled data
     * @throws CatalogException Issue when building the component
     */
    public PageGroup(Context pContext, Element pElement, ElementSelectionListener pBrowser, String pDirectory) throws CatalogException
    {
        super(pContext);

        if ((pContext == null) || (pBrowser == null) || (pElement == null))
        {
            throw new CatalogException("Error while " + PageGroup.class.getSimpleName() + " construction: null parameter.");
        }
        // Only non-leaf elements are accepted, and the cast below relies on every non-leaf element
        // being a Category.
        if (pElement.isLeaf())
        {
            throw new CatalogException("Error while " + PageGroup.class.getSimpleName() + " construction: Incorrect element type.");
        }
        else
        {
            mMainItem = (Category) pElement;
        }

        // The shared page context must exist before addContent, because every child view built by
        // addView receives it.
        mPageContext = new PageContext(pContext, pBrowser, pDirectory);

        // The layout is attached to this ScrollView, so the container is then found among this
        // view's children.
        LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_group, this, true);
        mContainer = (LinearLayout) findViewById(R.id.page_group_container);

        if (pElement != null)
        {
            addContent(pElement);
        }
    }

    /**
     * Return a page representing the required caterogy element
     * @param pContext Android {@link Context} allowing UI creation
     * @param pElement Element to display, attach as a tag to the view
     * @param pBrowser Listener to apply when interacting with the view
     * @param pDirectory Directory to use as a reference for handled data
     * @return CReated page
     * @throws CatalogException Issue while extracting elements data, or when building the component
     */
    public static View getPage(Context pContext, Element pElement, ElementSelectionListener pBrowser, String pDirectory) throws CatalogException
    {
        if (pElement == null)
        {
            throw new CatalogException("Class \"PageArticle\" constructor: bad parameters");
        }

        // Only root and shortcut groups are collapsed: a category with exactly one child shows
        // that child's page directly, instead of a list with a single entry.
        if ((pElement.getType() == Element.ElementTypes.ROOT) || (pElement.getType() == Element.ElementTypes.GROUP_SHORTCUT))
        {
            // sanity check - if a category with 1 child is found, return the child's page instead
            Category group = (Category) pElement;
            // Categories with zero or several children, or a null first child, fall through and
            // are shown as a group.
            if (group.getElementsCount() == 1)
            {
                Element child = group.getElementAt(0);
                if (child != null)
                {
                    switch (child.getType())
                    {
                        case APPLICATION:
                            return PageApplication.getPage(pContext, child, pBrowser, pDirectory);

                        case ARTICLE:
                            return PageArticle.getPage(pContext, child, pBrowser, pDirectory);

                        case WEB_EMBEDDED:
                        case WEB_REMOTE:
                            // Web pages take no directory. For a remote child PageWebContent opens
                            // an activity and returns null, so this method returns null too.
                            return PageWebContent.getPage(pContext, child, pBrowser);

                        case GROUP_SHORTCUT:
                            // A shortcut child recurses, so a chain of single-child shortcuts
                            // resolves to the innermost page.
                            return PageGroup.getPage(pContext, child, pBrowser, pDirectory);

                        case UNKNOWN:
                            // An UNKNOWN single child gives null, and no page is built.
                            return null;

                        default:
                            // continue and create group
                            break;
                    }
                }
            }
        }
        // Other element types reach the constructor, which throws CatalogException for leaf
        // elements.
        return new PageGroup(pContext, pElement, pBrowser, pDirectory);
    }

    /**
     * Constructor without data directory
     * @param pContext Android {@link Context} allowing UI creation
     * @param pElement Element to display, attach as a tag to the view
     * @param pBrowser Listener to apply when interacting with the view
     * @throws CatalogException Issue when building the component
     */
    public PageGroup(Context pContext, Element pElement, ElementSelectionListener pBrowser) throws CatalogException
    {
        this(pContext, pElement, pBrowser, null);
    }

    @Override
    public Object getTag(int pKey)
    {
        Object result;

        if (pKey == R.id.appsplus_attached_element)
        {
            result = mMainItem;
        }
        else
        {
            result = super.getTag(pKey);
        }
        return result;
    }

    @Override
    public String toString()
    {
        return mDescriptor;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View pView)
    {
        try
        {
            // The cast comes first, so a view that is not an ItemView raises before either
            // listener call.
            ItemView item = (ItemView) pView;
            mPageContext.getGuiListener().onSelectElement(item.getIdentifier());
            // The listener cannot be null here because the constructor rejects it. Selection is
            // notified before the user action is reported.
            mPageContext.getGuiListener().onUserAction(AppsPlusConstants.USER_CATEGORY_GROUP, mMainItem.getName(), item.getName(), null);
        }
        catch (ClassCastException e)
        {
            // not an ItemView: ignore
        }
    }

    /**
     * Suffix array list with arguments provided in argument.
     * <BR>
     * Add new contents after existing children.
     * @param pElement Content to suffix
     * @return current instance for chaining
     * @throws CatalogException Issue while extracting elements data
     */
    public View addContent(Element pElement) throws CatalogException
    {
        if (pElement == null)
        {
            throw new CatalogException("Missing Data to buil page");
        }
        // The identifier of the element passed in is recorded, not those of its children, even
        // when the children are the ones given views.
        mDescriptor += SPACE + pElement.getId() + SEPARATOR;

        // common parameters for built views
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Element.ElementTypes type = pElement.getType();

        // Groups expand only one level: each direct child goes through addView, where a nested
        // group falls into the default branch and becomes a single ItemView.
        if ((type == Element.ElementTypes.ROOT) || (type == Element.ElementTypes.GROUP_SHORTCUT))
        {
            for (Element item : (Category) pElement)
            {
                addView(item, params);
            }
        }
        else
        {
            addView(pElement, params);
        }

        return this;
    }

    /**
     * Generate the correct view based on the element type
     * @param pElement Element to display
     * @param pParams Layout parameters to apply
     * @throws CatalogException Issue while extracting elements data
     */
    private void addView(Element pElement, ViewGroup.LayoutParams pParams) throws CatalogException
    {
        switch (pElement.getType())
        {
            // Composite element types get their own widget, with no divider before it.
            case COVERFLOW:
                // add new view
                mContainer.addView(new CoverflowView(mPageContext, pElement), pParams);
                break;

            case SIDE_BY_SIDE:
                // add new view
                mContainer.addView(new SideBySideView(mPageContext, pElement), pParams);
                break;

            case NAMED_LIST:
                // add new view
                mContainer.addView(new NamedListView(mPageContext, pElement), pParams);
                break;

            // UNKNOWN aborts the whole addContent call, and views already added for earlier
            // children stay in the container.
            case UNKNOWN:
                throw new CatalogException("Class \"" + PageGroup.class.getSimpleName() + "\" cannot display an element of type " + pElement.getType());

            default:
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The divider is inflated without a parent, so only the params passed to addView
                // decide its layout.
                View divider = inflater.inflate(R.layout.appsplus_divider, null, false);
                mContainer.addView(divider, pParams);

                // Every other element type becomes a clickable ItemView whose clicks are handled
                // by onClick.
                View currentView = new ItemView(mPageContext, pElement);
                currentView.setClickable(true);
                currentView.setOnClickListener(this);
                mContainer.addView(currentView, pParams);
                break;
        }
    }
}
