package com.orange.appsplus.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Stack;

/**
 * Context of the client. Contains all the data necessary for the client to
 * behave autonomously.
 * <ul>
 * <li>views to be displayed (ViewGroup)</li>
 * <li>cached elements (identifiers)</li>
 * <li>identifier</li>
 * </ul>
 * 
 */
class ClientContext implements Client {

	/**
	 * Stack of previously displayed pages. Ordered from the beginning of the
	 * catalog to the current page.
	 */
	private final Stack<View> mHistory;

	/**
	 * Parent view, holding one or more views to be displayed.
	 */
	private final FrameLayout mParent;

	/**
	 * External listener attached to the client context.
	 */
	private BrowsingListener mExternalBrowser;

	/**
	 * Context of the parent view.
	 */
	private final Context mAndroidContext;

	/**
	 * Client identifier.
	 */
	private final String mIdentifier;

	/**
	 * Catalog associated to the client context.
	 */
	private String mCatalogName;

	/**
	 * Directory within the file system. This directory is used to store cached
	 * media for the current catalog (ie. associated to the current client).
	 */
	private String mDirectory;

	/**
	 * Currently displayed view in the parent container. Can be the content
	 * table.
	 */
	private View mCurrentPage;

	/**
	 * Indicates whether the catalog can contain a content table instead of
	 * browsing the catalog immediately.
	 */
	private boolean mEnableContentTable;

	/**
	 * Content table page.
	 */
	private PageContentTable mContentTable;

	/**
	 * Represents the root of the catalog (actually, parent of all elements
	 * eligible as "my extract" elements).
	 */
	private Category mExtractRoot;

	/**
	 * Indicates whether the currently displayed catalog is displayed in "Extract" mode rather than "Catalog" mode. 
	 */
	private boolean mIsExtractDisplayed;
	
	/**
	 * Constructor
	 * 
	 * @param pId
	 *            Client identifier
	 * @param pCatalog
	 *            Requested catalog
	 * @param pContext
	 *            Android context (application)
	 * @param pParent
	 *            Frame layout containing one or more pages to be displayed
	 * @param pListener
	 *            Listener of the widget
	 * @param pCatalogList
	 *            Indicates whether the catalog page can be displayed
	 */
	public ClientContext(final String pId, final String pCatalog,
			final Context pContext, final FrameLayout pParent,
			final BrowsingListener pListener, final boolean pCatalogList) {
		// At least one source of Context is required. pParent may be null only when pContext is
		// given.
		if ((pContext == null) && (pParent == null)) {
			throw new IllegalArgumentException(
					"Client instantiation: constructor MUST be able to retrieve a context from its parameters");
		}
		// pParent.getContext() is evaluated only if pContext is null
		this.mAndroidContext = (pContext != null) ? pContext : pParent
				.getContext();
		// A null parent gives a client without a container. hasAutoDisplay() and hasHistory() then
		// report false, and pages are recorded through addPage().
		this.mParent = pParent;
		this.mIdentifier = pId;
		this.mCatalogName = pCatalog;
		this.mHistory = new Stack<View>();
		// Must run after mCatalogName is assigned, since the directory is derived from it.
		setDirectory();
		//
		this.mExternalBrowser = pListener;
		this.mEnableContentTable = pCatalogList;
		//
	}

	/**
	 * Constructor. Use the Android Context of the ViewGroup ("at" creation).
	 * 
	 * @param pId
	 *            Client identifier
	 * @param pCatalog
	 *            Requested catalog
	 * @param pParent
	 *            Frame layout containing one or more pages to be displayed
	 * @param pListener
	 *            Listener of the widget
	 */
	public ClientContext(final String pId, final String pCatalog,
			final FrameLayout pParent, final BrowsingListener pListener) {
		// pContext is null here, so pParent must be non-null or the main constructor throws
		// IllegalArgumentException.
		this(pId, pCatalog, null, pParent, pListener, false);
	}

	/**
	 * Constructor. Use the Android Context of the ViewGroup ("at" creation).
	 * 
	 * @param pId
	 *            Client identifier
	 * @param pCatalog
	 *            Requested catalog
	 * @param pParent
	 *            Frame layout containing one or more pages to be displayed
	 * @param pListener
	 *            Listener of the widget
	 * @param pCatalogList
	 *            Indicate whether the catalog page can be displayed
	 */
	public ClientContext(final String pId, final String pCatalog,
			final FrameLayout pParent, final BrowsingListener pListener,
			final boolean pCatalogList) {
		this(pId, pCatalog, null, pParent, pListener, pCatalogList);
	}

	/**
	 * Constructor
	 * 
	 * @param pId
	 *            Client identifier
	 * @param pCatalog
	 *            Requested catalog
	 * @param pContext
	 *            Android application context
	 * @param pListener
	 *            Listener of the widget
	 * @param pCatalogList
	 *            Indicates whether the catalog page can be displayed
	 */
	public ClientContext(final String pId, final String pCatalog,
			final Context pContext, final BrowsingListener pListener,
			final boolean pCatalogList) {
		// With no parent, the client has no auto display and records pages only through addPage().
		this(pId, pCatalog, pContext, null, pListener, pCatalogList);
	}

	/**
	 * Reset the client. Previous catalog state is erased.
	 */
	void reset(final boolean pCatalogIncluded) {
		//
		if (pCatalogIncluded) {
			// Catalog and directory are cleared together, so getDirectory() stays null whenever no
			// catalog is set.
			this.mCatalogName = null;
			this.mDirectory = null;
		}
		//
		clearHistory();
		setContentTable(null);
		this.mExtractRoot = null;
	}

	/**
	 * Package identifier (Class name!)
	 */
	@Override
	public String toString() {
		// The fully qualified class name, a dash, then the client id.
		return ClientContext.class.getName() + "-" + getId();
	}

	/**
	 * Get the identifier of the client context.
	 * 
	 * @return The unique identifier of the client.
	 */
	@Override
	public final String getId() {
		return this.mIdentifier;
	}

	/**
	 * Get the currently rendered catalog on the client.
	 * 
	 * @return The currently rendered catalog
	 */
	@Override
	public final String getCatalog() {
		return this.mCatalogName;
	}

	/**
	 * Test whether the specified catalog is associated with the client context.
	 * 
	 * @param pCatalog
	 *            Catalog name
	 * @return <code>true</code> if associated;<code>false</code> otherwise.
	 */
	public final boolean isAssociatedCatalog(final String pCatalog) {
		// Null-safe comparison: a null catalog matches only a null argument.
		return (this.mCatalogName == null) ? (pCatalog == null) : this.mCatalogName
				.equals(pCatalog);
	}

	/**
	 * Attributes the specified catalog to the client.
	 * 
	 * @param pCatalog
	 *            Catalog name
	 * @return <code>true</code> if associated catalog has changed;<code>false</code> otherwise.
	 */
	public boolean setCatalog(final String pCatalog) {
		boolean retVal = false;

		// Unchanged catalog means no effect: history and extract root are kept.
		if (!this.isAssociatedCatalog(pCatalog)) {
			this.mCatalogName = pCatalog;
			// The directory is recomputed for the new catalog. clearHistory also resets
			// mCurrentPage and the extract-displayed flag. The content table is not touched here,
			// unlike in reset().
			setDirectory();
			clearHistory();
			this.mExtractRoot = null;
			retVal = true;
		} 
		return retVal;
	}

	/**
	 * Get the path of the local directory that is attached to the client
	 * context.
	 * 
	 * @return The path of the directory attached to the client context (if any)
	 *         - <code>null</code> if no catalog is associated to the client
	 *         context
	 */
	final String getDirectory() {
		return this.mDirectory;
	}

	/**
	 * Get the Android context associated to the client context.
	 * 
	 * @return The Android context
	 */
	final Context getAndroidContext() {
		return this.mAndroidContext;
	}

	/**
	 * Parent view within which pages are rendered (one or more pages).
	 * 
	 * @return The frame layout holding the views
	 */
	final FrameLayout getContainer() {
		return this.mParent;
	}

	/**
	 * Indicates whether the parent space has an "automatic display" mode. This
	 * means that widget automatically displays elements when available. If not,
	 * widget must be instructed to do so.
	 * 
	 * @return true if widget automatically displays pages, false otherwise
	 */
	@Override
	public final boolean hasAutoDisplay() {
		// Same test as hasHistory(): both depend only on having a container.
		return (this.mParent != null);
	}

	/**
	 * Indicates whether <code>getContainer</code> provides views.
	 * 
	 * @return true if view is associated with a history of displayed pages
	 */
	@Override
	public boolean hasHistory() {
		return (this.mParent != null);
	}

	/**
	 * Get the listener attached to the client context.
	 * 
	 * @return External listener
	 */
	final BrowsingListener getListener() {
		return this.mExternalBrowser;
	}

	/**
	 * Replace current listener for the client context.
	 * 
	 * @param pListener
	 *            Listener to be attached to the client context
	 */
	@Override
	public final void setListener(final BrowsingListener pListener) {
		this.mExternalBrowser = pListener;
	}

	/**
	 * Get currently displayed page for the client.
	 * 
	 * @return Currently displayed page (if any)
	 */
	public final View getCurrentPage() {
		return this.mCurrentPage;
	}

	/**
	 * Set the current page for the client.
	 * 
	 * @param pPage
	 *            Page to be set
	 */
	void setCurrentPage(final View pPage) {
		this.mCurrentPage = pPage;
	}

	/**
	 * Current element being displayed.
	 * 
	 * @return current element
	 */
	@Override
	public Element getCurrentElement() {
		Element e = null;
		try {
			if (this.mCurrentPage != null) {
				// The content table page is never read as an element, so it yields null.
				if (this.mCurrentPage != this.mContentTable) { 
					// A tag of another type is caught as ClassCastException and gives null, as
					// does a missing tag.
					e = (Element) this.mCurrentPage.getTag(R.id.appsplus_attached_element);
				}
			}
		} catch (ClassCastException cce) {
			// Nothing - element is left null
		}
		return e;
	}

	/**
	 * @return Identifier of the current element
	 */
	@Override
	public String getCurrentElementIdentifier() {
		Element e = getCurrentElement();
		return (e != null) ? e.getId() : null; 
	}
	
	/**
	 * Parent element at the previous level (based on history).
	 * 
	 * @return Parent of the current element - null when the history is empty
	 */
	public Element getParentElement() {
		Element e = null;
		if (!this.mHistory.isEmpty()) {
			try {
				// The top of the stack is the page shown just before the current one.
				View v = this.mHistory.peek();
				e = (Element) v.getTag(R.id.appsplus_attached_element);
			} catch (ClassCastException cce) {
				// nothing
			}
		}
		return e;
	}

	/**
	 * Get the element that is rendered at a given navigation level (corresponding to a
	 * history position). 0 corresponds to the beginning of the navigation.
	 * 
	 * @param pLevel
	 * @return the element at the requested level of navigation, null if the level is not in the history
	 */
	public Element getElementAtLevel(final int pLevel) {
		Element e = null;
		// Index 0 is the oldest page. Levels outside 0 to size-1 give null instead of throwing.
		if ((pLevel >= 0) && (pLevel < this.mHistory.size())) {
			try {
				View v = this.mHistory.elementAt(pLevel);
				e = (Element) v.getTag(R.id.appsplus_attached_element);
			} catch (ClassCastException cce) {
			}
		}
		return e;
	}
	
	/**
	 * Get the root element for the "my-extract" elements.
	 * 
	 * @return The extract root element, if any; <code>null</code> otherwise.
	 */
	final Category getExtractRootElement() {
		return this.mExtractRoot;
	}

	/**
	 * Indicates whether the catalog is in an "extract" mode.
	 * 
	 * @return true if catalog has extracted elements defined
	 */
	@Override
	public final boolean hasExtractDefined() {
		return (this.mExtractRoot != null);
	}

	/**
	 * Set extract root container element. When not null, the root indicates
	 * that the catalog is opened in "extract" mode.
	 * 
	 * @param pRoot
	 *            Extract root element
	 */
	void setExtractRootElement(final Category pRoot) {
		this.mExtractRoot = pRoot;
	}

	
	/**
	 * Indicates that the currently displayed catalog is rendered with its extract elements.
	 */
	@Override
	public boolean isExtractDisplayed() {
		return this.mIsExtractDisplayed;
	}
	
	/**
	 * Set whether the currently displayed catalog is rendered with its extract elements.
	 * 
	 * @param pDisplayed Flag indicating whether the currently displayed catalog is the one defined by its extract elements.
	 */
	void setExtractDisplayedState(final boolean pDisplayed) {
		this.mIsExtractDisplayed = pDisplayed;
	}
	
	/**
	 * @return true if the widget's history holds no page
	 */
	public final boolean isHistoryEmpty() {
		return this.mHistory.isEmpty();
	}

	/**
	 * @return currently displayed level in history. 0 means that the first page
	 *         of the catalog is currently beeing rendered.
	 */
	@Override
	public int getDisplayLevel() {
		int level = LEVEL_UNKNOWN;
		Element e = getCurrentElement();
		
		if (e != null) {
			// Level 0 needs a ROOT element with an empty history. A non-root element with two
			// pages in history gives 2. A ROOT with history, or a non-root without history, gives
			// LEVEL_UNKNOWN.
			if ((e.getType() == Element.ElementTypes.ROOT) && (this.mHistory.isEmpty())) {
				level = 0;
			} else if ((e.getType() != Element.ElementTypes.ROOT) && (!this.mHistory.isEmpty())) {
				level = this.mHistory.size();
			}
		}
		return level;
	}
	
	/**
	 * Restore the latest page from history.
	 * 
	 * @return The view associated to the restored page (ie. top page)
	 */
	public final View getFromHistory() {
		// Throws EmptyStackException when the history is empty, so check isHistoryEmpty() first.
		// mCurrentPage is not updated here.
		return this.mHistory.pop();
	}

	/**
	 * Add a new view to the widget's history, when the client has no
	 * automatic display.
	 * 
	 * @param pPage
	 *            Rendered page to be displayed (hidden in history)
	 */
	public final void addPage(final View pPage) {
		if (pPage != null) {
			// Only clients without a container record pages here. With a container the call does
			// nothing.
			if (!hasAutoDisplay()) {
				// Pushes the outgoing page before replacing it, so it becomes the history top.
				advanceHistory();
				this.mCurrentPage = pPage;				
			}
		}
	}

	/**
	 * Add current page to the widget's history. The content table and the
	 * catalog list page are never kept in history.
	 */
	public final void advanceHistory() {
		if (this.mCurrentPage != null) {
			// The content table is never pushed.
			if (this.mCurrentPage != this.mContentTable) {
				// A page whose element has this fixed identifier is also kept out of history.
				if ("9425449f-e0d4-40d2-86e0-942721756082".equals(this.getCurrentElementIdentifier()) == false) {
					this.mHistory.push(this.mCurrentPage);
				}
			}
		}
	}

	/**
	 * Returns to the first view of an history and clears the history.
	 * 
	 * @return The view of the first element in history. The history must not
	 *         be empty.
	 */
	public final View rewindHistory() {
		// Vector.firstElement throws NoSuchElementException when the history is empty.
		View first = this.mHistory.firstElement();
		this.mHistory.clear();
		return first;
	}

	/**
	 * clear the history and set level back to 0.
	 */
	final void clearHistory() {
		this.mHistory.clear();
		this.mCurrentPage = null;
		// Extract display state is tied to the history, so clearing the history leaves extract
		// mode.
		mIsExtractDisplayed = false;
	}

	/**
	 * Indicates whether a content table is involved in the current client.
	 */
	public final boolean hasContentTable() {
		// Both conditions are needed because disabling the table does not release an existing one.
		return mEnableContentTable && (this.mContentTable != null);
	}

	/**
	 * Indicates whether the client can use a Content table.
	 */
	@Override
	public final boolean isContentTableEnabled() {
		return this.mEnableContentTable;
	}

	/**
	 * Enable or disable the content table of the client.
	 */
	@Override
	public void enableContentTable(final boolean pEnabled) {
		this.mEnableContentTable = pEnabled;
	}

	/**
	 * Indicates whether the current level is the catalog content table.
	 * 
	 * @return true if content table is displayed (<b>currentPage ==
	 *         contentTable</b>)
	 */
	@Override
	public final boolean isContentTableDisplayed() {
		return (this.mContentTable != null)
				&& (this.mContentTable == this.mCurrentPage);
	}

	/**
	 * Assign a catalog page that list elements at the base level of the
	 * catalog.
	 * 
	 * @param pBrowser
	 *            Browser for the catalog.
	 * @param pContent
	 *            List of elements (identifiers) that compose the table content
	 * @return Page table, if defined. Null otherwise.
	 */
	public View setContentTable(final ElementSelectionListener pBrowser,
			final Collection<String> pContent) {
		// When the table is disabled or the content is null or empty, returns null and leaves any
		// existing table in place.
		PageContentTable retVal = null;
		// The content table is only created when enabled and the content is not empty
		if ((mEnableContentTable) && (pContent != null) && (!pContent.isEmpty())) {
			// Destroy current one - if any
			setContentTable(null);
			// Create new content table
			try {
				// The previous table is already released, so if the constructor throws, the client
				// ends with no table.
				setContentTable(new PageContentTable(this.mAndroidContext,
						pBrowser, pContent));
			} catch (CatalogException e) {
				Log.i("AppsPlus_Widget",
						"Cannot create page \"content-table\" - "
								+ e);
				setContentTable(null);
			}
			//
			retVal = this.mContentTable;
		}
		return retVal;
	}

	/**
	 * Update the content table. The table is removed if the content is empty.
	 * <p>This method has no effect and returns null if the content table is not enabled.
	 * 
	 * @param pContent
	 *            Updated set of elements
	 * @return the updated content table. Null if the client is not interested in having a content
	 * 			table to be displayed.  
	 */
	public View updateContentTable(final Collection<String> pContent) {
		View retVal = null;
		if (mEnableContentTable) {
			// Null or empty content removes the table. Non-empty content with no existing table
			// creates nothing here; only setContentTable(ElementSelectionListener, Collection)
			// creates one.
			if ((pContent == null) || (pContent.isEmpty())) {
				// Empty content - the page is not relevant anymore
				setContentTable(null);
			} else if (this.mContentTable != null) {
				// Cleared before refilling. If addContent throws, the partly filled table is
				// dropped instead of kept.
				this.mContentTable.clearContent();
				try {
					this.mContentTable.addContent(pContent);
				} catch (CatalogException cee) {
					setContentTable(null);
				}
			}
			// Also null when the table was just removed.
			retVal = this.mContentTable;
		}
		return retVal;
	}
	
	// ********** PRIVATE *************
	/**
	 * Set the directory name to associate to the client, derived from the
	 * catalog name.
	 */
	private void setDirectory() {	
		this.mDirectory = null;
		// A null or empty catalog name leaves the directory null. Otherwise, for example, "My
		// Catalog" becomes "My+Catalog", since URLEncoder turns a space into "+".
		if (!TextUtils.isEmpty(this.mCatalogName)) {
			try {
				this.mDirectory = URLEncoder.encode(this.mCatalogName, "UTF-8");
			} catch (UnsupportedEncodingException ignored) {
				// Directory is left null
			}
		}
	}

	/**
	 * Set the page associated to the catalog's content. Page is kept in
	 * memory only.
	 * 
	 * @param pPage
	 *            Content page (null if the table just has to be cleared)
	 */
	private void setContentTable(final PageContentTable pPage) {
		// Current page is the content table -> erase current page
		if ((pPage == null) && (this.mContentTable == this.mCurrentPage)) {
			// Dropping the table while it is displayed also clears the current page, so
			// mCurrentPage never keeps a discarded table.
			this.mCurrentPage = null;
		}
		this.mContentTable = pPage;
	}
}
