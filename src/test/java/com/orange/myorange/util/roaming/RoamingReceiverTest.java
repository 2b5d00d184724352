/*
 * Robolectric test of the roaming warning. `setRoaming` changes the shadow telephony roaming flag
 * and sends a connectivity broadcast. When the device enters roaming, the app starts
 * RoamingActivity, whose dialog confirms the warning. Ticking the `warn_text` row before
 * confirming stops the app from starting the warning on later entries into roaming.
 */
package com.orange.myorange.util.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.orange.myorange.R;
import com.orange.myorange.util.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The roaming warning, raised by network changes while a screen of the app is shown. */
@RunWith(RobolectricTestRunner.class)
public class RoamingReceiverTest {

	/**
	 * The Robolectric application receives the broadcasts and records the started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void goingAbroadWarnsUntilTheUserAsksNotTo() {
		// a screen of the app is shown, at home
		Robolectric.buildActivity(TutorialActivity.class).setup();
		// The tutorial's own starts are cleared, so `goAbroad` reads only the roaming screen.
		shadowOf(app).clearNextStartedActivities();

		RoamingActivity warning = goAbroad();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		// Confirming the dialog closes the warning screen.
		assertTrue(warning.isFinishing());

		// back home, then abroad again: warned again; this time "don't warn" is ticked
		setRoaming(false);
		goAbroad();
		// Tapping `warn_text` ticks "don't warn" before the dialog is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.warn_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();

		setRoaming(false);
		setRoaming(true);
		// Leaving roaming and entering it again now starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private RoamingActivity goAbroad() {
		// This switches to roaming and expects the warning screen as the next started activity. It
		// returns that screen built, so its dialog is showing.
		setRoaming(true);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RoamingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RoamingActivity.class, next).setup().get();
	}

	private void setRoaming(boolean roaming) {
		// The flag is set before the broadcast, because the receiver reads it when the broadcast
		// arrives. Idling the main looper runs the receiver before the caller checks its effects.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(roaming);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
