package com.orange.appsplus.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Element that can contain an other element.
 */
public class Category extends Element implements Iterable<Element> {

    /** Element list associated to the container.*/
    private final ArrayList<Element> mElementsList;

    /**
     * Starts with no elements.
     */
    protected Category(final String pName, final String pId, ElementTypes pType) throws CatalogException {
        this(pName, pId, pType, null);
    }

    /**
     * The collection is copied as given. Duplicates are not filtered, and those elements do not
     * get this category recorded as a container, unlike with addElement.
     */
    public Category(final String pName, final String pId, ElementTypes pType, final Collection<? extends Element> pList) throws CatalogException  {
        super(pName, pId, pType);
        if (null == pList) {
            mElementsList = new ArrayList<>();
        } else {
            mElementsList = new ArrayList<>(pList);
        }
    }

    /**
     * Adds the specified element to current container if not already added.
     *
     * @param pElement Element to add to the container.
     * @return <code>true</code> if the element was added correctly.
     */
    final boolean addElement(final Element pElement) {
        // contains() relies on Element.equals, so an element whose id is already present is
        // rejected, even if it is a different object.
        if (null == pElement || mElementsList.contains(pElement)) {
            return false;
        }
        // The parent id is recorded on the element before it is added to the list.
        pElement.addContainer(this.getId());
        return mElementsList.add(pElement);
    }

    /**
     * Element.isEmpty always returns false. A category is empty only when it holds no elements.
     */
    @Override
    public final boolean isEmpty() {
        return mElementsList.isEmpty();
    }

    /**
     * Returns the number of elements contained.
     *
     * @return the number of elements contained.
     */
    public final int getElementsCount() {
        return mElementsList.size();
    }

    /**
     * Gets the identifier of element at the specified index from current container.
     *
     * @param pIndex Index at which the element is wanted.
     * @return element at the specified index or null if not found.
     */
    public final String getIdAt(final int pIndex) {
        String id = null;
        // A negative or out-of-range index yields null instead of an exception.
        if (!mElementsList.isEmpty()) {
            try {
                id = mElementsList.get(pIndex).getId();
            } catch (IndexOutOfBoundsException e) {
                // do nothing
            }
        }
        return id;
    }

    /**
     * Gets the element at the specified index from current container.
     *
     * @param pIndex Index at which the element is wanted.
     * @return element at the specified index or null if not found.
     */
    public final Element getElementAt(final int pIndex) {
        Element res = null;
        if (!mElementsList.isEmpty()) {
            try {
                res = mElementsList.get(pIndex);
            } catch (IndexOutOfBoundsException e) {
                // do nothing
            }
        }
        return res;
    }

    /**
     * Gets an iterator on the elements list.
     *
     * @return an iterator on the elements list.
     */
    @Deprecated
    public final Iterator<Element> getElementsIterator() {
        // This iterates the live internal list, so removing through the iterator changes the
        // category.
        return mElementsList.iterator();
    }

    @Override
    public final Iterator<Element> iterator() {
        return mElementsList.iterator();
    }

    /**
     * Clears the list only. The removed elements keep this category's id in their container lists.
     */
    protected final void removeAllElements() {
        this.mElementsList.clear();
    }
}
