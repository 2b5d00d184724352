package com.orange.appsplus.catalog;

import android.content.Context;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Catalog representation used to load or store a catalog.
 */
abstract class AbstractCatalog implements Catalog {

	// Hash values
	private static final int  HASH_SEED     = 11593;
	/**
	 * hashCode() combines these with the name hash, e.g. 11593 * 47 = 544871, plus
	 * getName().hashCode(). Changing them changes every catalog's hash but not equality.
	 */
	private static final int  HASH_ITERATOR = 47;

	// Root element
	private String  mRootId;

    // Time stamp of the catalog
    private long    mTimeSamp;

    // List of elements
    private HashMap<String, Element>  mElementsList = new HashMap<>();

    // Name
    private final String  mName;

	// Location (file, URL, etc.)
	private String  mUrl;

    /**
	 * Constructor to be used by derived classes
	 * @param pName The Name of the catalog.
	 */
    protected AbstractCatalog (String pName){
    	// The name is the identity used by equals() and hashCode(), so a null or empty name is
    	// refused with an unchecked InvalidParameterException.
    	if (TextUtils.isEmpty(pName))
    		throw new InvalidParameterException ("com.orange.appsplus.catalog.AbstractCatalog - Name parameter is null or blank");
    	else
    		mName = pName;
	}

    /**
     * Clear the current catalog, and reset all its attributes.
     */
    public void clear() {
    	// Name and load URL survive clear(); only content and timestamp are reset.
    	mRootId = null;
    	mTimeSamp = 0L;
    	mElementsList.clear();
	}

    @Override
    public boolean equals(Object pObject) {
        boolean bResult;

        if (this == pObject) {
        	bResult = true;
        } else if (! (pObject instanceof Catalog)) {
        	bResult = false;
        } else {
        	Catalog another = (Catalog) pObject;

            // Catalogs are equal when their names are equal, whatever their content or type. Any
            // Catalog implementation is compared through getName().
            bResult = mName.equals(another.getName());
        }

        return bResult;
    }

    @Override
    public int hashCode() {
        // Depends on the name only, to stay consistent with equals().
        return HASH_SEED * HASH_ITERATOR + mName.hashCode();
    }

    @Override
    public final String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        // A catalog with elements but no root id still counts as empty.
        return (TextUtils.isEmpty (mRootId) || (null == mElementsList) || mElementsList.isEmpty());
    }

    @Override
    public final Category getRoot() {
    	// The element stored under the root id must be a Category, or the cast throws
    	// ClassCastException. Returns null when the id has no element.
    	return (null != mRootId) ? (Category) mElementsList.get(mRootId) : null;
    }

    @Override
    public final String getRootId() {
    	return mRootId;
    }

    /**
     * Defines the root element identifier.
     * @param pId Identifier to be used as root.
     */
    protected void setRootId(String pId) {
    	// An empty id is stored as null, so getRootId() reports "no root" in one way only.
    	if (!TextUtils.isEmpty(pId))
    		mRootId = pId;
    	else
    		mRootId = null;
    }

    @Override
    public final String getLoadUrl() {
        return mUrl;
    }

    /**
     * Defines the load URL
     * @param pUrl The load URL.
     */
    protected final void setLoadUrl(String pUrl) {
        mUrl = pUrl;
    }

    @Override
    public final long getTimestamp() {
    	return mTimeSamp;
    }

    
    /**
     * Set the time stamp when the content was synchronized.
     * @param pTime Time stamp to be set.
     */
    protected final void setTimestamp(long pTime) {
    	mTimeSamp = pTime;
    }
    
    /**
     * Set the time stamp when the content was synchronized.
     * @param pTime Time stamp to be set, null resets it to 0.
     */
    protected final void setTimestamp(Long pTime) {
        // A null timestamp means unknown and gives 0, the same value clear() sets.
        if (null == pTime) {
            mTimeSamp = 0L;
        } else {
        	mTimeSamp = pTime;
        }
    }

    @Override
    final public Collection<Element> getElementsList() {
    	// Read-only view backed by the map: later addElement() or clear() calls show through it,
    	// and callers cannot modify it.
    	return (null == mElementsList) ? null : Collections.<Element>unmodifiableCollection (mElementsList.values());
    }

	/**
	 * Check if the catalog already includes the element.
	 * @param pId Element identifier.
	 * @return A boolean value :
	 * <ul>
	 * <li><b>true</b> if the Element is already in the catalog,</li>
	 * <li><b>false</b> otherwise.</li>
	 * </ul>
	 */
	@Override
	public final boolean contains(String pId){
		return mElementsList.containsKey(pId);
	}

	/**
	 * Get the Element according to the identifier provided.
	 * @param pId Unique identifier of the element.
	 * @return Return the element according to its identifier, null otherwise.
	 */
	@Override
	public final Element getElement(String pId){
		return (null == mElementsList) ? null : mElementsList.get(pId);
	}

	/**
	 * Add new element.
	 * @param pElt Element to be added to the catalog.
	 * @return A boolean value :
	 * <ul>
	 * <li><b>true</b> if the Element has been added,</li>
	 * <li><b>false</b> otherwise.</li>
	 * </ul>
	 */
	public boolean addElement(Element pElt) {
        boolean bResult;

        if (null == pElt) {
            bResult = false;
        } else {
            // Elements are keyed by id. Adding a second element with the same id replaces the
            // first and still returns true.
            mElementsList.put(pElt.getId(), pElt);

            bResult = true;
        }

		return bResult;
	}

	/**
	 * Get the catalog type.
	 * @return The catalog type.
	 */
	public abstract CatalogData.CatalogFormat getType();

	/**
	 * Fill the structure from a possible cache DB
	 * @return A return code.
	 */
	public abstract String load(Context pContext);

    /**
     * Fill the structure from the URL defined during the object creation
     * @return A return code.
     * @throws CatalogException
     */
	public abstract String parse() throws CatalogException;

    /**
     * Fill the structure from the provided content
     * @return A return code.
     * @throws CatalogException
     */
	public abstract String parse(String pContent) throws CatalogException;

    /**
     * Push the structure to the Catalog database
     */
	public abstract boolean save(Context pContext);

}
