/*
 * Connects the AppsPlus catalog manager to the Eden data service as one shared instance.
 * getInstance builds it once and runs init, which creates the manager, registers this object for
 * its state events, applies a style sheet and asks Eden for the catalog list. The Eden reply
 * arrives in onPostExecuteCall, which decodes each catalog reference and passes it to loadACEUrl,
 * or falls back to loadLocalCatalog. Task results from the manager update the mCatalogLoaded and
 * localContent flags before being forwarded to every registered StateListener, while browsing
 * callbacks go to the single listener given to setBrowsingListener.
 */
package com.orange.myorange.ace;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.orange.appsplus.StateListener;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.appsplus.widget.AppsPlusTheme;
import com.orange.appsplus.widget.BrowsingListener;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Catalog;
import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class AceConnector implements StateListener, BrowsingListener, EdenListener {
    
    private static final String TAG = "AceConnector";

    /**
     * Shared by all calls and replaced on every getInstance call, so later Eden and resource
     * lookups use the most recently passed context.
     */
    private static Context context = null;
    private static AceConnector instance;

    private AppsPlusManager mAceManager;

    private List<StateListener> stListeners = new ArrayList<StateListener>();

    private BrowsingListener brListener;

    /**
     * Set true whenever loadLocalCatalog runs, even if nothing is loaded, and set false only when
     * task 1 or 7 reports result 0.
     */
    private boolean localContent = false;
    
    /**
     * Theme settings go to the process-wide default AppsPlusTheme, so they apply to every AppsPlus
     * view, not just this instance.
     */
    public AceConnector()
    {
    	AppsPlusTheme.getDefault().setHighlightItemBackground(R.drawable.list_bg_selector);
    	AppsPlusTheme.getDefault().setItemBackground(R.drawable.list_bg_selector);
        AppsPlusTheme.getDefault().enableDirectCall(true);
    }
    
    /**
     * Only the first call creates and initialises the instance; later calls just swap the stored
     * context.
     */
    public static AceConnector getInstance(Context ctx)
    {
        context = ctx;
        if (instance == null)
        {
            instance = new AceConnector();
            instance.init();
        }
        return instance;
    }

    /**
     * Duplicate registrations are ignored, so each listener gets one callback per event.
     */
    public void addStateListener(StateListener listener)
    {
        if(!stListeners.contains(listener)) {
            MyLog.v(TAG, "Add state listener " + listener);
            stListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener)
    {
        MyLog.v(TAG, "remove state listener " + listener);
        stListeners.remove(listener);
    }

    public void setBrowsingListener(BrowsingListener listener)
    {
        brListener = listener;
    }

    public AppsPlusManager getAceManager()
    {
        return mAceManager;
    }

    /**
     * Becomes true only through a successful onTaskResult; init and loadACEUrl reset it while a
     * catalog is loading.
     */
    private boolean mCatalogLoaded = false;
    
    /**
     * The locale is switched before the manager is created. The manager gets its own empty
     * browsing listener, and getCatalogs runs last so the Eden reply finds the manager ready.
     */
    public void init()
    {
    	Utils.switchToUserLocale(context);
        mAceManager = AppsPlusManager.createInstance(context, new BrowsingListener() {
            @Override
            public void onPageRequest(String pId) {
            }

            @Override
            public void onPageAvailable(View pPage) {
            }

            @Override
            public void onCatalogsListChange(Collection<String> pList) {
            }

            @Override
            public void onCatalogRequested(String pName) {
            }

            @Override
            public void onUserAction(int pActionCode, String pHost, String pLink, Bundle pExtra) {
            }
        }, null);
        mAceManager.setStateListener(this);
        mCatalogLoaded = false;

        // Set AceTheme with a css defined in string resources
        String aceStyleFile = context.getResources().getString(R.string.ace_content_style_file);
        if (aceStyleFile != null) {
	        AppsPlusTheme.getDefault().setRichDescriptionCssFile(aceStyleFile);
        }

        getCatalogs();
    }

    /**
     * The reply is delivered to onPostExecuteCall because this object is passed as the Eden
     * listener.
     */
    public void getCatalogs() 
    {
        Properties properties = new Properties();
        properties.put("subsection", "catalogs");
        EdenLibManager.getData(context, "get", properties, this);
    }

    /**
     * Marks the catalog as not loaded until onTaskResult reports success; initCatalog(false) here
     * differs from the initCatalog(true) used for local content.
     */
    public void loadACEUrl(String aUrl)
    {
    	MyLog.v(TAG, "loadAceUrl " + aUrl);
        mCatalogLoaded = false;
        
        mAceManager.setCatalogUrl(aUrl);
        mAceManager.initCatalog(false);
    }

    public void clear() {
        MyLog.v(TAG, "clearAllCatalogs");
        mAceManager.clearAllCatalogs();
    }

    public boolean isLocalContent() {
        return localContent;
    }

    @Override
    public void onProgress(int pStep) throws InterruptedException {
        switch(pStep){
            default:break;
        }
        // Progress is forwarded unchanged to each state listener.
        for(StateListener l : stListeners)l.onProgress(pStep);
    }

    @Override
    public void onStartTask(int pTaskCode, String pInfo) {

        if(pTaskCode == 1) Log.d(TAG,"onStartTask() - Catalogs initialization");
        else if(pTaskCode == 7) Log.d(TAG,"onStartTask() - Supplementary catalogs loading");
        else if(pTaskCode == 8) Log.d(TAG,"onStartTask() - Orange update");
        else if(pTaskCode == 9) Log.d(TAG,"onStartTask() - SMS sending");
        else Log.d(TAG,"onStartTask() - Unknown task: " + pTaskCode);

        for(StateListener l : stListeners)l.onStartTask(pTaskCode, pInfo);
    }

    /**
     * For task 1, success means bit 0x20000 is clear: 4096 (0x1000) or 0 succeed, 0x20000 or
     * 0x20001 fail. Result 0 also clears localContent. For task 7 only 4096 and 0 succeed. Tasks
     * 8, 9 and unknown codes are only logged and never set success.
     */
    @Override
    public void onTaskResult(int pTaskCode, int pResultCode) {

        boolean success = false;
        if(pTaskCode == 1)
        {
            Log.d(TAG, "onTaskResult() - Catalogs initialization; Result = " + pResultCode);
            if((pResultCode & 0x20000) == 0) success = true;
            switch (pResultCode) {
                case 4096:
                    success = true;
                    break;
                case 0:
                    localContent = false;
                    break;
                default:break;
            }
        }
        else if(pTaskCode == 7)
        {
            Log.d(TAG, "onTaskResult() - Supplementary catalogs loading; Result = " + pResultCode);
            switch (pResultCode) {
                case 4096:
                    success = true;
                    break;
                case 0:
                    success = true;
                    localContent = false;
                    break;
                default:break;
            }
        }
        else if(pTaskCode == 8)
        {
            Log.d(TAG, "onTaskResult() - Orange update; Result = " + pResultCode);
        }
        else if(pTaskCode == 9)
        {
            Log.d(TAG,"onTaskResult() - SMS sending; Result = " + pResultCode);
        }
        else
        {
            Log.i(TAG,"onTaskResult() - Unknown task: " + pTaskCode);
        }

        if(success)
        {
            Log.i(TAG,"onTaskResult() - Catalog is loaded");
            mCatalogLoaded = true;
        }
        else
        {
            // Only the two catalog tasks fall back to local content; the fallback starts before
            // listeners hear the failing result.
            if(pTaskCode == 1
                    || pTaskCode == 7) loadLocalCatalog();
        }
        
        for(StateListener l : stListeners)
        {
        	MyLog.v(TAG, "notify listener ");
        	l.onTaskResult(pTaskCode, pResultCode);
        }
    }

    /**
     * Load the local catalog if available and prospect mode enabled
     * @return boolean to know if the local catalog is loaded or not
     */
    public boolean loadLocalCatalog(){
        boolean loaded = false;
        localContent = true;
        if(ConfigManager.getInstance(context).isProspectAllowed()){
           MyLog.v(TAG,"Load local ACE catalogs");
           String aceLocalContent = context.getResources().getString(R.string.ace_local_catalog_file);
           String aceLocalContentFormat = context.getResources().getString(R.string.ace_local_catalog_file_format);
           if(aceLocalContent != null){
        	   
               mAceManager.setTemporaryCatalogs(aceLocalContent,aceLocalContentFormat != null?aceLocalContentFormat:"json");
               mAceManager.initCatalog(true);
               loaded = true;
           }else {
               MyLog.e(TAG,"Local ACE catalogs not found - should not happen !");
               mAceManager.setTemporaryCatalogs(null,null);
           }
       }else {
           MyLog.v(TAG,"Prospect mode not allowed");
           mAceManager.setTemporaryCatalogs(null,null);
       }
        return loaded;
    }

    public boolean isCatalogLoaded()
    {
        return mCatalogLoaded;
    }

    /**
     * Browsing callbacks are passed straight to the listener set through setBrowsingListener.
     */
    @Override
    public void onPageRequest(String pId)
    {
        brListener.onPageRequest(pId);
    }

    @Override
    public void onPageAvailable(View pPage)
    {
        brListener.onPageAvailable(pPage);
    }

    @Override
    public void onCatalogsListChange(Collection<String> pList)
    {
        brListener.onCatalogsListChange(pList);
    }

    @Override
    public void onCatalogRequested(String pName) {
        brListener.onCatalogRequested(pName);
    }

    @Override
    public void onUserAction(int pActionCode, String pHost, String pLink, Bundle pExtra) {
        brListener.onUserAction(pActionCode, pHost, pLink, pExtra);
    }

    /**
     * External launches are forwarded to every registered state listener.
     */
    @Override
    public void onExternalLaunch(int pCode, String pUri)
    {
        for(StateListener l : stListeners)l.onExternalLaunch(pCode, pUri);
    }

	@Override
	public void onPreExecuteCall(String method) {
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse response) {
		// The "get" response is consumed first. A non-zero status asks the response to load cached
		// content, so the content check below may see cached data. Each catalog reference is
		// URL-decoded as UTF-8, or used as is if decoding throws, then sent to loadACEUrl, so with
		// several catalogs the manager's catalog URL is set and initialised once per catalog in
		// list order. A null catalog list, null content or null response falls back to the local
		// catalog, but an empty list loads nothing and does not fall back.
		EdenManager.getInstance(context).consumeResponse("get");
		int status;
		if(response != null){
			 status = response.getStatus();
			if(status != 0){
				 response.retrieveContentFromCache();
				 MyLog.v(TAG, "call response status not OK");
			}
			if(response.getContent() != null){
				GetResponse content = (GetResponse) response.getContent();
				//load all catalogs
				if(content.getCatalogs() != null) {
					for (Catalog gsonCatalog : content.getCatalogs())
					{
						String url = gsonCatalog.geReference();
						try {
							url = URLDecoder.decode(url, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						loadACEUrl(url);
					}
				}
				else {
					MyLog.e(TAG, "No ACE catalogs available");
                    loadLocalCatalog();
				}
			}
			else{
				status = response.getStatus();
				MyLog.v(TAG, "call response content is null, status = "+status);
				// fall back to the local catalog
				loadLocalCatalog();
			}
		}
		else{
			MyLog.v(TAG, "call response is null");
			loadLocalCatalog();
		}
		
	}
}
