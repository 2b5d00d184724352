/*
 * Holds the string, character and numeric constants shared by the catalog package: private
 * directory names, setting keys, query-string separators, file extensions, the tag and attribute
 * names read by the XML and JSON parsers, element type names and link type names. CatalogHelper
 * builds stored catalog file paths from CATALOGS_DIR plus a catalog name and CATALOG_FILE_JSON or
 * CATALOG_FILE_XML, and Element.string2Type maps the ELEMENT_TYPE_ values to enum types. The class
 * cannot be instantiated. Its one method turns a free-form format string into a CatalogFormat.
 */
package com.orange.appsplus.catalog;

import java.util.Locale;

/**
 * Constants for catalogs.
 */
final class CatalogData {

    /** debug tag. */
    static final String LOG_TAG = "AppsPlus_Catalog";

    /** AppsPlus dir name. */
    static final String APPSPLUS_DIR = "appsPlus";
    /** catalogs files dir name.*/
    static final String CATALOGS_DIR = "appsPluscatalogs";
    /**
     * Directory name kept beside CATALOGS_DIR under the same APPSPLUS_DIR prefix naming.
     */
    static final String IMAGES_DIR = "appsPlusimages";



    /**
     * Key names, not values; each string is the name under which a setting or catalog list is
     * stored.
     */
    static final String APPS_PLUS_SETTINGS = "AppsPlusSettings";
    public static final String APPS_PLUS_CATALOGS = "AppsPlusCatalogs";
    public static final String APPS_PLUS_CATALOGS_TO_LOAD = "AppsPlusToLoad";
    static final String CATALOGS_TOTAL_COUNT = "CatalogsTotalCount";

	/**
	 * Used where an empty string is needed, instead of repeating the literal.
	 */
	public static final String STRING_BLANK = "";
	static final String CATALOG_NAME_DEFAULT = "AppsPlus";
	/**
	 * CatalogHelper.getDefaultRootId appends this to a catalog name, so "AppsPlus" gives the root
	 * id "AppsPlus_Root".
	 */
	static final String CATALOG_ROOT_SUFFIX = "_Root";
	/**
	 * Separators kept as strings so they can be concatenated directly when a query string is
	 * built.
	 */
	public static final String STRING_EQUAL = "=";
	public static final String STRING_AMPERSAND = "&";
	public static final String STRING_QUESTION = "?";
	public static final String STRING_LF = "\n";
	/**
	 * Kept as a char rather than a String, so it suits char-based splitting or appending.
	 */
	public static final char CHAR_COMMA = ',';

	static final String CATALOG_URL = "CatalogUrl";
	static final String CATALOG_URL_MODIFIED = "IsUrlModified";
	static final String CATALOG_LAST_MODIFICATION = "ModifiedAt";
	/**
	 * Same value as JSON_TAG_ROOT.
	 */
	static final String CATALOG_PARAM_CATALOGS = "catalogs";
	
    /** catalog file extension.*/
    static final String CATALOG_FILE_XML = ".xml";
    /** catalog file extension.*/
    static final String CATALOG_FILE_JSON = ".json";

    /** Byte buffer size. */
    static final int BUFFER_SIZE = 8192;

    /**
     * Private default constructor to avoid instantiation.
     */
    private CatalogData() {
    }

    // ----------------
    // XML parser tags
    // ----------------
    static final String XML_ATTRIBUTE_ID = "id";
    static final String XML_ATTRIBUTE_VERSION = "version";
    static final String XML_ATTRIBUTE_TYPE = "type";
    static final String XML_ATTR_TYPE_GIF = "gif";
    static final String XML_ATTR_TYPE_JPG = "jpg";
    static final String XML_ATTR_TYPE_PNG = "png";
    /**
     * Attribute values from XML catalogs; their spelling and case differ from the JSON_TAG_TYPE_
     * and LINK_TYPE_ values for similar types, so the two families are not interchangeable.
     */
    static final String XML_ATTR_TYPE_ANDROID = "Local";
    static final String XML_ATTR_TYPE_ORANGE = "Orange App Shop";
    static final String XML_ATTR_TYPE_REVIEW = "Review";
    static final String XML_ATTR_TYPE_YOUTUBE = "YouTube";
    static final String XML_ATTR_TYPE_VIMEO = "Vimeo";
    static final String XML_ATTR_TYPE_DAILYMOTION = "DailyMotion";
    static final String XML_ATTRIBUTE_NEW = "new";
    /**
     * Possible values of the "new" attribute, spelled as words rather than booleans.
     */
    static final String XML_ATTR_NEW_TRUE = "New";
    static final String XML_ATTR_NEW_FALSE = "Old";
    static final String XML_TAG_ROOT = "catalog";
    static final String XML_TAG_LIST = "items";
    static final String XML_TAG_GROUP = "category";
    static final String XML_TAG_APPLI = "item";
    static final String XML_ATTRIBUTE_NAME = "name";
    static final String XML_TAG_SHORT_DESC_GROUP = "description";
    static final String XML_TAG_SHORT_DESC_APPLI = "short-description";
    static final String XML_TAG_LONG_DESC = "long-description";
    static final String XML_TAG_ICON = "icon";
    static final String XML_TAG_BANNER = "banner";
    static final String XML_TAG_PUBLISHER = "publisher";
    static final String XML_TAG_PRICE = "estimated-price";
    static final String XML_TAG_LINKS_LIST = "deep-links";
    static final String XML_TAG_LINK = "deep-link";
    static final String XML_TAG_APPLI_ID = "binaryID";
    static final String XML_TAG_APPLI_NAME = "binaryName";
    static final String XML_TAG_LAUNCH = "launchParameter";
    static final String XML_TAG_PREVIEWS_LIST = "previews";
    static final String XML_TAG_PREVIEW = "preview";

    // ----------------
    // JSON parser tags
    // ----------------
    static final String JSON_TAG_VERSION = "version";
    static final String JSON_TAG_ID = "id";
    /**
     * JSON root key that lists the catalogs in a source.
     */
    static final String JSON_TAG_ROOT = "catalogs";
    static final String JSON_TAG_CATALOG_NAME = "name";
    static final String JSON_TAG_LIST = "items";
    static final String JSON_TAG_TYPE = "type";
    static final String JSON_TAG_NAME = "title";
    /**
     * The suffixes S, P and R tell apart three separate description keys, and each key is read on
     * its own.
     */
    static final String JSON_TAG_SHORT_DESC = "descriptionS";
    static final String JSON_TAG_LONG_DESC = "descriptionP";
    static final String JSON_TAG_RICH_DESC = "descriptionR";
    static final String JSON_TAG_BANNER = "banner";
    static final String JSON_TAG_ICON = "icon";
    static final String JSON_TAG_PRICE = "price";
    static final String JSON_TAG_URL = "reference";
    static final String JSON_TAG_GROUP = "category";
    static final String JSON_TAG_NEW = "new";

    static final String JSON_TAG_LINKS_LIST = "links";
    static final String JSON_TAG_LINK_MESSAGE = "message";
    static final String JSON_TAG_LINK = "link";
    static final String JSON_TAG_LINK_TIMESTAMP = "timestamp";
    static final String JSON_TAG_LINK_VERSION = "versionCode";
    static final String JSON_TAG_LINK_NAME = "name";
    static final String JSON_TAG_LINK_SIZE = "binarySize";
    /**
     * Same key as JSON_TAG_LINK_TIMESTAMP, read at the item level instead of inside a link.
     */
    static final String JSON_TAG_TIMESTAMP = "timestamp";

    static final String JSON_TAG_APPLI_ID = "componentId";
    static final String JSON_TAG_APPLI_NAME = "launchLink";

    static final String JSON_TAG_PUBLISHER = "publisher";
    static final String JSON_TAG_PICTURES = "pictures";
    static final String JSON_TAG_VIDEOS = "video";
    static final String JSON_TAG_ILLUSTRATION = "screenshot";

    // json tag for catalogs files
    static final String JSON_TAG_APPLI = "application";
    static final String JSON_TAG_ARTICLE = "article";
    static final String JSON_TAG_WEBVIEW = "webview";
    static final String JSON_TAG_WEBAPP = "webapp";
    static final String JSON_TAG_WEBLINK = "weblink";
    // json "application" attributes
    static final String JSON_TAG_TYPE_DAILYMOTION = "dailymotion";
    static final String JSON_TAG_TYPE_YOUTUBE = "youtube";
    static final String JSON_TAG_TYPE_VIMEO = "avsp";

    // ---------------
    // other parameters for catalog files
    // ---------------
    static final String ELEMENT_TYPE_ROOT = "root";
    static final String ELEMENT_TYPE_GROUPSHORTCUT = "groupshortcut";
    static final String ELEMENT_TYPE_COVERFLOW = "coverflow";
    static final String ELEMENT_TYPE_SIDEBYSIDE = "sidebyside";
    static final String ELEMENT_TYPE_NAMEDLIST = "namedlist";
    static final String ELEMENT_TYPE_APPLI = "application";
    static final String ELEMENT_TYPE_ARTICLE = "article";
    static final String ELEMENT_TYPE_WEBLINK = "weblink";
    static final String ELEMENT_TYPE_WEBVIEW = "webview";
    static final String ELEMENT_TYPE_WEBAPP = "webapp";

    /**
     * CatalogHelper switches on this value: XML builds an XmlCatalog, JSON builds a JsonCatalog,
     * and NOT_VALID falls to the default branch, so no catalog is created and the source's catalog
     * name set is cleared.
     */
    enum CatalogFormat {
        XML, JSON, NOT_VALID
    }

    static final String LINK_TYPE_ANDROID_MARKET = "local";
    static final String LINK_TYPE_INTERESTED = "contact";
    /**
     * LINK_TYPE_MORE_INFO and LINK_TYPE_WEB both hold "web", so a lookup by either name finds the
     * same link type.
     */
    static final String LINK_TYPE_MORE_INFO = "web";
    static final String LINK_TYPE_WEB = "web";
    static final String LINK_TYPE_ORANGE_UPDATE = "binary";
    static final String LINK_TYPE_REVIEW = "review";
    static final String LINK_TYPE_SMS = "sms";
    static final String LINK_TYPE_CALL = "call";

    /**
     * Detects the format by substring, not exact match, so "catalog.xml", "text/XML" or
     * "application/json" all work. The XML test runs first, so a string holding both words, such
     * as "xml2json", gives XML.
     */
    static CatalogFormat stringToCatalogFormat(final String pFormatAsString) {
        CatalogFormat result;
        if (pFormatAsString != null) {
            // Lower-cases with a fixed locale so the result does not change with the device
            // language.
            String format = pFormatAsString.toLowerCase(Locale.ENGLISH);
            if (format.contains("xml"))
                result = CatalogFormat.XML;
            else
                result = (format.contains("json")) ? CatalogFormat.JSON : CatalogFormat.NOT_VALID;
        } else {
            // A null input gives NOT_VALID rather than throwing.
            result = CatalogFormat.NOT_VALID;
        }
        return result;
    }
}
