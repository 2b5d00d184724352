/*
 * Process-wide singleton that owns one shared HTTP client, the platform and MCO settings, the
 * listener set and at most one active Manager. initialize builds that Manager from parameters, and
 * shutdown releases it. The Manager reports state back through stateChanged, which forwards it to
 * the registered listeners. Identity lookups and deletions read the serialized identities file
 * afresh on every call through Manager's static helpers and then filter it in memory. Deletions
 * and platform or MCO changes are refused, returning false, while a manager is active.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.orange.authentication.tools.ListenerHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

public final class OLAuthenticationManager implements OLAuthenticationInterface {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns
	 * this object.
	 */
	private static OLAuthenticationManager sSingleton = new OLAuthenticationManager();
	/**
	 * addListener and removeListener fill this handler, and stateChanged dispatches through its
	 * sending listener.
	 */
	private final ListenerHandler<OLAuthenticationListener> mListenerHandler = new ListenerHandler<> (OLAuthenticationListener.class);
	/**
	 * Defaults. setPlatform and setMCO change these only while no manager is active.
	 */
	private OLUssoPlatformType mPlatform = OLUssoPlatformType.PROD_OFR_PLATFORM;
	private OLUssoMCO mMCO = OLUssoMCO.OFR;
	/**
	 * Built once per process and handed to every Manager through getAbstractHttpClient, so
	 * successive managers share its connection pool, proxy, timeouts and redirect rule.
	 */
	private final AbstractHttpClient mClient = Manager.createAbstractHttpClient();
	/**
	 * Null before initialize and after shutdown. While it is non-null, deletions and setPlatform
	 * or setMCO return false.
	 */
	private Manager mManager;

	private OLAuthenticationManager() {
	}

	public static OLAuthenticationManager getInstance() {
		return sSingleton;
	}

	/**
	 * Reads the file on each call with no caching. A missing or unreadable file gives an empty
	 * list; only instances of clazz are kept, and duplicates by equals are dropped.
	 */
	public <T extends OLAuthenticationIdentity> List<T> getAllIdentities(Context context, Class<T> clazz) {
		return Manager.loadIdentities(Manager.getIdentitiesFile(context), clazz);
	}

	/**
	 * isValid recomputes validity on each loaded copy. The updated flag is not written back to the
	 * file.
	 */
	public <T extends OLAuthenticationIdentity> List<T> getAllValidIdentities(Context context, Class<T> clazz) {
		List<T> all = getAllIdentities(context, clazz);
		ArrayList<T> valid = new ArrayList<T>();

		for(T identity : all) {
			if(identity.isValid()) {
				valid.add(identity);
			}
		}

		return valid;
	}
	
	/**
	 * Compares with ==, so a null type returns the identities whose type is null.
	 */
	public List<OLUssoCookieIdentity> getAllIdentitiesByType(Context context, OLUssoIdentityType type) {
		List<OLUssoCookieIdentity> all = getAllIdentities(context, OLUssoCookieIdentity.class);
		List<OLUssoCookieIdentity> identities = new ArrayList<OLUssoCookieIdentity> (all.size());
		
		for(OLUssoCookieIdentity identity : all) {
			if(type == identity.getUserIdentityType()) {
				identities.add(identity);
			}
		}
		
		return identities;
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so a null tag returns every identity without a
	 * tag.
	 */
	public List<OLUssoCookieIdentity> getAllIdentitiesByTag(Context context, String tag) {
		List<OLUssoCookieIdentity> all = getAllIdentities(context, OLUssoCookieIdentity.class);
		List<OLUssoCookieIdentity> identities = new ArrayList<OLUssoCookieIdentity> (all.size());

		for(OLUssoCookieIdentity id : all) {
			if(TextUtils.equals(tag, id.getTag())) {
				identities.add(id);
			}
		}

		return identities;
	}

	/**
	 * A null or empty userId never matches and gives null. Otherwise the first match in file order
	 * wins, and saveIdentity keeps that order most recent first.
	 */
	public OLUssoCookieIdentity getIdentityByUserId(Context context, String userId) {
		OLUssoCookieIdentity identity = null;
		List<OLUssoCookieIdentity> all = getAllIdentities(context, OLUssoCookieIdentity.class);
		for(OLUssoCookieIdentity i: all) {
			if (!TextUtils.isEmpty(userId) && TextUtils.equals(userId, i.getUserId())) {
				identity = i;
				break;
			}
		}
		
		return identity;
	}
	
	
	/**
	 * Same rule as getIdentityByUserId, applied to the uidpm field.
	 */
	protected OLUssoCookieIdentity getIdentityByUidpm(Context context, String uidpm) {
		OLUssoCookieIdentity identity = null;
		List<OLUssoCookieIdentity> all = getAllIdentities(context, OLUssoCookieIdentity.class);
		for(OLUssoCookieIdentity i: all) {
			if (!TextUtils.isEmpty(uidpm) && TextUtils.equals(uidpm, i.getUidpm())) {
				identity = i;
				break;
			}
		}
		
		return identity;
	}
	
	public OLUssoCookieIdentity getIdentityByMsisdn(Context context, long msisdn) {
		return getIdentityByMsisdn(context, msisdn, null);
	}

	/**
	 * The number is compared as decimal text: 33612345678 matches only the stored string
	 * "33612345678". A stored value with a leading zero or "+" can never match. A null
	 * identityType accepts any type.
	 */
	public OLUssoCookieIdentity getIdentityByMsisdn(Context context, long msisdn, OLUssoIdentityType identityType) {
		OLUssoCookieIdentity identity = null;
		List<OLUssoCookieIdentity> all = getAllIdentities(context, OLUssoCookieIdentity.class);
		for(OLUssoCookieIdentity i: all) {
			if (TextUtils.equals(Long.toString(msisdn), i.getMsisdn())) {
				if (identityType == null || i.getUserIdentityType() == identityType) {
					identity = i;
					break;
				}
			}
		}
		
		return identity;
	}
	
	public OLUssoCookieIdentity getIdentityByEmail(Context context, String email) {
		return getIdentityByEmail(context, email, null);
	}

	/**
	 * An email matches either the stored email or the user-given login. A null or empty email
	 * never matches.
	 */
	public OLUssoCookieIdentity getIdentityByEmail(Context context, String email, OLUssoIdentityType identityType) {
		OLUssoCookieIdentity identity = null;
		List<OLUssoCookieIdentity> all = getAllIdentities(context, OLUssoCookieIdentity.class);
		for(OLUssoCookieIdentity i : all) {
			if (!TextUtils.isEmpty(email) && (TextUtils.equals(email, i.getEmail()) || TextUtils.equals(email, i.getUserGivenLogin()))) {
				if (identityType == null || i.getUserIdentityType() == identityType) {
					identity = i;
					break;
				}
			}
		}

		return identity;
	}

	/**
	 * Refused while a manager runs, so the file is not rewritten under an active manager.
	 */
	public boolean deleteIdentity(Context context, OLAuthenticationIdentity identity) {
		boolean ret = false;
		if (mManager == null) {
			ret = forceDeleteIdentity(context, identity);
		}
		return ret;
	}

	/**
	 * Skips the manager check. remove drops the first element equal to identity, and the file is
	 * rewritten even when nothing was removed.
	 */
	protected boolean forceDeleteIdentity(Context context, OLAuthenticationIdentity identity) {
		File file = Manager.getIdentitiesFile(context);
		List<OLAuthenticationIdentity> l = Manager.loadIdentities(file, OLAuthenticationIdentity.class);
		boolean ret = l.remove(identity);
		Manager.saveIdentities(file, l);
		return ret;
	}

	public boolean deleteAllIdentities(Context context) {
		boolean ret = false;
		if (mManager == null) {
			// With a null list saveIdentities writes an empty object stream, which loadIdentities
			// reads back as an empty list.
			Manager.saveIdentities(Manager.getIdentitiesFile(context), null);
			ret = true;
		}
		return ret;
	}

	/**
	 * Removes only cookie identities of the given type and keeps every other identity. Returns
	 * true if at least one was removed; the file is rewritten either way.
	 */
	public boolean deleteAllIdentities(Context context, OLUssoIdentityType type) {
		boolean ret = false;
		if (mManager == null) {
			File file = Manager.getIdentitiesFile(context);
			List<OLAuthenticationIdentity> l = Manager.loadIdentities(file, OLAuthenticationIdentity.class);
			Iterator<OLAuthenticationIdentity> iterator = l.iterator();
			while (iterator.hasNext()) {
				OLAuthenticationIdentity i = iterator.next();
				if (i instanceof OLUssoCookieIdentity) {
					if (type == ((OLUssoCookieIdentity) i).getUserIdentityType()) {
						iterator.remove();
						ret=true;
					}
				}
			}
			Manager.saveIdentities(file, l);
		}
		return ret;
	}

	/**
	 * Shuts the old manager down first, which stops its thread and unregisters its connectivity
	 * receiver before the new manager registers its own.
	 */
	public synchronized void initialize(Context context, OLAuthenticationParameters parameters) {
		if (mManager != null) {
			mManager.shutdown();
		}
		mManager = parameters.createManager(context);
	}

	public synchronized void addListener(OLAuthenticationListener listener) {
		mListenerHandler.addReceivingListener(listener);
	}

	public synchronized void removeListener(OLAuthenticationListener listener) {
		mListenerHandler.removeReceivingListener(listener);
	}

	/**
	 * Returns the same client the managers use, so application requests share its pool and
	 * settings.
	 */
	public HttpClient getHttpClient() {
		return mClient;
	}

	@Override
	public synchronized OLAuthenticationState getState() {
		return mManager != null ? mManager.getState() : OLAuthenticationState.UNINITIALIZED;
	}

	@Override
	public synchronized boolean setOtp(String text) {
		// False when no manager is active. The base Manager also returns false.
		return mManager != null && mManager.setOtp(text);
	}

	@Override
	public synchronized OLAuthenticationIdentity getCurrentIdentity() {
		// getState takes the same lock again, which is allowed because Java monitors are
		// reentrant.
		return mManager != null && getState() == OLAuthenticationState.READY ? mManager.getCurrentIdentity() : null;
	}

	/**
	 * The identity is read before shutdown clears mManager. shutdown must run before
	 * deleteIdentity, because deleteIdentity refuses while a manager is set.
	 */
	public boolean deleteCurrentIdentity(Context context) {
		boolean ret = false;
		if (mManager != null) {
			OLAuthenticationIdentity identity = mManager.getCurrentIdentity();
			shutdown();
			if (identity != null) {
				ret = deleteIdentity(context, identity);
			}
		}
		return ret;
	}

	/**
	 * Programmatically save an OLAuthenticationIdentity through the current manager, if any.
	 *
	 * @return Always false.
	 */
	synchronized boolean saveIdentity(OLAuthenticationIdentity identity) {
		// With no manager nothing is saved. Manager.saveIdentity moves the identity to the front
		// and drops any equal copy.
		if (mManager != null) {
			mManager.saveIdentity(identity);
		}
		return false;
	}

	@Override
	public boolean setPlatform(OLUssoPlatformType type) {
		boolean ret = false;
		if (mManager == null) {
			mPlatform = type;
			Log.i(Manager.TAG, "Use " + mPlatform + " platform");
			Log.i(Manager.TAG, "   Usso : " + UssoPlatform.getUssoUri());
			String otp = null;
			// A failure to get the OTP URI is swallowed so it only affects the log line, not the
			// platform change.
			try {
				otp = UssoPlatform.getOtpUri();
			} catch (Exception e) {
				// nothing
			}
			Log.i(Manager.TAG, "   OTP : " + otp);
			ret = true;
		}
		return ret;
	}

	public OLUssoPlatformType getPlatform() {
		return mPlatform;
	}

	@Override
	public boolean setMCO(OLUssoMCO type) {
		boolean ret = false;
		if (mManager == null) {
			mMCO = type;
			Log.i(Manager.TAG, "Use " + mMCO + " MCO");
			ret = true;
		}
		return ret;
	}

	public OLUssoMCO getMCO() {
		return mMCO;
	}

	@Override
	public synchronized void shutdown() {
		if (mManager != null) {
			mManager.shutdown();
			mManager = null;
		}
	}
	
	/**
	 * Called by Manager.setState after it releases its own lock, on whichever thread changed the
	 * state.
	 */
	void stateChanged(OLAuthenticationState previousState, OLAuthenticationState newState, OLStateChangedException error) {
		mListenerHandler.getSendingListener().stateChanged(previousState, newState, error);
	}

	AbstractHttpClient getAbstractHttpClient() {
		return mClient;
	}
}
