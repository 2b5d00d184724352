/*
 * Robolectric test of the tutorial opened from the overflow menu. The intent carries
 * `from_option_menu`, and the expected page texts come from `R.array.tuto_pages_desc`. "Get
 * started" leaves the welcome for the first page, and next and back step between pages. Going back
 * past the first page returns to the welcome, and going past the last page closes the activity
 * without starting another.
 */
package com.orange.myorange.util.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial as the overflow menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void pagesStepForwardAndBackToTheWelcome() {
		// The language is set to English so that the strings read from resources match what is
		// displayed.
		PrefManager.saveInPreferences(RuntimeEnvironment.getApplication(), "language_key", "en");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("from_option_menu", true);
		TutorialActivity tuto = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		// The page texts come from resources, so the final loop follows the array's length.
		String[] pages = tuto.getResources().getStringArray(R.array.tuto_pages_desc);
		tuto.findViewById(R.id.id_get_started).performClick();
		// The first page appears only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pages[0], text(tuto, R.id.id_tuto_text));

		tuto.findViewById(R.id.id_tuto_next).performClick();
		tuto.findViewById(R.id.id_tuto_next).performClick();
		// Two steps from `pages[0]` reach `pages[2]`, where the next button's label becomes the
		// end label.
		assertEquals(pages[2], text(tuto, R.id.id_tuto_text));
		assertEquals(tuto.getString(R.string.tutorial_end), text(tuto, R.id.id_tuto_next_text));
		tuto.findViewById(R.id.id_tuto_back).performClick();
		// One step back reaches `pages[1]`, and the label returns to "next".
		assertEquals(pages[1], text(tuto, R.id.id_tuto_text));
		assertEquals(tuto.getString(R.string.tutorial_next), text(tuto, R.id.id_tuto_next_text));

		// back before the first page: the welcome again, from which the tutorial starts over
		tuto.findViewById(R.id.id_tuto_back).performClick();
		// The first back reaches `pages[0]` and the second reaches the welcome. The welcome has no
		// `id_tuto_text` view, so `findViewById` returns `null`.
		tuto.findViewById(R.id.id_tuto_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tuto.findViewById(R.id.id_tuto_text));
		tuto.findViewById(R.id.id_get_started).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pages[0], text(tuto, R.id.id_tuto_text));

		// from the overflow menu, the end only closes the tutorial
		for (int i = 0; i < pages.length; i++) tuto.findViewById(R.id.id_tuto_next).performClick();
		// From `pages[0]`, `pages.length` clicks take `pages.length - 1` steps to the last page
		// and then one more to the end. From the overflow menu, the end finishes the tutorial.
		assertTrue(tuto.isFinishing());
		// Nothing is started after the tutorial closes.
		assertNull(shadowOf(tuto).getNextStartedActivity());
	}

	/**
	 * This returns the current text of the TextView with the given id.
	 */
	private static String text(TutorialActivity tuto, int id) {
		return ((TextView) tuto.findViewById(id)).getText().toString();
	}
}
