/*
 * Drives a two-step account sign-up against a remote server. sendUserData validates and stores the
 * user's details, then a background task posts them with a timestamp and an MD5 signature and
 * fetches a captcha. verifyCaptcha posts the chosen image values to the URI that the last captcha
 * response supplied, and on acceptance a second request posts the returned data to the verify
 * endpoint. Listeners learn of progress only through stateChanged, which the tasks call from their
 * main-thread pre- and post-execute hooks. One shared instance holds the saved details, keys, next
 * URI, current task and state across these calls, and one HTTP client serves every request.
 */
package com.orange.authentication.account;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLUssoCookieHttpException;
import com.orange.authentication.tools.ByteTools;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OLAccountManager {

	/**
	 * Details saved by sendUserData and reused when a failed captcha check sends them again; they
	 * are cleared after success.
	 */
	private AccountUserData mUserDatas;
	private String mServiceId;
	private String mSharedKey;
	/**
	 * POST target for the next captcha answer. Each captcha response's "next" field replaces it,
	 * so every answer goes to the URI of the latest captcha.
	 */
	private String mCaptchaVerifyNextUri;

	private final HttpClient mClient;
	/**
	 * Changed through stateChanged, and also directly by shutdown and the success path, which do
	 * not notify listeners.
	 */
	private OLAccountState mCurrentState = OLAccountState.WAITING_FOR_USER_DATA;
	/**
	 * The platform stays preproduction until setPlatform picks another.
	 */
	private OLAccountPlatformType mPlatform = OLAccountPlatformType.PREPROD_PLATFORM;

	/**
	 * The last task started, kept so shutdown can cancel it.
	 */
	private AsyncTask<List<NameValuePair>, Void, Object> mCurrentAsyncTask;
	private Vector<OLAccountListener> mListeners;

	private static OLAccountManager sInstance;

	private OLAccountManager() {
		mListeners = new Vector<OLAccountListener>();
		// The client is created once and shared by all tasks, hence the thread-safe connection
		// manager.
		mClient = OLAccountManager.createAbstractHttpClient();
		// HTTP header elements are encoded as UTF-8.
		mClient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
	}

	private static HttpClient createAbstractHttpClient() {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		// Plain HTTP uses port 80 and TLS uses port 443. No other scheme is registered with this
		// client.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		// Connect and read each wait at most DEFAULT_TIMEOUT, 30000 ms. A timeout reaches a task's
		// catch block and becomes a generic OLAccountException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Constants.DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), Constants.DEFAULT_TIMEOUT);
		return client;
	}

	/**
	 * @param platform
	 * @return true if platform is set
	 */
	public boolean setPlatform(OLAccountPlatformType platform) {
		boolean returnCode = false;
		// Changing the platform is allowed only in WAITING_FOR_USER_DATA, so a flow in progress
		// keeps the base URI it started with. In any other state this returns false and nothing
		// changes.
		if (getState() == OLAccountState.WAITING_FOR_USER_DATA) {
			mPlatform = platform;
			returnCode = true;
			Log.i(Constants.TAG, "Use " + mPlatform + " platform");
			Log.i(Constants.TAG, "   URI : " + getPlatformUri());
		}
		return returnCode;
	}

	public OLAccountPlatformType getPlatform() {
		return mPlatform;
	}

	public static OLAccountManager getInstance() {
		// The instance is created on the first call and reused afterwards, so all callers share
		// its state and listeners.
		if (null == sInstance) {
			sInstance = new OLAccountManager();
		}
		return sInstance;
	}

	HttpClient getHttpClient() {
		return mClient;
	}

	public synchronized void addListener(OLAccountListener listener) {
		// Adding the same listener twice, as judged by equals, has no effect.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void removeListener(OLAccountListener listener) {
		mListeners.remove(listener);
	}

	private void stateChanged(OLAccountState state, Object data, OLAccountException error) {
		mCurrentState = state;
		Log.i(OLAccountManager.class.getSimpleName(), "stateChanged : " + state);
		// The loop iterates a snapshot, so a listener may add or remove listeners during its
		// callback without breaking it. Callbacks run on the calling thread, which is the main
		// thread for the task hooks.
		for (OLAccountListener listener : new ArrayList<OLAccountListener>(mListeners)) {
			listener.stateChanged(state, data, error);
		}
	}

	public OLAccountState getState() {
		return mCurrentState;
	}

	/**
	 * stops current task if any is running
	 */
	public synchronized void shutdown() {
		stopAsyncTask();
		// The state is reset without notifying listeners, so they are not told that a request was
		// cancelled.
		mCurrentState = OLAccountState.WAITING_FOR_USER_DATA;
	}

	synchronized void stopAsyncTask() {
		if (mCurrentAsyncTask != null) {
			// cancel(true) may interrupt the background request. A cancelled AsyncTask skips
			// onPostExecute, so no final state is broadcast.
			mCurrentAsyncTask.cancel(true);
			mCurrentAsyncTask = null;
		}
	}

	/**
	 * Send user data
	 *
	 * @param serviceId
	 *            Service Id, cannot be null.
	 * @param sharedKey
	 *            Shared key, cannot be null.
	 * @param email
	 *            User email.
	 * @param firstName
	 *            User first name.
	 * @param lastName
	 *            User last name.
	 * @param civility
	 *            User civility, from 1 to 3.
	 * @param password
	 *            User password.
	 * @return false if a request is already '--in progress--'
	 * @throws IllegalArgumentException
	 */
	public synchronized boolean sendUserData(String serviceId, String sharedKey, String email, String firstName, String lastName, int civility, String password, String msisdn) throws IllegalArgumentException {
		boolean requestSent = false;
		// Only a running request blocks a new submission: in WAITING_FOR_CAPTCHA a new call
		// restarts sign-up with fresh data. While a request runs, nothing is validated and false
		// is returned.
		if (mCurrentState != OLAccountState.REQUESTING) {
			// Check parameters
			if ((serviceId == null) || (sharedKey == null)) {
				throw new IllegalArgumentException("missing service or shared key");
			} else if (!OLAuthenticationTools.isEmail(email)) {
				throw new IllegalArgumentException("mail format error");
			} else if (TextUtils.isEmpty(firstName)) {
				throw new IllegalArgumentException("missing first name");
			} else if (TextUtils.isEmpty(lastName)) {
				throw new IllegalArgumentException("missing last name");
			} else if ((civility < 1) || (civility > 3)) {
				throw new IllegalArgumentException("civility error");
			} else if (TextUtils.isEmpty(password)) {
				throw new IllegalArgumentException("missing password");
			}
			// Save parameters
			mUserDatas = new AccountUserData(email, firstName, lastName, civility, password, msisdn);
			mServiceId = serviceId;
			mSharedKey = sharedKey;

			// Starts SendUserDataTask. The outcome arrives later through listeners, so true only
			// means the request was started.
			postUserData();
			requestSent = true;
		}
		return requestSent;
	}

	@SuppressLint("DefaultLocale")
	private synchronized void postUserData() {
		// Calendar instance
		Calendar calendar = Calendar.getInstance();
		// Generate timestamp
		String timestampString = Long.toString(calendar.getTimeInMillis());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("service", mServiceId));
		// Civility is sent as its number, e.g. 2 becomes "2".
		nameValuePairs.add(new BasicNameValuePair("ugn", Integer.toString(mUserDatas.getCivility())));
		nameValuePairs.add(new BasicNameValuePair("ufn", mUserDatas.getFirstName()));
		nameValuePairs.add(new BasicNameValuePair("uln", mUserDatas.getLastName()));
		nameValuePairs.add(new BasicNameValuePair("ulo", mUserDatas.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("ump", mUserDatas.getMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("upw", mUserDatas.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("t", timestampString));
		nameValuePairs.add(new BasicNameValuePair("cgu", "1"));
		nameValuePairs.add(new BasicNameValuePair("charset", "UTF-8"));
		nameValuePairs.add(new BasicNameValuePair("return_url", ""));

		String digestString = mSharedKey.trim() + "-" + mServiceId.trim() + "-" + mUserDatas.getCivility() + "-" + mUserDatas.getFirstName().trim() + "-" + mUserDatas.getLastName().trim() + "-"
				+ mUserDatas.getEmail().trim() + "-" + mUserDatas.getMsisdn().trim() + "-" + mUserDatas.getPassword().trim() + "-" + timestampString;

		String digest = "";
		try {
			// MD5 of the UTF-8 bytes, turned into text by ByteTools.toHex. If either exception
			// occurs, the signature stays empty and the request is still sent.
			byte[] digestStringMD5 = MessageDigest.getInstance("MD5").digest(digestString.getBytes("UTF-8"));
			digest = ByteTools.toHex(digestStringMD5);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Lower-cased with a fixed locale, so the signature text does not depend on the device
		// locale.
		nameValuePairs.add(new BasicNameValuePair("signature", digest.toLowerCase(Locale.US)));

		// A new task is built on each call because an AsyncTask can execute only once, and it is
		// stored so shutdown can cancel it.
		mCurrentAsyncTask = new SendUserDataTask();
		mCurrentAsyncTask.execute(nameValuePairs);
	}

	public boolean verifyCaptcha(List<Integer> values) {
		boolean requestSent = false;
		// Only allowed after a captcha was delivered. In any other state it returns false without
		// looking at the values.
		if (mCurrentState == OLAccountState.WAITING_FOR_CAPTCHA) {
			// Null or empty values throw even when the state allows a request.
			if ((values == null) || (values.size() == 0)) {
				throw new IllegalArgumentException("missing values");
			}
			StringBuilder strBuilder = new StringBuilder();
			Iterator<Integer> it = values.iterator();
			// Each value is followed by '-', so [3, 7] becomes "3-7-" with a trailing dash and [5]
			// becomes "5-".
			while (it.hasNext()) {
				strBuilder.append(it.next()).append('-');
			}
			String stringValue = strBuilder.toString();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("value", stringValue));
			// The task posts the answer to mCaptchaVerifyNextUri, which the last captcha response
			// set.
			mCurrentAsyncTask = new VerifyCaptchaTask();
			mCurrentAsyncTask.execute(nameValuePairs);
			requestSent = true;
		}
		return requestSent;
	}

	private OLAccountCaptchaResult parseCaptcha(JSONObject json) throws JSONException {
		OLAccountCaptchaResult captcha = new OLAccountCaptchaResult();

		// "indications" holds the hint strings in order. A missing key or a non-array value throws
		// JSONException, which the calling task turns into its error.
		JSONArray array = json.getJSONArray("indications");

		for (int i = 0; i < array.length(); i++) {
			captcha.addHint(array.getString(i));
		}

		// "rows" is an array of arrays, and images are flattened row by row: 3 rows of 3 cells
		// give 9 images, row 0 cells 0-2 first, then row 1, then row 2.
		array = json.getJSONArray("rows");

		for (int i = 0; i < array.length(); i++) {
			JSONArray row = array.getJSONArray(i);

			for (int j = 0; j < row.length(); j++) {
				JSONObject data = row.getJSONObject(j);
				// Each cell needs format, an int value and data, and a missing field throws.
				captcha.addImage(data.getString("format"), data.getInt("value"), data.getString("data"));
			}
		}
		return captcha;
	}

	/**
	 * Verify captcha
	 */
	class VerifyCaptchaTask extends AsyncTask<List<NameValuePair>, Void, Object> {

		/**
		 * Set on any failure, including a rejected answer that still returns a new captcha.
		 * onPostExecute checks it together with the result to pick the next state.
		 */
		private OLAccountException mError;

		@Override
		protected Object doInBackground(List<NameValuePair>... params) {
			OLAccountCaptchaResult captcha = null;
			try {
				HttpPost request = new HttpPost(mCaptchaVerifyNextUri);
				request.setEntity(new UrlEncodedFormEntity(params[0], HTTP.UTF_8));

				// Execute request
				HttpResponse response = getHttpClient().execute(request);

				// Analyze result
				if (response.getStatusLine().getStatusCode() != 200) {
					// Any status other than 200 fails the attempt, and with no captcha returned
					// onPostExecute sends the user data again.
					throw new OLUssoCookieHttpException(response);
				}

				// Read result
				HttpEntity entity = response.getEntity();

				if (entity == null) {
					throw new OLAccountException("Invalid NSRU response");
				}

				// Parse JSON
				JSONObject json = new JSONObject(EntityUtils.toString(entity));

				// Status 1 means the answer was accepted. Any other value is a rejection that
				// carries a fresh captcha.
				int status = json.getInt("status");

				String error = json.optString("error", "");

				if (status == 1) {
					String data = json.getString("data");
					// An exception from finalizeNsru leaves captcha null with mError set, which
					// makes onPostExecute send the user data again.
					finalizeNsru(data);
				} else {
					// The next URI is updated before parsing. mError is set first, so if
					// parseCaptcha then throws, the catch replaces it with a generic error and no
					// captcha is returned.
					mCaptchaVerifyNextUri = json.getString("next");
					mError = new OLAccountInvalidCaptchaException(error);
					captcha = parseCaptcha(json);
				}
			} catch (Throwable e) {
				if (e instanceof OLAccountException) {
					mError = (OLAccountException) e;
				} else {
					mError = new OLAccountException(e.getMessage());
				}
			}
			return captcha;
		}

		/**
		 * Posts the accepted captcha's data to the platform's verify endpoint. It returns normally
		 * only on a 200 response whose JSON status is 1, and throws otherwise.
		 */
		private void finalizeNsru(String data) throws Throwable {

			Uri.Builder uriBuilder = Uri.parse(getPlatformUri()).buildUpon();
			uriBuilder.appendEncodedPath("signup/bin/rest2.cgi/verify");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("captchaToken", data.trim()));

			HttpPost request = new HttpPost(uriBuilder.build().toString());

			// data is read as a URL query string, and its decoded pairs become the form body:
			// a=1&b=x%20y yields a=1 and b="x y". Characters not allowed in a URI make URI.create
			// throw.
			List<NameValuePair> params = URLEncodedUtils.parse(URI.create("?" + data), HTTP.UTF_8);

			request.setEntity(new UrlEncodedFormEntity(params));

			// Execute request
			HttpResponse response = getHttpClient().execute(request);

			// Analyze result
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new OLUssoCookieHttpException(response);
			}

			// Read result
			HttpEntity entity = response.getEntity();

			if (entity == null) {
				throw new OLAccountException("Invalid NSRU response");
			}

			// Parse JSON
			JSONObject json = new JSONObject(EntityUtils.toString(entity));

			int status = json.getInt("status");
			String error = json.optString("error", "");

			// Any status other than 1 throws, with the server's error text, possibly empty, as the
			// message.
			if (status != 1) {
				throw new OLAccountException(error);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work, so listeners see REQUESTING
			// first.
			stateChanged(OLAccountState.REQUESTING, null, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// An error with a captcha means the answer was rejected, and listeners get the new
			// captcha with the invalid-captcha error.
			if (mError != null && result != null) {
				mError.printStackTrace();
				stateChanged(OLAccountState.WAITING_FOR_CAPTCHA, result, mError);
			} else if (mError != null) {
				postUserData();
			} else {
				// Listeners get OK first, so getState returns OK during their callbacks. The saved
				// details and keys are then dropped, and the state quietly returns to
				// WAITING_FOR_USER_DATA for a new sign-up.
				stateChanged(OLAccountState.OK, null, null);
				mUserDatas = null;
				mServiceId = null;
				mSharedKey = null;
				mCurrentState = OLAccountState.WAITING_FOR_USER_DATA;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Send user data
	 */
	class SendUserDataTask extends AsyncTask<List<NameValuePair>, Void, Object> {

		/**
		 * Set only when doInBackground fails. The result is null exactly then, because
		 * captchaRequest either returns a parsed captcha or throws.
		 */
		private OLAccountException mError;

		@Override
		protected Object doInBackground(List<NameValuePair>... params) {
			OLAccountCaptchaResult captcha = null;
			try {
				Uri.Builder uriBuilder = Uri.parse(getPlatformUri()).buildUpon();
				// The sign-up endpoint path is appended to the platform base URI.
				uriBuilder.appendEncodedPath("signup/bin/rest2.cgi");
				HttpPost request = new HttpPost(uriBuilder.build().toString());

				request.setEntity(new UrlEncodedFormEntity(params[0], HTTP.UTF_8));

				// Execute request
				HttpResponse response = getHttpClient().execute(request);

				// Analyze result
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new OLUssoCookieHttpException(response);
				}

				// Read result
				HttpEntity entity = response.getEntity();

				if (entity == null) {
					throw new OLAccountException("Invalid NSRU response");
				}

				// Parse JSON
				JSONObject json = new JSONObject(EntityUtils.toString(entity));

				int status = json.getInt("status");

				String error = json.optString("error", "");

				// Known error codes map to specific subclasses so callers can tell which field to
				// correct. Any other code, or none, becomes a plain OLAccountException with the
				// code as its message.
				if (status != 1) {
					if (error.equals(Constants.ERR_INVALID_USER)) {
						throw new OLAccountInvalidUserException();
					} else if (error.equals(Constants.ERR_INVALID_FIRSTNAME)) {
						throw new OLAccountInvalidFirstNameException();
					} else if (error.equals(Constants.ERR_INVALID_LASTNAME)) {
						throw new OLAccountInvalidLastNameException();
					} else if (error.equals(Constants.ERR_INVALID_PASSWORD)) {
						throw new OLAccountInvalidPasswordException();
					} else if (error.equals(Constants.ERR_EMAIL_EXISTS)) {
						throw new OLAccountEmailExistsException();
					} else if (error.equals(Constants.ERR_INVALID_INTERNALEMAIL)) {
						throw new OLAccountInternalEmailException();
					}
					throw new OLAccountException(error);
				}

				// On success, the "next" URI is fetched with GET in the same background run to get
				// the first captcha.
				String next = json.getString("next");
				captcha = captchaRequest(next);

			} catch (Throwable e) {
				if (e instanceof OLAccountException) {
					mError = (OLAccountException) e;
				} else {
					mError = new OLAccountException(e.getMessage());
				}
			}
			return captcha;
		}

		/**
		 * GETs the captcha, stores its "next" URI for verifyCaptcha and parses it. It throws on a
		 * non-200 status, a missing entity or a status other than 1.
		 */
		private OLAccountCaptchaResult captchaRequest(String next) throws Throwable {
			HttpGet request = new HttpGet(next);

			// Execute request
			HttpResponse response = getHttpClient().execute(request);

			// Analyze result
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new OLUssoCookieHttpException(response);
			}

			// Read result
			HttpEntity entity = response.getEntity();

			if (entity == null) {
				throw new OLAccountException("Invalid NSRU response");
			}

			// Parse JSON
			JSONObject json = new JSONObject(EntityUtils.toString(entity));

			int status = json.getInt("status");
			String error = json.optString("error", "");

			if (status != 1) {
				throw new OLAccountException(error);
			}
			// Must be stored before returning, because verifyCaptcha posts to this URI.
			mCaptchaVerifyNextUri = json.getString("next");

			return parseCaptcha(json);
		}

		@Override
		protected void onPreExecute() {
			stateChanged(OLAccountState.REQUESTING, null, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A captcha means success, and listeners receive it in WAITING_FOR_CAPTCHA, the state
			// verifyCaptcha requires.
			if (result != null) {
				stateChanged(OLAccountState.WAITING_FOR_CAPTCHA, result, null);
			} else {
				// Otherwise listeners get the error, and the state returns to
				// WAITING_FOR_USER_DATA so sendUserData can be called again.
				stateChanged(OLAccountState.WAITING_FOR_USER_DATA, null, mError);
				mError.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Gives the base URI for sign-up and verify requests. The system property takes priority over
	 * mPlatform, and PROD_PLATFORM or any unlisted value maps to PROD_URI.
	 */
	String getPlatformUri() {
		// A local sign-up server set by the "com.orange.authentication.uri" system property.
		String uri = System.getProperty("com.orange.authentication.uri");
		if (uri != null) {
			return uri;
		}
		switch (mPlatform) {
		case INTEG_PLATFORM:
			uri = Constants.INTEG_URI;
			break;
		case PREPROD_PLATFORM:
			uri = Constants.PREPROD_URI;
			break;
		default:
			uri = Constants.PROD_URI;
			break;
		}
		return uri;
	}
}
