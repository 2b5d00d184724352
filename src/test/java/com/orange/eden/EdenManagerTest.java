/*
 * Checks EdenManager's server calls, cache, bundled raw answers and URL fetches against an
 * EdenStandInServer on port 18080. setUp reconfigures the manager from the app's string resources
 * each time and clears its cache, so every test starts with an empty cache. Each request is made
 * from the main thread, and its single EdenResponse is collected by a listener into a shared list.
 * await then polls and idles the Robolectric main looper until the answer lands there.
 */
package com.orange.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.orange.eden.data.model.GetAboutResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * EdenManager against the stand-in Eden server, set up from the app's Eden settings (values/eden.xml)
 * as EdenLibManager.init does in LOCAL mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EdenManagerTest {

	private EdenStandInServer mServer;
	private Context mContext;
	private EdenManager mEdenManager;
	/**
	 * Filled only by mListener; call() empties it before each request and await() expects exactly
	 * one entry, so two calls in flight at once would break the count.
	 */
	private final List<EdenResponse> mResponses = new ArrayList<EdenResponse>();

	private final EdenListener mListener = new EdenListener() {
		@Override
		public void onPreExecuteCall(String method) {
		}

		@Override
		public void onPostExecuteCall(String method, EdenResponse response) {
			mResponses.add(response);
		}
	};

	@Before
	public void setUp() throws Exception {
		// A new server for each test, stopped in tearDown so the next test can bind the same port
		// again.
		mServer = new EdenStandInServer(18080);
		mServer.start();
		mContext = RuntimeEnvironment.getApplication();
		mEdenManager = EdenManager.getInstance(mContext);
		mEdenManager.setCacheEnabled(true);
		mEdenManager.setAuthenticationMode(EdenManager.NO_AUTHENTICATION);
		mEdenManager.setBaseUrl(mContext.getString(R.string.local_base_url));
		mEdenManager.setMajorVersion(mContext.getString(R.string.major_version));
		// With the cache emptied here, each test's first GET goes to the server; the not-modified
		// check in anUnchangedResourceIsAnsweredFromTheCache depends on that first call filling
		// the cache.
		mEdenManager.clearCache(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private Properties headers(String msisdn) {
		Properties headers = new Properties();
		// The subscriber is named by the header whose name is msisdn_header;
		// serverErrorsAreMappedToEdenStatuses passes an unknown number here instead of me().
		headers.put(mContext.getString(R.string.msisdn_header), msisdn);
		return headers;
	}

	private Properties params(String... keyValues) {
		Properties params = new Properties();
		params.put("language", "EN");
		// keyValues is read in pairs, so params("subsection", "tabs") gives language=EN and
		// subsection=tabs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** Calls as the app does, from the main thread, and waits for the listener. */
	private EdenResponse call(String method, Properties params, String msisdn) throws InterruptedException {
		// Cleared first so an answer left over from an earlier call cannot be taken for this one.
		mResponses.clear();
		mEdenManager.call(method, params, headers(msisdn), mListener);
		return await(mResponses);
	}

	/** Runs the main looper until the listener has the answer. */
	private static EdenResponse await(List<EdenResponse> answers) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 seconds; each round idles the main looper so an
		// answer posted there reaches the listener, and the loop stops as soon as one is in.
		for (int i = 0; i < 500 && answers.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A timeout fails here with size 0 instead of returning null to the caller.
		assertEquals(1, answers.size());
		return answers.get(0);
	}

	private String me() {
		return mContext.getString(R.string.msisdn);
	}

	private GetResponse get(String subsection) throws InterruptedException {
		EdenResponse response = call(EdenManager.METHOD_GET, params("subsection", subsection), me());
		assertEquals(EdenStatus.STATUS_OK, response.getStatus());
		return (GetResponse) response.getContent();
	}

	@Test
	public void anUnchangedResourceIsAnsweredFromTheCache() throws Exception {
		assertEquals("balance", get("tabs").getTabs().getTabs().get(0).getName());
		EdenResponse second = call(EdenManager.METHOD_GET, params("subsection", "tabs"), me());
		// The identical request comes back not modified, and its content is read only after
		// retrieveContentFromCache.
		assertEquals(EdenStatus.STATUS_OK_NOT_MODIFIED, second.getStatus());
		second.retrieveContentFromCache();
		assertEquals("balance", ((GetResponse) second.getContent()).getTabs().getTabs().get(0).getName());
		// getFromCache answers without the network; the test expects all 12 tabs from the first
		// response.
		EdenResponse cached = mEdenManager.getFromCache(EdenManager.METHOD_GET, params("subsection", "tabs"), headers(me()));
		assertEquals(12, ((GetResponse) cached.getContent()).getTabs().getTabs().size());
	}

	@Test
	public void aNewSimIsNotAnsweredFromTheLastSimsCache() throws Exception {
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
		sim.setSubscriberId("208010000000001");
		get("tabs");
		sim.setSubscriberId("208010000000002");
		// After the subscriber id changes, the same request must be STATUS_OK rather than
		// STATUS_OK_NOT_MODIFIED, so the entry cached under the first id is not reused.
		assertEquals(EdenStatus.STATUS_OK, call(EdenManager.METHOD_GET, params("subsection", "tabs"), me()).getStatus());
	}

	@Test
	public void aWebTabPageIsFetchedAndKeptInTheCache() throws Exception {
		// Tab index 10 carries a URL-encoded web view address; it is decoded before being passed
		// to callUrl.
		String url = URLDecoder.decode(get("tabs").getTabs().getTabs().get(10).getWebViewurl(), "utf-8");
		final List<EdenResponse> pages = new ArrayList<EdenResponse>();
		mEdenManager.callUrl(url, headers(me()), new UrlListener() {
			@Override
			public void onPreExecuteUrlCall() {
			}

			@Override
			public void onPostExecuteUrlCall(EdenResponse response) {
				pages.add(response);
			}
		});
		EdenResponse page = await(pages);
		assertEquals(EdenStatus.STATUS_OK, page.getStatus());
		assertTrue(page.getStringResponse().contains("<h1>News</h1>"));
		// The page fetched by callUrl must also be readable through getUrlFromCache under the same
		// URL and headers.
		assertTrue(mEdenManager.getUrlFromCache(url, headers(me())).getStringResponse().contains("<h1>News</h1>"));
	}

	@Test
	public void bundledRawResourcesAnswerWithoutNetworkOrCache() throws Exception {
		EdenResponse raw = mEdenManager.getFromRaw(EdenManager.METHOD_GET_ABOUT, params(), headers(me()));
		assertEquals(EdenStatus.STATUS_OK, raw.getStatus());
		assertEquals("(c) Orange", ((GetAboutResponse) raw.getContent()).getCopyright());
		EdenResponse missed = mEdenManager.getFromCache(EdenManager.METHOD_GET_ABOUT, params(), headers(me()));
		assertEquals("(c) Orange", ((GetAboutResponse) missed.getContent()).getCopyright());
	}

	@Test
	public void serverErrorsAreMappedToEdenStatuses() throws Exception {
		EdenResponse unknownSubscriber = call(EdenManager.METHOD_GET, params("subsection", "tabs"), "0600000000");
		// An unknown subscriber number maps to not-authenticated, with no error message.
		assertEquals(EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED, unknownSubscriber.getStatus());
		assertNull(unknownSubscriber.getErrorMessage());
		EdenResponse unknownMethod = call(EdenManager.METHOD_INIT, params(), me());
		// METHOD_INIT is not answered by the server; the status maps to not-available-for-country,
		// and the message names the unknown method.
		assertEquals(EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AVAILABLE_FOR_COUNTRY, unknownMethod.getStatus());
		assertTrue(unknownMethod.getErrorMessage().contains("Unknown method"));
	}
}
