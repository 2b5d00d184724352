package com.orange.authentication.manager;

import android.text.TextUtils;

import com.orange.authentication.tools.ByteTools;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * This class contains information about the identity resulting from an authentication attempt.
 * <p>Among other things, this class allows the Orange Wassup Cookie to be retrieved through the {@link #getWassupCookie()} method.</p>
 */
public class OLUssoCookieIdentity extends OLAuthenticationIdentity
{
	/**
	 * These values are also treated as bit masks in equals(). MERGED (3) shares a bit with
	 * INTERNET (1) and with MOBILE (2).
	 */
	private static final int TYPE_NSRU=0;
	private static final int TYPE_INTERNET=1;
	private static final int TYPE_MOBILE=2;
	private static final int TYPE_MERGED=3;
	
	private String mDisplayName;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mMsisdn;
	private String mUserId;
	private int mUserIdentityType;
	private String mUserHierarchicalLevel;
	private String mMco;
	private String mLang;
	private String mUidpm;
	
	private OLUssoConvergenceStatusState mUserConvergenceStatus;
	
	private int mProductsSubscribtion;
	private String mUserCommercialSegment;
	
	private String mCookieName;
	private String mCookieValue;
	private String mCookieDomain;
	private String mCookiePath;
	private boolean mCookieSecure;
	private Date mCookieExpiryDate;

	private OLIdentityOrigin mOrigin;
	private String mUserGivenLogin;
	private String mTag;
	
	/**
	 * We consider an instance equals to another instance only if both userId are the same
	 * and the userIdentityType of the first identity has at least one common type with the userIdentityType of the second
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean equals = false;
		if (o instanceof OLUssoCookieIdentity)
		{
			OLUssoCookieIdentity other = (OLUssoCookieIdentity) o;
			if (this.mUserId.equals(other.mUserId))
			{
				equals = this.mUserIdentityType == other.mUserIdentityType
						|| (this.mUserIdentityType & other.mUserIdentityType) != 0;
			}
		}
		return equals;
	}

	/**
	 * Only the user id is hashed, so identities that are equal despite differing types still share
	 * a hash.
	 */
	@Override
	public int hashCode()
	{
		return mUserId.hashCode();
	}
	
	/**
	 * Retrieves the internal user identifier.
	 * @return the internal user identifier
	 */
    public String getUserId()
    {
    	return mUserId;
    }
    
	void setUserId(String internalUserId)
	{
		this.mUserId = internalUserId;
	}
	
	/**
	 * Retrieves the user's display name.
	 * @return the user's display name
	 */
    public String getDisplayName()
    {
    	return mDisplayName;
    }
    
	void setDisplayName(String userDisplayName)
	{
		this.mDisplayName = userDisplayName;
	}
	
	/**
	 * Retrieves the user's first name.
	 * @return the user's first name
	 */
    public String getFirstName()
    {
    	return mFirstName;
    }
    
	void setFirstName(String userFirstName)
	{
		this.mFirstName = userFirstName;
	}
	
	/**
	 * Retrieves the user's last name.
	 * @return the user's last name
	 */
    public String getLastName()
    {
    	return mLastName;
    }
    
	void setLastName(String userLastName)
	{
		this.mLastName = userLastName;
	}
	
	/**
	 * Retrieves the user's email address.
	 * @return the user's email address
	 */
    public String getEmail()
    {
    	return mEmail;
    }
    
	void setEmail(String email)
	{
		this.mEmail = email;
	}
	
	/**
	 * Retrieves the msisdn of the user.
	 * @return the user's msisdn
	 */
    public String getMsisdn()
    {
    	return mMsisdn;
    }
    
	void setMsisdn(String msisdn)
	{
		this.mMsisdn = msisdn;
	}
	
	/**
	 * Retrieves the user's identity type.
	 * @return the user's identity type
	 */
    public OLUssoIdentityType getUserIdentityType()
    {
    	OLUssoIdentityType result;
    	// Any stored value outside 0..3, including the -1 set for an unknown enum, maps to
    	// UNKNOWN_USER_TYPE.
    	switch(this.mUserIdentityType)
    	{
    	case TYPE_NSRU:
    		result = OLUssoIdentityType.NSRU;
    		break;
    	case TYPE_INTERNET:
    		result = OLUssoIdentityType.INTERNET;
    		break;
    	case TYPE_MOBILE:
    		result = OLUssoIdentityType.MOBILE;
    		break;
    	case TYPE_MERGED:
    		result = OLUssoIdentityType.MERGED;
    		break;
    	default:
    		result = OLUssoIdentityType.UNKNOWN_USER_TYPE;
    	}
    	return result;
    }
    
    /**
     * Returns whether the user's identity type is NSRU or not.
     * @return user's identity type is NSRU or not
     */
    public boolean isNSRU()
    {
		return mUserIdentityType == TYPE_NSRU;
    }
    
    /**
     * Returns whether the user's identity type is MOBILE or not.
     * @return user's identity type is MOBILE or not
     */
    public boolean isMobile()
    {
		return mUserIdentityType == TYPE_MOBILE;
    }
    
    /**
     * Returns whether the user's identity type is INTERNET or not.
     * @return user's identity type is INTERNET or not
     */
    public boolean isInternet()
    {
		return mUserIdentityType == TYPE_INTERNET;
    }

    /**
     * Returns whether the user's identity type is MERGED or not.
     * @return user's identity type is MERGED or not
     */
    public boolean isMerged()
    {
		return mUserIdentityType == TYPE_MERGED;
    }
    
    @Override
	boolean isInitialized()
    {
    	// Needs a cookie name, a non-empty user id and a known type. A cookie value alone is not
    	// enough.
    	return (mCookieName != null && !TextUtils.isEmpty(mUserId) && getUserIdentityType() != OLUssoIdentityType.UNKNOWN_USER_TYPE);
    }

    Cookie getCookie()
    {
    	BasicClientCookie result = null;
        // With no cookie name there is no cookie and null is returned, whatever the other cookie
        // fields hold.
        if (mCookieName != null)
        {
            result = new BasicClientCookie(mCookieName, mCookieValue);
            result.setDomain(mCookieDomain);
            result.setPath(mCookiePath);
            result.setSecure(mCookieSecure);
            result.setExpiryDate(mCookieExpiryDate);
        }
        return result;
    }

	void setCookie(Cookie cookie)
	{
		// A null cookie clears the name and value. The old domain and expiry stay but are
		// ignored, because every check tests the name.
		if (cookie == null)
		{
			mCookieName = null;
			mCookieValue = null;
		}
		else
		{
			mCookieName = cookie.getName();
			mCookieValue = cookie.getValue();
			mCookieDomain = cookie.getDomain();
			mCookiePath = cookie.getPath();
			mCookieSecure = cookie.isSecure();
			mCookieExpiryDate = cookie.getExpiryDate();
			// Marked valid only when a real cookie is stored.
			setValid();
		}
	}
	
    @Override
    protected boolean getValidity()
    {
		// A cookie without an expiry date counts as valid with no time limit. Otherwise it must
		// expire after the current moment.
		return this.mCookieExpiryDate == null || this.mCookieExpiryDate.after(new Date());
    }
    
    /**
     * Stores the raw code unchecked. Unknown codes are reported as UNKNOWN_USER_TYPE.
     */
    void setUserIdentityType(int identityType)
    {
    	this.mUserIdentityType = identityType;
    }
    
	void setUserIdentityType(OLUssoIdentityType identityType)
	{
		switch(identityType)
		{
		case NSRU:
			this.mUserIdentityType = TYPE_NSRU;
			break;
		case INTERNET:
			this.mUserIdentityType = TYPE_INTERNET;
			break;
		case MOBILE:
			this.mUserIdentityType = TYPE_MOBILE;
			break;
		case MERGED:
			this.mUserIdentityType = TYPE_MERGED;
			break;
		default:
			// -1 falls outside 0..3, so the type reads back as UNKNOWN_USER_TYPE.
			this.mUserIdentityType = -1;
		}
	}

	/**
	 * Get user hierarchical level of current identity.
	 * @return the user hierarchical level
	 */
	public String getUserHierarchicalLevel()
	{
		return mUserHierarchicalLevel;
	}

	void setUserHierarchicalLevel(String userHierarchicalLevel)
	{
		this.mUserHierarchicalLevel = userHierarchicalLevel;
	}
	
	/**
	 * Get mobile cellular operator.
	 * @return the mobile cellular operator
	 */
	public String getMco()
	{
		return mMco;
	}
	
	void setMco(String mco)
	{
		this.mMco = mco;
	}
	
	/**
	 * Get user language.
	 * @return the user language
	 */
	public String getUserLanguage()
	{
		return mLang;
	}

	void setUserLanguage(String language)
	{
		this.mLang = language;
	}
	
	void setUidpm(String userUidpm)
	{
		this.mUidpm = userUidpm;
	}
	
	OLUssoConvergenceStatusState getConvergenceStatus()
	{
		return this.mUserConvergenceStatus;
	}
	
	void setConvergenceStatus(String uscConvergenceStatus)
	{
		// Enum.valueOf needs the exact constant name. Any other string throws
		// IllegalArgumentException, and null throws NullPointerException.
		setConvergenceStatus(OLUssoConvergenceStatusState.valueOf(uscConvergenceStatus));
	}
	
	void setConvergenceStatus(OLUssoConvergenceStatusState convergenceStatus)
    {
    	this.mUserConvergenceStatus = convergenceStatus;
    }
	
	public int getProductsSubscribtion()
	{
		return this.mProductsSubscribtion;
	}
	
	void setProductsSubscribtion(String simOfrpr)
	{
		// Integer.parseInt throws NumberFormatException for text that is not a decimal int, such
		// as an empty string.
		setProductsSubscribtion(Integer.parseInt(simOfrpr));
	}
	
	void setProductsSubscribtion(int productSubscribtion)
	{
		this.mProductsSubscribtion = productSubscribtion;
	}

	public String getCommercialSegment()
	{
		return this.mUserCommercialSegment;
	}
	
	void setCommercialSegment(String userCommercialSegment)
	{
	    this.mUserCommercialSegment = userCommercialSegment;
	}
	
	String getUidpm()
	{
	    return this.mUidpm;
	}
	
	/**
	 * Consult the origin of this identity.
	 * @return the origin of this identity, possibly <code>null</code>
	 * @see OLIdentityOrigin
	 */
	public OLIdentityOrigin getOrigin() { return this.mOrigin; }

	void setOrigin(OLIdentityOrigin origin) { this.mOrigin = origin; }
	
	void setUserGivenLogin(String usedLogin)
	{
		this.mUserGivenLogin = usedLogin;
	}
	
	/**
	 * Get the login used in order to authenticate the user.
	 */
	public String getUserGivenLogin()
	{
		return this.mUserGivenLogin;
	}
	
	/**
	 * Set a user defined tag and save the identity.
	 * @param tag, String, user defined tag
	 */
	public void setTag(String tag) 
	{ 
		this.mTag = tag; 
		// Each call persists the whole identity through the shared manager, not just the tag.
		OLAuthenticationManager.getInstance().saveIdentity(this);
	}
	/**
	 * Returns the user defined tag.
	 * @return String, user defined tag.
	 */
	public String getTag(){ return this.mTag; }
	
	/** 
	 * Retrieve the raw USSO Wassup Cookie value of the identity.
	 * @return String the USSO Wassup Cookie value of the identity
	 */
	public String getWassupCookie()
	{
		return mCookieValue;
	}
	
	/** 
	 * Retrieve the decoded USSO Wassup Cookie value of the identity.
	 * @return String the USSO Wassup Cookie value of the identity.
	 */
	public String getDecodedWassupCookie()
	{
		String decodedCookieValue = null;
		// Returns null when no cookie value is stored. Decoded bytes are read with the platform
		// default charset.
		if(mCookieValue != null)
		{
			byte[] cookieBytes = ByteTools.toBytes(mCookieValue);
			decodedCookieValue = new String(cookieBytes);
		}
		return decodedCookieValue;
	}

	@Override
	public String toString()
	{
		// The cookie value itself is left out of this text, as are the uidpm and convergence
		// status.
		return "OLUssoCookieIdentity [mDisplayName=" + mDisplayName + ", mFirstName=" + mFirstName //$NON-NLS-1$ //$NON-NLS-2$
				+ ", mLastName=" + mLastName + ", mEmail=" + mEmail + ", mMsisdn=" + mMsisdn + ", mUserId=" + mUserId //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ ", mUserIdentityType=" + mUserIdentityType + ", mUserHierarchicalLevel=" + mUserHierarchicalLevel //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", mMco=" + mMco + ", mLang=" + mLang //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", mCookieName=" + mCookieName + ", mCookieDomain=" + mCookieDomain + ", mCookiePath=" + mCookiePath + ", mCookieSecure=" + mCookieSecure + ", mCookieExpiryDate=" + mCookieExpiryDate //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				+ ", mOrigin=" + mOrigin + ", mUserGivenLogin=" + mUserGivenLogin //$NON-NLS-1$ //$NON-NLS-2$
				+ ", mUserCommercialSegment=" + mUserCommercialSegment + ", mProductsSubscribtion=" + mProductsSubscribtion + ", mTag=" + mTag + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
