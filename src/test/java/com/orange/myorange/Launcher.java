/*
 * Starts the app from its manifest launcher intent and follows each activity it starts, clicking
 * through the tutorial when it appears, until MyOrangeActivity is reached or five steps pass.
 * Background Eden calls to the server on port 18080 are given time to finish by sleeping and
 * idling the main looper between steps. It then prints every visible text on the final screen and
 * saves a PNG of it. start, waitForNextActivity and settle are package-visible and reused by
 * StartTest.
 */
package com.orange.myorange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.util.tutorial.TutorialActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user does: the launcher intent of the manifest (the splash), with the Eden
 * stand-in server on 127.0.0.1:18080, through the first-run tutorial into the main screen. Prints
 * the texts shown and saves a picture of the screen under target/. Run with
 * mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Shared by the whole class and stopped once in stopServer.
	 */
	private static EdenStandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EdenStandInServer(18080);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device's id, as every device has one (the messages section sends it)
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The package's launcher intent, so the first activity is whatever the manifest marks as
		// the entry point.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(launch);

		// follow the started activities until the main screen shows
		for (int i = 0; i < 5 && !(activity instanceof MyOrangeActivity); i++) {
			// The tutorial waits for clicks, so it is clicked through before waiting for the next
			// activity.
			if (activity instanceof TutorialActivity) {
				walkThroughTutorial(activity);
			}
			Intent next = waitForNextActivity();
			// No activity started within the wait: the loop stops, and the last activity shown is
			// reported.
			if (next == null) break;
			activity = start(next);
		}
		// About two seconds of looper time, so late Eden answers are drawn before the texts and
		// picture are taken.
		settle(2000);

		System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
		View decor = activity.getWindow().getDecorView();
		printTexts(decor, "");
		File png = savePng(decor, activity.getClass().getSimpleName());
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Lets background work (Eden calls) finish, running the main looper meanwhile. */
	static Intent waitForNextActivity() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// A 20-second deadline measured with nanoTime, which is not affected by wall-clock
		// changes.
		long end = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < end) {
			Thread.sleep(100);
			// Each round advances the main looper's clock by 500 ms, so delayed posts such as a
			// splash timer fire without waiting that long in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Started activities are read from the application shadow, which sees starts made from
			// any activity.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	static void settle(long millis) throws InterruptedException {
		// Rounds of 100 ms until millis is reached; settle(2000) gives 20 rounds, each idling the
		// looper for 100 ms.
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void walkThroughTutorial(Activity tutorial) {
		tutorial.findViewById(R.id.id_get_started).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The page count comes from the tuto_pages_nb resource, and next is clicked once per page.
		int pages = tutorial.getResources().getInteger(R.integer.tuto_pages_nb);
		for (int i = 0; i < pages; i++) {
			View next = tutorial.findViewById(R.id.id_tuto_next);
			System.out.println("Tutorial page " + (i + 1) + ": "
					+ ((TextView) tutorial.findViewById(R.id.id_tuto_text)).getText());
			next.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void printTexts(View view, String indent) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out; every text is printed with the same indent, since the
			// recursion passes indent unchanged.
			if (text != null && text.length() > 0) System.out.println(indent + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}

	static File savePng(View view, String name) throws Exception {
		// A view not yet laid out has size 0, so a 480 by 800 bitmap is used instead.
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Written to the directory in the buildDir system property, or to target when it is not
		// set.
		File dir = new File(System.getProperty("buildDir", "target"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
