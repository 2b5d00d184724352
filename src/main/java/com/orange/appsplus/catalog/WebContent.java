package com.orange.appsplus.catalog;

import android.text.TextUtils;

/**
 * Class for link to web page.
 */
public class WebContent extends Element {
    private String mLink;
    
    private static ElementTypes getElementType(final boolean pTypeIsEmbedded) {
        // This is static because it must run inside the super() call, before the instance exists.
        ElementTypes resu = ElementTypes.WEB_REMOTE;
        
        if (pTypeIsEmbedded) {
            resu = ElementTypes.WEB_EMBEDDED;
        }
        
        return resu;
    }
    
    /**
     * Constructor of the WebContent class.<br/>
     */
    public WebContent(final String pName, final String pId, final boolean pIsEmbedded) throws CatalogException {
        super(pName, pId, getElementType(pIsEmbedded));
    }
    
    @Override
    public final boolean isLeaf() {
        return true;
    }
    
    /**
     * Get the link to the web page.
     * @return the link of the web page.
     */
    public final String getLink() {
        return mLink;
    }
    
    /**
     * Set the link to the web page.
     * @param pLink The link of the web page.
     */
    final void setLink(final String pLink) {
        // A null or empty link is ignored, so the previously set link, or null, is kept.
        if (!TextUtils.isEmpty(pLink)) {
            mLink = pLink;
        }
    }
}
