package com.orange.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.orange.eden.data.model.GetAboutResponse;
import com.orange.eden.data.model.GetCareNumberResponse;
import com.orange.eden.data.model.GetNotificationsResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.GetSearchStoresResponse;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.data.model.get.PushChannel;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
		mServer = new EdenStandInServer(18080);
		mServer.start();
		mContext = RuntimeEnvironment.getApplication();
		mEdenManager = EdenManager.getInstance(mContext);
		mEdenManager.setCacheEnabled(true);
		mEdenManager.setAuthenticationMode(EdenManager.NO_AUTHENTICATION);
		mEdenManager.setBaseUrl(mContext.getString(R.string.local_base_url));
		mEdenManager.setMajorVersion(mContext.getString(R.string.major_version));
		mEdenManager.clearCache(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private Properties headers(String msisdn) {
		Properties headers = new Properties();
		headers.put(mContext.getString(R.string.msisdn_header), msisdn);
		return headers;
	}

	private Properties params(String... keyValues) {
		Properties params = new Properties();
		params.put("language", "EN");
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** Calls as the app does, from the main thread, and waits for the listener. */
	private EdenResponse call(String method, Properties params, String msisdn) throws InterruptedException {
		mResponses.clear();
		mEdenManager.call(method, params, headers(msisdn), mListener);
		for (int i = 0; i < 500 && mResponses.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, mResponses.size());
		return mResponses.get(0);
	}

	private String me() {
		return mContext.getString(R.string.msisdn);
	}

	private GetResponse get(String subsection) throws InterruptedException {
		EdenResponse response = call(EdenManager.METHOD_GET, params("subsection", subsection), me());
		assertEquals(EdenStatus.STATUS_OK, response.getStatus());
		return (GetResponse) response.getContent();
	}

	private void assertAck(EdenResponse response) {
		assertEquals(EdenStatus.STATUS_OK, response.getStatus());
		assertFalse(response.getAckMessage().isEmpty());
	}

	private void assertRefused(EdenResponse response, String message) {
		assertEquals(EdenStatus.STATUS_ERROR_NETWORK_BACKEND_REQUEST_NOT_VALID, response.getStatus());
		assertTrue(response.getErrorMessage(), response.getErrorMessage().contains(message));
	}

	@Test
	public void getAnswersOnlyTheRequestedSubsections() throws Exception {
		GetResponse content = get("balance,account,favoriteNumbers");
		assertEquals("25 EUR", content.getBalances().getBalanceItems().get(0).getRemaining());
		assertEquals(me(), content.getAccount().getMsisdn());
		assertEquals(2, content.getTypedNumbers().get(0).getTotalAvailable());
		assertNull(content.getOptions());
		assertNull(content.getTabs());
	}

	@Test
	public void otherReadsAreParsed() throws Exception {
		GetCareNumberResponse care = (GetCareNumberResponse) call(EdenManager.METHOD_GET_CARENUMBERS, params(), me()).getContent();
		assertEquals("3900", care.getCareNumbers().get(0).getNumberList().get(0).getCallNumber());
		GetAboutResponse about = (GetAboutResponse) call(EdenManager.METHOD_GET_ABOUT, params(), me()).getContent();
		assertEquals("Privacy", about.getSections().get(1).getSectionName());
		GetSearchStoresResponse stores = (GetSearchStoresResponse) call(EdenManager.METHOD_GET_STORES, params(), me()).getContent();
		assertEquals("Bastille", stores.getStoreLists().get(0).getSections().get(1).getSectionName());
	}

	@Test
	public void topUpCreditsTheBalanceOnce() throws Exception {
		assertAck(call(EdenManager.METHOD_TOPUP, params("msisdnTo", me(), "code", "11112222333344", "typeCode", "scratchcard"), me()));
		assertEquals(35, get("balance").getBalances().getBalanceItems().get(0).getnRemaining(), 0);
		assertRefused(call(EdenManager.METHOD_TOPUP, params("msisdnTo", me(), "code", "11112222333344", "typeCode", "scratchcard"), me()),
				"not valid");
	}

	@Test
	public void airTimeTransferMovesCreditWithinTheBalance() throws Exception {
		assertRefused(call(EdenManager.METHOD_AIR_TIME_TRANSFER, params("amount", "26", "target", "0698765432", "code", "1234"), me()),
				"too low");
		assertAck(call(EdenManager.METHOD_AIR_TIME_TRANSFER, params("amount", "5", "target", "0698765432", "code", "1234"), me()));
		assertEquals(20, get("balance").getBalances().getBalanceItems().get(0).getnRemaining(), 0);
	}

	@Test
	public void favouriteNumbersAreAddedWithinTheLimitAndRemoved() throws Exception {
		assertAck(call(EdenManager.METHOD_FREE_NUMBERS, params("actions", "Add", "msisdnTo", "0611111111", "name", "none", "type", "none", "subscriberCode", "none"), me()));
		assertEquals(2, get("favoriteNumbers").getTypedNumbers().get(0).getNumbers().size());
		assertRefused(call(EdenManager.METHOD_FREE_NUMBERS, params("actions", "Add", "msisdnTo", "0622222222", "name", "none", "type", "none", "subscriberCode", "none"), me()),
				"full");
		assertAck(call(EdenManager.METHOD_FREE_NUMBERS, params("actions", "Remove", "msisdnTo", "0698765432", "name", "none", "type", "none", "subscriberCode", "none"), me()));
		assertEquals("0611111111", get("favoriteNumbers").getTypedNumbers().get(0).getNumbers().get(0));
	}

	@Test
	public void contractOptionsAreSubscribedAndUnsubscribed() throws Exception {
		assertAck(call(EdenManager.METHOD_MANAGE_CONTRACT_OPTIONS, params("operation", "Subscribe", "id", "data_pack", "parameters.email", "claire%40example.com"), me()));
		Option option = get("options").getOptions().get(0);
		assertEquals(0, option.getComplientType());
		assertEquals("claire@example.com", option.getListFieldsToFill().get(0).getPrefilledValues().get(0));
		assertAck(call(EdenManager.METHOD_MANAGE_CONTRACT_OPTIONS, params("operation", "Unsubscribe", "id", "data_pack"), me()));
		assertEquals(2, get("options").getOptions().get(0).getComplientType());
	}

	@Test
	public void notificationsFollowTheDeviceSubscription() throws Exception {
		Properties read = params("devid", "dev1", "token", "tok1");
		PushChannel messages = ((GetNotificationsResponse) call(EdenManager.METHOD_GET_NOTIFICATIONS, read, me()).getContent()).getPushChannels().get(0);
		assertFalse(messages.isSubscribed());
		assertEquals("Welcome", messages.getList().get(0).getTitle());
		assertAck(call(EdenManager.METHOD_SUBSCRIBE_NOTIF, params("phone", "Android_1", "devid", "dev1", "order", "activate", "token", "tok1", "channel", "messages"), me()));
		messages = ((GetNotificationsResponse) call(EdenManager.METHOD_GET_NOTIFICATIONS, read, me()).getContent()).getPushChannels().get(0);
		assertTrue(messages.isSubscribed());
	}

	@Test
	public void anUnchangedResourceIsAnsweredFromTheCache() throws Exception {
		assertEquals("balance", get("tabs").getTabs().getTabs().get(0).getName());
		EdenResponse second = call(EdenManager.METHOD_GET, params("subsection", "tabs"), me());
		assertEquals(EdenStatus.STATUS_OK_NOT_MODIFIED, second.getStatus());
		second.retrieveContentFromCache();
		assertEquals("balance", ((GetResponse) second.getContent()).getTabs().getTabs().get(0).getName());
		EdenResponse cached = mEdenManager.getFromCache(EdenManager.METHOD_GET, params("subsection", "tabs"), headers(me()));
		assertEquals(12, ((GetResponse) cached.getContent()).getTabs().getTabs().size());
	}

	@Test
	public void aWebTabPageIsFetchedAndKeptInTheCache() throws Exception {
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
		for (int i = 0; i < 500 && pages.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(EdenStatus.STATUS_OK, pages.get(0).getStatus());
		assertTrue(pages.get(0).getStringResponse().contains("<h1>News</h1>"));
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
		assertEquals(EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED, unknownSubscriber.getStatus());
		assertNull(unknownSubscriber.getErrorMessage());
		EdenResponse unknownMethod = call(EdenManager.METHOD_INIT, params(), me());
		assertEquals(EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AVAILABLE_FOR_COUNTRY, unknownMethod.getStatus());
		assertTrue(unknownMethod.getErrorMessage().contains("Unknown method"));
	}
}
