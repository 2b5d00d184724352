/*
 * Walks through account sign-up: fills the user data form, follows the captcha activity it starts,
 * answers wrongly and then rightly, and checks the server and the activity result. The
 * authentication server is started once per class through StandIn, and its getCaptchaAnswer
 * supplies the expected image values. Requests run off the main thread, so awaitAccountManager
 * idles the main looper until OLAccountManager leaves REQUESTING. tearDown finishes every activity
 * built and shuts the manager down.
 */
package com.orange.authentication.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.orange.authentication.R;
import com.orange.authentication.StandIn;
import com.orange.authentication.account.OLAccountManager;
import com.orange.authentication.account.OLAccountState;
import com.orange.authentication.server.AuthenticationServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Account creation, from the form through the captcha screen to the new account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OLAccountUserDataActivityTest {

	private static final String NEW_EMAIL = "new.user@example.com";

	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Holds every activity built so tearDown can pause, stop and destroy each one.
	 */
	private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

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
		for (ActivityController<?> controller : mControllers) {
			controller.pause().stop().destroy();
		}
		OLAccountManager.getInstance().shutdown();
	}

	/** Runs the sign-up requests until the manager leaves REQUESTING. */
	private static void awaitAccountManager() throws InterruptedException {
		// At most 200 passes of 50 ms, about 10 seconds. It returns without failing if the state
		// never changes, leaving the caller's assertions to notice.
		for (int i = 0; i < 200; i++) {
			// Idles before each check so state changes posted from the request thread are applied
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			if (OLAccountManager.getInstance().getState() != OLAccountState.REQUESTING) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Taps the images with the given values, in order. */
	private static void tap(GridView grid, List<Integer> values) {
		ListAdapter adapter = grid.getAdapter();
		for (Integer value : values) {
			for (int position = 0; position < adapter.getCount(); position++) {
				// Matches by item id rather than position, so taps follow the answer values in
				// whatever order the grid shows them.
				if (adapter.getItemId(position) == value) {
					grid.performItemClick(null, position, value);
				}
			}
		}
	}

	@Test
	public void newAccountPassesTheCaptcha() throws Exception {
		ActivityController<OLAccountUserDataActivity> form = Robolectric.buildActivity(OLAccountUserDataActivity.class,
				OLAccountUserDataActivity.getIntent(mContext, StandIn.SHARED_KEY, StandIn.SERVICE)).setup();
		mControllers.add(form);
		Activity activity = form.get();
		((EditText) activity.findViewById(R.id.firstName)).setText("Ann");
		((EditText) activity.findViewById(R.id.lastname)).setText("New");
		((EditText) activity.findViewById(R.id.email)).setText(NEW_EMAIL);
		((EditText) activity.findViewById(R.id.password)).setText("secret9");
		((EditText) activity.findViewById(R.id.passwordConfirm)).setText("secret9");
		((CheckBox) activity.findViewById(R.id.cgu)).setChecked(true);
		activity.findViewById(R.id.validateButton).performClick();
		awaitAccountManager();

		// The form starts the captcha for a result, and Robolectric only records the intent, so
		// the captcha activity is built from it here.
		Intent captchaIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Paused as the form would be once the captcha activity comes to the front.
		form.pause();
		ActivityController<OLAccountCaptchaActivity> captcha = Robolectric.buildActivity(OLAccountCaptchaActivity.class, captchaIntent).setup();
		mControllers.add(captcha);
		GridView grid = (GridView) captcha.get().findViewById(R.id.gridview);

		// A wrong answer: the error is shown and a new round is drawn.
		List<Integer> wrong = new ArrayList<Integer>(sServer.getCaptchaAnswer());
		// The right values in reverse order make the wrong answer.
		Collections.reverse(wrong);
		tap(grid, wrong);
		awaitAccountManager();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(OLAccountState.WAITING_FOR_CAPTCHA, OLAccountManager.getInstance().getState());
		assertFalse(sServer.hasAccount(NEW_EMAIL));

		// The answer is read again because a failed attempt draws a new round.
		tap(grid, sServer.getCaptchaAnswer());
		awaitAccountManager();

		assertTrue(sServer.hasAccount(NEW_EMAIL));
		// The captcha activity returns the user data activity's result code and extras, carrying
		// the new login and a password.
		assertEquals(OLAccountUserDataActivity.RESULT_AUTHENTICATE_NEW_ACCOUNT, shadowOf(captcha.get()).getResultCode());
		Intent result = shadowOf(captcha.get()).getResultIntent();
		assertEquals(NEW_EMAIL, result.getStringExtra(OLAccountUserDataActivity.LOGIN_EXTRA));
		assertNotNull(result.getStringExtra(OLAccountUserDataActivity.PASSWORD_EXTRA));
	}
}
