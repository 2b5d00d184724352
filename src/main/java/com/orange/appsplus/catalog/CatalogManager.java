package com.orange.appsplus.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.ProgressListener;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;
import com.orange.appsplus.util.UrlBase;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * App+ catalog loading and managing class
 * 
 */
public class CatalogManager
{

	/**
	 * ENUM declaring the different catalog loading modes
	 * 
	 */
	public static enum LoadingMode
	{
		REMOTE_ONLY,
		REMOTE_ONLY_FORCED,
		LOCAL_ONLY,
		REMOTE_OR_LOCAL,
		REMOTE_OR_LOCAL_FORCED
	};

	/**
	 * Kinds of catalog changes
	 * 
	 */
	public static enum ChangeType
	{
		NONE,
		ADDED,
		REMOVED,
		UPDATED;
	}

	/**
	 * Value returned by getCatalogsTotalCount() when the value
	 * is not available because of lock
	 */
	public static final int UNKOWN_NUMBER = -1;


	/** ID of the fake catalogs root, used to display local catalogs list */
	public static final String FAKE_ELEMENT_IDENTIFIER = "cbbf3b5a-7683-403c-a2ff-85614306f72f";

    /** Return a fake {@link Element} (to display local catalogs), or null if it can't be built */
    public static Article getFakeElement(final String name, final String id) {
        Article article = null;
        try {
            // A null name becomes "" and a null id becomes FAKE_ELEMENT_IDENTIFIER.
            article = new Article(name == null ? "" : name, id == null ? FAKE_ELEMENT_IDENTIFIER : id);
        } catch (CatalogException e) {
            // fake element can't be built
        }
        return article;
    }

	/**
	 * Mechanism to grant exclusive access to the catalog iteration (load, clear,
	 * ...) <br>
	 * or operation (retrieve root, element...). Guarantee consistency for
	 * concurrent access.
	 */
	private Lock mUpdateLock = new ReentrantLock(true);

	private ProgressListener mProgressListener;

	/** Application base url */
	private UrlBase mUrl;

	/** List of catalogs (indexed on catalog id) */
	private Map<String, Catalog> mCatalogsList = // NOSONAR exposed instead of copy to ensure long life of underlying
												 // catalog
		new ConcurrentHashMap<>(MAX_INITIAL_CATALOGS_COUNT,
			COLLECTIONS_LOAD_FACTOR, // default load factor
			COLLECTIONS_CONCURRENCY_LEVEL); // max simultaneously supported iterator/writers
	/**
	 * This is a live, read-only view of the keys, so later loads show through it without a new
	 * call. ConcurrentHashMap iteration does not fail during concurrent updates.
	 */
	private final Collection<String> mCatalogsListExternal = Collections.unmodifiableCollection(mCatalogsList.keySet()); // NOSONAR
	/**
	 * List of catalogs changed by last catalog loading (only set by loadCatalog
	 * method)
	 */
	private Map<String, ChangeType> mNewCatalogs = new HashMap<>(MAX_INITIAL_CATALOGS_COUNT);

	/* current catalog */
	private Catalog mCurrentCatalog;

	/* total catalogs number */
	private int mTotalCatalogsCount = UNKOWN_NUMBER;

	/** Indicate if the provided url is new */
	private boolean mUrlChanged = false;

	/** if the update is a forced update */
	private boolean mForcedUpdate = false;

	/** If remote only update is done */
	private boolean mRemoteOnly = false;

	/** indicates if last operation have modified catalog content */
	private boolean mUpdated = false;

	/** last error */
	private int mLastError = 0;

	/** Asset file (and its format) holding the temporary catalogs */
	private String mTemporaryCatalogs;
	private CatalogData.CatalogFormat mTemporaryCatalogsFormat;
	private boolean mTemporaryCatalogsLoaded = false;

	// Private members
	private static final float COLLECTIONS_LOAD_FACTOR = 0.75f;
	private static final int COLLECTIONS_CONCURRENCY_LEVEL = 4;

	private static final int MAX_INITIAL_CATALOGS_COUNT = 8;

	private final Context mContext;
	private static String sPackage;

    /** Return the package name of this class for encapsulating preferences */
    static String getPackage() {
        return sPackage;
    }

	public CatalogManager(Context context) {
		mContext = context.getApplicationContext();
		// sPackage is static and set once, from the first instance's application context.
		if (sPackage == null)
		    sPackage = mContext.getPackageName();
		final SharedPreferences sp = mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);
		// The default -1 equals UNKOWN_NUMBER when no count has been persisted yet.
		mTotalCatalogsCount = sp.getInt("CatalogsTotalCount", UNKOWN_NUMBER);
		loadUrl();
	}

	/**
	 * Clear the catalog to its empty state (no catalog, no name)
	 * 
	 * @return true is the clear operation succeed, false otherwise
	 */
	public boolean clear()
	{
		boolean success = false;
	    // tryLock makes clear() give up and return false while another thread holds the lock,
	    // instead of waiting.
	    if (mUpdateLock.tryLock()) {
	        try {
	            mTemporaryCatalogsLoaded = false;
	            mCatalogsList.clear();
	            setCurrentCatalog(null);
	            mLastError = 0;
	            mUpdated = false;
	            success = true;
	        } finally {
	            mUpdateLock.unlock();
	        }
	    }
		return success;
	}

	/**
	 * Clear all app catalogs on disk
	 */
	public boolean clearAllCatalogs() {
		boolean success = true;
		// Unlike clear(), this blocks until the lock is free, and it also deletes files and resets
		// persisted state.
		mUpdateLock.lock();
		try {
			mTemporaryCatalogsLoaded = false;
			mCatalogsList.clear();
			setCurrentCatalog(null);
			mLastError = 0;
			mUpdated = false;

			// Remove catalog files
			final File catalogsPath = mContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE);
			if (catalogsPath.isDirectory()) {
				final File[] list = catalogsPath.listFiles();
				success &= list != null;
				for (int i = 0; list != null && i < list.length; i++) {
					success &= list[i].delete();
				}
			}
			// ModifiedAt is reset to -1 together with the files so the next list download is not
			// conditional on old data.
			saveLastModified(-1);

			// Reset list of local catalogs
			final SharedPreferences sp =
					mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			success &= editor.commit();

		} finally {
			mUpdateLock.unlock();
		}

		return success;
	}

	/**
	 * @return Total number of catalogs contained in website.
	 * Catalogs number is computed at each catalogs update.
	 * If catalogs number is not available, -1 is returned.
     */
	public int getCatalogsTotalCount() {
		int count;
		// This returns UNKOWN_NUMBER while a load holds the lock instead of blocking the caller.
		if (!mUpdateLock.tryLock())
			count = UNKOWN_NUMBER;
		else {
			try {
				count = mTotalCatalogsCount;
			} finally {
				mUpdateLock.unlock();
			}
		}
		return count;
	}

	/** Number of catalogs that can be retrieved from local storage */
	public int getAvailableCatalogsCount() {
	    int count;
	    if (!mUpdateLock.tryLock())
	        count = UNKOWN_NUMBER;
	    else {
	    	try {
				// With no temporary catalogs, the count comes from the stored preference entries,
				// not the in-memory map. The finally block still unlocks on this early return.
				if (!mTemporaryCatalogsLoaded) {
					return getStoredCatalogsCount();
				}
				count = mCatalogsList.size();
	    	} finally {
	    		mUpdateLock.unlock();
	    	}
	    }
	    return count;
	}

	/** Update persisted total number of catalogs for next app launch */
	private void setCatalogsTotalCount(int totalCount) {
		mTotalCatalogsCount = totalCount;
		// also update SharedPref setting for next app launches
		final SharedPreferences sp = mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("CatalogsTotalCount", totalCount);
		editor.commit();
	}

	/** Name of the current catalog name */
	public synchronized String getCurrentCatalogName() {
		return (mCurrentCatalog == null) ? null : mCurrentCatalog.getName();
	}

	/** Return current {@link Catalog} as set by {@link #selectCatalog(String)} */
	public synchronized Catalog getCurrentCatalog() {
		return mCurrentCatalog;
	}

	private synchronized void setCurrentCatalog(final Catalog aCat)
	{
		mCurrentCatalog = aCat;
	}

	/**
	 * Indicate if catalog is empty
	 * 
	 * @return true is the catalog is empty, false otherwise
	 */
	public synchronized boolean isEmpty()
	{
		return (mCurrentCatalog == null) ? true : mCurrentCatalog.isEmpty();
	}

	/**
	 * Return the elements of the current catalog.
	 * 
	 * @return The elements list, or null if no catalog is selected
	 */
	public synchronized Collection<Element> getElementsList() {
		return (mCurrentCatalog == null) ? null : mCurrentCatalog.getElementsList();
	}

	/**
	 * Indicate if a given catalog exists and is valid
	 * @param catName Name of the catalog to check in CatalogList
	 */
	public boolean isCatalogValid(final String catName) {
		final Catalog cat = mCatalogsList.get(catName);
		return cat != null && !cat.isEmpty();
	}

	/**
	 * Indicate if a catalog is currently selected and matches given name
	 * @param catName Name of the catalog for which selection is checked
	 */
	public boolean isCatalogSelected(final String catName) {
		final Catalog current = getCurrentCatalog();
		// An empty name is never reported as selected.
		return !TextUtils.isEmpty(catName) && current != null && catName.equals(current.getName());
	}

	/**
	 * Return the elements of the given catalog.
	 * 
	 * @return The elements list, or null if the catalog is not loaded
	 */
    public synchronized Collection<Element> getElementsList(final String catalogName) {
        final Catalog cat = mCatalogsList.get(catalogName);
        return (cat != null) ? cat.getElementsList() : null;
    }

	/**
	 * This method returns true only once after an action modifying the catalog
	 * was done. It is only used for notification.
	 * 
	 * @return true is catalog has been updated, false otherwise
	 */
	public boolean isUpdated()
	{
		boolean retVal = false;
		// The flag is read and reset, so it reports true once per modifying operation.
		if (mUpdated) // Flag is cleared on each isUpdated() call
		{
			mUpdated = false;
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Return the result of the last operation done on catalog.
	 * 
	 * @return The result code of the last operation done on catalog
	 */
	public int getLastResult()
	{
		// Only a thread other than the lock holder gets 132096 while a load is running. The
		// loading thread re-enters the lock and reads mLastError.
		if (!mUpdateLock.tryLock())
			return AppsPlusStates.STATUS_ERROR_BUSY;
		mUpdateLock.unlock();
		return mLastError;
	}

	/**
	 * Set the last error. Internal use only, not thread safe !
	 * 
	 * @param aCode
	 *            The result code to be set
	 */
    void setResult(int aCode)
    {
        mLastError = aCode;
    }

	/**
	 * Return list of loaded catalogs.
	 * 
	 * @return list of loaded catalogs.
	 */
	public Collection<String> getCatalogList()
	{
		return mCatalogsListExternal;
	}

	public synchronized Catalog getCatalog(String catalogName)
	{
		return mCatalogsList.get(catalogName);
	}

	/* return the list of changed catalogs since last catalogs loading call */
	public final Map<String, ChangeType> getChangedCatalogs()
	{
		Map<String, ChangeType> newCatalogs = null;
		if (!mUpdateLock.tryLock())
			newCatalogs = null;
		else
		{
		    try {
		        // The copy is returned and the original cleared, so each change set is delivered
		        // once. Null means the lock was busy, which is distinct from an empty map.
		        newCatalogs = new HashMap<>(mNewCatalogs);
		        mNewCatalogs.clear();
		    } finally {
		        mUpdateLock.unlock();
		    }
		}
		return newCatalogs;
	}

	/**
	 * Select which catalog to use
	 * 
	 * @param catalogName The name of the catalog to be used
	 * @return null if catalog is not valid, "" (empty string) if selection
	 *         was cleared, else the catalog root identifier.
	 */
	public synchronized String selectCatalog(final String catalogName)
	{
		String rootId = null;
		// A null name clears the selection and returns "". An unknown or empty catalog leaves the
		// selection unchanged and returns null.
		if (catalogName == null)
		{
			mCurrentCatalog = null;
			rootId = "";
		}
		else
		{
			final Catalog tmpCat = mCatalogsList.get(catalogName);
			if (tmpCat != null && !tmpCat.isEmpty())
			{
				mCurrentCatalog = tmpCat;
				rootId = mCurrentCatalog.getRootId();
			}
		}
		return rootId;
	}

	/** Return root category of currently selected Catalog */
	public synchronized Category getRoot()
	{
		return (mCurrentCatalog != null) ? mCurrentCatalog.getRoot() : null;
	}

	/**
	 * Return the element of the current catalog corresponding to the given Id.
	 * 
	 * @return null if no catalog is selected, the element matching the given Id
	 *         otherwise.
	 */
	public synchronized Element getElement(String anID)
	{
		return (mCurrentCatalog == null) ? null : mCurrentCatalog.getElement(anID);
	}

	/**
	 * Indicate if the element with the given Id exists in the current catalog
	 * and is not empty.
	 * 
	 * @return true if the element is valid, false otherwise
	 */
	public synchronized boolean isElementValid(final String anID)
	{
		boolean valid = false;
		if (mCurrentCatalog == null)
			Log.d("AppsPlus_Catalog", "CatalogManager.isElementValid() - Catalog not set");
		else
		{
			final Element elt = mCurrentCatalog.getElement(anID);
			valid = elt != null && !elt.isEmpty();
		}
		return valid;
	}

	/**
	 * Set a progress listener for catalog loading
	 */
	public void setProgressListener(final ProgressListener listener) {
		mProgressListener = listener;
	}

	/**
	 * Set the application base url
	 * 
	 * @param strUrl
	 *            Application base url
	 * @return true is url differ from previous one, false otherwise
	 */
	public boolean setUrl(final String strUrl) {
		final UrlBase tempUrl = new UrlBase(strUrl);
		// An empty URL never replaces the current one. An equal URL returns false and is not
		// saved, so IsUrlModified stays as it was.
		final boolean isNew = !tempUrl.isEmpty() && !tempUrl.equals(mUrl);

		if (isNew) {
			mUrl = tempUrl;
			saveUrl(strUrl);
		}
		return isNew;
	}

	/**
	 * Indicate if the url was modified and not yet used for catalog download
	 * @return true if catalog url has been changed, false if provided url was used for catalog download.
     */
	public boolean isUrlModified() {
		return mUrlChanged;
	}

	/**
	 * Return catalogs access url
	 * 
	 * @return catalogs access url
	 */
	public String getUrl()
	{
		return mUrl.toString();
	}

	/**
	 * @return True if parameter was modified and False overwise
	 */
	public boolean setParameter(final String name, final String value)
	{
		final boolean modified = mUrl.setParameter(name, value);
		if (modified)
			saveUrl();
		return modified;
	}

	/**
	 * Set temporary catalogs content
	 */
	public boolean setTemporaryCatalogs(final String aFileName, final String aFileFormat)
	{
		// Store catalog file to load
		// mTemporary catalogs is saved for loadTemporary and loaded
		// if no catalog is obtained from loadCatalog
		mTemporaryCatalogs = TextUtils.isEmpty(aFileName) ? null : aFileName;
		mTemporaryCatalogsFormat = CatalogData.stringToCatalogFormat(aFileFormat);
		// A null file name is always accepted. An empty name disables the temporary file but still
		// fails if the format is invalid.
		return aFileName == null
			|| mTemporaryCatalogsFormat != CatalogData.CatalogFormat.NOT_VALID;
	}

	/**
	 * Load all catalogs included in input 'catalogs list' file
	 * @param updateMode Loading mode/options
	 * @return the error code or a bit map of result codes
	 */
	public int loadCatalog(final LoadingMode updateMode)
			throws CatalogException, InterruptedException {
		return loadCatalog(updateMode, null);
	}

	/**
	 * Update catalogs.
	 *
	 * Progress listener on catalog is called while catalogs are downloaded,
	 * parsed, saved and loaded from local storage.
	 *
	 * @param updateMode Loading mode/options
	 * @param catalog Name of the catalog to be loaded from server (in the case of a partial catalog loading), null to fully load all available catalogs
	 * @return the error code or a bit map of result codes
	 */
	public int loadCatalog(final LoadingMode updateMode, final String catalog)
			throws CatalogException, InterruptedException {
		// The whole load runs under mUpdateLock. Calls made from inside it (clear(),
		// clearAllCatalogs(), getLastResult()) take the same ReentrantLock again, and re-entry by
		// the owning thread succeeds. So clear() really clears here, and getLastResult() returns
		// mLastError instead of 132096.
		mUpdateLock.lockInterruptibly();

		try {
			mNewCatalogs.clear();
			mRemoteOnly = (updateMode == LoadingMode.REMOTE_ONLY || updateMode == LoadingMode.REMOTE_ONLY_FORCED);
			mForcedUpdate = (updateMode == LoadingMode.REMOTE_ONLY_FORCED || updateMode == LoadingMode.REMOTE_OR_LOCAL_FORCED);

			// Temporary catalogs are dropped before any remote attempt. In LOCAL_ONLY mode clear()
			// at the else branch drops them instead.
			if (mTemporaryCatalogsLoaded && updateMode != LoadingMode.LOCAL_ONLY) {
				// Normal mode with temporary catalogs loading.
				mCatalogsList.clear();
				setCurrentCatalog(null);
				mTemporaryCatalogsLoaded = false;
			}

			CatalogData.CatalogFormat catalogFormat = CatalogData.CatalogFormat.NOT_VALID;
			final Set<String> catalogs = new LinkedHashSet<>();
			mUpdated = false;
			setResult(AppsPlusStates.STATUS_OK);

			if (updateMode != LoadingMode.LOCAL_ONLY) {
				// send some progress
				sendProgress(AppsPlusStates.STATE_DOWNLOAD);

				// list available catalogs on catalog server
				catalogFormat = getRemoteCatalogs(catalog, catalogs);

				// In remote-only mode, a list response whose last-modified time is -1 ends the
				// load early and leaves the in-memory catalogs untouched. A failed download in
				// remote-only mode instead throws from getRemoteCatalogs(), and the finally block
				// still releases the lock.
				if (mRemoteOnly && getLastResult() == AppsPlusStates.STATUS_OK_NOT_MODIFIED) {
					return getLastResult();
				}
				if (!catalogs.isEmpty()) {

					// Forced full update : clear local catalogs list
					if (mForcedUpdate && TextUtils.isEmpty(catalog)) {
						final long listModified = readLastModified();
						clearAllCatalogs();
						saveLastModified(listModified);
					}

					mUpdated = true;
				}
			} else {
				clear();
			}

			// List already stored catalogs
			final Map<String, Long> localCatalogs = new LinkedHashMap<>(MAX_INITIAL_CATALOGS_COUNT);
			readCatalogsList(localCatalogs);

			// For a partial load, local catalogs are narrowed to the requested one. Otherwise
			// updateCatalogsStorage() would treat all other stored catalogs as no longer available
			// and delete them.
			if (!TextUtils.isEmpty(catalog)) {
				final Long localCat = localCatalogs.get(catalog);
				localCatalogs.clear();
				if (localCat != null) {
					// Provide only currently loaded catalog for update
					localCatalogs.put(catalog, localCat);
				}
			}

			if (!catalogs.isEmpty()) {
				if (TextUtils.isEmpty(catalog)) {
					// Download available catalogs (or whole catalog list ONLY if waited catalog name is not provided)
					clearToBeDownloadedList();
					// The total is reset to the remote list size only on a full load. A partial
					// load keeps the previous total, and only removals adjust it.
					mTotalCatalogsCount = catalogs.size();
				}
				// The adjusted total is persisted for the next launch.
				setCatalogsTotalCount(updateCatalogsStorage(catalogFormat, catalogs, localCatalogs, mTotalCatalogsCount));
			}

			// Synchronize local and current catalogs
			if (!mRemoteOnly) {
				for (String aCurrentName : localCatalogs.keySet()) {
					if (!mCatalogsList.containsKey(aCurrentName)) {
						// send remaining local catalogs to be loaded if catalog wasn't loaded from resources before
						sendProgress(AppsPlusStates.STATE_READ_FILE);
						// Only non-empty stored catalogs are added, and they are reported as
						// unchanged (NONE).
						final AbstractCatalog cat = CatalogHelper.getNewStoredCatalog(mContext, aCurrentName);
						if (cat != null && !cat.isEmpty()) {
							mCatalogsList.put(aCurrentName, cat);
							mNewCatalogs.put(aCurrentName, ChangeType.NONE);
						}
					}
				}
			}

			// If no catalog loaded from server or local storage, try to load the temporary catalog
			if (mCatalogsList.isEmpty()) {
				mTemporaryCatalogsLoaded = loadTemporaryCatalog();
				setCatalogsTotalCount(mCatalogsList.size());
			}

			if (mCatalogsList.isEmpty()) {
				if (updateMode != LoadingMode.LOCAL_ONLY) {
					// The 0x10000 bit is swapped for 0x20000 only when nothing could be loaded.
					// For example, 65537 becomes 131073.
					if ((mLastError & AppsPlusStates.STATUS_WARNING_FLAG) != 0) {
						// If LoadCatalogs has set error, tranform local catalogs not loaded into navigation error (so we know we have no cached catalogs)
						// (otherwise was not found will be managed silently)
						mLastError &= ~AppsPlusStates.STATUS_WARNING_FLAG;
						mLastError |= AppsPlusStates.STATUS_ERROR_FLAG;
					}
				} else {
					// cannot load a local catalog : Local storage problems...
					mLastError = AppsPlusStates.STATUS_ERROR_NO_CATALOG;
				}
			} else if (mTotalCatalogsCount == 1 && !mCatalogsList.isEmpty()) {
				// if only one catalog is available, auto select it
				selectCatalog(mCatalogsList.keySet().iterator().next());
			}

			logCatalogsList();
			return getLastResult();

		} finally {
			// Unlock mutex in any case
			mUpdateLock.unlock();
		}
	}

	/** List catalogs currently defined for batched update */
	private Map<String, String> readToBeDownloadedList(Map<String, String> catalogsRequests) {

		catalogsRequests.clear();
		final SharedPreferences sp =
				mContext.getSharedPreferences("AppsPlusToLoad", Context.MODE_PRIVATE);

		for (String catalog : sp.getAll().keySet()) {
			try {
				// Entries that are not strings are skipped.
				catalogsRequests.put(catalog, sp.getString(catalog, null));
			} catch (ClassCastException e) {
				// malformed catalog URL value
			}
		}
		return catalogsRequests;
	}

	/** Add a new catalog to be downloaded (extra check when update is batched) */
	private boolean addToBeDownloaded(final String catalogName, final String catalogUrl) {

		final SharedPreferences sp =
				mContext.getSharedPreferences("AppsPlusToLoad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Save to be downloaded catalog as download extra is needed
		editor.putString(catalogName, catalogUrl);
		return editor.commit();
	}

	/** Remove catalog from extra download list */
	private boolean removeToBeDownloaded(final String catalogName) {
		final SharedPreferences sp =
				mContext.getSharedPreferences("AppsPlusToLoad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(catalogName);
		return editor.commit();
	}

	/** Remove all URL of catalogs to be downloaded (call on each full reload of catalog list for example) */
	private boolean clearToBeDownloadedList() {
		final SharedPreferences sp =
				mContext.getSharedPreferences("AppsPlusToLoad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		return editor.commit();
	}

	public int loadSupplementaryCatalogs() throws InterruptedException {
		mUpdateLock.lockInterruptibly();
		try {
			boolean update = false;
			boolean error = false;
			Map<String, String> catalogsRequests = new HashMap<>(MAX_INITIAL_CATALOGS_COUNT);
			catalogsRequests = readToBeDownloadedList(catalogsRequests);
			// Download all catalogs in the to be downloaded list
			for (Map.Entry<String, String> entry : catalogsRequests.entrySet()) {
				loadSupplementaryCatalog(entry.getKey(), entry.getValue());
				// A catalog counts as an update when bit 0x1000 is clear and as an error when
				// 0x10000 is set. Combined: error and update give 65536, error only gives 69632,
				// update only gives 0, and neither gives 4096. An empty pending list gives 4096.
				update |= (getLastResult() & AppsPlusStates.INFO_NOT_MODIFIED) == 0;
				error |= (getLastResult() & AppsPlusStates.STATUS_WARNING_FLAG) != 0;
			}
			if (error) {
				if (update) {
					setResult(65536);
				}
				else {
					setResult(AppsPlusStates.STATUS_WARNING_NOT_MODIFIED);
				}
			} else if (update) {
				setResult(AppsPlusStates.STATUS_OK);
			} else {
				setResult(AppsPlusStates.STATUS_OK_NOT_MODIFIED);
			}
			logCatalogsList();
			return getLastResult();
		} finally {
			mUpdateLock.unlock();
		}
	}

	/** Download a supplementary catalog references for extra download */
	Catalog loadSupplementaryCatalog(final String catalogName, final String downloadUrl) throws InterruptedException {

		AbstractCatalog workingCatalog = null;  // Reference to catalog to be consumed by UI (result of this function call)
		boolean useStoredCatalog;               // Indicate that we will fallback to saved catalog

		setResult(AppsPlusStates.STATUS_OK);

		// Signal download operation to listener
		sendProgress(AppsPlusStates.STATE_DOWNLOAD);

		NetworkTools.StringResponse resp = null;
		long modDate = 0;
		// Under a forced update modDate stays 0, never -1, so a saved catalog is always reported
		// as UPDATED rather than ADDED.
		if (!mForcedUpdate) {
			modDate = readLastModified(catalogName);
		}

		// Download supplementary catalog
		if (NetworkTools.isAvailable(mContext)) {
			try {
				resp = NetworkTools.downloadString(downloadUrl, modDate);
			} catch (IOException exc) {
				resp = null;
				// Network error...
				Log.i("AppsPlus_Catalog", "CatalogManager - Error on supplementary Catalog download" + exc);
			}
		}

		// Fall back to the stored catalog unless in remote only mode
		useStoredCatalog = !mRemoteOnly;

		if (resp == null) {
			setResult(AppsPlusStates.STATUS_WARNING_NOT_MODIFIED);
		} else if (resp.getLastModifiedTime().longValue() != -1L) {

			final CatalogData.CatalogFormat catalogFormat = CatalogData.stringToCatalogFormat(resp.getFormat());

			// signal parsing operation to listener
			sendProgress(AppsPlusStates.STATE_PARSING);

			workingCatalog = CatalogHelper.getNewCatalog(catalogFormat, resp.getContent(), catalogName);
			if (workingCatalog == null) {
				setResult(AppsPlusStates.STATUS_WARNING_NOT_MODIFIED);
			} else {
				if (workingCatalog.isEmpty()) {
					// Clear old version if was stored
					deleteCatalogItem(catalogName, catalogFormat);
					mNewCatalogs.put(catalogName, ChangeType.REMOVED);
					// The server returned an empty catalog, so the stored copy is dropped and the
					// persisted total lowered by one.
					setCatalogsTotalCount(mTotalCatalogsCount-1);

				} else {
					// signal saving operation to listener
					sendProgress(AppsPlusStates.STATE_WRITE_FILE);
					if (putCatalogItem(workingCatalog, resp.getLastModifiedTime(), true)) {
						// readLastModified() returns -1 when the catalog has no stored entry,
						// which marks a first download.
						if (modDate == -1L) {
							mNewCatalogs.put(catalogName, ChangeType.ADDED);
						} else {
							mNewCatalogs.put(catalogName, ChangeType.UPDATED);
						}
						// OK for this catalog : remove it from to be downloaded list
						removeToBeDownloaded(catalogName);
					} else {
						// putCatalogItem() has already added the catalog to the map, so a failed
						// save must remove it again along with its file and preference entry.
						deleteCatalogItem(catalogName, catalogFormat);
						setResult(AppsPlusStates.STATUS_WARNING_NOT_MODIFIED);
					}
				}
				// Avoid heavy deserialization from memory. Use loaded catalog
				useStoredCatalog = false;
			}
		} else {
			setResult(AppsPlusStates.STATUS_OK_NOT_MODIFIED);
			removeToBeDownloaded(catalogName);
		}

		if (useStoredCatalog && !mCatalogsList.containsKey(catalogName)) {
			// send remaining local catalogs to be loaded if catalog wasn't loaded from resources before
			sendProgress(AppsPlusStates.STATE_READ_FILE);

			workingCatalog = CatalogHelper.getNewStoredCatalog(mContext, catalogName);
			if (workingCatalog != null && !workingCatalog.isEmpty()) {
				mCatalogsList.put(catalogName, workingCatalog);
				mNewCatalogs.put(catalogName, ChangeType.NONE);
				setResult(65536);
			} else {
				setResult(AppsPlusStates.STATUS_WARNING_NOT_MODIFIED);
			}
		}

		return workingCatalog;
	}

	/** Add a temporary catalog to the current list of catalog */
	public boolean loadTemporaryCatalog(final String catalogFileName, final String catalogFormat) throws InterruptedException {
		boolean isSet = false;
		mUpdateLock.lockInterruptibly();
		try {
			if (setTemporaryCatalogs(catalogFileName, catalogFormat)) {
				isSet = loadTemporaryCatalog();
			}
		} finally {
			mUpdateLock.unlock();
		}
		return isSet;
	}

	/** Add temporary catalog to available catalog list */
	boolean loadTemporaryCatalog() throws InterruptedException {
		boolean catChanged = false;
		if (mTemporaryCatalogs != null && mTemporaryCatalogsFormat != CatalogData.CatalogFormat.NOT_VALID) {
			final Set<String> catNames = CatalogHelper.setCatalogSource(mTemporaryCatalogsFormat, MemoryTools.readTextFromAssets(mContext, mTemporaryCatalogs));
			if (!catNames.isEmpty()) {

				for (String aName : catNames) {
					// send loaded local catalog to be parsed
					sendProgress(AppsPlusStates.STATE_PARSING);
					final AbstractCatalog aCatalog = CatalogHelper.getNewCatalogFromSource(aName);
					if (aCatalog != null) {
						if (!aCatalog.isEmpty()) {
							mNewCatalogs.put(aName, ChangeType.ADDED);
							sendProgress(AppsPlusStates.STATE_WRITE_FILE);
							// Temporary catalogs are saved with modified=false. They live only in
							// memory and never reach disk or AppsPlusCatalogs, which is why
							// getAvailableCatalogsCount() counts the map while they are loaded.
							putCatalogItem(aCatalog, 0L, false);
						}
					} else {
						Log.d("AppsPlus_Catalog", "CatalogManager.loadCatalog() - Failed");
						// Consider that an invalid catalog was attempted to be loaded
						setResult(AppsPlusStates.STATUS_WARNING_PARSING);
					}
				}
				// This is true whenever the map is non-empty afterwards, including catalogs that
				// were present before this call.
				catChanged = !mCatalogsList.isEmpty();
			}
		}
		return catChanged;
	}

	/**
	 * Retrieve catalog at the configured URL, if set and network is available.
	 *
	 */
	private NetworkTools.StringResponse downloadCatalog(final String catalog, final boolean forced) throws CatalogException {

		NetworkTools.StringResponse resp = null;
		if (!mUrl.isEmpty() && NetworkTools.isAvailable(mContext)) {

			long modDate = 0;
			// A changed URL wipes all catalogs and leaves modDate at 0, so the full list is
			// downloaded again. The flag is cleared and persisted first.
			if (isUrlModified()) {
				// url was changed : fully reload catalogs
				setUrlModified(false);
				clearAllCatalogs();
			} else if (!forced) {
				modDate = readLastModified(catalog);
			}
			// Add catalog parameter if provided
			StringBuilder url = new StringBuilder(mUrl.toString());
			if (!TextUtils.isEmpty(catalog)) {
				// The catalog name is appended as a query parameter, for example base +
				// "&catalogs=news".
				url.append("&").append("catalogs").append("=").append(catalog);
			}

			try {
				resp = NetworkTools.downloadString(url.toString(), modDate);
			} catch (IOException exc) {
				// Network error...
				Log.i("AppsPlus_Catalog", "CatalogManager class - Error on main Catalog download: " + exc);
			}
		}
		return resp;
	}

	/**
	 * Send a progress event with specified state to the listener, if any.
	 */
	private void sendProgress(int progress) throws InterruptedException {
		if (mProgressListener != null) {
			mProgressListener.onProgress(progress);
		}
	}

	/** Count the number of stored catalogs */
	private int getStoredCatalogsCount() {
		final SharedPreferences sp = mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE);
		return sp.getAll().keySet().size();
	}

	/** Return the list of saved catalogs (catalogs can be retrieved from their names only) */
	private Map<String, Long> readCatalogsList(Map<String, Long> catalogsList) {
		// Scan currently saved catalogs
		final SharedPreferences sp = mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE);
		Set<String> catalogKeys = sp.getAll().keySet();
		for (String catalog : catalogKeys) {
			try {
				// Entries that are not longs are skipped.
				catalogsList.put(catalog, sp.getLong(catalog, 0));
			} catch (ClassCastException e) {
				// malformed catalog timestamp value
			}
		}
		return catalogsList;
	}

	/**
	 * Save/replace internal catalog including persisting catalog
	 *
	 * @param catalogItem Catalog to be added to internal list and saved to disk
	 * @return true if catalog was saved
	 */
	private boolean putCatalogItem(final AbstractCatalog catalogItem, final long modifiedAt, final boolean modified) {

		boolean saved = false;
		// The catalog is put in the map before saving, so callers get a usable object even if the
		// save fails.
		mCatalogsList.put(catalogItem.getName(), catalogItem);

		// Save only modified catalogs
		if (modified) {
			// Save catalog to disk
			if (catalogItem.save(mContext)) {

				// Save catalog name to indicate we can retrieve it later
				final SharedPreferences sp = mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				// With a date of -1 the catalog's own timestamp is stored instead.
				if (modifiedAt == -1L)
					editor.putLong(catalogItem.getName(), catalogItem.getTimestamp());  // No date given: use catalog timestamp
				else
					editor.putLong(catalogItem.getName(), modifiedAt);  // Use the date used by server to identify this catalog

				saved = editor.commit();
			}

		} else {
			// Catalog was not modified but UI still need a valid object to consume
			saved = true;
		}
		return saved;
	}

	/**
	 * Delete saved catalog
	 * 
	 * @param catName
	 *            Name of the catalog to be suppressed
	 * @return true if catalog was deleted, false otherwise
	 */
	private boolean deleteCatalogItem(final String catName, final CatalogData.CatalogFormat format) {
		boolean deleted = false;
		// mCurrentCatalog is guarded by this object's monitor, like the synchronized getters, not
		// by mUpdateLock. The selection is cleared when the removed catalog was the current one.
		synchronized (this) {
			final Catalog removedCatalog = mCatalogsList.remove(catName);
            if (removedCatalog == mCurrentCatalog) {
				mCurrentCatalog = null;
		    }
		}
		String fileToDelete = null;

		try {
			// Only JSON and XML map to a file name, for example "news" becomes "news.json". For
			// other formats the file stays on disk.
			if (format == CatalogData.CatalogFormat.JSON) {
				fileToDelete = catName + ".json";
			} else if (format == CatalogData.CatalogFormat.XML){
				fileToDelete = catName + ".xml";
			}

			if (fileToDelete != null) {
				final File catalogFile = new File(mContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), fileToDelete);
				catalogFile.delete();
			}
		} catch (Exception exc) {
		}

		final SharedPreferences sp = mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(catName); // Remove the reference to catalog
		
		if (editor.commit())
		{
            // When the last stored catalog is gone, the list's ModifiedAt goes back to -1, the
            // value readLastModified() reports when nothing is stored.
            if (mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE).getAll().isEmpty()) {
                saveLastModified(-1);
            }
			deleted = true;
		}
		return deleted;
	}

	/**
	 * Indicate if current catalog URL is new (different from the one used for
	 * the last catalog loading)
	 * @param isModified
	 */
	private void setUrlModified(final boolean isModified) {
		mUrlChanged = isModified;
		final SharedPreferences sp =
				mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IsUrlModified", isModified);
		editor.commit();
	}

	long readLastModified() {
		return readLastModified(null);
	}

	/**
	 * Retrieve the last modification date (from localSettings). If catalog name is provided, retrieve catalog last modified date
	 * 
	 * @return last modification date in milliseconds, -1 if not set
	 */
	private long readLastModified(final String catalogName) {

		final SharedPreferences sp;
		long modifiedDate;

		if (TextUtils.isEmpty(catalogName)) {
			sp = mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);
			modifiedDate = sp.getLong("ModifiedAt", -1);
		} else {
			sp = mContext.getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE);
			modifiedDate = sp.getLong(catalogName, -1);
		}
		return modifiedDate;
	}

	/**
	 * Save the date (in milliseconds) which catalog was retrieved.
	 * 
	 * @param modifDate
	 *            Last modification date in milliseconds
	 */
	private void saveLastModified(long modifDate)
	{
		final SharedPreferences sp =
			mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("ModifiedAt", modifDate);
		editor.commit();
	}

	/**
	 * Persist current App+ repository URL
	 */
	private void saveUrl() {
		if (mUrl != null) {
			saveUrl(mUrl.toString());
		}
	}

	/**
	 * Persist given App+ repository URL
	 * 
	 * @param url New repository URL
	 */
	private void saveUrl(final String url) {
		if (!TextUtils.isEmpty(url))
		{
			final SharedPreferences sp =
				mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("CatalogUrl", url);
			// Saving any URL marks it modified, which makes the next downloadCatalog() clear all
			// stored catalogs.
			editor.putBoolean("IsUrlModified", true);
			editor.commit();
			mUrlChanged = true;
		}
	}

	/** Retrieve catalog's source base URL and forcing behaviour parameters from persisted settings */
	private void loadUrl() {
	    final SharedPreferences sp =
		    mContext.getSharedPreferences("AppsPlusSettings", Context.MODE_PRIVATE);

		String urlString = sp.getString("CatalogUrl", null);
		mUrl = new UrlBase(urlString);
		// The pending-modified flag is restored, so a wipe that is still due survives an app
		// restart.
		mUrlChanged = sp.getBoolean("IsUrlModified", false);
	}


	/**
	 * Retrieve catalog list from online mirror configured through parameter url (set by {@link #setUrl(String)})
	 * @param catalogsList List of catalogs available for download from server
	 * @return Format of the downloaded catalog list
	 */
	private CatalogData.CatalogFormat getRemoteCatalogs(final String catalogId, final Set<String> catalogsList)
		throws CatalogException
	{
        CatalogData.CatalogFormat catalogFmt = CatalogData.CatalogFormat.JSON;
		NetworkTools.StringResponse resp = downloadCatalog(catalogId, mForcedUpdate);

		if (resp == null) {
			if (mRemoteOnly) {
				// handle errors managed in local only
				setResult(AppsPlusStates.STATUS_ERROR_DOWNLOAD);
				throw new CatalogException("CatalogManager - Catalog download failed");
			}
			setResult(AppsPlusStates.STATUS_WARNING_DOWNLOAD);

		} else if (resp.getLastModifiedTime().longValue() != -1L) {
			catalogFmt = CatalogData.stringToCatalogFormat(resp.getFormat());

			CatalogHelper.setCatalogSource(catalogFmt, resp.getContent(), catalogsList);

			if (catalogsList.isEmpty()) {
				// Invalid catalog data
				if (mRemoteOnly) {
					// handle errors managed in local only
					setResult(AppsPlusStates.STATUS_ERROR_DOWNLOAD);
					throw new CatalogException("CatalogManager - Catalog download failed");
				}
				setResult(AppsPlusStates.STATUS_WARNING_DOWNLOAD);
			}
			else {
				// Save latest source modification time
				saveLastModified(resp.getLastModifiedTime());
			}

		} else {
			setResult(AppsPlusStates.STATUS_OK_NOT_MODIFIED);
		}

		return catalogFmt;
	}

	/**
	 * Batched catalogs reload (when user asks to fully reload catalogs) or load new catalog to local storage
	 * @param format Source catalog list data format
	 * @param catalogsList List of catalogs available on the vendor server
	 * @param currentCatalogs List of catalogs we have lready persisted locally
	 * @return New catalogs count
     */
	private int updateCatalogsStorage(final CatalogData.CatalogFormat format,
									  final Collection<String> catalogsList,
									  final Map<String, Long> currentCatalogs,
									  int catalogCount)
		throws InterruptedException {

		Iterator<String> iterator;
		// getRemoteCatalogs() has already saved the list's new ModifiedAt, so every catalog saved
		// in this pass gets the list's date.
		long modifDate = readLastModified();

		// Download all catalogs available on remote server
		iterator = catalogsList.iterator();
		while (iterator.hasNext()) {
			final String aName = iterator.next();

			// Send loaded local catalog to be parsed
			sendProgress(AppsPlusStates.STATE_PARSING);

			final AbstractCatalog aCatalog = CatalogHelper.getNewCatalogFromSource(aName);

			if (aCatalog != null) {

				Long aModifDate = currentCatalogs.get(aName);
				boolean catalogAlreadyLoaded = aModifDate != null;

				// Every parsed name is removed from currentCatalogs. A name whose parse returned
				// null stays, and the second loop keeps it because it is still in catalogsList.
				// Afterwards currentCatalogs holds only stored names this pass did not handle,
				// which is what loadCatalog's sync loop then reloads from storage.
				currentCatalogs.remove(aName);

				if (aCatalog.isEmpty()) {
					// An empty catalog with a load URL is deferred to loadSupplementaryCatalogs().
					// Its stored files and preference entry are left as they are, and it is not
					// counted as removed.
					if (!TextUtils.isEmpty(aCatalog.getLoadUrl())) {
						// Save extra download URL, in case download failed, we will keep both OLD catalog version
						// and extra catalog address
						addToBeDownloaded(aName, aCatalog.getLoadUrl());
					} else {
						if (catalogAlreadyLoaded) {
							// catalog was empty because was not loaded from server, delete local copy
							deleteCatalogItem(aName, format);
							mNewCatalogs.put(aName, ChangeType.REMOVED);
							// The count only drops for catalogs that were stored before. For
							// example, 5 listed catalogs with one previously stored one coming
							// back empty and without a load URL gives 4.
							catalogCount--;
						}
					}
				} else {
					if (catalogAlreadyLoaded) {
						// Remove old version if was stored
						deleteCatalogItem(aName, format);
						mNewCatalogs.put(aName, ChangeType.UPDATED);
					} else {
						mNewCatalogs.put(aName, ChangeType.ADDED);
					}
					// Save catalog for final user
					sendProgress(AppsPlusStates.STATE_WRITE_FILE);
					putCatalogItem(aCatalog, modifDate, true);
				}
			} else {
				setResult(AppsPlusStates.STATUS_WARNING_PARSING);
			}
		}

		// Erase catalog items not available anymore
		iterator = currentCatalogs.keySet().iterator();
		while (iterator.hasNext()) {
			final String aCurCatalogName = iterator.next();
			boolean deleteCatalog = true;

			for (String aNewCatalogName : catalogsList) {
				if (aCurCatalogName.equals(aNewCatalogName)) {
					deleteCatalog = false;
					break;
				}
			}
			if (deleteCatalog) {
				deleteCatalogItem(aCurCatalogName, format);
				mNewCatalogs.put(aCurCatalogName, ChangeType.REMOVED);
				// This removes the entry from the caller's map too, so loadCatalog does not try to
				// reload a catalog that was just deleted.
				iterator.remove();
			}
		}
		return catalogCount;
	}

	void logCatalogsList() {
	}
}
