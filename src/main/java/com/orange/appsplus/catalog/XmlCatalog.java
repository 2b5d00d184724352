/*
 * Keeps catalog XML text in one static source string shared by every XmlCatalog instance, and
 * turns it into catalog content through XmlCatalogParser, a SAX handler driven by Android's
 * Xml.parse. setCatalogSource or parse(String) store the text; parse() clears the current content,
 * rebuilds it from that text and returns the root id. load reads a file named after the catalog
 * from the app-private "appsPluscatalogs" directory into the source and parses it, and save writes
 * the source back to that same file. Because the source is static, parse, load and save on any
 * instance use the text last set through any instance.
 */
package com.orange.appsplus.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Class for Catalog data read from an XML catalog.
 */
class XmlCatalog extends AbstractCatalog {
    private static String sSource;
    
    /**
     * Checks the content of a string as potential source of the catalog and keeps it as the source.
     * @param pToParse The string to check.
     * @param pNamesList The list of possible names where to find a seemingly valid XML-structured Catalog version.
     * @return <code>true</code> if the data seems valid (but this does not mean the data are truly parsable).
     */
    static boolean setCatalogSource(final String pToParse, final Set<String> pNamesList) {
        boolean resu;
        
        // Null or empty input resets the shared source, so a later save returns false without
        // writing.
        if (TextUtils.isEmpty(pToParse)) {
            sSource = null;
            resu = false;
        } else {
            sSource = pToParse;
            // The "AppsPlus" name is registered only when the source is non-empty.
            pNamesList.add("AppsPlus");
            resu = true;
        }
        
        return resu;
    }
    
    /**
     * Constructor of the class.
     * @param pName the internal name associated with the catalog.
     */
    public XmlCatalog(final String pName) {
        super(pName);
    }
    
    @Override
    public final CatalogData.CatalogFormat getType() {
        return CatalogData.CatalogFormat.XML;
    }
    
    @Override
    public String parse() throws CatalogException {
        // Clearing first keeps content from an earlier parse from mixing with the new result.
        clear();
        XmlCatalogParser catalogParser = new XmlCatalogParser(this);
        
        try {
            Xml.parse(sSource, catalogParser);
        } catch (final SAXException e) {
            // A warning that still produced a result keeps whatever the parser built; any other
            // SAX error clears the partial content before throwing.
            if (catalogParser.getLastError() == XmlCatalogParser.ParsingErrors.WARNING_WITH_RESULT) {
                Log.i("AppsPlus_Catalog", "XML Catalog parsing - Warning: " + e.getMessage());
            } else {
                clear();
                throw new CatalogException("Error on parsing XML catalog: " + e.getMessage());
            }
        }
        
        return getRootId();
    }
    
    @Override
    public String parse(final String pToParse) throws CatalogException {
        sSource = pToParse;
        return parse();
    }
    
    @Override
    public String load(final Context pContext) {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        // load and save build the same path, so a saved catalog named "main" is read back from
        // "main.xml".
        File file = new File(pContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".xml");
        
        if (!file.exists()) {
            clear();
        } else {
            try {
                reader = new BufferedReader(new FileReader(file), CatalogData.BUFFER_SIZE);
                String inputLine = reader.readLine();
                while (inputLine != null) {
                    content.append(inputLine);
                    // readLine strips line ends, so one newline is added back per line to keep the
                    // text's line structure.
                    content.append('\n');
                    inputLine = reader.readLine();
                }
                
                sSource = content.toString();
                
                // Read or parse failures are only logged and the catalog is cleared, so the caller
                // sees them through the root id returned below.
                parse();
            } catch (final IOException e) {
                Log.i("AppsPlus_Catalog", "XML Catalog from file - File error: " + e);
                content.setLength(0);
                clear();
            } catch (final CatalogException e) {
                Log.i("AppsPlus_Catalog", "XML Catalog from file - Parsing error: " + e);
                content.setLength(0);
                clear();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        // Nothing to do
                    }
                }
            }
        }
        
        return getRootId();
    }
    
    @Override
    public boolean save(final Context pContext) {
        boolean resu = false;
        BufferedWriter writer = null;
        File file = new File(pContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".xml");
        
        if (sSource == null) {
            return false;
        }
        
        try {
            // Passing false opens the file to replace its content rather than append.
            writer = new BufferedWriter(new FileWriter(file, false), CatalogData.BUFFER_SIZE);
            
            writer.write(sSource);
            writer.flush();
            
            resu = true;
            
        } catch (final IOException e) {
            // Deleting the partly written file keeps a later load from reading a truncated
            // catalog.
            file.delete();
            Log.i("AppsPlus_Catalog", "XML Catalog to file - File error: ", e);
            resu = false;
        }
        
        if (writer != null) {
            try {
                writer.close();
            } catch (final IOException e) {
                // Nothing to do
            }
        }
        
        return resu;
    }
}
