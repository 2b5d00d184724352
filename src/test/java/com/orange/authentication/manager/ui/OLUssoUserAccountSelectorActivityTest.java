/*
 * Tests the manager's identity store and the account selector screen. setUp signs in two
 * identities in order, the e-mail account and then the device line, which leaves the line as the
 * current identity. openSelector builds the selector and keeps it for tearDown. The tests check
 * four things: the selector lists only the other identity; picking it signs it in; deleting the
 * current identity resets the manager while another is deleted through a confirm dialog; and a
 * failed sign-in started outside the selector only shows a toast.
 */
package com.orange.authentication.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.authentication.R;
import com.orange.authentication.StandIn;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationParameters;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieMobileImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.server.AuthenticationServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The identity store and the account selector (pick, delete, log out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OLUssoUserAccountSelectorActivityTest {

	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();
	private ActivityController<OLUssoUserAccountSelectorActivity> mController;
	/**
	 * The shared singleton. Its store is emptied in tearDown so that setUp's two identities are
	 * the only ones in each test.
	 */
	private final OLAuthenticationManager mManager = OLAuthenticationManager.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop(sServer);
	}

	/** Two stored identities: the e-mail account, then the device line (current). */
	@Before
	public void setUp() throws Exception {
		// Signed in first so it is stored but not current once the line signs in below.
		signIn(new OLUssoCookieWithEmailPasswordParameters(StandIn.EMAIL, StandIn.PASSWORD, false, StandIn.SERVICE));
		// Signed in last, so this is the current identity that the selector shows in its title.
		signIn(new OLUssoCookieMobileImplicitParameters(false, StandIn.SERVICE));
	}

	@After
	public void tearDown() {
		// Paused screens stop listening to the shared manager.
		if (mController != null) mController.pause().stop().destroy();
		// Without this, the identities from setUp would pile up across tests.
		mManager.shutdown();
		mManager.deleteAllIdentities(mContext);
	}

	/**
	 * Starts a sign-in and waits for it to end. The result is read from the manager by the caller.
	 */
	private void signIn(OLAuthenticationParameters parameters) throws Exception {
		mManager.initialize(mContext, parameters);
		StandIn.awaitAuthentication();
	}

	private Activity openSelector() {
		return (mController = Robolectric.buildActivity(OLUssoUserAccountSelectorActivity.class,
				OLUssoUserAccountSelectorActivity.getIntent(mContext, StandIn.SERVICE))).setup().get();
	}

	@Test
	public void pickingAnotherAccountSignsItIn() throws Exception {
		Activity activity = openSelector();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.identitesContainer);
		// The current identity appears in the title and not as a row, so only the e-mail account
		// is listed.
		assertEquals(1, rows.getChildCount());
		assertEquals("Jane Doe", ((TextView) rows.getChildAt(0).findViewById(R.id.displayName)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.title)).getText().toString().contains("Max Mobile"));

		// Tapping a row starts a sign-in for that identity, which ends during the wait that
		// follows.
		rows.getChildAt(0).performClick();
		StandIn.awaitAuthentication();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(StandIn.EMAIL, ((OLUssoCookieIdentity) mManager.getCurrentIdentity()).getEmail());
	}

	@Test
	public void deletingIdentities() throws Exception {
		// The current identity is deleted with its sign-in.
		assertTrue(mManager.deleteCurrentIdentity(mContext));
		assertEquals(OLAuthenticationState.UNINITIALIZED, mManager.getState());
		assertNull(mManager.getIdentityByMsisdn(mContext, Long.parseLong(StandIn.LINE)));

		// A listed identity is deleted from the selector.
		Activity activity = openSelector();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.identitesContainer);
		// Only the e-mail account is left, so exactly one row remains.
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.deleteItem).performClick();
		// Deletion waits for the confirm dialog, so its positive button is tapped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs tasks posted to the main thread, so the row is removed before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, rows.getChildCount());
		assertTrue(mManager.getAllIdentities(mContext, OLUssoCookieIdentity.class).isEmpty());
	}

	@Test
	public void failureOfASignInNotPickedHereOnlyShowsTheError() throws Exception {
		// Ends the current sign-in so the one started below begins from scratch while the selector
		// is open.
		mManager.shutdown();
		Activity activity = openSelector();
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is made active after the selector opens. The mobile implicit sign-in below then
		// fails with a network error.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// An implicit sign-in started elsewhere fails on Wi-Fi while the selector is shown.
		signIn(new OLUssoCookieMobileImplicitParameters(false, StandIn.SERVICE));

		assertEquals(mContext.getString(R.string.ERROR_AUTHENTICATION), ShadowToast.getTextOfLatestToast());
		// A failure the selector did not start must not open another screen or close the selector.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
