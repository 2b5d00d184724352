package com.orange.myorange.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.server.EdenStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The app's Eden calls, set up by the application's start from values/eden.xml, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EdenLibManagerTest {

	private EdenStandInServer mServer;
	private Application mApp;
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
		mApp = RuntimeEnvironment.getApplication();
		// the language chosen at the first start
		PrefManager.saveInPreferences(mApp, "language_key", "en");
		EdenManager.getInstance(mApp).clearCache(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private EdenResponse await() throws InterruptedException {
		for (int i = 0; i < 500 && mResponses.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mResponses.remove(0);
	}

	@Test
	public void aTopUpOfTheLocalSubscriberShowsInItsBalance() throws Exception {
		EdenLibManager.topUp(mApp, "06 12 34 56 78", "55556666777788", mListener);
		EdenResponse ack = await();
		assertEquals(EdenStatus.STATUS_OK, ack.getStatus());
		assertTrue(ack.getAckMessage().contains("50 EUR"));

		Properties properties = new Properties();
		properties.put("subsection", "balance");
		EdenLibManager.getData(mApp, EdenManager.METHOD_GET, properties, mListener);
		GetResponse content = (GetResponse) await().getContent();
		assertEquals("75 EUR", content.getBalances().getBalanceItems().get(0).getRemaining());
	}
}
