package com.orange.myorange.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.sidemenu.SideMenuItem;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the my-account tests do as a user would: start the app, choose sections, tap, type, read answers. */
public class Screens {

	/** The Eden stand-in on the app's port; other test runs on this machine may hold the port for a while. */
	public static EdenStandInServer startServer() throws Exception {
		for (int i = 0; ; i++) {
			EdenStandInServer server = new EdenStandInServer(18080);
			try {
				server.start();
				return server;
			} catch (java.net.BindException e) {
				if (i == 300) throw e;
				Thread.sleep(200);
			}
		}
	}

	/** The app as the start leaves it: language chosen, the device's id, no section chosen yet. */
	public static void setUpApp(Application app) {
		PrefManager.saveInPreferences(app, "language_key", "en");
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
	}

	/** The main screen, as the start leaves it (language chosen), opened on a section. */
	public static ActivityController<MyOrangeActivity> openSection(String menuCode) {
		Application app = RuntimeEnvironment.getApplication();
		setUpApp(app);
		Intent intent = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, menuCode);
		return Robolectric.buildActivity(MyOrangeActivity.class, intent).setup();
	}

	public interface Condition {
		boolean holds();
	}

	/** Background work (Eden calls) runs on other threads; the main looper runs meanwhile. */
	public static boolean waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.holds()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	public static ListFragment section(MyOrangeActivity main, String code) {
		return (ListFragment) main.getSupportFragmentManager().findFragmentByTag(code);
	}

	/** Chooses a section in the side menu. */
	public static ListFragment select(MyOrangeActivity main, String code) {
		ListView menu = (ListView) main.findViewById(R.id.menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof SideMenuItem && ((SideMenuItem) item).getCode().equals(code)) {
				menu.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return section(main, code);
	}

	public static void click(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	public static EditText type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.setText(text);
		return field;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the activity the application was last asked to start, as the system would. */
	public static Activity next(Application app) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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

	/** The message of the dialog shown next, once the call is back; the dialog is closed. */
	public static String answer() throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
		dialog.dismiss();
		return text;
	}

	/** Every text shown in a view and its children, a list's rows included. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof ListView) shadowOf((ListView) view).populateItems();
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
