package com.orange.appsplus.catalog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Application/ binary elements representation.
 */
public class Appli extends Element {

	/**
	 * Enum of the possible media
	 */
	enum PreviewTypes {
		PICTURE, 			// Store an URL to an image
		IMAGE_PNG,			// Image in PNG format
		IMAGE_JPEG,			// Image in JPEG format
		IMAGE_GIF,
		VIDEO_DAILYMOTION,	// Link to a DailyMotion video
		VIDEO_YOUTUBE,		// Link to An YouTube video
        VIDEO_VIMEO,        // Link to a Vimeo video
        VIDEO_AVSP,         // Link to an AVSP video
		OTHER
	}

    /**
     * Publisher, price and descriptions start as "" so their getters return non-null until a
     * setter stores null. The binary fields and launch parameter start as null.
     */
    private String  mPublisher = "";

    /**
     * Fixed at construction; it may be null, since it is not checked.
     */
    private final String  mVersion;

	private String  mPrice = "";
	private String  mBinaryName;
	private String  mBinaryId;
	private String  mBinaryTimeStamp;

	private String  mLaunchParam;

	private String  mLongDesc = "";
	private String  mRichDesc = "";

	private LinkedList<String>  mIllustrations;
	private LinkedList<String>  mVideos;

	private List<Link> mLinksList;

    
	/**
	 * Matching ignores case. Only "jpg" gives IMAGE_JPEG, so "jpeg", null and any unknown value
	 * give OTHER. PICTURE and VIDEO_AVSP are not produced here.
	 */
	static PreviewTypes string2PreviewType(String pType) {
		PreviewTypes eMediaType = PreviewTypes.OTHER;

		if ("DailyMotion".equalsIgnoreCase(pType)) {
			eMediaType = PreviewTypes.VIDEO_DAILYMOTION;
		} else if ("Vimeo".equalsIgnoreCase (pType)) {
            eMediaType = PreviewTypes.VIDEO_VIMEO;
		} else if ("YouTube".equalsIgnoreCase(pType)) {
			eMediaType = PreviewTypes.VIDEO_YOUTUBE;
		} else if ("png".equalsIgnoreCase(pType)) {
			eMediaType = PreviewTypes.IMAGE_PNG;
		} else if ("jpg".equalsIgnoreCase(pType)) {
			eMediaType = PreviewTypes.IMAGE_JPEG;
        } else if ("gif".equalsIgnoreCase(pType)) {
            eMediaType = PreviewTypes.IMAGE_GIF;
		}

		return eMediaType;
	}

    /**
     * Null or any value other than "New" (case ignored) gives false.
     */
    public static boolean isNewElement(String pNew) {
        return "New".equalsIgnoreCase(pNew);
    }

	/**
	 * Build an Application Object
	 * @param pName Name of the application.
	 * @param pId Identifier of the application.
	 * @param pVersion Version of the app
	 */
	public Appli(String pName, String pId, String pVersion) throws CatalogException {
		// Applications built without the flag are not marked new.
		this (pName, pId, pVersion, false);
	}


    public Appli(String pName, String pId, String pVersion, boolean pNew) throws CatalogException {
        // The element type is forced to APPLICATION. Any CatalogException from Element propagates.
        super (pName, pId, Element.ElementTypes.APPLICATION);

        mVersion = pVersion;

        setNew(pNew);
    }


    @Override
    public final boolean isLeaf() {
        // Applications have no child
        return true;
    }

    /**
     * Get the version of the app
     * @return the version of the app
     */
    public final String getVersion() {
        return mVersion;
    }

	/**
	 * Get the publisher name
	 * @return The publisher of the Application.
	 */
    public final String getPublisher() {
        return mPublisher;
    }
	
	final void setPublisher(String pPublisher) {
	    mPublisher = pPublisher;
	}

	/**
	 * Get the price.
	 * @return The price of the Application.
	 */
	public final String getPrice(){
		return mPrice;
	}

	final void setPrice(String pPrice){
		mPrice = pPrice;
	}

    /**
     * Get the binary name.
     * @return The binary name of the Application.
     */
    public final String getPackageName(){
        return mBinaryName;
    }

    final void setPackageName(String pName){
        mBinaryName = pName;
    }

    /**
     * Get the binary identifier.
     * @return The binary identifier of the Application.
     */
    @Deprecated
    final String getApplicationId(){
        return mBinaryId;
    }

    final void setApplicationId(String pId){
        mBinaryId = pId;
    }

    /**
     * Get the "apk" time stamp.
     * @return The binary time stamp of the Application.
     */
@Deprecated
    public final String getBinaryTimestamp(){
        return mBinaryTimeStamp;
    }
	
	/**
	 * Get the launch parameter for direct launch.
	 * @return The launch parameter of the Application.
	 */
	@Deprecated
    public final String getLaunchParameter(){
		return mLaunchParam;
	}

    final void setlaunchParameters(String pLaunch){
        mLaunchParam = pLaunch;
    }

	/**
	 * Get the detailed description of the application.
	 * @return Long description of the application.
	 */
	public final String getDetailedDescription(){
		return mLongDesc;
	}

	/**
	 * Set a long description of the application.
	 * @param a_sLongDesc The detailed description to be set.
	 */
	final void setDetailedDescription(String a_sLongDesc){
		mLongDesc = a_sLongDesc;
	}

	/**
	 * Get the rich description of the application (HTML).
	 * @return Rich description of the application.
	 */
	public final String getRichDescription(){
		return mRichDesc;
	}

	/**
	 * Set the rich description of the application.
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

        // Always returns a new list, never null. Changing it does not change the element's links,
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
		// Identifiers come from getNewIdentifier() in setLink(), so the first link with this
		// identifier is returned. A null id returns null.
		Link  aRetVal = null;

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
		// Several links may share a type; the first one added wins. The same rule applies to
		// getLinkValue(), getLinkName() and isLinkSet().
		Link  aRetVal = null;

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
	 * Add an URL related to the application or a binary
	 * 
	 * @param pType Type of the information to be set
	 * @param pValue Link to be set.
	 */
	final void setLink(Link.LinkTypes pType, String pValue) {
		setLink (pType, null, pValue);
	}


	/**
	 * Add an URL related to the application or a binary
	 *
	 * @param pType Type of the information to be set
	 * @param pName Name of the link
     * @param pValue Link to be set.
	 */
	final void setLink(Link.LinkTypes pType, String pName, String pValue) {
		// A null or empty value is ignored silently. Links of the same type are never replaced,
		// only appended.
		if (! TextUtils.isEmpty(pValue)) {
			if (null == mLinksList)
				mLinksList = new ArrayList<> (SIZE_LINKS_LIST);

			Link link;

			// An empty name is stored as null, so getLinkName() returns null rather than "".
			if (TextUtils.isEmpty (pName)) {
				link = new Link (pType, null, pValue);
			} else {
				link = new Link (pType, pName, pValue);
			}

			// Each link is stamped with its owner's name and id and given a fresh identifier,
			// which getLink(String) searches for.
			link.setElementName(getName());
			link.setElementIdentifier(getId());
			link.setIdentifier(getNewIdentifier());

			mLinksList.add(link);
		}
	}


	/**
	 * Add an URL related to the application or a binary
	 * 
	 * @param pLink Link to be set.
	 */
	final void setLink(Link pLink) {
		if ((null != pLink) && (!TextUtils.isEmpty(pLink.getValue()))) {
            // The setters below stamp the clone, so the caller's Link keeps its own owner fields
            // and identifier.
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
	 * Add an illustration to the Appli Element
	 * @param pUrl Url of the illustration
	 * @return  Boolean to know if the illustration was added.
	 */
	final boolean addIllustration(String pUrl){
        boolean bResult;

		// Null or empty URLs are rejected with false. Duplicates are accepted and keep insertion
		// order.
		if (TextUtils.isEmpty (pUrl)) {
            bResult = false;
        } else {
            if (null == mIllustrations) {
                mIllustrations = new LinkedList<>();
            }

            bResult = mIllustrations.add(pUrl);
        }

		return bResult;
	}
	
	/**
	 * Get the number of illustrations referenced for the appli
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
	 * Get an iterator over the illustrations referenced for the appli
	 * @return Iterator of illustrations, null if there is none
	 */
	public final Iterator<String> getIllustrationsIterator(){
		// Returns null, not an empty iterator, when nothing was added, while the count returns 0.
		// The iterator runs over the internal list, so its remove() changes this element.
		return (null == mIllustrations) ? null : mIllustrations.iterator();
	}
	
	/**
	 * Add an video to the Appli Element
	 * @param pUrl Url of the video
	 * @return  Boolean to know if the video was added.
	 */
	final boolean addVideo(String pUrl){
        boolean bResult;

		if (TextUtils.isEmpty (pUrl)) {
            bResult = false;
        } else {
            if (null == mVideos) {
                mVideos = new LinkedList<>();
            }

            bResult = mVideos.add(pUrl);
        }

        return bResult;
	}
	
	/**
	 * Get the number of videos referenced for the appli
	 * @return Number of videos
	 */
	public final int getVideosCount(){
		int aRetVal = 0;
		
		if (null != mVideos){
			aRetVal = mVideos.size();
		}
		
		return aRetVal;
	}
	
	/**
	 * Get an iterator over the videos referenced for the appli
	 * @return Iterator of videos, null if there is none
	 */
	public final Iterator<String> getVideosIterator() {
		// Null when no video was added. The iterator is live over the internal list.
		return (null == mVideos) ? null : mVideos.iterator();
	}
}
