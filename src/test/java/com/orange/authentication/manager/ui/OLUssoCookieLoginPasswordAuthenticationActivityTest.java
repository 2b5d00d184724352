package com.orange.authentication.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.orange.authentication.R;
import com.orange.authentication.StandIn;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLIdentityOrigin;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.server.AuthenticationServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in with a login and a password through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OLUssoCookieLoginPasswordAuthenticationActivityTest {

	/**
	 * Shared by all tests. emailWithALongTopLevelDomainSignsIn adds an account to it.
	 */
	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The last login screen that was built, kept so tearDown can move it through pause, stop and
	 * destroy.
	 */
	private ActivityController<OLUssoCookieLoginPasswordAuthenticationActivity> mController;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop(sServer);
	}

	@After
	public void tearDown() {
		// Paused screens stop listening to the shared manager.
		if (mController != null) mController.pause().stop().destroy();
		// Empties the shared manager so that wrongPasswordShowsTheErrorAndStoresNothing finds no
		// identity left by an earlier test.
		OLAuthenticationManager.getInstance().shutdown();
		OLAuthenticationManager.getInstance().deleteAllIdentities(mContext);
	}

	private Activity signIn(Intent intent, String login, String password) throws Exception {
		// setup runs create, start and resume, so the views exist before they are filled in. The
		// assignment lets tearDown destroy this screen.
		Activity activity = (mController = Robolectric.buildActivity(OLUssoCookieLoginPasswordAuthenticationActivity.class, intent)).setup().get();
		((EditText) activity.findViewById(R.id.loginEditText)).setText(login);
		((EditText) activity.findViewById(R.id.pwdEditText)).setText(password);
		activity.findViewById(R.id.validateButton).performClick();
		// The tap only starts the sign-in, so results are checked after this wait.
		StandIn.awaitAuthentication();
		return activity;
	}

	@Test
	public void emailAndPasswordStoreTheIdentity() throws Exception {
		Activity activity = signIn(OLUssoCookieLoginPasswordAuthenticationActivity.getNewEmailAuthenticationIntent(mContext, StandIn.SERVICE),
				StandIn.EMAIL, StandIn.PASSWORD);

		// Finishing with RESULT_OK is how the screen reports a successful sign-in to its caller.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		OLUssoCookieIdentity identity = OLAuthenticationManager.getInstance().getIdentityByEmail(mContext, StandIn.EMAIL);
		assertEquals(OLIdentityOrigin.LOGIN_PASSWORD, identity.getOrigin());
		// The first name comes from the server's account data, not from anything typed.
		assertEquals("Jane", identity.getFirstName());
		assertTrue(identity.isValid());
	}

	@Test
	public void emailWithALongTopLevelDomainSignsIn() throws Exception {
		// The account exists only for this test. A RESULT_OK therefore shows that the screen sent
		// this address to the server and the server accepted it.
		sServer.addAccount("lee@example.info", "33633333333", "secret3", "Lee", "Long", 1);
		Activity activity = signIn(OLUssoCookieLoginPasswordAuthenticationActivity.getNewEmailAuthenticationIntent(mContext, StandIn.SERVICE),
				"lee@example.info", "secret3");

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void mobileNumberIsSentInInternationalForm() throws Exception {
		Activity activity = signIn(OLUssoCookieLoginPasswordAuthenticationActivity.getNewMsisdnAuthenticationIntent(mContext, StandIn.SERVICE),
				"0611111111", StandIn.PASSWORD);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The identity is looked up under StandIn.EMAIL_MSISDN and not under the typed national
		// form, so finding it shows the number was converted before it was sent.
		OLUssoCookieIdentity identity = OLAuthenticationManager.getInstance().getIdentityByMsisdn(mContext, Long.parseLong(StandIn.EMAIL_MSISDN));
		assertEquals(StandIn.EMAIL_MSISDN, identity.getUserGivenLogin());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
		Activity activity = signIn(OLUssoCookieLoginPasswordAuthenticationActivity.getNewEmailAuthenticationIntent(mContext, StandIn.SERVICE),
				StandIn.EMAIL, "wrong-password");

		// On a wrong password the screen stays open, shows a toast and stores no identity.
		assertFalse(activity.isFinishing());
		assertEquals(mContext.getString(R.string.ERROR_AUTHENTICATION), ShadowToast.getTextOfLatestToast());
		assertNull(OLAuthenticationManager.getInstance().getIdentityByEmail(mContext, StandIn.EMAIL));
	}

	@Test
	public void chooserOpensTheMobileLoginWhoseInformationScreenExpands() throws Exception {
		// The chooser is not kept in mController, so tearDown does not destroy it.
		Activity chooser = Robolectric.buildActivity(OLUssoCookieLoginTypeSelectionActivity.class,
				OLUssoCookieLoginTypeSelectionActivity.getNewIntent(mContext, StandIn.SERVICE)).setup().get();
		chooser.findViewById(R.id.btnSignInMobile).performClick();
		// Robolectric records the intent instead of launching the screen, so the login screen is
		// built from it by hand.
		Intent loginIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
		Activity login = (mController = Robolectric.buildActivity(OLUssoCookieLoginPasswordAuthenticationActivity.class, loginIntent)).setup().get();
		// The label shows which login type the chooser asked for.
		assertEquals(mContext.getString(R.string.LABEL_MSISDN_LOGIN), ((TextView) login.findViewById(R.id.loginLabel)).getText().toString());

		login.findViewById(R.id.btnInfo1).performClick();
		// The information screen is also built by hand from the intent the login screen recorded.
		Activity information = Robolectric.buildActivity(OLUssoCookieInformationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		information.findViewById(R.id.expandBtn).performClick();
		// Tapping the expand button must make the longer text visible.
		assertEquals(View.VISIBLE, information.findViewById(R.id.expandText).getVisibility());
	}
}
