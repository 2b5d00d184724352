package com.orange.myorange.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** What the account screen tests share: the Eden stand-in, the main screen on a section, waiting. */
public class AccountScreens {

	/** The main screen, as the start leaves it (language chosen), opened on a section. */
	public static ActivityController<MyOrangeActivity> openSection(String menuCode) {
		Application app = RuntimeEnvironment.getApplication();
		Screens.setUpApp(app);
		Intent intent = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, menuCode);
		return Robolectric.buildActivity(MyOrangeActivity.class, intent).setup();
	}

	/** Waits for the acknowledgement dialog of a server action. */
	public static void waitForAck(final String text) throws Exception {
		assertTrue(Screens.waitFor(() -> {
			Dialog ack = ShadowDialog.getLatestDialog();
			TextView message = ack == null ? null : (TextView) ack.findViewById(R.id.custom_dialog_message);
			return message != null && message.getText().toString().contains(text);
		}));
	}

	/** Goes to the screen that from started, built from the intent it sent, as the system does. */
	public static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> expected) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		from.pause();
		ActivityController<T> to = Robolectric.buildActivity(expected, intent).setup();
		from.stop();
		return to;
	}

	/** Back from one screen to the one under it. */
	public static void back(ActivityController<? extends Activity> from, ActivityController<? extends Activity> to) {
		from.pause();
		to.restart().resume();
		from.stop().destroy();
	}
}
