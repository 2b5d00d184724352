/*
 * Runs a single shared manager that ties a catalog manager, a map of named clients and an
 * asynchronous loading task into one browsing controller. A page request goes from internalGetPage
 * or the public loadPage(String) to loadPage(Element), which builds a View, and then to
 * loadPage(View), which stores it in mNextPage and posts displayNextPage on mUIThread. A catalog
 * load starts a LoadingTask; initiateLoading and terminateLoading bracket each action, and
 * terminateLoading posts the matching end step, which refreshes the clients and chains a
 * supplementary load after a full load. mState, mLastResult, mNextPage and mLastChangedCatalogs
 * are shared by all these steps, and only the change map is guarded by a lock. getInstance returns
 * null until a createInstance call has received a non-null context or container.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.ProgressListener;
import com.orange.appsplus.R;
import com.orange.appsplus.StateListener;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.Catalog;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.CatalogManager;
import com.orange.appsplus.catalog.CatalogManager.ChangeType;
import com.orange.appsplus.catalog.CatalogManager.LoadingMode;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.catalog.Element.ElementTypes;
import com.orange.appsplus.util.HtmlTools;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.OrangeUpdateManager;
import com.orange.appsplus.util.SmsSendingManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance in sInstance; callers reach it through createInstance and getInstance, and
 * every client registered on it shares one catalog manager.
 */
public final class AppsPlusManager {
	
	static final String LOG_TAG = "AppsPlus_Widget";
	
	// Default client id for backward compatibility
	@Deprecated
	public static final String DEFAULT_CLIENT_ID = new String("DefaultClient");

	static final String DEFAULT_CHARSET  = "UTF-8";
	
	/**
	 * This is a pseudo element identifier rather than a catalog entry: internalGetPage accepts it
	 * without asking the catalog, and loadPage answers it with a placeholder view. Comparisons use
	 * equals, so the separate String instance does not matter.
	 */
	@Deprecated
	public static final String NO_CONTENT_UUID = new String("9425449f-e0d4-40d2-86e0-942721756082");
	/**
	 * When a request carries this identifier, loadPage routes it to loadHomePage instead of doing
	 * a catalog lookup.
	 */
	@Deprecated
	public static final String HOME_PAGE_UUID = new String("0c02b4d8-cc97-4063-a8a5-52f09083599e");
	/**
	 * Matched with startsWith, so any identifier that extends this value is rendered by
	 * PageInterested.
	 */
	@Deprecated
	public static final String INTERESTED_IN_UUID = new String("cb1bafc0-c5b4-11e1-9802-0002a5d5c51b");
	
	static final String RICH_DESC_CHARSET = "utf-8";
	static final String RICH_DESC_MIME_TYPE = "text/html";
	
	/**
	 * These pieces are joined as external storage root + DATA_DIR + package name + IMAGES_DIR or
	 * PUBLIC_DIR. For example, a package a.b gives <root>/Android/data/a.b/images_appsplus.
	 */
	static final String DATA_DIR = "/Android/data/";
	static final String IMAGES_DIR = "/images_appsplus";
	static final String PUBLIC_DIR = "/appsplus_public";
	static final String TO_STRING_HEADER = "Apps+ generated page";
	/**
	 * Set only during the first initData run, when mCatalog is still null, and stays null until
	 * then. It is static, so it outlives clearInstance.
	 */
	static private String sPublicDataDir;
	
	// Singleton object
	static private AppsPlusManager sInstance;

	// Application context
	private final Context mContext;
	// Catalog manager
	private CatalogManager mCatalog;
	// Current user interface information
	private ClientContext mClient;
	// Clients information list
	private HashMap<String, ClientContext> mClientsList;

	/**
	 * Created lazily in launchOrangeUpdate with the state listener current at that moment.
	 * setStateListener and close drop it so that the next creation picks up the new listener.
	 */
	private OrangeUpdateManager mOrangeUpdate;
	// Listener for ongoing actions
	private StateListener mStateListener;
	// Current/Last action
	private int mState;
	// Last result for an action
	private int mLastResult;
	/**
	 * Written only in terminateLoading inside a lock on this, and read by the synchronized
	 * getChangedCatalogs and onCatalogListChange. It is null or an unmodifiable view.
	 */
	private Map<String, ChangeType> mLastChangedCatalogs;
	// Current page to display
	private View mNextPage;
	
	// Catalogs total count in connected mode
	private int mTotalCatalogsCount = -1;
	// Catalogs count with immediately available data
	private int mAvailableCatalogsCount = -1;
	
	// Proxy object for transmitting from user actions in rich page to Apps+ manager
	private final ElementSelectionListener mBrowser;
	// Proxy object for linking Apps+ manager progress step
	private final ProgressListener mProgress;
	// User interface adapter
	private final Handler mUIThread = new Handler();
	// Asynchronous catalog load task
	private LoadingTask mLoadingTask;
	
	// Actions to execute when page is available
	private final Runnable mNextPageDisplaying = new Runnable() {
		// mUIThread is built by the constructing thread through new Handler(), so every posted
		// step runs on that thread's looper. Holding each Runnable as a field lets the same object
		// be posted again for every display or loading end.
		@Override
		public void run() {
			displayNextPage();
		}
	};
	private final Runnable mLoadingSupplementaryCatalogs = new Runnable() {
		@Override
		public void run() {
			executeLoadingSupplementaryCatalogs();
		}
	};
	private final Runnable mLoadingSuppEnd = new Runnable() {
		@Override
		public void run() {
			executeLoadingSuppEnd();
		}
	};
	private final Runnable mLoadingAllEnd = new Runnable() {
		@Override
		public void run() {
			executeLoadingAllEnd();
		}
	};
	
	/**
	 * Constructor - Initialise mBrowser, mProgress
	 */
	private AppsPlusManager(Context pContext, BrowsingListener pListener, String pClientId) {
		mClientsList = new HashMap<String, ClientContext>();

		// Pages receive this proxy rather than the manager, so a link followed inside a page goes
		// through the same validation and navigation as a public call. The user-action callback
		// looks up the current client's listener when it fires, not at construction.
		mBrowser = new ElementSelectionListener() {
			@Override
			public void onSelectElement(String pElementId) {
				internalGetPage(pElementId);
			}
			@Override
			public void onSelectCatalog(String pName) {
				internalGetCatalog(pName);
			}
			@Override
			public boolean onOrangeUpdateRequested(Appli pElement) {
				return launchOrangeUpdate(pElement);
			}
			@Override
			public boolean onSmsSendingRequested(String pPhone, String pMessage) {
				return sendSMS(pPhone, pMessage);
			}
			@Override
			public void onUserAction(int pAction, String pCatalog, String pElementId, Bundle pInfo) {
				if (getClientInternal().getListener() != null)
					getClientInternal().getListener().onUserAction(pAction, pCatalog, pElementId, pInfo);
			}
			@Override
			public void onExternalLaunch(int pContainerId, String pElementId, Bundle pData) {
				// The Bundle argument is not forwarded; the state listener receives only the
				// container and element ids.
				if (getStateListener() != null)
					getStateListener().onExternalLaunch(pContainerId, pElementId);
			}
		};

		// Forwards catalog progress to sendProgress, which records it in mState. terminateLoading
		// reinstalls this object on the catalog manager after each task.
		mProgress = new ProgressListener() {
			@Override
			public void onProgress(int pProgress) throws InterruptedException {
				sendProgress(pProgress);
			}
		};
		
		// Keeps the application context; the context that was passed in still reaches the client
		// through initData.
		mContext = pContext.getApplicationContext();
		initData(pContext, null, pListener, pClientId, false);
	}

	/**
	 * Same wiring as the Context constructor, except that the client is bound to the given
	 * container and mContext comes from that container's context.
	 */
	private AppsPlusManager(FrameLayout pContainer, BrowsingListener pListener, String pClientId) {
		mClientsList = new HashMap<String, ClientContext>();
		
		mBrowser = new ElementSelectionListener() {
			@Override
			public void onSelectElement(String pElementId) {
				internalGetPage(pElementId);
			}
			@Override
			public void onSelectCatalog(String pName) {
				internalGetCatalog(pName);
			}
			@Override
			public boolean onOrangeUpdateRequested(Appli pElement) {
				return launchOrangeUpdate(pElement);
			}
			@Override
			public boolean onSmsSendingRequested(String pPhone, String pMessage) {
				return sendSMS(pPhone, pMessage);
			}
			@Override
			public void onUserAction(int pAction, String pCatalog, String pElementId, Bundle pInfo) {
				if (getClientInternal().getListener() != null)
					getClientInternal().getListener().onUserAction(pAction, pCatalog, pElementId, pInfo);
			}
			@Override
			public void onExternalLaunch(int pContainerId, String pElementId, Bundle pData) {
				if (getStateListener() != null)
					getStateListener().onExternalLaunch(pContainerId, pElementId);
			}
		};

		mProgress = new ProgressListener() {
			@Override
			public void onProgress(int pProgress) throws InterruptedException {
				sendProgress(pProgress);
			}
		};

		mContext = pContainer.getContext().getApplicationContext();
		initData(null, pContainer, pListener, pClientId, false);
	}
	
	/**
	 * The first call builds the singleton; later calls reuse it and run initData again, which adds
	 * or replaces the client under that id and selects it. A null context returns null and leaves
	 * sInstance unchanged.
	 */
	public static AppsPlusManager createInstance(Context pContext, BrowsingListener pListener, String pClientId) {
		AppsPlusManager returnValue = null;
		if (pContext != null) {
			if (sInstance == null)
				sInstance = new AppsPlusManager(pContext, pListener, pClientId);
			else
				sInstance.initData(pContext, null, pListener, pClientId, false);
			returnValue = sInstance;
		}
		return returnValue;
	}
	
	/**
	 * With a null id the client is registered as DEFAULT_CLIENT_ID. The container overload of
	 * addClient accepts a null listener as long as a container is given.
	 */
	public static AppsPlusManager createInstance(FrameLayout pContainer) {
		return createInstance(pContainer, null, null);
	}
	
	public static AppsPlusManager createInstance(FrameLayout pContainer, BrowsingListener pListener, String pClientId) {
		AppsPlusManager returnValue = null;
		if (pContainer != null) {
			if (sInstance == null)
				sInstance = new AppsPlusManager(pContainer, pListener, pClientId);
			else
				sInstance.initData(null, pContainer, pListener, pClientId, false);
			returnValue = sInstance;
		}
		return returnValue;
	}
	
	public static AppsPlusManager getInstance() {
		return sInstance;
	}
	
	/**
	 * The singleton is dropped even when close returns false because the catalog manager could not
	 * be cleared.
	 */
	public static void clearInstance() {
		if (sInstance != null) {
			sInstance.close();
			sInstance = null;
		}
	}
	
	/**
	 * Resets mState to idle on every call. Theme, catalog manager and directory setup run only
	 * while mCatalog is null. The client is then registered under pClientId, or under
	 * DEFAULT_CLIENT_ID when the id is empty, and selected. On the Context path a null listener
	 * makes addClient refuse the client, so selectClient only succeeds when a client with that id
	 * already exists.
	 */
	private void initData(Context pContext, FrameLayout pContainer, BrowsingListener pListener, String pClientId, boolean pIsSynchro) {
		// Initialisations
		mState = AppsPlusStates.STATE_IDLE;
		String name;
		
		// First initialisation if necessary
		if (mCatalog == null) {
			HtmlTools.setDefaultHtmlTextColorFromAttr(mContext, android.R.attr.textAppearanceSmall);
			TypedValue res = new TypedValue();
			// The highlight text colour is taken from the theme's textColorPrimary only when that
			// attribute resolves; otherwise the theme default stays unchanged.
			if (mContext.getTheme().resolveAttribute(android.R.attr.textColorPrimary, res, true))
				AppsPlusTheme.getDefault().setHighlightItemTextColor(res.resourceId);
			
			mCatalog = new CatalogManager(mContext);
			name = Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_DIR + mContext.getPackageName() + IMAGES_DIR;
			// If the image directory cannot be created, the image loader gets a null cache
			// directory instead of a path.
			if (MemoryTools.createExternalDirectory(name))
				ImagesLoaderManager.setCacheDirectory(name);
			else
				ImagesLoaderManager.setCacheDirectory(null);
			sPublicDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_DIR + mContext.getPackageName() + PUBLIC_DIR;
			// The result is ignored here, so sPublicDataDir is set even when creating the
			// directory fails.
			MemoryTools.createExternalDirectory(sPublicDataDir);
		}
		
		// Add the user interface to the client list
		name = DEFAULT_CLIENT_ID;
		if (!TextUtils.isEmpty(pClientId))
			name = pClientId;
		if (pContainer == null)
			addClient(name, null, pContext, pListener, pIsSynchro);
		else
			addClient(name, null, pContainer, pListener, pIsSynchro);

		// Select the new client
		selectClient(name);
	}
	
	/**
	 * Cancels any running load first. State is reset only when the catalog manager clears;
	 * otherwise false is returned and everything stays in place. mCatalog and mStateListener are
	 * kept, so a later initData skips the first-time setup.
	 */
	public boolean close() {
		LoadingTask.cancel(mLoadingTask);		
		if (mCatalog.clear()) {
			mOrangeUpdate = null;
			mClient = null;
			mClientsList.clear();
			mNextPage = null;
			mState = AppsPlusStates.STATE_IDLE;
			mLastChangedCatalogs = null;
			return true;
		}
		return false;
	}
	
	static String getPublicDataDirectory() {
		return sPublicDataDir;
	}
	
	/**
	 * The deprecated static setters below only forward to the default theme object.
	 */
	@Deprecated
	public static void setItemBackground(int pResourceId) {
		AppsPlusTheme.getDefault().setItemBackground(pResourceId);
	}

	@Deprecated
	public static void setHighlightItemBackground(int pResourceId) {
		AppsPlusTheme.getDefault().setHighlightItemBackground(pResourceId);
	}
	
	@Deprecated
	public static void setHighlightItemTextColor(int pResourceId) {
		AppsPlusTheme.getDefault().setHighlightItemTextColor(pResourceId);
	}
	
	@Deprecated
	public static void displayNameInCoverflow(boolean pOnOff) {
		AppsPlusTheme.getDefault().displayNameInCoverflow(pOnOff);
	}
	
	/**
	 * Sets the listener for action progress
	 * @param pListener Listener object
	 */
	public void setStateListener(StateListener pListener) {
		// The update manager captures the listener when it is built, so it is discarded here and
		// rebuilt with the new listener on next use.
		mStateListener = pListener;
		mOrangeUpdate = null;
	}

	/**
	 * Returns the listener for action progress
	 * @return Listener object
	 */
	StateListener getStateListener() {
		return mStateListener;
	}
	
	public int getState() {
		return mState;
	}

	/**
	 * Returns null while the current client has no history, even if a page object is set.
	 */
	public View getCurrentPage() {
		View result = null;
		if (mClient.hasHistory())
			result = mClient.getCurrentPage();
		return result;
	}
	
	/**
	 * The catalog manager reports -1 when the count is unknown; the last known value is kept in
	 * that case. For example, readings of 3 then -1 return 3 both times, and -1 comes back only
	 * until a first real count arrives.
	 */
	public int getCatalogsTotalCount() {
		int count = mCatalog.getCatalogsTotalCount();
		if (count != -1)
			mTotalCatalogsCount = count;
		return mTotalCatalogsCount;
	}
	
	public int getAvailableCatalogsCount() {
		// Uses the same caching rule as getCatalogsTotalCount, applied to the count of catalogs
		// available right away.
		int count = mCatalog.getAvailableCatalogsCount();
		if (count != -1)
			mAvailableCatalogsCount = count;
		return mAvailableCatalogsCount;
	}
	
	/**
	 * Returns the name of the current catalog
	 * @return Name of the current catalog
	 */
	public String getCurrentCatalogName() {
		return mCatalog.getCurrentCatalogName();
	}

	/**
	 * Returns the list of available catalogs
	 * @return List of catalog names
	 */
	public Collection<String> getCatalogList() {
		return mCatalog.getCatalogList();
	}
	
	/**
	 * Returns information about the currently selected catalog
	 * @return Information about catalog
	 */
	public Catalog getCurrentCatalog() {
		return mCatalog.getCurrentCatalog();
	}

	/**
	 * Returns information about a catalog
	 * @param pLanguage Language to identify content
	 * @return Information about catalog
	 */
	public Catalog getCatalog(String pLanguage) {
		return mCatalog.getCatalog(pLanguage);
	}

	/**
	 * Synchronized to pair with the locked block in terminateLoading. The result may be null and
	 * cannot be modified.
	 */
	public synchronized Map<String, ChangeType> getChangedCatalogs() {
		return mLastChangedCatalogs;
	}
	
	/**
	 * Override the default catalog source URL
	 * @param pUrl URL of wanted catalog source
	 * @return true if the URL has been accepted
	 */
	public boolean setCatalogUrl(String pUrl) {
		return mCatalog.setUrl(pUrl);
	}

	/**
	 * Returns the catalog source URL used for catalog updating
	 * @return string URL used or null
	 */
	public String getCatalogUrl() {
		return mCatalog.getUrl();
	}

	/**
	 * Override a catalog option
	 * @param pId Any of setting identifiers
	 * @param pValue New value for the setting
	 * @return true if setting is known and value is valid
	 */
	public boolean setCatalogOption(String pId, String pValue) {
		return mCatalog.setParameter(pId, pValue);
	}

	public boolean setTemporaryCatalogs(String pPath, String pLanguage) {
		return mCatalog.setTemporaryCatalogs(pPath, pLanguage);
	}

	public Collection<String> getClientsList() {
		// The view is live: clients added or removed later show up in it.
		return Collections.unmodifiableCollection(mClientsList.keySet());
	}
	
	public Client getCurrentClient() {
		return mClient;
	}

	/**
	 * Package-level twin of getCurrentClient that keeps the ClientContext type for internal
	 * callers.
	 */
	ClientContext getClientInternal() {
		return mClient;
	}
	
	public Client getClientById(String pId) {
		return mClientsList.get(pId);
	}

	public boolean addClient(String pClientId, String pLanguage, FrameLayout pContainer, BrowsingListener pListener) {
		return addClient(pClientId, pLanguage, pContainer, pListener, false);
	}

	/**
	 * Needs a non-empty id plus a container or a listener; a container takes precedence when both
	 * are given. An existing id is overwritten, but if that id is the current client, mClient
	 * keeps pointing at the old object until selectClient is called.
	 */
	public boolean addClient(String pClientId, String pLanguage, FrameLayout pContainer, BrowsingListener pListener, boolean pIsSynchro) {
		boolean returnValue = false;
		if (!TextUtils.isEmpty(pClientId) && (pContainer != null || pListener != null)) {
			if (pContainer == null)
				mClientsList.put(pClientId, new ClientContext(pClientId, pLanguage, mContext, pListener, pIsSynchro));
			else
				mClientsList.put(pClientId, new ClientContext(pClientId, pLanguage, pContainer, pListener, pIsSynchro));
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * This overload requires a listener. A null pContext falls back to the application context.
	 */
	public boolean addClient(String pClientId, String pLanguage, Context pContext, BrowsingListener pListener, boolean pIsSynchro) {
		boolean returnValue = false;
		if (!TextUtils.isEmpty(pClientId) && pListener != null) {
			if (pContext == null)
				mClientsList.put(pClientId, new ClientContext(pClientId, pLanguage, mContext, pListener, pIsSynchro));
			else
				mClientsList.put(pClientId, new ClientContext(pClientId, pLanguage, pContext, pListener, pIsSynchro));
			returnValue = true;
		}
		return returnValue;
	}

	public boolean removeClient(String pClientId) {
		boolean returnValue = false;
		// Refuses when only one client remains or when the id is the current client. Otherwise it
		// reports true even for an unknown id: with two clients, removing an unknown id returns
		// true and removes nothing.
		if (mClientsList.size() != 1 && !mClient.getId().equals(pClientId)) {
			mClientsList.remove(pClientId);
			returnValue = true;
		}
		return returnValue;
	}
	
	public void setCatalogListAsHome(String pClientId, boolean pFlag) {
		// Unknown ids are ignored silently.
		ClientContext client = mClientsList.get(pClientId);
		if (client != null)
			client.enableContentTable(pFlag);
	}
	
	/**
	 * Drops any queued page before switching mClient. If the client's catalog can be selected, it
	 * has history and its page is detached, that page is queued again. Otherwise, when catalogs
	 * exist but the client has no page yet, its home page is requested. In every other case the
	 * display is left alone.
	 */
	public boolean selectClient(String pClientId) {
		boolean returnValue = false;
		ClientContext activeClient = mClientsList.get(pClientId);
		if (activeClient != null) {
			mNextPage = null;
			mClient = activeClient;
			View page = mClient.getCurrentPage();
			if (!TextUtils.isEmpty(mCatalog.selectCatalog(mClient.getCatalog())) && mClient.hasHistory() && page != null && page.getParent() == null)
				loadPage(page);
			else if (!getCatalogList().isEmpty() && page == null)
				internalGetPage(HOME_PAGE_UUID);
			returnValue = true;
		}
		return returnValue;
	}
	
	public boolean setClientCatalog(String pClientId, String pLanguage) {
		boolean returnValue = false;
		ClientContext client = mClientsList.get(pClientId);
		if (client != null) {
			// A null language is allowed through without a validity check. The result is true even
			// when client.setCatalog reports no change, and only the current client is actually
			// redisplayed.
			if (pLanguage == null || mCatalog.isCatalogValid(pLanguage)) {
				if (client.setCatalog(pLanguage)) {
					if (client == mClient) {
						mCatalog.selectCatalog(pLanguage);
						internalGetPage(HOME_PAGE_UUID);
					}
				}
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * Builds a ROOT category from the given elements, with the header defaulting to a string
	 * resource, and renders it without displaying it. The category becomes the client's extract
	 * root only when rendering succeeds. It returns null if the language is not the selected
	 * catalog, the inputs are empty, or a CatalogException occurs.
	 */
	public View getCatalogExtractHomePage(String pCatalogLanguage, String pName, Collection<? extends Element> pElements, String pHeader) {
		View returnValue = null;
		if (!TextUtils.isEmpty(pName) && pElements != null && !pElements.isEmpty() &&
							mCatalog.isCatalogSelected(pCatalogLanguage)) {
			if (TextUtils.isEmpty(pHeader))
				pHeader = mContext.getResources().getString(R.string.appsplus_default_extract_name);
			try {
				Category extractCategory = new Category(pHeader, pName, ElementTypes.ROOT, pElements);
				View page = PageGroup.getPage(mClient.getAndroidContext(), extractCategory, mBrowser, mClient.getDirectory());
				if (page != null) {
					mClient.setExtractRootElement(extractCategory);
					returnValue = page;
				}
			} catch (CatalogException e) {
			}
		}
		return returnValue;
	}
	
	public String displayCatalogExtractHomePage(String pLanguage, View pExtractView) {
		View pageToLoad = null;
		String returnValue = null;
		if (mCatalog.isCatalogSelected(pLanguage)) {
			// With no view supplied, the page is rebuilt from the extract root stored by
			// getCatalogExtractHomePage. If no extract was defined, nothing is displayed.
			if (pExtractView == null) {
				if (mClient.hasExtractDefined()) {
					try {
						pageToLoad = PageGroup.getPage(mClient.getAndroidContext(), mClient.getExtractRootElement(), mBrowser, mClient.getDirectory());
					} catch (CatalogException e) {
					}
				}
			} else {
				try {
					// A tag of another type raises ClassCastException and is treated the same as a
					// missing element.
					Element el = (Element) pExtractView.getTag(R.id.appsplus_attached_element);
					if (el != null)
						pageToLoad = pExtractView;
				} catch (ClassCastException e) {
				}
			}
			if (pageToLoad != null) {
				// The element id is returned as proof of display. An empty id cancels the display
				// and returns null. History is cleared before loading so that back() cannot leave
				// the extract to earlier pages.
				returnValue = ((Element)pageToLoad.getTag(R.id.appsplus_attached_element)).getId();
				if (!TextUtils.isEmpty(returnValue)) {
					mClient.clearHistory();
					loadPage(pageToLoad);
					mClient.setExtractDisplayedState(true);
				} else {
					returnValue = null;
				}
			}
		}
		return returnValue;
	}
	
	public void cancelCatalogExtractDisplaying(String pLanguage) {
		if (mCatalog.isCatalogSelected(pLanguage)) {
			// Only acts while an extract is shown; loadHomePage then clears the extract's history.
			if (mClient.isExtractDisplayed())
				loadHomePage();
		}
	}

	/**
	 * Abort the action which is going to be done or which is running
	 */
	public void cancel() {
		LoadingTask.cancel(mLoadingTask);
	}
	
	/**
	 * Initialise Apps+ data
	 * @return One of the class result codes
	 */
	public int initCatalog() {
		return initCatalog(false);
	}
	/**
	 * Both variants return 0 when a task starts, or STATUS_ERROR_BUSY while one is running. The
	 * force flag only picks the forced loading mode.
	 */
	public int initCatalog(boolean pForce)
	{
		return pForce ?
					loadCatalog(CatalogManager.LoadingMode.REMOTE_OR_LOCAL_FORCED) :
					loadCatalog(CatalogManager.LoadingMode.REMOTE_OR_LOCAL);
	}
	
	/**
	 * Update Apps+ data
	 * @return One of the class result codes
	 */
	public int updateCatalog() {
		return updateCatalog(false);
	}
	/**
	 * Same contract as initCatalog, but with remote-only modes.
	 */
	public int updateCatalog(boolean pForce) {
		return pForce ?
					loadCatalog(CatalogManager.LoadingMode.REMOTE_ONLY_FORCED) :
					loadCatalog(CatalogManager.LoadingMode.REMOTE_ONLY);
	}

	/**
	 * Reload Apps+ data from memory
	 * @return One of the class result codes
	 */
	public int reloadCatalog() {
		return loadCatalog(CatalogManager.LoadingMode.LOCAL_ONLY);
	}

	public boolean selectCatalog(String pLanguage) {
		boolean returnValue = false;
		if (mClient != null) {
			// True once the catalog manager accepts the language. The home page is requested only
			// when the client's catalog setting reports a change.
			if (mCatalog.selectCatalog(pLanguage) != null) {
				if (mClient.setCatalog(pLanguage)) {
					internalGetPage(HOME_PAGE_UUID);
				}
				returnValue = true;
			}
		}
		return returnValue;
	}

	public boolean clearAllCatalogs() {
		boolean returnValue = false;
		// Resets all clients without clearing their catalogs entirely (reset(false)). The
		// no-content page is posted rather than loaded directly, so it is shown after the current
		// UI work.
		if (mCatalog.clearAllCatalogs()) {
			// Clear cache
			CacheUpdater.startNew(null);
			// Reset clients
			for (ClientContext client : mClientsList.values())
				client.reset(false);
			// Display the no-content page
			mUIThread.post(new Runnable() {
				@Override
				public void run() {
					internalGetPage(NO_CONTENT_UUID);
				}
			});
			returnValue = true;
		}
		return returnValue;
	}

	public boolean loadHomePage()
	{
		boolean result = true;
		// Leaving an extract discards its history before the home page is chosen.
		if (mClient.isExtractDisplayed())
			mClient.clearHistory();
		// A client with no catalog gets the catalog list when catalogs exist, or the no-content
		// page otherwise. Results from loadPage count as success when the error flag bit is clear.
		if (mClient.getCatalog() == null) {
			int totalCount = mCatalog.getCatalogsTotalCount();
			if (totalCount > 0) {
				result = loadContentTable();
			} else
				result = (loadPage(NO_CONTENT_UUID) & AppsPlusStates.STATUS_ERROR_FLAG) == 0;
		} else
			result = loadCatalogHomePage();
		return result;
	}
	
	/**
	 * User action to navigate backward
	 * @return true if page has been found, false otherwise
	 */
	public boolean back() {
		boolean result = false;
		// Only auto-display clients navigate. The current page is cleared before the history entry
		// is queued, so displayNextPage sees no current page. With empty history, the catalog list
		// is shown if it is enabled, not already shown, and no extract is displayed.
		if (mClient.hasAutoDisplay()) {
			if (!mClient.isHistoryEmpty()) {
				mClient.setCurrentPage(null);
				mNextPage = mClient.getFromHistory();
				mUIThread.post(mNextPageDisplaying);
				result = true;				
			} else if (mClient.isContentTableEnabled() &&
								!mClient.isContentTableDisplayed() && !mClient.isExtractDisplayed()) {
				result = loadContentTable();
			}
		}
		return result;
	}
	
	/**
	 * Home, list and not-found outcomes come back as booleans and become
	 * STATUS_ERROR_PAGE_NOT_FOUND. Paths that build a View return loadPage's code directly, which
	 * is 0 once a page has been queued.
	 */
	public int loadPage(String pElementId)
	{
		int result = 0;
		Log.v(LOG_TAG, "AppPlusManager.loadPage(String) - Element = "  + pElementId);
		
		if (pElementId != null) {
			boolean status = true;
			if (pElementId.equals(HOME_PAGE_UUID))
				status = loadHomePage();
			else if (pElementId.equals("a15866df-afb8-4389-9c44-881116226f81")) {
				mClient.setCatalog(null);
				mClient.enableContentTable(true);
				status =loadHomePage();
			} else if (pElementId.startsWith("6eb24266-602c-4b44-9041-75b9ec0c01ca")) {
				View el = PageInputForm.getPage(pElementId, mCatalog, mClient.getAndroidContext(), mBrowser);
				result = loadPage(el);
			} else if (pElementId.startsWith(INTERESTED_IN_UUID)) {
				View el = PageInterested.getPage(pElementId, mCatalog, mClient.getAndroidContext(), mBrowser);
				result = loadPage(el);
			} else {
				if (pElementId.equals(NO_CONTENT_UUID)) {
					// The placeholder is an empty View that still carries an attached-element tag
					// holding the no-content title and identifier, like any rendered page.
					View view = new View(mClient.getAndroidContext());
					view.setTag(R.id.appsplus_attached_element, CatalogManager.getFakeElement(mContext.getString(R.string.appsplus_no_content_title), pElementId));
					result = loadPage(view);
				} else {
					Element el = mCatalog.getElement(pElementId);
					// A missing element goes on to loadPage(Element), which reports not found. A
					// ROOT element is sent to loadHomePage so that its history handling applies.
					if (el == null || el.getType() != ElementTypes.ROOT)
						result = loadPage(el);
					else
						status = loadHomePage();
				}
			}						
			
			if (!status)
				result = AppsPlusStates.STATUS_ERROR_PAGE_NOT_FOUND;
		}
		else
			result = AppsPlusStates.STATUS_ERROR_PAGE_NOT_FOUND;
		
		return result;
	}

	int loadPage(Element pElement)
	{
		// mLastResult is cleared first so that the specific code set by a failing case survives
		// the final loadPage(View) call. For example, a null APPLICATION page keeps
		// STATUS_ERROR_DISPLAY instead of turning into not found.
		mLastResult = 0;
		if (pElement == null)
		{
			mState = -1;
			mLastResult = AppsPlusStates.STATUS_ERROR_PAGE_NOT_FOUND;
			return mLastResult;
		}
		
		if (pElement.isEmpty()) {
			mLastResult = AppsPlusStates.STATUS_ERROR_DISPLAY;
			return mLastResult;
		}
		
		View nextPage = null;		
		try {
			switch (pElement.getType())
			{
				case APPLICATION:
					nextPage = PageApplication.getPage(mClient.getAndroidContext(), pElement, mBrowser, mClient.getDirectory());
					if (nextPage == null)
						mLastResult = AppsPlusStates.STATUS_ERROR_DISPLAY;
					break;
				// A null article page leaves mLastResult at 0, so loadPage(View) reports
				// STATUS_ERROR_PAGE_NOT_FOUND.
				case ARTICLE:
					nextPage = PageArticle.getPage(mClient.getAndroidContext(), pElement, mBrowser, mClient.getDirectory());
					break;
				case WEB_EMBEDDED:
				case WEB_REMOTE:
					nextPage = PageWebContent.getPage(mClient.getAndroidContext(), pElement, mBrowser);
					// Web pages that fail to build report only a warning code; it is still
					// returned, because loadPage(View) keeps any non-zero code.
					if (nextPage == null)
						mLastResult = AppsPlusStates.STATUS_WARNING_DISPLAY;
					break;
				case UNKNOWN:
					Log.i(LOG_TAG, "AppsPlusManager class - Error on page loading: Element type unknown");
					mState = -1;
					mLastResult = AppsPlusStates.STATUS_ERROR_DISPLAY;
					break;
				// Every other element type, including ROOT elements that reach this method, is
				// rendered by PageGroup.
				default:
					nextPage = PageGroup.getPage(mClient.getAndroidContext(), pElement, mBrowser, mClient.getDirectory());
					break;
			}
		} catch (CatalogException e) {
			Log.i(LOG_TAG, "AppsPlusManager class - Error on page loading: " + e);
			mLastResult = AppsPlusStates.STATUS_ERROR_DISPLAY;
			nextPage = null;
		}
		return loadPage(nextPage);
	}

	int loadPage(View pView)
	{
		// mState becomes -1 on failure. A non-zero code from loadPage(Element) is kept, and only
		// an unexplained null becomes not found.
		if (pView == null) {
			mState = -1;
			if (mLastResult == 0)
				mLastResult = AppsPlusStates.STATUS_ERROR_PAGE_NOT_FOUND;
			return mLastResult;
		}
		
		// Go into page display
		mLastResult = 0;
		// Nothing is shown yet: the view is only queued, and the real display happens later in
		// displayNextPage on mUIThread.
		mNextPage = pView;
		mUIThread.post(mNextPageDisplaying);

		return mLastResult;
	}

	int loadCatalog(LoadingMode pMode) {
		int returnValue = 0;
		// A task that is pending or finished does not block a new load; only a running task
		// returns STATUS_ERROR_BUSY.
		if (mLoadingTask == null || mLoadingTask.getStatus() != Status.RUNNING) {
			// Launches loading task
			mLoadingTask = LoadingTask.startNew(LoadingTask.ACTION_LOAD_ALL_CATALOGS, pMode);
		}
		else
			returnValue = AppsPlusStates.STATUS_ERROR_BUSY;
		return returnValue;
	}

	public int loadCatalogSync(LoadingMode pMode) throws InterruptedException {
		int returnValue = AppsPlusStates.STATUS_ERROR;
		if (mCatalog != null) {
			// Check for a modified catalog URL and reset cache and clients
			if (mCatalog.isUrlModified() && pMode != LoadingMode.LOCAL_ONLY) {
				CacheUpdater.startNew(null);
				for (ClientContext client : mClientsList.values())
					client.reset(false);
			}
			// Load catalog
			try {
				mCatalog.loadCatalog(pMode);
			} catch (CatalogException e) {
				Log.i(LOG_TAG, "AppsPlusManager class - Error on loading catalog: " + e.getMessage());
				// A CatalogException is not rethrown; mState becomes -1 and the catalog manager's
				// last result is returned instead.
				mState = -1;
			}
			returnValue = mCatalog.getLastResult();
		}
		return returnValue;
	}

	public int loadSupplementaryCatalogSync() throws InterruptedException {
		int returnValue = AppsPlusStates.STATUS_ERROR;
		if (mCatalog != null) {
			// Load supplementary catalog
			returnValue = mCatalog.loadSupplementaryCatalogs();
		}
		return returnValue;
	}

	/**
	 * Every progress step overwrites mState, so getState returns the latest step. A listener
	 * interruption is swallowed.
	 */
	void sendProgress(int pProgress)
	{
		mState = pProgress;
		if (mStateListener != null)
		{
			try {
				mStateListener.onProgress(pProgress);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Unknown actions return before any state or listener change. During a load the catalog
	 * manager reports progress to the task object rather than to mProgress.
	 */
	void initiateLoading(int pAction, String pAppliId, ProgressListener pTask) {
		switch(pAction)
		{
			case LoadingTask.ACTION_LOAD_ALL_CATALOGS:
				mState = AppsPlusStates.STATE_INIT_CATALOG;
				break;
			case LoadingTask.ACTION_LOAD_SUPP_CATALOGS:
				mState = AppsPlusStates.STATE_LOAD_CATALOG_SUPP;
				break;
			default:
				return;
		}

		if (mStateListener != null)
			mStateListener.onStartTask(mState, pAppliId);

		if (mCatalog == null)
			mCatalog = new CatalogManager(mContext);
		mCatalog.setProgressListener(pTask);
	}

	/**
	 * The change map is copied into an unmodifiable view under the lock. Posting defers the end
	 * handling to mUIThread's thread, and mProgress is reinstalled afterwards so that later
	 * progress reaches sendProgress again.
	 */
	void terminateLoading(int pAction, int pResult)
	{
		mLastResult = pResult;
		synchronized (this) {
			Map<String, ChangeType> changes = mCatalog.getChangedCatalogs();
			if (changes == null)
				mLastChangedCatalogs = null;
			else
				mLastChangedCatalogs = Collections.unmodifiableMap(changes);
		}
		
		if (pAction == LoadingTask.ACTION_LOAD_ALL_CATALOGS)
			mUIThread.post(mLoadingAllEnd);
		else if (pAction == LoadingTask.ACTION_LOAD_SUPP_CATALOGS)
			mUIThread.post(mLoadingSuppEnd);
		
		mCatalog.setProgressListener(mProgress);
	}

	void executeLoadingAllEnd() {
		Log.v(LOG_TAG, "AppPlusManager.executeLoadingAllEnd - Catalogs count: " + mCatalog.getCatalogList().size());
		// Clearing the task reference lets loadCatalog start new loads.
		mLoadingTask = null;
		if (mStateListener != null)
			mStateListener.onTaskResult(AppsPlusStates.STATE_INIT_CATALOG, mLastResult);
		// A cancelled load carries the error flag but is still treated as usable here. It
		// refreshes the clients but does not chain the supplementary load. A NOT_MODIFIED result
		// keeps any queued page.
		if ((mLastResult & AppsPlusStates.STATUS_ERROR_FLAG) == 0 || mLastResult == AppsPlusStates.STATUS_ERROR_CANCELLED) {
			if (mLastResult != AppsPlusStates.STATUS_OK_NOT_MODIFIED)
				mNextPage = null;
			onCatalogListChange();
			if (mLastResult != AppsPlusStates.STATUS_ERROR_CANCELLED)
				mUIThread.post(mLoadingSupplementaryCatalogs);
		}
		
		View page = mClient.getCurrentPage();
		// A client with no page, or still showing the no-content page, is sent home. Otherwise its
		// catalog is selected again and a detached page is queued again.
		if (page == null || NO_CONTENT_UUID.equals(mClient.getCurrentElementIdentifier())) {
			sendProgress(AppsPlusStates.STATE_LOAD_PAGE);
			internalGetPage(HOME_PAGE_UUID);
		} else if (mClient.hasHistory()) {
			mCatalog.selectCatalog(mClient.getCatalog());
			if (page.getParent() == null)
				loadPage(page);
		}
		mLastResult = 0;
	}

	void executeLoadingSuppEnd() {
		Log.v(LOG_TAG, "AppPlusManager.executeLoadingSuppEnd - Catalogs count: " + mCatalog.getCatalogList().size());
		mLoadingTask = null;
		if (mStateListener != null)
			mStateListener.onTaskResult(AppsPlusStates.STATE_LOAD_CATALOG_SUPP, mLastResult);
		// Client refresh runs only for the listed result values; any other result skips it. The
		// state then returns to idle and the result is cleared either way.
		if (mLastResult == AppsPlusStates.STATUS_OK || mLastResult == 65536 ||
														mLastResult == AppsPlusStates.STATUS_ERROR_CANCELLED)
			onCatalogListChange();
		sendProgress(AppsPlusStates.STATE_IDLE);
		mState = AppsPlusStates.STATE_IDLE;
		mLastResult = 0;
	}
	
	void executeLoadingSupplementaryCatalogs() {
		// Skips the supplementary load when a task is still running.
		if (mLoadingTask == null || mLoadingTask.getStatus() != Status.RUNNING)
			mLoadingTask = LoadingTask.startNew(LoadingTask.ACTION_LOAD_SUPP_CATALOGS, null);
	}
	
	void displayNextPage()
	{
		if (mNextPage != null) {
			// Only auto-display clients have their container replaced. advanceHistory runs while
			// the previous page is still current, before setCurrentPage replaces it. Other clients
			// only receive the page through their listener.
			if (mClient.hasAutoDisplay()) {
				mClient.advanceHistory();
				mClient.getContainer().removeAllViews();
				mClient.getContainer().addView(mNextPage, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			
			mClient.setCurrentPage(mNextPage);
			mNextPage = null;
			
			if (mClient.getListener() != null)
				mClient.getListener().onPageAvailable(mClient.getCurrentPage());
		}
		// Progress is set back to idle even when nothing was queued.
		sendProgress(AppsPlusStates.STATE_IDLE);
	}
	
	boolean internalGetCatalog(String pCatalog) {
		boolean result = true;
		// The listener always hears about the request, but only auto-display clients actually
		// switch catalog. Other clients get true and must act on the request themselves.
		if (mClient.getListener() != null)
			mClient.getListener().onCatalogRequested(pCatalog);
		if (mClient.hasAutoDisplay())
			result = selectCatalog(pCatalog);
		return result;
	}
	
	boolean internalGetPage(String pElementId) {
		boolean result = false;
		Log.v(LOG_TAG, "AppPlusManager.internalGetPage() - Element: " + pElementId);
		// Accepts identifiers the catalog knows plus the pseudo identifiers that loadPage handles
		// itself; anything else, including null, returns false without notifying anyone.
		if (pElementId != null && (mCatalog.isElementValid(pElementId) || pElementId.equals(HOME_PAGE_UUID) ||
				pElementId.startsWith("6eb24266-602c-4b44-9041-75b9ec0c01ca") || pElementId.equals(AppsPlusManager.NO_CONTENT_UUID) ||
				pElementId.startsWith(INTERESTED_IN_UUID))) {

			if (mClient.getListener() != null)
				mClient.getListener().onPageRequest(pElementId);

			// A non-auto-display client is only notified and reports true; nothing is loaded for
			// it.
			if (mClient.hasAutoDisplay())
				result = (loadPage(pElementId) & AppsPlusStates.STATUS_ERROR_FLAG) == 0;
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * Clients are always updated. Cache refresh, listener notification and catalog list refresh
	 * run only when the last load changed at least one catalog.
	 */
	synchronized void onCatalogListChange() {
		// Update clients
		updateClients();
		// Launch catalog changes management
		if (mLastChangedCatalogs != null && !mLastChangedCatalogs.isEmpty()) {
			CacheUpdater.startNew(mLastChangedCatalogs);
			if (mClient.getListener() != null)
				mClient.getListener().onCatalogsListChange(mCatalog.getCatalogList());
			if (mClient.isContentTableDisplayed())
				loadContentTable();
		}
	}
	
	boolean launchOrangeUpdate(Appli pElement) {
		if (mOrangeUpdate == null)
			mOrangeUpdate = new OrangeUpdateManager(mContext, mStateListener);
		return mOrangeUpdate.launchOrangeUpdate(pElement);
	}

	boolean sendSMS(String pPhoneNumber, String pMessage) {
		// A new sending manager is built on every call, wired to the listener current at that
		// moment.
		SmsSendingManager manager = new SmsSendingManager(mContext, new SmsListener(mStateListener));
		return manager.sendSMS(pPhoneNumber, pMessage);
	}
	
	private boolean loadCatalogHomePage() {
		boolean result = (mClient != null);
		if (result) {
			// The current page is cleared first. If the client's catalog is already current or can
			// be selected, the client rewinds its history or, with no history, shows the catalog
			// root; otherwise it gets the no-content page.
			mClient.setCurrentPage(null);
			if (mClient.isAssociatedCatalog(mCatalog.getCurrentCatalogName()) ||
					!TextUtils.isEmpty(mCatalog.selectCatalog(mClient.getCatalog()))) {
				if (!mClient.isHistoryEmpty()) {
					mNextPage = mClient.rewindHistory();
					mUIThread.post(mNextPageDisplaying);
					
				} else {				
					result = (loadPage(mCatalog.getRoot()) & AppsPlusStates.STATUS_ERROR_FLAG) == 0;
				}
			} else {
				result = (loadPage(NO_CONTENT_UUID) & AppsPlusStates.STATUS_ERROR_FLAG) == 0;
			}
		}
		
		return result;
	}

	private boolean loadContentTable() {	
		// The list page is created on first use and refreshed afterwards with the current catalog
		// names. The display is posted even when the result is null; displayNextPage then does
		// nothing except report idle.
		if (!mClient.hasContentTable())
			mNextPage = mClient.setContentTable(mBrowser, getCatalogList());
		else
			mNextPage = mClient.updateContentTable(getCatalogList());
		mUIThread.post(mNextPageDisplaying);
		
		boolean result = (mNextPage != null);
		// When setCatalog(null) returns false, the current page is cleared so that the list is
		// treated as a fresh page.
		if (result && !mClient.setCatalog(null))
			mClient.setCurrentPage(null);
		
		return result;
	}

	private void updateClients() {
		// Special management of client for default language
		if (getCatalogsTotalCount() == 1 && mClientsList.size() == 1 && !mCatalog.getCatalogList().isEmpty()) {
			// Select Apps+ default language
			if (mCatalog.getCurrentCatalogName() == null)
				mCatalog.selectCatalog((String)mCatalog.getCatalogList().iterator().next());
			// Update client
			ClientContext client = mClientsList.values().iterator().next();
			client.updateContentTable(null);
			client.setCatalog(mCatalog.getCurrentCatalogName());
		}
		// Update all clients according to last catalog changes
		for (ClientContext client : mClientsList.values()) {
			// Compute client treatment according its current state (ie: language)
			if (client.getCatalog() != null) {
				// For example, a client on a catalog that is no longer listed gets reset(false);
				// an UPDATED catalog keeps the client but drops its history and extract; a REMOVED
				// catalog gets reset(true). Clients with no catalog are skipped.
				if (!mCatalog.getCatalogList().contains(client.getCatalog()))
					client.reset(false);
				else if (mLastChangedCatalogs != null) {
					ChangeType change = mLastChangedCatalogs.get(client.getCatalog());
					if (change != null) {
						if (change == ChangeType.UPDATED) {
							client.clearHistory();
							client.setExtractRootElement(null);
						} else if (change == ChangeType.REMOVED)
							client.reset(true);
					}
				}
			}
		}
	}
}
