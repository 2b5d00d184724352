package com.orange.authentication.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Base of the USSO cookie managers: chooses the identity, keeps the wassup cookie in the shared
 * client's cookie store, builds the userinfo URI, parses its reply and saves the identity.
 * The authentication starts as soon as a manager is created.
 */
abstract class UssoCookieManager extends Manager {

	private static final String USERINFO_PATH = "userinfo/";
	private static final Pattern IP_ADDRESS = Pattern.compile("[0-9.]+|.*:.*");

	private final OLUssoCookieIdentity mIdentity;

	UssoCookieManager(Context context, UssoCookieParameters parameters) {
		super(context, parameters);

		// The given identity first, then the most recent stored one when asked for, else a new one.
		OLUssoCookieIdentity identity = (OLUssoCookieIdentity) parameters.get("IDENTITY", (OLAuthenticationIdentity) null);
		if (identity == null && parameters.get("REUSE_LAST_IDENTITY", false)) {
			List<OLUssoCookieIdentity> identities = loadIdentities(getIdentitiesFile(context), OLUssoCookieIdentity.class);
			if (!identities.isEmpty()) {
				identity = identities.get(0);
			}
		}
		if (identity == null) {
			identity = new OLUssoCookieIdentity();
		}
		mIdentity = identity;

		// Only the cookie of the chosen identity is sent.
		removeWassupCookies();
		Cookie cookie = mIdentity.getCookie();
		if (cookie != null) {
			addCookie(cookie);
		}

		startAsyncAuthentication();
	}

	/**
	 * Userinfo page under the given base, or under the "URI" parameter when set.
	 */
	Uri getUserInfoUri(String base) {
		String baseUri = getParameters().get("URI", "");
		if (TextUtils.isEmpty(baseUri)) {
			baseUri = base;
		}
		Uri.Builder builder = Uri.parse(baseUri).buildUpon();
		builder.appendEncodedPath(USERINFO_PATH);
		builder.appendQueryParameter("serv", getParameters().get("SERVICE_ID", ""));

		String loginType = getParameters().get("PARAMETER_LOGIN_TYPE", (String) null);
		if (loginType != null) {
			builder.appendQueryParameter(loginType, getParameters().get("PARAMETER_LOGIN_VALUE", ""));
			builder.appendQueryParameter("wt-pwd", getParameters().get("PARAMETER_PASSWORD", ""));
		}
		if (getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false)) {
			builder.appendQueryParameter("wt-lt", "1");
		}
		OLUssoMCO mco = OLAuthenticationManager.getInstance().getMCO();
		builder.appendQueryParameter("mco", (mco != null ? mco : OLUssoMCO.OFR).name());
		if (getParameters().get("PARAMETER_IS_COLLECTIVE", false)) {
			builder.appendQueryParameter("collective", "1");
		}
		return builder.build();
	}

	/**
	 * Cookie domain of the URI: "." and the last two host labels, or the bare host for an IP address.
	 */
	String getUriDomain(Uri uri) {
		String host = uri.getHost();
		// An IP address (v4, or v6 with its colons) has no parent domain.
		if (host == null || IP_ADDRESS.matcher(host).matches()) {
			return host;
		}
		String[] labels = host.split("\\.");
		if (labels.length < 2) {
			return host;
		}
		return "." + labels[labels.length - 2] + "." + labels[labels.length - 1];
	}

	/**
	 * Fills the current identity from a userinfo reply. A null response (interrupted) is ignored.
	 * Origin and login are set only when given.
	 */
	void parseUserInfoResponse(HttpResponse response, OLIdentityOrigin origin, String domain, boolean longTerm, String login) throws Throwable {
		if (response == null) {
			return;
		}
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new OLUssoCookieHttpException(response);
		}
		JSONObject jobj = new JSONObject(EntityUtils.toString(response.getEntity()));

		mIdentity.setUserId(jobj.getString("uid"));
		mIdentity.setUserIdentityType(jobj.getInt("uit"));
		mIdentity.setFirstName(getJsonString(jobj, "ufn"));
		mIdentity.setLastName(getJsonString(jobj, "uln"));
		mIdentity.setDisplayName(getJsonString(jobj, "dsn"));
		mIdentity.setEmail(getJsonString(jobj, "ulo"));
		mIdentity.setMsisdn(getJsonString(jobj, "msisdn"));
		mIdentity.setUserHierarchicalLevel(getJsonString(jobj, "uip"));
		mIdentity.setMco(getJsonString(jobj, "mco"));
		mIdentity.setUserLanguage(getJsonString(jobj, "lang"));
		mIdentity.setCommercialSegment(getJsonString(jobj, "usc"));
		mIdentity.setUidpm(getJsonString(jobj, "uidpm"));
		String spr = getJsonString(jobj, "spr");
		if (!TextUtils.isEmpty(spr)) {
			mIdentity.setProductsSubscribtion(spr);
		}
		String convergence = getJsonString(jobj, "convergence");
		if (!TextUtils.isEmpty(convergence)) {
			mIdentity.setConvergenceStatus(convergence);
		}
		if (origin != null) {
			mIdentity.setOrigin(origin);
		}
		if (login != null) {
			mIdentity.setUserGivenLogin(login);
		}

		// The wassup cookie set by the reply, kept under the domain of the requested URI.
		Cookie wassup = null;
		for (Cookie cookie : getAbstractHttpClient().getCookieStore().getCookies()) {
			if (UssoPlatform.getWassupCookieName().equals(cookie.getName())) {
				wassup = cookie;
			}
		}
		if (wassup != null) {
			removeWassupCookies();
			addCookie(getNewWassupCookie(wassup.getValue(), wassup.getExpiryDate(), domain));
		}
		Log.i(TAG, "userinfo " + origin + " longTerm=" + longTerm + " cookie=" + (wassup != null));

		// A merged account replaces the identities stored under the same uidpm.
		OLUssoCookieIdentity old = OLAuthenticationManager.getInstance().getIdentityByUidpm(getContext(), mIdentity.getUidpm());
		if (old != null) {
			OLAuthenticationManager.getInstance().forceDeleteIdentity(getContext(), old);
		}
	}

	private static String getJsonString(JSONObject jobj, String key) {
		String value = jobj.optString(key, "");
		return "UNAVAILABLE".equals(value) ? "" : value;
	}

	private void removeWassupCookies() {
		CookieStore store = getAbstractHttpClient().getCookieStore();
		List<Cookie> cookies = store.getCookies();
		store.clear();
		for (Cookie cookie : cookies) {
			if (!UssoPlatform.getWassupCookieName().equals(cookie.getName())) {
				store.addCookie(cookie);
			}
		}
	}

	/**
	 * Puts the cookie in the shared store, with its domain attribute so that it matches sub-domains,
	 * and keeps it in the current identity.
	 */
	void addCookie(Cookie cookie) {
		BasicClientCookie clientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
		clientCookie.setDomain(cookie.getDomain());
		clientCookie.setPath(cookie.getPath());
		clientCookie.setSecure(cookie.isSecure());
		clientCookie.setExpiryDate(cookie.getExpiryDate());
		if (cookie.getDomain() != null) {
			clientCookie.setAttribute(ClientCookie.DOMAIN_ATTR, cookie.getDomain());
		}
		if (cookie.getPath() != null) {
			clientCookie.setAttribute(ClientCookie.PATH_ATTR, cookie.getPath());
		}
		getAbstractHttpClient().getCookieStore().addCookie(clientCookie);
		mIdentity.setCookie(clientCookie);
	}

	Cookie getNewWassupCookie(String value, Date expires, String domain) {
		BasicClientCookie cookie = new BasicClientCookie(UssoPlatform.getWassupCookieName(), value);
		cookie.setDomain(domain);
		cookie.setPath(UssoPlatform.getWassupCookiePath());
		cookie.setExpiryDate(expires);
		return cookie;
	}

	/**
	 * Last step of every manager: saves the identity once it is complete.
	 */
	@Override
	void asyncAuthentication() throws Throwable {
		if (getState() == OLAuthenticationState.WAIT_FOR_OTP) {
			return;
		}
		if (mIdentity.isInitialized()) {
			saveIdentity(mIdentity);
		} else {
			throw new OLStateChangedException("Identity not initialized");
		}
	}

	@Override
	public OLAuthenticationIdentity getCurrentIdentity() {
		return mIdentity;
	}

	/**
	 * The platform is global: see {@link OLAuthenticationManager#setPlatform(OLUssoPlatformType)}.
	 */
	@Override
	public boolean setPlatform(OLUssoPlatformType type) {
		return false;
	}

	/**
	 * The MCO is global: see {@link OLAuthenticationManager#setMCO(OLUssoMCO)}.
	 */
	@Override
	public boolean setMCO(OLUssoMCO type) {
		return false;
	}
}
