package com.orange.appsplus.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonCatalog extends AbstractCatalog
{
	// CATALOGS contains the JSON object to parse 
	private final static Map<String, JSONObject> CATALOGS = new HashMap<String, JSONObject>();
	
	/**
	 * Renews CATALOGS Map before parsing of JSONObjects associated with the source
	 * @param pToParse : JSON String expected
	 * @param pNamesList : list filled with Catalog names found in the "catalogs" array
	 * @return False when failing to extract the Catalogs list
	 */
	static boolean setCatalogSource(String pToParse, Set<String> pNamesList)
	{
		boolean retVal = false;
		// Entries from an earlier source are dropped first. pNamesList is not cleared, so names
		// are added to whatever the caller passed in.
		CATALOGS.clear();
		try
		{
			JSONObject toParse = new JSONObject(pToParse);
			JSONArray catalogsList = toParse.getJSONArray("catalogs");
			String catName = null;
			JSONObject catalogDesc = null;
			for (int index = 0; index < catalogsList.length(); index ++)
			{
				// get the name of each Catalog in order to display it 
				catalogDesc = catalogsList.optJSONObject(index);
				if (catalogDesc != null)
				{
					catName = catalogDesc.optString("name");
					// Entries that are not objects, or whose "name" is missing or empty, are
					// skipped. With duplicate names the later object replaces the earlier one in
					// the map.
					if (!TextUtils.isEmpty(catName))
					{
						pNamesList.add(catName);
						CATALOGS.put(catName, catalogDesc);
					}
				}
			}
			// True as soon as "catalogs" is a readable array, even when it is empty or holds no
			// usable names.
			retVal = true;
		}
		catch (JSONException e)
		{
			Log.w("AppsPlus_Catalog", "JsonCatalog.setCatalogSource() - Cannot build Catalogs lists: " + e);
			// On a JSON error any entries stored before the failure are discarded, but names
			// already added to pNamesList stay there.
			CATALOGS.clear();
		}
		return retVal;
	}
	
	/**
	 * Put JSONObject for a Catalog item 
	 * @param pName : Catalog item name
	 * @param pObject : Object corresponding to this Catalog
	 */
	static void putInSource(String pName, JSONObject pObject)
	{
		if (!TextUtils.isEmpty(pName)  &&  pObject != null)
		{
			CATALOGS.put(pName, pObject);
		}
	}
	
	/**
	 * Constructor
	 * @param pName : name of the catalog
	 */
	public JsonCatalog(String pName)
	{
		super(pName);
	}
	
	/**
	 * A concrete catalog type is associated with the final class of ElementsTable
	 * @return the catalog type : JSON
	 */
	@Override
	public final CatalogData.CatalogFormat getType()
	{
		return CatalogData.CatalogFormat.JSON;
	}
	
	/**
	 * Parses the JSON data present in CATALOGS Map and set the root Element.
	 * If not success (mRoot still null), ElementsTable is cleared.
	 * @return Identifier of the root Element
	 * @throws CatalogException
	 */
	@Override
	public String parse() throws CatalogException
	{
		String res = null;
		JSONObject toParse = CATALOGS.get(getName());
		if (toParse != null)
		{
			res = parse(toParse);
		}
		else
		{
			throw new CatalogException("JSON Catalog not found: " + getName());
		}
		return res;
	}
	
	/**
	 * Parses the JSON data put in argument (String), set the root Element.
	 * If not success (mRoot still null), ElementsTable is cleared.
	 * @return Identifier of the root Element
	 * @throws CatalogException
	 */
	@Override
	public String parse(String pToParse) throws CatalogException
	{
		String res = null;
		JSONObject toParse = null;
		try
		{
			if (!TextUtils.isEmpty(pToParse))
			{
				JSONObject catalogsList = new JSONObject(pToParse);
				JSONArray catalogs = catalogsList.getJSONArray("catalogs");
				// find the JSON object corresponding to the catalog to parse
				for (int index = 0; index < catalogs.length(); index ++)
				{
					toParse = catalogs.getJSONObject(index);
					if (getName().equals(toParse.optString("name")))
					{
						break;
					}
					// Reset on every mismatch, so when no entry matches, toParse is null and the
					// catalog is reported as not found. The first matching entry wins.
					toParse = null;
				}
			}
			else
			{
				// no source => seeks a JSONObject in CATALOGS Map with the catalog name
				toParse = CATALOGS.get(getName());
			}
		}
		catch (JSONException e)
		{
			throw new CatalogException("Error while parsing downloaded JSON Catalog: " + getName() + " - " + e.getMessage());
		}
		if (toParse != null)
		{
			res = parse(toParse);
			// Stored only after parse(JSONObject) returns without throwing, so that save() can
			// write this object later.
			putInSource(getName(), toParse);
		}
		else
		{
			throw new CatalogException("JSON Catalog not found: " + getName());
		}
		return res;
	}
	
	/**
	 * Parses the JSON data in JSONObject argument, set the root Element.
	 * If not success (mRoot still null) while an Element parsing fails, ElementsTable is cleared.
	 * @return Identifier of the root Element
	 * @throws CatalogException
	 */
	String parse(JSONObject pObject) throws CatalogException
	{
		JsonCatalogParser parser = new JsonCatalogParser(pObject, this);
		setRootId(parser.jsonToCatalog());
		return getRootId();
	}
	
	/**
	 * Loads ElementsTable from an internal catalog file .json; if the source file does not exist
	 * or if the scan of JSONObject or the parsing of Catalogs fail, ElementsTable is cleared.
	 * @param pContext : Context of the application, used to get path to the file
	 * @return Identifier of the root Element
	 */
	@Override
	public String load(Context pContext)
	{
		StringBuilder strBuf = new StringBuilder();
		// Same directory and name rule as save(), so a catalog named "news" is read from
		// "news.json".
		File catalogFile = new File(pContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".json");
		if (!catalogFile.exists())
		{
			clear();
		}
		else
		{
			BufferedReader catalogReader = null;
			try
			{
				// read line after line
				catalogReader = new BufferedReader(new FileReader(catalogFile), CatalogData.BUFFER_SIZE);  // buffer 8k
				String line = catalogReader.readLine();
				while (line != null)
				{
					strBuf.append(line);
					// readLine() strips line ends. Adding '\n' back keeps tokens on separate lines
					// apart, and JSON ignores the extra whitespace.
					strBuf.append('\n');
					line = catalogReader.readLine();
				}
				// build a JSONObject from the buffer containing the catalog file content 
				JSONObject catalog = new JSONObject(strBuf.toString());
				parse(catalog);
			}
			catch (IOException e)
			{
				Log.i("AppsPlus_Catalog", "JSON Catalog from file - File error: " + e);
				clear();
			}
			catch (JSONException e)
			{
				Log.i("AppsPlus_Catalog", "JSON Catalog from file - Parsing error: " + e);
				clear();
			}
			catch (CatalogException e)
			{
				Log.i("AppsPlus_Catalog", "JSON Catalog from file - Parsing error: " + e);
				clear();
			}
			finally
			{
				if (catalogReader != null)
				{
					try {catalogReader.close();}
					catch (IOException e) {}
				}
			}
		}
		// Every failure path calls clear() before the root id is read here.
		return getRootId();
	}
	
	/**
	 * Saves the JSON source of this Catalog to an internal catalog file .json
	 * @param pContext : Context of the application, used to get path to the file
	 * @return True if the catalog file could be written in memory
	 */
	@Override
	public boolean save(Context pContext)
	{
		boolean retVal = false;
		JSONObject jsonToSave = CATALOGS.get(getName());
		if (jsonToSave != null)
		{
			File catalogFile = new File(pContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".json");
			BufferedWriter catalogWriter = null;
			try
			{
				// false makes the writer replace any earlier file instead of appending to it.
				catalogWriter = new BufferedWriter(new FileWriter(catalogFile, false), CatalogData.BUFFER_SIZE);  // buffer of 8k
				catalogWriter.write(jsonToSave.toString());
				catalogWriter.flush();
				// save of the catalog is done, CATALOGS Map is renewed for next time when a catalog is called
				CATALOGS.remove(getName());
				retVal = true;
			}
			catch (IOException e)
			{
				// A partly written file is deleted, so that a later load() does not read truncated
				// JSON.
				catalogFile.delete();
				Log.i("AppsPlus_Catalog", "JSON Catalog to file - File error: ", e);
			}
			if (catalogWriter != null)
			{
				try {catalogWriter.close();}
				catch (IOException e){}
			}
		}
		else
		{
			Log.i("AppsPlus_Catalog", "JSON Catalog from file - Source not found");
		}
		return retVal;	
	}
}
