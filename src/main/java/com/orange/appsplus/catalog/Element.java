package com.orange.appsplus.catalog;

import java.util.ArrayList;

/**
 * Basic Element of a catalog.
 *
 */
public class Element {

    /** Hash code seed.*/
    private static final int HASH_SEED = 16193;
    /** Hash code iterator.*/
    private static final int HASH_ITERATOR = 47;
    /** Identifier seed.*/
    private static int sIdentifierSeed = 1;
    /** Initial number of parents stored.*/
    private static final int INITIAL_PARENTS_NUMBER = 4;

    static final int SIZE_LINKS_LIST = 5;

    /** Identifier of the element.*/
    private final String mId;
    /** Name to display for the Element. */
    private final String mName;
    /** Type of the element.*/
    private final ElementTypes mType;
    /** Indicates if the element is new.*/
    private boolean mNew;
    /** Indicates if the element is highlighted.*/
    private boolean mHighlight;
    /** Indicates the element modification time stamp.*/
    private long mTimeStamp;
    /** Element description.*/
    private String mDesc = "";
    /** icon url for the element.*/
    private String mIcon;
    /** banner url for the element.*/
    private String mBanner;
    /** Cached hash code for the object.*/
    private final int mHashCode;

    /**
     * List of all parents (all of them leading to the root) of the element.
     */
    private final ArrayList<String> mParents = new ArrayList<>(INITIAL_PARENTS_NUMBER);

    /**
     * Matching ignores case. Both "webview" and "webapp" give WEB_EMBEDDED. Null or any other
     * string gives UNKNOWN, which the constructor rejects.
     */
    static ElementTypes string2Type(final String pType) {
        if (CatalogData.ELEMENT_TYPE_NAMEDLIST.equalsIgnoreCase(pType)) {
            return ElementTypes.NAMED_LIST;

        } else if (CatalogData.ELEMENT_TYPE_COVERFLOW.equalsIgnoreCase(pType)) {
            return ElementTypes.COVERFLOW;

        } else if (CatalogData.ELEMENT_TYPE_GROUPSHORTCUT.equalsIgnoreCase(pType)) {
            return ElementTypes.GROUP_SHORTCUT;

        } else if (CatalogData.ELEMENT_TYPE_WEBLINK.equalsIgnoreCase(pType)) {
            return ElementTypes.WEB_REMOTE;

        } else if (CatalogData.ELEMENT_TYPE_WEBVIEW.equalsIgnoreCase(pType)) {
            return ElementTypes.WEB_EMBEDDED;

        } else if (CatalogData.ELEMENT_TYPE_WEBAPP.equalsIgnoreCase(pType)) {
            return ElementTypes.WEB_EMBEDDED;

        } else if (CatalogData.ELEMENT_TYPE_SIDEBYSIDE.equalsIgnoreCase(pType)) {
            return ElementTypes.SIDE_BY_SIDE;

        } else if (CatalogData.ELEMENT_TYPE_ROOT.equalsIgnoreCase(pType)) {
            return ElementTypes.ROOT;
        } else if (CatalogData.ELEMENT_TYPE_APPLI.equalsIgnoreCase(pType)) {
            return ElementTypes.APPLICATION;
        } else if (CatalogData.ELEMENT_TYPE_ARTICLE.equalsIgnoreCase(pType)) {
            return ElementTypes.ARTICLE;
        } else {
            return ElementTypes.UNKNOWN;
        }
    }

    /**
     * Initiates an element.
     *
     * @param pTitle  Element name, shall not be <code>null</code>.
     * @param pId     Element identifier, shall not be <code>null</code>.
     * @param pNature Element type, shall not be <code>null</code>.
     * @throws CatalogException If <code>pTitle</code>, <code>pId</code> or
     *                          <code>pNature</code> is <code>null</code>, or <code>pNature</code> is unknown.
     */
    protected Element(String pTitle, String pId, ElementTypes pNature) throws CatalogException {
        // UNKNOWN is refused here, so an unrecognised type string cannot produce an element.
        if ((pTitle == null) || (pId == null) || (pNature == null) || (pNature == ElementTypes.UNKNOWN)) {
            throw new CatalogException();
        }
        mName = pTitle;
        mId = pId;
        mType = pNature;
        mHighlight = false;

        // The hash depends only on the id: 16193 * 47 = 761071, plus mId.hashCode(), with int
        // overflow wrapping. This matches equals, which compares ids only.
        int code = HASH_SEED * HASH_ITERATOR + mId.hashCode();
        mHashCode = code;
    }

    public boolean isEmpty() {
        return false;
    }

    @Override
    public String toString() {
        return this.mName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Element) {
            // Equal ids always give equal hashes, so this check only skips the string compare.
            // Name, type and class are ignored: any two elements with the same id are equal.
            if (o.hashCode() != hashCode()) {
                return false;
            }
            Element other = (Element) o;
            return mId.equals(other.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    // -------------------- GETTERS & SETTERS --------------------

    /**
     * Create the next identifier for future elements.
     *
     * @return the new identifier.
     */
    protected final String getNewIdentifier() {
        // The counter is static and shared by all elements. It yields "1", "2" and so on, one
        // value per call for the life of the process.
        return String.valueOf(sIdentifierSeed++);
    }

    public final String getName() {
        return mName;
    }

    /**
     * Returns the element's unique identifier.
     *
     * @return the element's unique identifier.
     */
    public final String getId() {
        return mId;
    }

    /**
     * Returns the type of the element.
     *
     * @return the type of the element.
     */
    public final ElementTypes getType() {
        return mType;
    }

    /**
     * Indicates if this element is a leaf.
     *
     * @return <code>false</code> by default.
     */
    public boolean isLeaf() {
        return false;
    }

    public final boolean isNew() {
        return mNew;
    }

    final void setNew(boolean pIsNew) {
        mNew = pIsNew;
    }

    public final boolean isHighlighted() {
        return mHighlight;
    }

    final void setHighlight(boolean pIsHighlight) {
        mHighlight = pIsHighlight;
    }

    public final long getTimestamp() {
        return mTimeStamp;
    }

    final void setTimestamp(final long pTimestamp) {
        mTimeStamp = pTimestamp;
    }

    public final String getDescription() {
        return mDesc;
    }

    final void setDescription(final String pDesc) {
        // Null is accepted, and getDescription then returns null instead of the initial "".
        this.mDesc = pDesc;
    }

    public final String getIconUrl() {
        return mIcon;
    }

    final void setIconUrl(final String pIcon) {
        this.mIcon = pIcon;
    }

    public final String getBannerUrl() {
        return mBanner;
    }

    final void setBannerUrl(final String pBanner) {
        this.mBanner = pBanner;
    }

    /**
     * Returns null, not an empty array, when no container has been recorded. Otherwise it returns
     * a new array in the order the containers were added.
     */
    public final String[] getContainers() {
        if (mParents.isEmpty()) {
            return null;
        } else {
            final String[] result = new String[mParents.size()];
            return mParents.toArray(result);
        }
    }

    final void addContainer(final String pContainerName) {
        // Duplicate container ids are ignored, and the order of first addition is kept.
        if (!mParents.contains(pContainerName)) {
            mParents.add(pContainerName);
        }
    }

    public Link getLink(final String pType) {
        // The base element has no links and returns null for every type.
        return null;
    }

    /**
     * UNKNOWN is only the fallback of string2Type. No constructed element can hold it.
     */
    public enum ElementTypes {

        ROOT,
        // group of shortcuts
        GROUP_SHORTCUT,
        // center picture menu
        COVERFLOW,
        SIDE_BY_SIDE,
        // list of applications
        NAMED_LIST,

        APPLICATION,
        ARTICLE,
        WEB_EMBEDDED,
        WEB_REMOTE,
        UNKNOWN
    }

}
