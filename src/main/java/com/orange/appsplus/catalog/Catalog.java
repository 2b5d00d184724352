package com.orange.appsplus.catalog;

import java.util.Collection;

public interface Catalog {

	/**
	 * Implementations in this package compare catalogs by name alone, and hashCode() must use the
	 * same name.
	 */
	@Override
	boolean equals(Object pObject);

	@Override
	int hashCode();

	String getName();

    /**
     * True when there is no root id or no element, even if the other one is present.
     */
    boolean isEmpty();

	/**
	 * Get the element defined as being the root element (entry point) of the catalog.
	 * @return The root element of the catalog (or its representation).
	 */
	Category getRoot();

	/**
	 * Get the identifier linked to the root element of the catalog.
	 * @return The identifier of the root element. Null if no root is available (typically an empty catalog).
	 */
	String getRootId();

	/**
	 * Get the loading URL.
	 * @return The loading URL.
	 */
	String  getLoadUrl();

	/**
	 * Get the time stamp when the content was synchronized.
	 * @return The time stamp of the content.
	 */
	long getTimestamp();

	/**
	 * Get the element list.
	 * @return The entire tree elements.
	 */
	Collection<Element> getElementsList();

    /**
     * Check if the catalog already includes the element.
     * @param pId Element identifier.
     * @return A boolean value :
     * <ul>
     * <li><b>true</b> if the Element is already in the catalog,</li>
     * <li><b>false</b> otherwise.</li>
     * </ul>
     */
    boolean contains(String pId);

    /**
     * Get the Element according to the identifier provided.
     * @param pId Unique identifier of the element.
     * @return Return the element according to its identifier, null otherwise.
     */
    Element getElement(String pId);
}
