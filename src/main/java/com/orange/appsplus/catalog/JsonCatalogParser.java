package com.orange.appsplus.catalog;

import android.text.TextUtils;
import android.util.Log;

import com.orange.appsplus.util.DateConverter;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of Catalog received as a JSON object
 */
class JsonCatalogParser
{
	final private AbstractCatalog mCatalog;
	final private JSONObject mJsonObj;
	final private String mPackage;
    private String mRootId;
    private Category mCurrentCategory;
    private DateConverter mDateConverter;
    
    /**
     * Constructor
     * @param pJsonObject : JSONObject to parse
     * @param pElementsTable : catalog filled with the parsed Elements
     * @throws CatalogException
     */
    public JsonCatalogParser(JSONObject pJsonObject, AbstractCatalog pElementsTable) throws CatalogException
    {
		if (pJsonObject == null  ||  pElementsTable == null)
		{
			throw new CatalogException("CatalogParser - Constructor: null parameter");
		}
		mCatalog = pElementsTable;
		mJsonObj = pJsonObject;
		mPackage = CatalogManager.getPackage();
	}
	
    public String getRootId()
    {
    	return mRootId;
    }
    
	/**
	 * Parses the JSONObject and maps the data to a root Element and its child Elements 
	 * @return Identifier of the root Element (null when there are no items)
	 * @throws CatalogException when failing to parse
	 */
	public String jsonToCatalog() throws CatalogException
	{
		// Elements from a previous parse are removed first. Every failure below clears again, so
		// the catalog ends up either fully built or empty.
		clear();
		try
		{
    		String currentTime = mJsonObj.optString("timestamp");
    		// The converter is built from the root "timestamp" before any element is converted.
    		// setTimestamp() depends on it being set.
    		mDateConverter = new DateConverter(currentTime);
    		mCatalog.setTimestamp(mDateConverter.stringToMillisecond(currentTime));
    		JSONArray jsonArray = mJsonObj.optJSONArray("items");
    		// With no items no root is created and mRootId stays null. Only the load URL is kept,
    		// and it is null when "reference" is absent.
    		if (jsonArray == null  ||  jsonArray.length() == 0)
    		{
   				mCatalog.setLoadUrl(mJsonObj.optString("reference", null));
    		}
    		else
    		{
        		// "name" is required once there are items; if it is missing the whole parse fails.
        		// For example, the name "news" gives the root id "news_Root".
        		String rootName = mJsonObj.getString("name");
        		mRootId = rootName + "_Root";
        		mCurrentCategory = new Category(rootName, mRootId, Element.ElementTypes.ROOT);
        		mCatalog.addElement(mCurrentCategory);
	    		addItemsToCategory(mCurrentCategory, jsonArray);
	    		// add the "load" URL to the root Category - could be null
	    		mCatalog.setLoadUrl(mJsonObj.optString("reference", null));
    		}
		}
		catch (JSONException e)
		{
			Log.d("AppsPlus_Catalog", "JsonCatalogParser.jsonToCatalog() - Exception raised ", e);
			clear();
			throw new CatalogException("Error while converting JSON data to Catalog: " + e);
		}
		catch (CatalogException e)
		{
			clear();
			throw e;
		}
		return mRootId;
	}

	/**
	 * Adds a list of elements to the given Category
	 * @param pCurrentCategory : current category to add the items found in the array
	 * @param pJsonArray : array where all the elements are placed 
	 * @throws CatalogException
	 */
	void addItemsToCategory(Category pCurrentCategory, JSONArray pJsonArray) throws CatalogException
	{
		if (pJsonArray != null  &&  pJsonArray.length() != 0)
		{
    		try
    		{
	    		for (int index = 0; index < pJsonArray.length(); index ++)
	    		{
	    			JSONObject container = pJsonArray.getJSONObject(index);
	    			@SuppressWarnings("unchecked")
					Iterator<String> iter = container.keys();
	    			// Each array entry wraps one element under a key that gives its type. Only the
	    			// first key from keys() is used, and an empty wrapper object is skipped.
	    			if (iter.hasNext())
	    			{
	    				String typeStr = iter.next();
	    				JSONObject jsonElement = container.getJSONObject(typeStr);
	    				String id = jsonElement.getString("id");
	    				// do not process already added element
	    				Element currentElt = mCatalog.getElement(id);
	    				if (currentElt == null)
	    				{
	    					// retrieve the element type in order to call the right converting function
	    					if("category".equalsIgnoreCase(typeStr))
	    					{
	    						// For a "category" wrapper the concrete category kind is read from
	    						// the element's "type" field.
	    						typeStr = jsonElement.getString("type");
	    					}
	    					Element.ElementTypes type = Element.string2Type(typeStr);
	    					switch(type)
	    					{
	    					case APPLICATION:
	    						currentElt = jsonToApplication(jsonElement);
		    					break;
	    							    						
	    					case ARTICLE:
	    						currentElt = jsonToArticle(jsonElement);
	    						break;
	    						
	    					case WEB_EMBEDDED:
	    						currentElt = jsonToWebContent(jsonElement, true);
	    						break;
	    						
	    					case WEB_REMOTE:
	    						currentElt = jsonToWebContent(jsonElement, false);
	    						break;
	    						
	    					// Unknown types are skipped without error.
	    					case UNKNOWN:
	    						break;
	    					
	    					default:                 // every other type is a Category
	    						currentElt = jsonToCategory(jsonElement, type);
	    						break;
	    					}
	    					// currentElt is null for an unknown type, for this application itself,
	    					// for an application missing "title" or "id", and for a dropped empty
	    					// category.
	    					if (currentElt != null)
	    					{
	    						pCurrentCategory.addElement(currentElt);
		    					mCatalog.addElement(currentElt);
	    					}
	    				}
	    				else
	    				{
	    					// Set the Element found by id (exists) to the category
	    					pCurrentCategory.addElement(currentElt);
	    				}
	    			}
	    		}
    		}
    		catch (JSONException e)
    		{
    			throw new CatalogException("Error while converting JSON data to Category: " + e.getMessage());
    		}
		}
	}
	
	/**
	 * Converts a JSONObject corresponding to a Category to the Category data structure
	 * @param pJsonObj : JSONObject to convert
	 * @param pType : type of the Category (expected among type categories)
	 * @return Category data structure
	 * @throws CatalogException
	 */
	Category jsonToCategory(JSONObject pJsonObj, Element.ElementTypes pType) throws CatalogException
	{
		Category currentCategory = null;
		try
		{
			currentCategory = new Category(pJsonObj.getString("title"),
										   pJsonObj.getString("id"),
                                           pType);
			// add child Elements if Category is not empty
			addItemsToCategory(currentCategory, pJsonObj.optJSONArray("items"));
			// empty Categories of some types are dropped
			if (currentCategory.isEmpty())
			{
				Log.i("AppsPlus_Catalog", "JSON catalog parsing - Empty Category: " + currentCategory.getName());
				// Empty categories of only these three types are returned as null and are not
				// attached. Empty categories of other types are kept.
				if (pType == Element.ElementTypes.COVERFLOW  ||
					pType == Element.ElementTypes.NAMED_LIST  ||
					pType == Element.ElementTypes.SIDE_BY_SIDE)
				{
					currentCategory = null;
					return currentCategory;
				}
			}
			// build the timestamp
			String currentTime = pJsonObj.optString("timestamp");
    		setTimestamp(currentCategory, currentTime);
			currentCategory.setNew(pJsonObj.optBoolean("new"));
			currentCategory.setDescription(pJsonObj.optString("descriptionS"));
			// set pictures if any
			setElementPictures(currentCategory, pJsonObj.optJSONArray("pictures"));
		}
		catch (JSONException e)
		{
			throw new CatalogException("Error while converting JSON data to Category: " + e.getMessage());
		}
		return currentCategory;
	}
	
	/**
	 * Converts a JSONObject corresponding to an Application to the Application data structure
	 * @param pJsonObj : JSONObject to convert
	 * @return Application data structure
	 * @throws CatalogException
	 */
	Appli jsonToApplication(JSONObject pJsonObj) throws CatalogException
	{
		Appli currentElt = null;
		String packageName = pJsonObj.optString("launchLink");
		// do not take into account this application itself
		if (!packageName.equals(mPackage))
		{
    		try
    		{
    			currentElt = new Appli(pJsonObj.getString("title"),
    								   pJsonObj.getString("id"),
    								   pJsonObj.optString("version"));
    			String currentTime = pJsonObj.optString("timestamp");
    			setTimestamp(currentElt, currentTime);
    			currentElt.setNew(pJsonObj.optBoolean("new"));
    			currentElt.setDescription(pJsonObj.optString("descriptionS"));
    			setApplicationPictures(currentElt, pJsonObj.optJSONArray("pictures"));
    			// add the long description
    			currentElt.setDetailedDescription(pJsonObj.optString("descriptionP"));
    			currentElt.setRichDescription(pJsonObj.optString("descriptionR"));
    			// add the video(s), if any
    			setApplicationVideo(currentElt, pJsonObj.optJSONObject("video"));
    			// set the links if any
    			setApplicationLinks(currentElt, pJsonObj.optJSONArray("links"));
    			currentElt.setPublisher(pJsonObj.optString("publisher"));
    			currentElt.setPrice(pJsonObj.optString("price"));
    			currentElt.setPackageName(packageName);
    			currentElt.setApplicationId(pJsonObj.optString("componentId"));
    		}
    		catch(JSONException e)
    		{
    			// A missing "title" or "id" drops only this application. Articles and web contents
    			// instead throw, which aborts the whole parse.
    			currentElt = null;
    		}
		}
		return currentElt;
	}
	
	/**
	 * Converts a JSONObject corresponding to an Article to the Article data structure
	 * @param pJsonObj : JSONObject to convert
	 * @return Article data structure
	 * @throws CatalogException
	 */
	Article jsonToArticle(JSONObject pJsonObj) throws CatalogException
	{
		Article currentElt = null;
    	try
    	{
    		currentElt = new Article(pJsonObj.getString("title"),
    								 pJsonObj.getString("id"));
    		String timestamp = pJsonObj.optString("timestamp");
    		setTimestamp(currentElt, timestamp);
    		currentElt.setNew(pJsonObj.optBoolean("new"));
    		currentElt.setDescription(pJsonObj.optString("descriptionS"));
    		setArticlePictures(currentElt, pJsonObj.optJSONArray("pictures"));
			// add the long description
    		currentElt.setDetailedDescription(pJsonObj.optString("descriptionP"));
    		currentElt.setRichDescription(pJsonObj.optString("descriptionR"));
    		setArticleVideo(currentElt, pJsonObj.optJSONObject("video"));
    		setArticleLinks(currentElt, pJsonObj.optJSONArray("links"));
    	}
		catch(JSONException e)
		{
			throw new CatalogException("Error while converting JSON data to Article: " + e.getMessage());
		}
		return currentElt;
	}
	
	
	/**
	 * Converts a JSONObject corresponding to a WebContent to the WebContent data structure
	 * @param pJsonObj : JSONObject to convert
	 * @param pEmbedded : type of WebContent
	 * @return WebContent data structure
	 * @throws CatalogException
	 */
   	WebContent jsonToWebContent(JSONObject pJsonObj, boolean pEmbedded) throws CatalogException
   	{
   		WebContent currentElt = null;
   		try
    	{
        	currentElt = new WebContent(pJsonObj.getString("title"),
        								pJsonObj.getString("id"),
        								pEmbedded);
            String currentTime = pJsonObj.optString("timestamp");
			setTimestamp(currentElt, currentTime);        								
    		currentElt.setNew(pJsonObj.optBoolean("new"));
    		currentElt.setDescription(pJsonObj.optString("descriptionS"));
    		setElementPictures(currentElt, pJsonObj.optJSONArray("pictures"));
    		// "link" is required. If it is missing the whole parse fails, unlike the optional
    		// fields above.
    		currentElt.setLink(pJsonObj.getString("link"));
    	}
    	catch (JSONException e)
    	{
    		throw new CatalogException("Error while converting JSON data to WebContent: " + e.getMessage());
    	}
    	return currentElt;
    }
    
	/**
	 * Clears ElementsTable reference and object, set root Element reference to null
	 */
    void clear()
    {
    	mRootId = null;
    	mCatalog.clear();
    	mCurrentCategory = null;
    	mDateConverter = null;
    }
    
	/**
	 * Set elements related to the link to the application (optional)
	 * @param pElt : related Application
	 * @param pLinks : array of links of the Application
	 */
	private void setApplicationLinks(Appli pElt, JSONArray pLinks)
	{
		if (pLinks != null)
		{
			for (int index = 0; index < pLinks.length(); index ++)
			{
				JSONObject current = pLinks.optJSONObject(index);
				if (current != null)
				{
					Link link = buildLink(current);
					if (link != null)
					{
						pElt.setLink(link);
						// set the interested state if any
						if (link.getType() == Link.LinkTypes.INTERESTED)
						{
							pElt.setHighlight(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Set elements related to the link to the article (optional)
	 * @param pElt : related Article
	 * @param pLinks : array of links of the Article
	 */
	private void setArticleLinks(Article pElt, JSONArray pLinks)
	{
		if (pLinks != null)
		{
			for (int index = 0; index < pLinks.length(); index ++)
			{
				JSONObject current = pLinks.optJSONObject(index);
				if (current != null)
				{
					Link link = buildLink(current);
					if (link != null)
					{
						pElt.setLink(link);
						// set the interested state if any
						if (link.getType() == Link.LinkTypes.INTERESTED)
						{
							pElt.setHighlight(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Set elements related to the pictures of the application (optional)
	 * @param pElt : related Application
	 * @param pPictures : array of pictures of the Application
	 */
	private void setApplicationPictures(Appli pElt, JSONArray pPictures)
	{
		if (pPictures != null)
		{
			for (int index = 0; index < pPictures.length(); index ++)
			{
				JSONObject current = pPictures.optJSONObject(index);
				if (current != null)
				{
					// Each picture object supplies one image only, tried in the order icon,
					// banner, screenshot. A later icon or banner entry sets the URL again.
					if (current.has("icon"))
					{
						pElt.setIconUrl(current.optString("icon"));
					}
					else if (current.has("banner"))
					{
						pElt.setBannerUrl(current.optString("banner"));
					}
					else if (current.has("screenshot"))
					{
						pElt.addIllustration(current.optString("screenshot"));
					}
				}
			}
		}
	}
	
	/**
	 * Set elements related to the video of the application (optional)
	 * @param pElt : related Application
	 * @param pVideo : JSONObject of the videos of the Application
	 */
	private void setApplicationVideo(Appli pElt, JSONObject pVideo)
	{
		if (pVideo != null)
		{
			@SuppressWarnings("unchecked")
			Iterator<String> iterKeys = pVideo.keys();
			// Every value of the video object is added as a video, and the keys themselves are not
			// used.
			while (iterKeys.hasNext())
			{
				pElt.addVideo(pVideo.optString(iterKeys.next()));
			}
		}
	}
	
	/**
	 * Set elements related to the pictures of the article (optional)
	 * @param pElt : related Article
	 * @param pPictures : array of pictures of the Article
	 */
	private void setArticlePictures(Article pElt, JSONArray pPictures)
	{
		if (pPictures != null)
		{
			for (int index = 0; index < pPictures.length(); index ++)
			{
				JSONObject current = pPictures.optJSONObject(index);
				if (current != null)
				{
					if (current.has("icon"))
					{
						pElt.setIconUrl(current.optString("icon"));
					}
					else if (current.has("banner"))
					{
						pElt.setBannerUrl(current.optString("banner"));
					}
					else if (current.has("screenshot"))
					{
						pElt.addIllustration(current.optString("screenshot"));
					}
				}
			}
		}
	}
	
	/**
	 * Set elements related to the video of the article (optional)
	 * @param pElt : related Article
	 * @param pVideo : JSONObject of the videos of the Article
	 */
	private void setArticleVideo(Article pElt, JSONObject pVideo)
	{
		if (pVideo != null)
		{
			@SuppressWarnings("unchecked")
			Iterator<String> iterKeys = pVideo.keys();
			while (iterKeys.hasNext())
			{
				pElt.addVideo(pVideo.optString(iterKeys.next()));
			}
		}
	}
	
	/**
	 * Set elements related to the pictures of the element (optional)
	 * @param pElt : related Element
	 * @param pPictures : array of pictures of this Element
	 */
	private void setElementPictures(Element pElt, JSONArray pPictures)
	{
		if (pPictures != null)
		{
			for (int index = 0; index < pPictures.length(); index ++)
			{
				JSONObject current = pPictures.optJSONObject(index);
				if (current != null)
				{
					// Unlike the application and article variants, screenshot entries are ignored
					// here.
					if (current.has("icon"))
					{
						pElt.setIconUrl(current.optString("icon"));
					}
					else if (current.has("banner"))				
					{
						pElt.setBannerUrl(current.optString("banner"));
					}
				}
			}
		}
	}
	
	/**
	 * Sets the timestamp of an Element from its String form
	 * @param pElt : Element to which a timestamp is added
	 * @param pTime : time stamp as written in the Catalog
	 */
	private void setTimestamp(Element pElt, String pTime)
	{
		// mDateConverter is only set inside jsonToCatalog(), so this must not run before that
		// call.
		pElt.setTimestamp(mDateConverter.stringToMillisecond(pTime));
	}
	
	/**
	 * Builds a link from a JSONObject found in an array called "links" of a JSONObject
	 * @param pObj : JSONObject the link belongs to
	 * @return Built Link (or null if not enough data)
	 */
	private Link buildLink(JSONObject pObj)
	{
		Link link = null;
		if (pObj != null)
		{
			link = new Link();
			@SuppressWarnings("unchecked")
			Iterator<String> iterKeys = pObj.keys();
			String key = null;
			while (iterKeys.hasNext())
			{
				key = iterKeys.next();
				// Key matching is case-insensitive, and a key missing from the object leaves that
				// attribute unset.
				if ("name".equalsIgnoreCase(key))
				{
					link.setName(pObj.optString(key));
				}
				else if ("message".equalsIgnoreCase(key))
				{
					link.setData(formatMessage(pObj.optString(key)));
				}
				else if ("versionCode".equalsIgnoreCase(key))
				{
					link.setVersion(pObj.optString(key));
				}
				else if ("timestamp".equalsIgnoreCase(key))
				{
					link.setTimestamp(pObj.optString(key));
				}
				else if ("binarySize".equalsIgnoreCase(key))
				{
					link.setSize(pObj.optInt(key));
				}
				// any other key gives type and value, unless a recognized type with a value is already set
				// (OTHER excluded : can be overridden)
				else if (link.getType() == Link.LinkTypes.OTHER  ||
						link.getType() == Link.LinkTypes.NOT_SET  ||
						TextUtils.isEmpty(link.getValue()))
				{
					link.setType(Link.string2LinkType(key));
					link.setValue(pObj.optString(key));
				}
			}
			// A link with no value is discarded, whatever name or size it carries.
			if (TextUtils.isEmpty(link.getValue()))
			{
				link = null;
			}
		}
		return link;
	}
	
	/**
	 * Replaces each pair of consecutive backslashes by a single backslash in the message
	 * @param pData : data to modify
	 * @return Same String as argument if no modification was done
	 */
	private String formatMessage(String pData)
	{
		String retVal = pData;
		if (!TextUtils.isEmpty(retVal))
		{
			StringBuilder strBuil = new StringBuilder(pData.length());
			// '0' is only a starting value that is not a backslash, so the first character is
			// never treated as the second of a pair.
			char previous = '0';
			char current;
			for (int index = 0; index < retVal.length(); index ++)
			{
				current = retVal.charAt(index);
				if (current == '\\'  &&
					previous == '\\')
				{
					// avoids adding the current backslash
					previous = '0';
				}
				else
				{
					strBuil.append(current);
					previous = current;
				}
			}
			retVal = strBuil.toString();
		}
		// Returns the argument itself when it is null or empty.
		return retVal;
	}


}
