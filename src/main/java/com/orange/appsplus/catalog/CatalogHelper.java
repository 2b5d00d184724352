package com.orange.appsplus.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class that manages all catalog management : create, parse, save and read. </p>
 * should be used first to configure the catalog type and source (setCatalogSource)
 * an then with other methods as needed.
 */
final class CatalogHelper{
	
	/** type for the catalog.*/
    private static CatalogData.CatalogFormat sType;

    /**
     * Default constructor is private to avoid instantiation.
     */
    private CatalogHelper() {
    }

    /**
     * Create a catalog from provided source.
     * @param pFormat Format type (XML or JSON) for the catalog.
     * @param pToParse Catalog source (file name (including path), flux or String to parse.
     * @param pCatalogName Name of the catalog to create, or null to take the first catalog
     * found in the source.
     * @return new catalog or null in other cases (file does not exist, parsing issue ...).
     */
    public static AbstractCatalog getNewCatalog(CatalogData.CatalogFormat pFormat, final String pToParse, final String pCatalogName){
    	// Replaces the format held in sType before any catalog is built. A LinkedHashSet keeps
    	// source order, so a null name selects the first catalog found.
    	final Set<String> list = setCatalogSource(pFormat, pToParse);
    	AbstractCatalog res = null;
    	if(!list.isEmpty()){
        	if(null == pCatalogName){
        		res = getNewCatalogFromSource(list.iterator().next());
        		
        	}else if (list.contains(pCatalogName)){
        		// A name that is not in the source returns null without any parsing.
        		res = getNewCatalogFromSource(pCatalogName);
        	}
    	}
        return res;
    }

    /**
     * Create a catalog from its name in current catalog source.
     * @param pCatalogName Name of the catalog to create.
     * @return new catalog or null in other cases (file does not exist, parsing issue ...).
     */
    public static AbstractCatalog getNewCatalogFromSource(final String pCatalogName){
    	AbstractCatalog res = null;
        // Uses the format from the last setCatalogSource call. NOT_VALID leaves res null.
        switch (sType) {
        case XML:
            res = new XmlCatalog(pCatalogName);
            break;
        case JSON:
            res = new JsonCatalog(pCatalogName);
            break;
        default:
            break;
        }
        if (null != res) {
            try {
            	res.parse();
            } catch (CatalogException e) {
                // Parse failures are logged and turned into a null return, never thrown to the
                // caller.
                Log.i(CatalogData.LOG_TAG, "Cannot parse catalog \"" + pCatalogName + "\" from provided source -  "+e);
                res = null;
            }
        }
        return res;
    }

    /**
     * Create a new catalog from the catalogs files that are saved:
     * @param pContext Application  context.
     * @param pCatalogName Name of the catalog to be read.
     * @return create a catalog as the files if exists.
     */
    public static AbstractCatalog getNewStoredCatalog(final Context pContext, final String pCatalogName) {
    	AbstractCatalog cat = null;
        // test for JSON format file
        File catFile = new File(pContext.getDir(CatalogData.CATALOGS_DIR, Context.MODE_PRIVATE), pCatalogName
                + CatalogData.CATALOG_FILE_JSON);
        if (catFile.exists()) {
        	cat = new JsonCatalog(pCatalogName);
        }else{// not JSON format tests for XML format
            catFile = new File(pContext.getDir(CatalogData.CATALOGS_DIR, Context.MODE_PRIVATE), pCatalogName
                    + CatalogData.CATALOG_FILE_XML);
            if (catFile.exists()) {
            	cat = new XmlCatalog(pCatalogName);
            }
        }
        if (null != cat){
        	cat.load(pContext);
        }
        return cat;
    }

    /**
     * Set catalog source (string to parse from flux or path for a file) for
     * catalog creation.
     * @param pFormat format XML or JSON is used for source parsing.
     * @param pSource String to parse.
     * @return names of the catalogs found in the source, empty if the source is not valid.
     */
    public static Set<String> setCatalogSource(CatalogData.CatalogFormat pFormat, final String pSource) {
    	final Set<String> res = new LinkedHashSet<String>();
    	setCatalogSource(pFormat, pSource, res);
    	return res;
    }

    /**
     * Set catalog source (string to parse from flux or path for a file) for
     * catalog creation.
     * @param pFormat format XML or JSON is used for source parsing.
     * @param pSource String to parse.
     * @param pCatalogs set filled with the names of the catalogs found.
     * @return pCatalogs, cleared if the source was not valid.
     */
    public static Set<String> setCatalogSource(CatalogData.CatalogFormat pFormat, final String pSource, final Set<String> pCatalogs) {
    	// The format is stored even when the source is empty or invalid. A non-empty source with a
    	// null format makes the switch throw NullPointerException.
    	sType = pFormat;
    	boolean valid = false;
    	if (!TextUtils.isEmpty(pSource)) {
            switch (sType) {
            case XML:
            	valid = XmlCatalog.setCatalogSource(pSource, pCatalogs);
                break;
            case JSON:
                valid = JsonCatalog.setCatalogSource(pSource, pCatalogs);
            default:
                break;
            }
        }
    	if(!valid){
    		// Also drops any names the caller put in pCatalogs beforehand.
    		pCatalogs.clear();
    	}
        return pCatalogs;
    }


    /**
     * Get root default name for a catalog with the specified name.
     * @param pCatalogName Catalog name for which the root is wanted.
     * @return the root Id.
     */
    public static String getDefaultRootId(String pCatalogName) {
    	// A null name gives "null_Root".
    	return new String(pCatalogName + CatalogData.CATALOG_ROOT_SUFFIX);   	
    }

}
