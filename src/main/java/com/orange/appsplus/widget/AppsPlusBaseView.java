package com.orange.appsplus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.orange.appsplus.R;
import com.orange.appsplus.StateListener;

/**
 * Specialized view to load a catalog
 */
public class AppsPlusBaseView extends FrameLayout
{
   /** Indicator for no update */
   static final int UPDATE_NONE   = 0;
   /** Indicator for standard update */
   static final int UPDATE_SIMPLE = 1;
   /** Indicator for forced update */
   static final int UPDATE_FORCED = 2;

   /** Catalog management */
   private AppsPlusManager mCatalog;

   /** Indicate the status of update (an update is requested as soon as possible) */
   private int mUpdateRequest = UPDATE_SIMPLE;

   /** Indicate the current client ID */
   private String mClientId;

   /**
    * Constructor 
    * @param pContext context
    * @param pAttrs attributes set
    * @param pStyle style
    */
   public AppsPlusBaseView(Context pContext, AttributeSet pAttrs, int pStyle)
   {
      super(pContext, pAttrs, pStyle);

      // Index 2 enables the content table and is false when absent. onCreate takes the client
      // identifier first, then the URL.
      final TypedArray attrs = pContext.getTheme().obtainStyledAttributes(pAttrs, R.styleable.AppsPlusBaseView, 0, 0);
      // 0 is Catalog URL, 1 is Client identifier
      onCreate(attrs.getString(R.styleable.AppsPlusBaseView_appsplus_clientId), attrs.getString(R.styleable.AppsPlusBaseView_appsplus_catalogUrl));
      mCatalog.setCatalogListAsHome(mClientId, attrs.getBoolean(R.styleable.AppsPlusBaseView_appsplus_catologsListAsHomePage, false));
      // Recycle only after every attribute has been read, because the TypedArray cannot be used
      // afterwards.
      attrs.recycle();
   }

   /**
    * Constructor
    * @param pContext : context
    * @param pUrl Catalog's URL
    */
   public AppsPlusBaseView(Context pContext, String pUrl)
   {
      super(pContext);
      onCreate(null, pUrl);
   }

   /**
    * Constructor
    * @param pContext : context
    * @param pClientId Client identifier
    * @param pUrl Catalog's URL
    */
   public AppsPlusBaseView(Context pContext, String pClientId, String pUrl)
   {
      super(pContext);
      onCreate(pClientId, pUrl);
   }

   /**
    * Constructor
    * @param pContext : context
    * @param pAttrs attributes
    */
   public AppsPlusBaseView(Context pContext, AttributeSet pAttrs)
   {
      this(pContext, pAttrs, 0);
   }

   // Initializations
   protected void onCreate(String pClientId, String pUrl)
   {
      setFocusable(true);
      setFocusableInTouchMode(true);

      // Init mCatalog member
      if (TextUtils.isEmpty(pClientId))
      {
         mClientId = AppsPlusConstants.DEFAULT_CLIENT_ID;
      }
      else
      {
         mClientId = pClientId;
      }
      mCatalog = AppsPlusManager.createInstance(this, null, mClientId);

      // Set the catalog's URL
      setCatalogUrl(pUrl);
   }

   /**
    * Interrupt initialization, load... and empty the view
    */
   public void close()
   {
      // Stop all actions
      mUpdateRequest = UPDATE_NONE;

      // Close the catalog
      mCatalog.removeClient(mClientId);
   }

   /**
    * Return the current catalog manager
    * @return current catalog
    */
   public AppsPlusManager getAppsPlusManager()
   {
      return mCatalog;
   }

   /**
    * Set the load source
    * @param pResId string resource holding the catalog's URL
    * @return true if the resource was found and the URL set, else false
    */
   public boolean setCatalogUrl(int pResId)
   {
      boolean result;

      try
      {
         mCatalog.setCatalogUrl(getResources().getString(pResId));
         result = true;
      }
      catch (Resources.NotFoundException exception)
      {
         // The previously set URL stays unchanged.
         result = false;
      }

      return result;
   }

   /**
    * Set the load source
    * @param pUrl Load source's URL
    */
   public void setCatalogUrl(String pUrl)
   {
      // An empty URL is ignored and the previous one stays in place.
      if (!TextUtils.isEmpty(pUrl))
      {
         mCatalog.setCatalogUrl(pUrl);
      }
   }

   /**
    * Set the load source
    * @param pCatalog catalog to use
    * @return true if the catalog list is correctly loaded, else false (error case or catalog list is empty)
    */
   public boolean setCatalog(String pCatalog)
   {
      return mCatalog.setClientCatalog(mClientId, pCatalog);
   }

   /**
    * Define the state listener for compatibility with AppsPlus catalogs (last call replace any previous state listener)
    * Called by the client application
    * @param pListener : new listener address
    */
   public void setStateListener(StateListener pListener)
   {
      mCatalog.setStateListener(pListener);
   }

   /**
    * Set the state of the catalog list as HOME catalog 
    * @param pId : client identifier to manage, can be null for default client
    * @param pEnable : indicate if the content table is enabled or not
    */
   public void setCatalogListAsHome(String pId, boolean pEnable)
   {
      mCatalog.setCatalogListAsHome(pId, pEnable);
   }

   /**
    * Call the update of the client
    * Called by the client application
    * @param pForced : indicate if the force reloading is forced or not
    */
   public void requestUpdate(boolean pForced)
   {
      if (pForced)
      {
         mUpdateRequest = UPDATE_FORCED;
      }
      else
      {
         mUpdateRequest = UPDATE_SIMPLE;
      }
      updateCatalog();
   }

   /**
    * Navigate in the catalog
    */
   public boolean onBack()
   {
      return mCatalog.back();
   }

   /**
    * Interrupt the current action (like stop the waiting for download)
    * Called by a user action
    */
   public void cancelCurrentAction()
   {
      mCatalog.cancel();
   }

   /**
    * Apply update request
    */
   private void updateCatalog()
   {
      // After close(), nothing loads again until requestUpdate is called.
      if (mUpdateRequest != UPDATE_NONE)
      {
         if (mCatalog == null)
         {
            onCreate(null, null);
         }
         // The request stays pending when the view is hidden or initCatalog returns non-zero. It
         // is retried on the next attach or visibility change.
         if (isShown() && mCatalog.initCatalog(mUpdateRequest == UPDATE_FORCED) == 0)
         {
            // Reset the update needs
            mUpdateRequest = UPDATE_NONE;
         }
      }
   }

   @Override
   protected void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      // mUpdateRequest starts as UPDATE_SIMPLE, so the first attach while visible starts the load.
      updateCatalog();
   }

   @Override
   protected void onWindowVisibilityChanged(int visibility)
   {
      super.onWindowVisibilityChanged(visibility);
      if (isShown())
      {
         // Force focus
         requestFocus();
         // Make sure this view's client is active 
         mCatalog.selectClient(mClientId);
         updateCatalog();
      }
   }
}
