package com.orange.appsplus.widget;

import android.content.Context;

import com.orange.appsplus.util.ImagesLoaderManager;

/**
 * Internal helper allowing storing shared data between menu pages.
 * <br/>
 * This <i>mixin</i> class allows pages managing their own content.
 */
class PageContext
{
    // ==============================================
    // Members
    // ==============================================

    /** Android context to use */
    private final Context mContext;
    /** Reference UI event handler */
    private final ElementSelectionListener mBrowser;
    /** Reference data directory containing Catalog files */
    private final String mDirectory; // may be null if no path required
    /** Reference image loader */
    private final ImagesLoaderManager mImageLoader;

    // ==============================================
    // Constructors
    // ==============================================
    /**
     * Default constructor
     * @param pContext Android {@link Context} allowing UI creation
     * @param pBrowser Listener to apply when interacting with the view
     * @param pDirectory Directory to use as a reference for handled data
     */
    public PageContext(Context pContext, ElementSelectionListener pBrowser, String pDirectory)
    {
        // No argument is checked here; PageGroup rejects a null context or listener before it
        // builds this object.
        mContext = pContext;
        mBrowser = pBrowser;
        mDirectory = pDirectory;
        // One image loader is created per context, built from the same directory, so every page
        // sharing this context loads images through it. pDirectory may be null.
        mImageLoader = new ImagesLoaderManager(mContext, pDirectory);
    }

    // ==============================================
    // Getters
    // ==============================================
    /**
     * Android context getter
     * @return Android Context
     */
    public final Context getAndroidContext()
    {
        return mContext;
    }

    /**
     * GUI listener getter
     * @return GUI events listener
     */
    public final ElementSelectionListener getGuiListener()
    {
        return mBrowser;
    }

    /**
     * Directory getter
     * @return Directory containing images
     */
    public final String getDirectory()
    {
        return mDirectory;
    }

    /**
     * Image loader getter
     * @return Images loader with context
     */
    public final ImagesLoaderManager getImageLoader()
    {
        return mImageLoader;
    }
}
