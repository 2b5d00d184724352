package com.orange.authentication.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in with a one-time code sent by SMS, through the OTP screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OLUssoCookieOtpAuthenticationActivityTest {

	/**
	 * Shared by both tests. Each test sets its own code on it before entering one.
	 */
	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can destroy the screen that enterCode built.
	 */
	private ActivityController<OLUssoCookieOtpAuthenticationActivity> mController;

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
		// Empties the store, so the expired-code test finds no identity left by the other test.
		OLAuthenticationManager.getInstance().shutdown();
		OLAuthenticationManager.getInstance().deleteAllIdentities(mContext);
	}

	/** Asks for a code for the device's line, then enters the given one. */
	private Activity enterCode(String code) throws Exception {
		Activity activity = (mController = Robolectric.buildActivity(OLUssoCookieOtpAuthenticationActivity.class,
				OLUssoCookieOtpAuthenticationActivity.getNewIntent(mContext, StandIn.SHARED_KEY, StandIn.SERVICE))).setup().get();
		((EditText) activity.findViewById(R.id.mobile)).setText("0622222222");
		activity.findViewById(R.id.validateButton).performClick();
		StandIn.awaitAuthentication();
		// The code label appears only once the first request has succeeded, so a failed request
		// stops here before any code is typed.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.codeLabel).getVisibility());

		((EditText) activity.findViewById(R.id.code)).setText(code);
		// The same validate button now submits the code instead of requesting one.
		activity.findViewById(R.id.validateButton).performClick();
		StandIn.awaitAuthentication();
		return activity;
	}

	@Test
	public void codeHeldByTheServiceSignsIn() throws Exception {
		// A positive validity, 60 * 1000 = 60000, keeps the code usable for the sign-in that
		// follows.
		sServer.setOtpCode(StandIn.LINE, "482913", 60 * 1000);

		Activity activity = enterCode("482913");

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		OLUssoCookieIdentity identity = OLAuthenticationManager.getInstance().getIdentityByMsisdn(mContext, Long.parseLong(StandIn.LINE));
		assertEquals(OLIdentityOrigin.OTP, identity.getOrigin());
		// The first name comes from the server's account for that line.
		assertEquals("Max", identity.getFirstName());
	}

	@Test
	public void expiredCodeShowsTheErrorAndWaitsForAnother() throws Exception {
		// A negative validity makes the code already expired when it is entered.
		sServer.setOtpCode(StandIn.LINE, "482913", -1000);

		Activity activity = enterCode("482913");

		assertFalse(activity.isFinishing());
		assertEquals(mContext.getString(R.string.ERROR_OTP_EXPIRED_CODE), ShadowToast.getTextOfLatestToast());
		// The code field stays visible so another code can be typed.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.code).getVisibility());
		assertNull(OLAuthenticationManager.getInstance().getIdentityByMsisdn(mContext, Long.parseLong(StandIn.LINE)));
	}
}
