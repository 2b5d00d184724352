package com.orange.appsplus.catalog;

import android.text.TextUtils;
import android.util.Log;

import com.orange.appsplus.util.DateConverter;
import com.orange.appsplus.util.NetworkTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a link of an application element.
 */
public class Link implements Cloneable {
    /**
     * Enum giving all the possible link types
     */
    public static enum LinkTypes {
        /**
         * Link type pointing to the Android store website
         */
        ANDROID_MARKET,
        /**
         * Link type pointing to the app shop website
         */
        ORANGE_APPSHOP,
        /**
         * Link type for binary update from the catalog server 
         */
        ORANGE_UPDATE,
        /**
         * Link type intended to trigger a review of the application
         */
        REVIEW,
        /**
         * Link type related for sending SMS
         */
        SMS,
        /**
         * Link type related for making a call 
         */
        CALL,
        /**
         * Link type for triggering an USSD command 
         */
        USSD,
        /**
         * Link type to be used with a Webview
         */
        WEB,
        /**
         * Link type for asking validation before send message through a third part application (ex: Mail)
         * This is a simple SMS at the end.
         */
        INTERESTED,
        /**
         * Link type not explicitly identified
         */
        OTHER,
        /**
         * Default value used for unset link type 
         */
        NOT_SET
    }
    
    /**
     * These prefixes are matched case-insensitively at the start of the value by normalize(). The
     * "tel:" and "sms:" prefixes are stripped from the value, while "market:" is left in place.
     */
    private static final String SMS_URI_HEADER = "sms:";
    private static final String PHONE_URI_HEADER = "tel:";
    private static final String ANDROID_STORE_URI_HEADER = "market:";
    /**
     * Each separator both opens and closes a parameter, so a parameter is written as ";;name;;"
     * (default) or "!!name!!" (secret).
     */
    private static final String SEPARATOR_PARAMETER_DEFAULT = ";;";
    private static final String SEPARATOR_PARAMETER_SECRET = "!!";
    
    /**
     * Current link type
     */
    private LinkTypes mLinkType = LinkTypes.NOT_SET;
    /**
     * Id of the element containing the current link
     */
    private String mElementId;
    /**
     * Name of the identifier of the current link
     */
    private String mLinkId;
    /**
     * Name of the element containing the current link
     */
    private String mElementName;
    /**
     * Name of the current link 
     */
    private String mLinkName;
    /**
     * Value of the current link
     */
    private String mLinkValue;
    /**
     * Aditional data of the current link
     */
    private String mLinkData;
    /**
     * For the "ORANGE_UPDATE" link type: The string description of the version of the binary.
     */
     private String mLinkBinaryVersion;
    /**
     * For the "ORANGE_UPDATE" link type: The timestamp of the binary.<br/>
     * <code>0</code> Value means no timestamp set.<br/>
     * The value <strong>SHOULD</strong> be the time in millisecond that have passed since the basetime (GMT 1970-01-01).<br/>
     * Use {@link System#currentTimeMillis()} for getting the current time in a valid format.
     */
     private long mLinkBinaryTimestamp = 0;
     /**
      * For the "ORANGE_UPDATE" link type: The size of the associated binary in byte<br/>
      * <code>-1</code> value means no size set.
      */
      private int mLinkBinarySize = -1;
    
      /**
      * Value-Object to allow separation of the pieces of a link command (useful for USSD command)
       */
    public static class CommandPart {
        /**
         * Both fields are final, so a part never changes after construction.
         */
        final private CommandPartTypes mType;
        final private String mValue;
        
        /**
         * Factory style constructor which build the command part only if the given type and/or value are not null.<br/>
         * If the type is <code>null</code>, no command part will be built.<br/>
         * If the value is <code>null</code>, an empty value will be set.
         * @param pType the type of the command part.
         * @param pValue the value of the command part.
         * @return the built command part, or <code>null</code> if the type is null.
         */
        public static CommandPart create(final CommandPartTypes pType, final String pValue) {
            CommandPart resu = null;
            
            // A null type yields null rather than a part. getParts always passes a type, so its
            // list holds no null entries.
            if (pType != null) {
                if (pValue == null) {
                    resu = new CommandPart(pType, "");
                } else {
                    resu = new CommandPart(pType, pValue);
                }
            }
            
            return resu;
        }
        
        /**
         * Consctructor separating a command part in a type and a value.
         * @param pType the type of the command part.
         * @param pValue the value of the command part.
         */
        public CommandPart(final CommandPartTypes pType, final String pValue) {
            mType = pType;
            mValue = pValue;
        }
        
        @Override
        public String toString() {
            StringBuilder desc = new StringBuilder();
            
            desc.append(getClass().getCanonicalName());
            desc.append(" [type=").append(getType());
            desc.append("; value=").append(getValue());
            desc.append("]");
            
            return desc.toString();
        }
        
        /**
         * Return the type of part (see <code>CommandPartTypes</code>).
         * @return <code>RAW_CONTENT</code> (something to send as is); <code>DEFAULT_PARAMETER</code> (something that the proxy is allowed to replace); <code>SECRET_PARAMETER</code> (something that the proxy must keep secret).
         */
        public CommandPartTypes getType() {
            return mType;
        }
        
        /**
         * Return the value of the command part.
         * @return the value of the part as String.
         */
        public String getValue() {
            return mValue;
        }
    }
    
    /**
     * Enum giving the possible Command parts for the command link types:
     * <ul>
     * <li><code>RAW_CONTENT</code> (something to send as is);</li>
     * <li><code>DEFAULT_PARAMETER</code> (something that the proxy is allowed to replace);</li>
     * <li><code>SECRET_PARAMETER</code> (something that the proxy must not reveal)</li>
     * </ul>
     */
    public static enum CommandPartTypes {
        RAW_CONTENT,
        DEFAULT_PARAMETER,
        SECRET_PARAMETER
    }
    
    /**
     * Converter from String to LinkType.
     * @param pType The link type in String representation.
     * @return The LinkType that the string passed represent.
     */
    static LinkTypes string2LinkType(final String pType) {
        // A null or unrecognised string maps to OTHER. USSD and NOT_SET are never produced here.
        LinkTypes resu = LinkTypes.OTHER;
        
        // Matching ignores case.
        if ("local".equalsIgnoreCase(pType)) {
            resu = LinkTypes.ANDROID_MARKET;
            
        } else if ("web".equalsIgnoreCase(pType)) {
            resu = LinkTypes.WEB;
            
        } else if ("sms".equalsIgnoreCase(pType)) {
            resu = LinkTypes.SMS;
            
        } else if ("call".equalsIgnoreCase(pType)) {
            resu = LinkTypes.CALL;
            
        } else if ("review".equalsIgnoreCase(pType)) {
            resu = LinkTypes.REVIEW;
            
        } else if ("binary".equalsIgnoreCase(pType)) {
            resu = LinkTypes.ORANGE_UPDATE;
            
        } else if ("contact".equalsIgnoreCase(pType)) {
            resu = LinkTypes.INTERESTED;
            
        } else if ("Local".equalsIgnoreCase(pType)) {
            resu = LinkTypes.ANDROID_MARKET;
            
        } else if ("Orange App Shop".equalsIgnoreCase(pType)) {
            resu = LinkTypes.ORANGE_APPSHOP;
        }
        
        return resu;
    }
    
    /**
     * Constructor of the class. Set all variables to their default values.<br/>
     * No timestamp set.
     */
    public Link() {
        
    }
    
    /**
     * Constructor with initialisation of the link type and the name and value of the link.
     * The link type and value are normalized.
     * @param pType The type of the link to create.
     * @param pName The name of the link to create.
     * @param pValue The value of the link to create.
     */
    public Link(final LinkTypes pType, final String pName, final String pValue) {
        mLinkType = pType;
        mLinkName = pName;
        mLinkValue = pValue;
        // Normalization may change both the given type and the given value, so the getters can
        // return something other than what was passed in.
        normalize();
    }
    
    @Override
    public Link clone() {
        Link resu = null;
        
        try {
            // Object.clone copies the fields one by one. All of them are Strings, enums or
            // primitives, so the copy shares no mutable state. This class implements Cloneable, so
            // the exception cannot be thrown and the result is never null.
            resu = (Link) super.clone();
        } catch (final CloneNotSupportedException e) {
            /*
             * Should never occur: can clone all the elements of the class
             */
        }
        
        return resu;
    }
    
    /**
     * Give a String that represent the current link.</p>
     * May be used with logging service.
     */
    @Override
    public String toString() {
        StringBuilder desc = new StringBuilder();
        
        desc.append(getClass().getCanonicalName());
        desc.append(" - ").append(getName());
        desc.append(" [Id=").append(getIdentifier());
        desc.append("; type=").append(getType());
        desc.append("; value=").append(getValue());
        desc.append("] from Element \"").append(getElementName());
        desc.append("\" (").append(getElementIdentifier());
        desc.append(")");
        
        return desc.toString();
    }
    
    /**
     * Return the type of the link, the choice must be made within:<br/>
     * <ul><li>ANDROID_MARKET (link pointing to the Android store web site)</li>
     * <li>ORANGE_APPSHOP (link pointing to the app shop web site)</li>
     * <li>ORANGE_UPDATE (link triggering the directly download of the binary, from the catalog servers)</li>
     * <li>REVIEW (link triggering the review process - customer feedback)</li>
     * <li>SMS (link pre-filled for sending an SMS)</li>
     * <li>CALL (link pre-filled for phone dialing)</li>
     * <li>USSD (link command triggering USSD code)</li>
     * <li>WEB (link pointing to a webpage to be displayed within a WebView)</li>
     * <li>INTERESTED (token to send pop-up for third part application to send mail!! are you interested?... SMS)</li>
     * <li>OTHER (link which does not have specific behaviour)</li>
     * <li>NOT_SET (mistake prevention mechanism,
     *  the Developer should always set a link type value</li></ul>
     * @return The type of the current link according to enumeration LinkTypes.
     */
    public LinkTypes getType() {
        return mLinkType;
    }
    
    /**
     * Set the type of the link, the choice must be made within:<br/>
     * <ul><li>ANDROID_MARKET (link pointing to the Android store web site)</li>
     * <li>ORANGE_APPSHOP (link pointing to the app shop web site)</li>
     * <li>ORANGE_UPDATE (link triggering the directly download of the binary, from the catalog servers)</li>
     * <li>REVIEW (link triggering the review process - customer feedback)</li>
     * <li>SMS (link pre-filled for sending an SMS)</li>
     * <li>CALL (link pre-filled for phone dialing)</li>
     * <li>USSD (link command triggering USSD code)</li>
     * <li>WEB (link pointing to a webpage to be displayed within a WebView)</li>
     * <li>INTERESTED (token to send pop-up for third part application to send mail!! are you interested?... SMS)</li>
     * <li>OTHER (link which does not have specific behaviour)</li>
     * <li>NOT_SET (mistake prevention mechanism,
     *  the Developer should always set a link type value</li></ul>
     * The link type and value are normalized afterwards.
     * @param pType The type of the current link according to enumeration LinkTypes.
     */
    public void setType(final LinkTypes pType) {
        this.mLinkType = pType;
        // Re-running normalize() is how a value set earlier gets its prefix handled once a type is
        // known.
        normalize();
    }
    
    /**
     * Get the parent element friendly name
     * @return the friendly name of the parent element
     */
    public String getElementName() {
        return mElementName;
    }
    
    /**
     * Set the parent element friendly name
     * @param pName The name to set.
     */
    public void setElementName(final String pName) {
        this.mElementName = pName;
    }
    
    /**
     * Get the parent element static Id
     * @return the parent element static Id.
     */
    public String getElementIdentifier() {
        return mElementId;
    }
    
    /**
     * Set the parent element static Id
     * @param pId the identifier of the parent element
     */
    public void setElementIdentifier(final String pId) {
        this.mElementId = pId;
    }
    
    /**
     * Return the friendly name for the link for being displayed into UI
     * @return The name of the link (non internationalized string).
     */
    public String getName() {
        return mLinkName;
    }
    
    /**
     * Set the friendly name for the link for being displayed into UI
     * @param pName a name, without pattern, space-free recommended
     */
    public void setName(final String pName) {
        this.mLinkName = pName;
    }
    
    /**
     * The static string identifier of the link, unique for the parent element
     * @return The static string identifier of the link.
     */
    public String getIdentifier() {
        return mLinkId;
    }
    
    /**
     * Set the static string identifier of the link, unique for the parent element
     * @param pId an identifier, without pattern, space-free recommended
     */
    public void setIdentifier(final String pId) {
        this.mLinkId = pId;
    }
    
    /**
     * Give the value of the link, semantic for that value depends on the link type.<br/>
     * <ul>
     * <li>CALL: phone number, without prefix</li>
     * <li>SMS: body of the message, without recipient</li>
     * <li>WEB: web address of the webpage to be displayed</li>
     * </ul>
     * @return the value of the current link.
     */
    public String getValue() {
        return mLinkValue;
    }
    
    /**
     * Set the value of the link, semantic for that value depends on the link type.<br/>
     * <ul>
     * <li>CALL: phone number, without prefix</li>
     * <li>SMS: body of the message, without recipient</li>
     * <li>WEB: web address of the webpage to be displayed</li>
     * </ul>
     * The link type and value are normalized afterwards.
     * @param pValue Value set to the link
     */
    public void setValue(final String pValue) {
        this.mLinkValue = pValue;
        // The stored value may lose its "tel:" or "sms:" prefix, and the type may change to CALL,
        // SMS, ANDROID_MARKET, USSD or NOT_SET.
        normalize();
    }
    
    /**
     * Give the additional data of the link, semantic for that value depends on the link type.<br/>
     * For now this value is only used for USSD command with parameter. It's a kind of argument,
     * which can be added to the link.
     * @return the data of the current link.
     */
    public String getData() {
        return mLinkData;
    }
    
    /**
     * Set the data of the link, semantic for that value depends on the link type.<br/>
     * For now this value is only used for USSD command with parameter. It's a kind of argument,
     * which can be added to the link.
     * @param pData Data set to the link.
     * No normalization done: it is the overall caller's responsibility to set 
     * the link value and type relevant one to another
     */
    public void setData(final String pData) {
        // A later setValue or setType can overwrite this data when the new value carries USSD
        // separators.
        this.mLinkData = pData;
    }
    
    /**
     * For allowing discrimination between versions of a binary hosted on the catalog web site, 
     * as a string representing the version, which could be "1.1.11.7F", "1.3681153", "16787" or 
     * anything else uniquely discriminant for the version
     * @return <code>null</code> In case of not an "ORANGE_UPDATE" type link 
     * or if version is not set, else a non <code>null</code> String is returned.
     */
    public String getVersion() {
        String resu = null;

        // The version is stored whatever the type, but is exposed only for ORANGE_UPDATE. It
        // becomes visible again if the type later changes to ORANGE_UPDATE.
        if (mLinkType == LinkTypes.ORANGE_UPDATE) {
            resu = mLinkBinaryVersion;
        }

        return resu;
    }

    /**
     * For allowing discrimination between versions of a binary hosted on the catalog web site, 
     * as a string representing the version, which could be "1.1.11.7F", "1.3681153", "16787" or 
     * anything else uniquely discriminant for the version
     * @param pValue The string identifying the version of the current binary, could be <code>null</code>.
     */
     public void setVersion(final String pValue) {
        mLinkBinaryVersion = pValue;
    }

    /**
     * For allowing discrimination between versions of a binary hosted on the catalog web site, 
     * by storing the timestamp of the binary file to be fetched from the URL stored into that link value
     * @return <code>0</code> In case of not an "ORANGE_UPDATE" type link 
     * or if timestamp is not set, else give a timestamp in ms
     */
    public long getTimestamp() {
        long resu = 0;

        if (mLinkType == LinkTypes.ORANGE_UPDATE) {
            resu = mLinkBinaryTimestamp;
        }

        return resu;
    }

    /**
     * For allowing current timestamp generation through the regular call to {@link System#currentTimeMillis()}.
     * @param pDate The date to set to timestamp of the binary.<br/>
     * 0 value means: no timestamp set.
     */
    public void setTimestamp(final long pDate) {
        // Negative dates are clamped to 0, which is the "no timestamp" marker.
        if (pDate < 0) {
            mLinkBinaryTimestamp = 0;
        } else {
            mLinkBinaryTimestamp = pDate;
        }
    }

    /**
     * For allowing setting timestamp from a String
     * @param pDate The date to set as String in right format.
     */
    /* package */
    void setTimestamp(final String pDate) {
        mLinkBinaryTimestamp =  DateConverter.stringToMillisecondStatic(pDate);
    }
    
    /**
     * For allowing getting binary size from catalog before trying fetching the binary.
     * @return -1 In case of not an "ORANGE_UPDATE" type link or if size is not set, else the size in byte is returned.
     */
    public int getSize() {
        int resu = -1;

        if (mLinkType == LinkTypes.ORANGE_UPDATE) {
            resu = mLinkBinarySize;
        }

        return resu;
    }

    /**
     * For allowing setting binary size, can be used to fit a free space before trying downloading a binary.
     * @param pSize The size of the binary to be set in byte.<br/>
     * -1 Value means no size set.
     */
    public void setSize(final int pSize) {
        // Stored without any range check. As with the version, getSize exposes it only for
        // ORANGE_UPDATE links.
        mLinkBinarySize = pSize;
    }
    
    /**
     * For USSD link type, provide the possibility to get the base value and the parameters of USSD
     * command as {@link CommandPart} in a List.</p>
     * The first part is the base value; the data are split on the ";;" (default parameter)
     * and "!!" (secret parameter) enclosers, the remaining pieces being raw content.</p>
     * <p>Nested parameters are not allowed, first opened/closed parameters will be picked up first.
     * @return A <code>List <{@link CommandPart}></code> containing all parameters
     * and command if type is set to <code>USSD</code> and the value is not empty, else <code>null</code>
     * is returned.
     */
    public List<CommandPart> getParts() {
        // Stays null unless the type is USSD and the value is non-empty. Callers must handle null,
        // not only an empty list.
        List<CommandPart> resu = null;
        
        /*
         * Check necessary conditions for the method working
         */
        if ((mLinkType == LinkTypes.USSD) &&
                (!TextUtils.isEmpty(mLinkValue))) {
            Log.i("AppsPlus_Catalog", "USSD (indexOf) link base = " + mLinkValue);
            Log.i("AppsPlus_Catalog", "USSD link parameters = " + mLinkData);
            resu = new ArrayList<CommandPart>();
            
            // The base value is always the first part, even when the data is empty.
            resu.add(CommandPart.create(CommandPartTypes.RAW_CONTENT, mLinkValue));
            
            if (!TextUtils.isEmpty(mLinkData)) {
                int newLowerIndex = 0;
                int lastLowerIndex = 0;
                // Scans the data for enclosed parameters. Example: data ";;a;;b!!c!!d" gives the
                // parts DEFAULT "a", RAW "b", SECRET "c", RAW "d", after the leading RAW part
                // holding the value.
                int defaultNextIndex = mLinkData.indexOf(SEPARATOR_PARAMETER_DEFAULT);
                int secretNextIndex = mLinkData.indexOf(SEPARATOR_PARAMETER_SECRET);
                
                while ((defaultNextIndex != -1) || (secretNextIndex != -1)) {
                    int nextIndex = -1;
                    String usedEncloser = SEPARATOR_PARAMETER_DEFAULT;
                    CommandPartTypes usedType = CommandPartTypes.DEFAULT_PARAMETER;
                    
                    /*
                     * Apply do the following rules:
                     * - Outside from a pattern, we identify the first possible open to get the encloser (default or secret)
                     * - Inside a pattern, we identify the first possible close using the right encloser
                     */
                    if ((defaultNextIndex != -1) && ((defaultNextIndex < secretNextIndex) || (secretNextIndex == -1))) {
                        // The first separator is the default one
                        nextIndex = defaultNextIndex;
                    } else if ((secretNextIndex != -1) && ((secretNextIndex < defaultNextIndex) || (defaultNextIndex == -1))) {
                        // The first separator is the secret one
                        nextIndex = secretNextIndex;
                        usedEncloser = SEPARATOR_PARAMETER_SECRET;
                        usedType = CommandPartTypes.SECRET_PARAMETER;
                    }
                    
                    /*
                     * Part before the separator
                     */
                    if (nextIndex > lastLowerIndex) {
                        // Text between the previous closer and this opener becomes raw content. No
                        // part is added when the opener directly follows the previous closer or
                        // starts the data.
                        resu.add(CommandPart.create(CommandPartTypes.RAW_CONTENT, mLinkData.substring(lastLowerIndex, nextIndex)));
                    }
                    // Both indexes move past the opener, so newLowerIndex is where the parameter
                    // content starts.
                    newLowerIndex = nextIndex += usedEncloser.length();
                    
                    /*
                     * Looking for the encloser
                     */
                    if ((newLowerIndex >= mLinkData.length()) ||
                            ((nextIndex = mLinkData.indexOf(usedEncloser, newLowerIndex)) == -1)) {
                        /*
                         * Parameter open encloser, but not close encloser: ignore the parameter part
                         */
                        Log.w("AppsPlus_Catalog", "USSD link format error - Parameter not closed: ignored");
                        // Steps back onto the unclosed opener so the remainder step keeps it as
                        // raw text. Example: "x;;y" gives RAW "x" then RAW ";;y".
                        newLowerIndex -= usedEncloser.length();
                        break;
                    }
                    
                    // Only the matching encloser closes, so the other separator stays literal
                    // inside. "!!a;;b!!" gives SECRET "a;;b". Adjacent enclosers such as ";;;;"
                    // give an empty parameter.
                    resu.add(CommandPart.create(usedType, mLinkData.substring(newLowerIndex, nextIndex)));
                    newLowerIndex = nextIndex += usedEncloser.length();
                    // Marks the start of the next pending raw text, right after the closer.
                    lastLowerIndex = newLowerIndex;
                    
                    if (newLowerIndex >= mLinkData.length()) {
                        // Data ending exactly on a closer leaves no remainder, so the loop stops
                        // here.
                        break;
                    }
                    
                    // Searches resume after the closer, so text already consumed is never matched
                    // again.
                    defaultNextIndex = mLinkData.indexOf(SEPARATOR_PARAMETER_DEFAULT, newLowerIndex);
                    secretNextIndex = mLinkData.indexOf(SEPARATOR_PARAMETER_SECRET, newLowerIndex);
                }

                /*
                 * Deal with the remaining of the link after the last separator.
                 */
                if ((newLowerIndex != -1) && (newLowerIndex < mLinkData.length())) {
                    // Adds any trailing text after the last closer, or from an unclosed opener, as
                    // a single raw part.
                    resu.add(CommandPart.create(CommandPartTypes.RAW_CONTENT, mLinkData.substring(newLowerIndex)));
                }
            }
        }
        
        return resu;
    }
    
    /**
     * Normalize the link type and value.
     */
    private void normalize() {
        /*
         * If type set, there is always a type to choose.
         * So only normalize if we have a link type and a value
         */
        if ((mLinkType != LinkTypes.NOT_SET) &&
                (!TextUtils.isEmpty(mLinkValue))) {
            // The order of the checks decides the type. A "tel:" prefix forces CALL whatever type
            // was set before, even INTERESTED.
            if (mLinkValue.regionMatches(true, 0, PHONE_URI_HEADER, 0, PHONE_URI_HEADER.length())) {
                mLinkType = LinkTypes.CALL;
                mLinkValue = mLinkValue.substring(PHONE_URI_HEADER.length());
            } else if (mLinkValue.regionMatches(true, 0, SMS_URI_HEADER, 0, SMS_URI_HEADER.length())) {
                // An INTERESTED link keeps its type, and only loses the "sms:" prefix.
                if (mLinkType != LinkTypes.INTERESTED) {
                    mLinkType = LinkTypes.SMS;
                }
                mLinkValue = mLinkValue.substring(SMS_URI_HEADER.length());
            } else if (mLinkValue.regionMatches(true, 0, ANDROID_STORE_URI_HEADER, 0, ANDROID_STORE_URI_HEADER.length())) {
                // The value keeps its "market:" prefix; only the type is forced.
                mLinkType = LinkTypes.ANDROID_MARKET;
            }
            
            // USSD detection runs only for CALL links, whether that type was given directly or
            // derived from "tel:" above.
            if (mLinkType == LinkTypes.CALL) {
                Log.v("AppsPlus_Catalog", "Link.normalize() - Type: " + mLinkType + "; Value: " + mLinkValue);
                if (NetworkTools.seemsUssdCommand(mLinkValue)) {
                    if (NetworkTools.isUssdCommand(mLinkValue)) {
                        /*
                         * Set to USSD only if the link is a perfect match of USSD command
                         */
                        mLinkType  = LinkTypes.USSD;
                        // The value is split at the earliest separator of either kind. Example:
                        // "*100;;code;;#" becomes value "*100" and data ";;code;;#", which
                        // getParts later breaks up.
                        int defaultIndex = mLinkValue.indexOf(SEPARATOR_PARAMETER_DEFAULT);
                        int secretIndex = mLinkValue.indexOf(SEPARATOR_PARAMETER_SECRET);
                        int firstIndex = -1;
                        
                        if ((defaultIndex != -1) && (secretIndex != -1)) {
                            firstIndex = Math.min(defaultIndex, secretIndex);
                        } else if (defaultIndex == -1) {
                            firstIndex = secretIndex;
                        } else {
                            firstIndex = defaultIndex;
                        }
                        
                        // Data set earlier is replaced only when a separator is found; otherwise
                        // it is left as it was.
                        if (firstIndex != -1) {
                            /*
                             * Splitting the USSD link in the two parts: parameters go to mLinkData
                             */
                            mLinkData = mLinkValue.substring(firstIndex);
                            mLinkValue = mLinkValue.substring(0, firstIndex);
                        }
                        Log.v("AppsPlus_Catalog", "Link.normalize() - Normalized as " + mLinkType + "; Value: " + mLinkValue + "; Data: " + mLinkData);
                    } else {
                        /*
                         * Malformed USSD command: invalidate it
                         */
                        mLinkType = LinkTypes.NOT_SET;
                        Log.d("AppsPlus_Catalog", "Link.normalize() - Invalidated because malformed: " + mLinkType + "; Value: " + mLinkValue);
                    }
                } 
            }
        }
    }
}
