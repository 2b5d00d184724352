/*
 * Brings the shared OLAuthenticationManager to the READY state before HTTP requests are made, and
 * hands out its HttpClient. authenticate accepts only the implicit mode; implicitAuthentication
 * resets done and status, starts or joins an authentication, and blocks in waitForResult by
 * polling. stateChanged, registered as a listener, sets status and done to end that wait, and on a
 * cookie error after reusing a stored identity it restarts without that identity and doubles the
 * time limit. reuseLastIdentity and hasReusedLastIdentity carry across calls and decide which
 * initialize parameters OLAuthenticate uses.
 */
package com.orange.eden.net;

import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLBadNetworkException;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieHttpException;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieMobileImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieWithIdentityParameters;
import com.orange.eden.EdenManager;
import com.orange.eden.util.EdenPlatform;
import com.orange.eden.util.MyLog;

import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * To get access to http connections, this class manage first the authentication with usso authentication
 */
public class AuthentManager implements OLAuthenticationListener {
	
	/**
	 * Values returned by authenticate and held in status.
	 */
	public static final int READY_STATUS = 0;
	public static final int FAILURE_STATUS = 1;
	public static final int FAILURE_BAD_NETWORK_STATUS = 2;

	private static final String TAG = AuthentManager.class.getName();

	/**
	 * Polling limits in milliseconds: at 200 ms per step, 40000 ms allows at most 200 sleeps
	 * before waitForResult gives up.
	 */
	private int MAX_WAITING_TIME = 40000;
	private int WAITING_STEP = 200;

	/**
	 * Volatile because stateChanged writes them while waitForResult reads them in its loop; status
	 * starts at FAILURE_STATUS, so a timeout returns failure.
	 */
	private volatile boolean done = false;
	private volatile int status = FAILURE_STATUS;

	/**
	 * Set false after any FAILURE and true after READY; OLAuthenticate reuses a stored identity
	 * only while it is true.
	 */
	private boolean reuseLastIdentity = true;
	private boolean hasReusedLastIdentity;

	public int authenticate(int authentMode) {

		// mode 2 is the implicit authentication
		if (authentMode == EdenManager.WASSUP_IMPLICIT_AUTHENT_MODE) {
			// Start authentication
			return this.implicitAuthentication();
		}
		// Any mode other than the implicit one is refused without touching the authentication
		// manager.
		return FAILURE_STATUS;
	}

	/**
	 * Implicit authentication, some informations are set (MCO, platform) and the last known identity
	 * is reused when possible
	 */
	private int implicitAuthentication() {
		MyLog.v(TAG, "implicit authentication");
		
		// Reset before each attempt so the outcome of an earlier call does not leak into this one.
		status = FAILURE_STATUS;
		done = false;
		OLAuthenticationManager mgr = OLAuthenticationManager.getInstance();
		// we detect an authentication faillure
		if (mgr.getState()==OLAuthenticationState.FAILURE) {
			MyLog.v(TAG, "authentication state = FAILURE");
			// After a failure the next start uses implicit parameters instead of the stored
			// identity; the state is read again after shutdown so the UNINITIALIZED branch below
			// can start over.
			reuseLastIdentity = false;
			mgr.shutdown();
		}
		// authentification is not yet launched
		if (mgr.getState() == OLAuthenticationState.UNINITIALIZED) {
			MyLog.v(TAG, "authentication state = UNINITIALIZED");

			OLAuthenticate(mgr);
			this.waitForResult();
		}
		// authentification en cours
		else if (mgr.getState() == OLAuthenticationState.AUTHENTICATING) {
			MyLog.v(TAG, "authentication state = AUTHENTICATING");
			mgr.addListener(this);
			// Checked again after registering, since authentication may finish between the first
			// check and addListener; without this the wait would run to the full timeout.
			if (mgr.getState() == OLAuthenticationState.AUTHENTICATING) {
				this.waitForResult();
			}
		} 
		// Removed on every path, so later state changes no longer alter status or done.
		mgr.removeListener(this);
		//If everything is ok
		if (mgr.getState() == OLAuthenticationState.READY) {
			MyLog.v(TAG, "authentication state = READY");

			MyLog.v(TAG, "authentication already initialized "
					+ mgr.getState());
			// Identities are only logged here; they do not change the returned status.
			List<OLUssoCookieIdentity> identities=null;
			identities = OLAuthenticationManager.getInstance().getAllIdentities(
					NetworkManager.getInstance().getContext(),
					OLUssoCookieIdentity.class);
			if(identities.size()>0){
				MyLog.v(TAG, "there is already an identity :"+identities.get(0).getMsisdn());
				if(identities.get(0).isValid()){
					MyLog.v(TAG, "this identity seems valid");
				}else{
					MyLog.v(TAG, "this identity is not valid");
				}
			}
			else{
				MyLog.v(TAG, "there is no identity");			
			}
			status = READY_STATUS;
		}else{
			MyLog.v(TAG, "authentication state NOT READY");
		}
		return status;
	}
	
	/**
	 * Sets platform and MCO, registers as listener and starts initialization; the result arrives
	 * later through stateChanged, so callers wait or return afterwards.
	 */
	private void OLAuthenticate(OLAuthenticationManager mgr){
		mgr.setPlatform(EdenPlatform.getUSSOPlatform());
		mgr.setMCO(NetworkManager.getInstance().getMCO());
		mgr.addListener(this);
		List<OLUssoCookieIdentity> identities=null;
		identities = OLAuthenticationManager.getInstance().getAllIdentities(
				NetworkManager.getInstance().getContext(), 
				OLUssoCookieIdentity.class);
		// With a stored identity and reuse allowed, initialization uses that identity, otherwise
		// mobile implicit parameters; hasReusedLastIdentity records the choice for the
		// cookie-error retry in stateChanged.
		if(identities.size()>0 && reuseLastIdentity){
			MyLog.v(TAG, "We reuse this identity "+identities.get(0).getMsisdn());
			hasReusedLastIdentity=true;
			OLUssoCookieWithIdentityParameters parameters = new OLUssoCookieWithIdentityParameters("YOUR_USSO_APP_ID");
			OLAuthenticationManager.getInstance().initialize(
					NetworkManager.getInstance().getContext(), parameters);
		}
		else{
			hasReusedLastIdentity=false;
			MyLog.v(TAG, "there is no identity OR we don't want to reuse it");
			OLUssoCookieMobileImplicitParameters parameters = new OLUssoCookieMobileImplicitParameters(false, "YOUR_USSO_APP_ID");
			OLAuthenticationManager.getInstance().initialize(
					NetworkManager.getInstance().getContext(), parameters);
		}
		
	}

	private void waitForResult() {
		// wait for the result
		int waitingTime = 0;
		// An interrupt is logged, the interrupt flag is restored and the wait ends.
		while (!done & waitingTime < MAX_WAITING_TIME) {
			try {
				Thread.sleep(WAITING_STEP);
				waitingTime = waitingTime + WAITING_STEP;
			} catch (InterruptedException e) {
				MyLog.e(TAG, "error in initialize authentication", e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (!done) {
			MyLog.v(TAG, "authentication time out !");
		}
	}

	public HttpClient getHttpClient() {
		return OLAuthenticationManager.getInstance().getHttpClient();
	}

	@Override
	public void stateChanged(OLAuthenticationState oldState,
			OLAuthenticationState newState, OLStateChangedException error) {
		MyLog.v(TAG, "authentication stateChanged " + newState);
		// authentification OK
		if (newState == OLAuthenticationState.READY) {
			MyLog.v(TAG, "authentication ok");
			reuseLastIdentity = true;
			
			status = READY_STATUS;
			done = true;
		} else if (newState == OLAuthenticationState.FAILURE) {
			MyLog.v(TAG, "authentication nok");
			// auth failure, do not reuse last identity, make a new authentication.
			reuseLastIdentity = false;
			// A bad-network error gets its own status so callers can tell it from other failures.
			if (error != null && error instanceof OLBadNetworkException) {
				MyLog.v(TAG, "bad network error");
				status = FAILURE_BAD_NETWORK_STATUS;
			} else {
				if (error != null && error.getCause() instanceof OLUssoCookieHttpException
						&& hasReusedLastIdentity) {
					MyLog.v(TAG, "cookie error, rerun implicit authent without cookie");
					// The limit is never reset, so after one retry 40000 becomes 80000 and the
					// longer limit also applies to every later call on this object.
					MAX_WAITING_TIME = MAX_WAITING_TIME+MAX_WAITING_TIME;
					OLAuthenticationManager mgr = OLAuthenticationManager.getInstance();
					
					// reuseLastIdentity is already false here, so this restart uses implicit
					// parameters and clears hasReusedLastIdentity; returning without setting done
					// keeps waitForResult polling for the new result.
					OLAuthenticate(mgr);
					return;
				}
				status = FAILURE_STATUS;
			}
			done = true;
			MyLog.v(TAG, "authentication stateChanged done");
		}
	}
}
