package com.orange.appsplus.catalog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Article element: a leaf carrying descriptions, media URLs and links. The link and media rules
 * match Appli, but ArrayList is used instead of LinkedList.
 */
public class Article extends Element {
    /**
     * Descriptions start as "" so the getters return non-null until a setter stores null.
     */
    private String  mLongDesc = "";
    private String  mRichDesc = "";

    private List<String>  mIllustrations;
    private List<String>  mVideos;

    private List<Link> mLinksList;

    public Article(String pName, String pId) throws CatalogException {
        // The element type is forced to ARTICLE. Any CatalogException from Element propagates.
        super(pName, pId, ElementTypes.ARTICLE);
    }

    @Override
    public final boolean isLeaf() {
        // Articles have no child
        return true;
    }

    /**
     * Get the detailed description of the article.
     * @return Long description of the article.
     */
    public final String getDetailedDescription(){
        return mLongDesc;
    }

    /**
     * Set a long description of the article.
     * @param a_sLongDesc The detailed description to be set.
     */
    final void setDetailedDescription(String a_sLongDesc){
        mLongDesc = a_sLongDesc;
    }

    /**
     * Get the rich description of the article (HTML).
     * @return Rich description of the article.
     */
    public final String getRichDescription(){
        return mRichDesc;
    }

    /**
     * Set the rich description of the article.
     * @param a_sLongDesc The rich description to be set.
     */
    final void setRichDescription(String a_sLongDesc){
        mRichDesc = a_sLongDesc;
    }

    /**
     * Retrieves all the  technical & information links associated to the element.
     * @return List of associated links.
     */
    public final List<Link> getLinksList() {
        return getLinksList (null);
    }

    /**
     * Retrieves all the  technical & information links associated to the element.
     * @return List of associated links.
     */
    public final List<Link> getLinksList(Link.LinkTypes pType) {
        List<Link>  aRetVal;

        // Always returns a new list, never null. Edits to it leave the article's links untouched,
        // but the Link objects are shared.
        if (null == mLinksList) {
            aRetVal = new ArrayList<> (0);
        } else {
            if (pType == null) {
                aRetVal = new ArrayList<>(mLinksList);
            } else {
                aRetVal = new ArrayList<>(SIZE_LINKS_LIST);

                if (null != mLinksList) {
                    for (Link link : mLinksList) {
                        if (link.getType() == pType) {
                            aRetVal.add(link);
                        }
                    }
                }
            }
        }

        return aRetVal;
    }

    @Override
    public final Link getLink(String pId) {
        Link  aRetVal = null;

        // Matches the identifiers assigned by getNewIdentifier() in setLink(). A null id returns
        // null.
        if ((null != mLinksList) && (null != pId)) {
            for (Link link : mLinksList) {
                if (pId.equals (link.getIdentifier())) {
                    aRetVal = link;
                    break;
                }
            }
        }

        return aRetVal;
    }

    /**
     * Get an URL link to download a binary,
     * get an information or buy a package.
     *
     * @param pType Type of the Link to be retrieved.
     * @return The requested link if exists, null otherwise.
     */
    public final Link getLink(Link.LinkTypes pType){
        Link  aRetVal = null;

        // When several links share a type, the first one added is returned. A null type matches
        // only links whose type is null.
        if (null != mLinksList) {
            for (Link link : mLinksList) {
                if (link.getType() == pType) {
                    aRetVal = link;
                    break;
                }
            }
        }

        return aRetVal;
    }

    /**
     * Get an URL link to download a binary,
     * get an information or buy a package.
     *
     * @param pType Type of the Link to be retrieved.
     * @return The requested link value if exists, null otherwise.
     */
    public final String getLinkValue(Link.LinkTypes pType){
        String aRetVal = null;

        if (null != mLinksList) {
            for (Link link : mLinksList) {
                if (link.getType() == pType) {
                    aRetVal = link.getValue();
                    break;
                }
            }
        }

        return aRetVal;
    }

    /**
     * Get an URL link to download a binary,
     * get an information or buy a package.
     *
     * @param pType Type of the Link to be retrieved.
     * @return The requested link name if exists, null otherwise.
     */
    public final String getLinkName(Link.LinkTypes pType){
        String aRetVal = null;

        if (null != mLinksList) {
            for (Link link : mLinksList) {
                if (link.getType() == pType) {
                    aRetVal = link.getName();
                    break;
                }
            }
        }

        return aRetVal;
    }

    /**
     * Add an URL related to the article
     *
     * @param pType Type of the information to be set
     * @param pValue Link to be set.
     */
    final void setLink(Link.LinkTypes pType, String pValue) {
        setLink (pType, null, pValue);
    }


    /**
     * Add an URL related to the article
     *
     * @param pType Type of the information to be set
     * @param pName Name of the link
     * @param pValue Link to be set.
     */
    final void setLink(Link.LinkTypes pType, String pName, String pValue) {
        // A null or empty value adds nothing. Links of the same type accumulate rather than
        // replace each other.
        if (! TextUtils.isEmpty(pValue)) {
            if (null == mLinksList)
                mLinksList = new ArrayList<> (SIZE_LINKS_LIST);

            Link link;

            // An empty name is kept as null, so getLinkName() returns null rather than "".
            if (TextUtils.isEmpty (pName)) {
                link = new Link (pType, null, pValue);
            } else {
                link = new Link (pType, pName, pValue);
            }

            // Stamps the owner's name and id and a fresh identifier that getLink(String) relies
            // on.
            link.setElementName(getName());
            link.setElementIdentifier(getId());
            link.setIdentifier(getNewIdentifier());

            mLinksList.add(link);
        }
    }


    /**
     * Add an URL related to the article
     *
     * @param pLink Link to be set.
     */
    final void setLink(Link pLink) {
        if ((null != pLink) && (!TextUtils.isEmpty(pLink.getValue()))) {
            // The clone is stamped, so the caller's Link keeps its own owner fields and
            // identifier.
            Link cloned = pLink.clone();

            cloned.setElementName(getName());
            cloned.setElementIdentifier(getId());
            cloned.setIdentifier(getNewIdentifier());

            if (null == mLinksList) {
                mLinksList = new ArrayList<> (SIZE_LINKS_LIST);
            }

            mLinksList.add (cloned);
        }
    }

    public final boolean isLinkSet(Link.LinkTypes pType){
        boolean aRetVal = false;

        if (null != mLinksList) {
            for (Link link : mLinksList) {
                if (link.getType() == pType) {
                    aRetVal = true;
                    break;
                }
            }
        }

        return aRetVal;
    }

    /**
     * Add an illustration to the Article Element
     * @param pUrl Url of the illustration
     * @return  Boolean to know if the illustration was added.
     */
    final boolean addIllustration(String pUrl){
        boolean bResult;

        // Null or empty URLs return false. Duplicate URLs are accepted.
        if (TextUtils.isEmpty (pUrl)) {
            bResult = false;
        } else {
            if (null == mIllustrations) {
                mIllustrations = new ArrayList<>();
            }

            bResult = mIllustrations.add(pUrl);
        }

        return bResult;
    }

    /**
     * Get the number of illustrations referenced for the article
     * @return Number of illustrations
     */
    public final int getIllustrationsCount(){
        int aRetVal = 0;

        if (null != mIllustrations) {
            aRetVal = mIllustrations.size();
        }

        return aRetVal;
    }

    /**
     * Get an iterator over the illustrations referenced for the article
     * @return Iterator of illustrations, null if there is none
     */
    public final Iterator<String> getIllustrationsIterator() {
        // Null when nothing was added, while the count reports 0. The iterator's remove() alters
        // this article's list.
        return (null == mIllustrations) ? null : mIllustrations.iterator();
    }

    /**
     * Add an video to the Article Element
     * @param pUrl Url of the video
     * @return  Boolean to know if the video was added.
     */
    final boolean addVideo(String pUrl) {
        boolean bResult;

        if (TextUtils.isEmpty (pUrl)) {
            bResult = false;
        } else {
            if (null == mVideos) {
                mVideos = new ArrayList<>();
            }

            bResult = mVideos.add(pUrl);
        }

        return bResult;
    }

    /**
     * Get the number of videos referenced for the article
     * @return Number of videos
     */
    public final int getVideosCount() {
        return (null == mVideos) ? 0 : mVideos.size();
    }

    /**
     * Get an iterator over the videos referenced for the article
     * @return Iterator of videos, null if there is none
     */
    public final Iterator<String> getVideosIterator() {
        return (null == mVideos) ? null : mVideos.iterator();
    }
}
