package com.orange.appsplus.widget;

import com.orange.appsplus.catalog.Element;

/**
 * A client is the part of the service that is attached to the interface (the
 * container).
 * 
 */
public interface Client {
	
	/**
	 * Returned by getDisplayLevel when no level can be derived from the current element and the
	 * history, for example when there is no current element.
	 */
	static final int LEVEL_UNKNOWN = -1;
	/**
	 * @return the identifier, immutable, of the client
	 */
	String getId();

	/**
	 * @return currently rendered catalog's name
	 */
	String getCatalog();

	/**
	 * @return current element, if a page is associated - null otherwise
	 */
	Element getCurrentElement();

	/**
	 * @return identifier of the current element if any - null otherwise
	 */
	String getCurrentElementIdentifier();

	/**
	 * Parent element at the previous level (based on history).
	 * 
	 * @return Parent of the current element - null when the history is empty
	 */
	Element getParentElement();

	/**
	 * Get the element that is rendered at a given navigation level
	 * (corresponding to a history position). 0 corresponds to the beginning
	 * of the navigation.
	 * 
	 * @param pLevel
	 *            Requested level of navigation (0 for the very beginning, 1 for
	 *            the first level of history, ...)
	 * @return the element at the requested level of navigation, null if the
	 *         level is not in the history
	 */
	Element getElementAtLevel(final int pLevel);

	/**
	 * @return currently displayed level in history. 0 means that the first page
	 *         of the catalog is currently beeing rendered.
	 */
	int getDisplayLevel();

	/**
	 * Enable the content table.
	 * 
	 * @param pEnableIt
	 *            <code>true</code> to enable the content table page,
	 *            <code>false</code> otherwise
	 */
	void enableContentTable(final boolean pEnableIt);

	/**
	 * @return <code>true</code> if the content table page of the widget is
	 *         enabled for this client, <code>false</code> otherwise
	 */
	boolean isContentTableEnabled();

	/**
	 * @return <code>true</code> if the content table is currently rendered on
	 *         the client, <code>false</code> otherwise
	 */
	boolean isContentTableDisplayed();

	/**
	 * Indicates whether the parent space has an "automatic display" mode. This
	 * means that widget automatically displays elements when available. If not,
	 * widget must be instructed to do so.
	 * 
	 * @return true if widget automatically displays pages, false otherwise
	 */
	boolean hasAutoDisplay();

	/**
	 * Indicates whether the client has elements to be displayed as extract.
	 * 
	 * @return true if client knows an extract root, false otherwise
	 */
	boolean hasExtractDefined();

	/**
	 * Indicates whether the currently rendered catalog is rendered in the
	 * extract mode.
	 * 
	 * @return true if catalog is displayed in "extract" view, false otherwise
	 */
	boolean isExtractDisplayed();

	/**
	 * Indicates whether the view is associated of has a history of displayed pages
	 * 
	 * @return true if a view is associated with this client
	 */
	boolean hasHistory();

	/**
	 * Set a listener on the client.
	 * 
	 * @param pListener
	 *            Listener to be attached
	 */
	void setListener(BrowsingListener pListener);

}
