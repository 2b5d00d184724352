/*
 * Test helpers shared by the widget tests: waitFor polls a condition while running the Robolectric
 * main looper, and findText, find and clickText search a view tree depth-first. Background results
 * are delivered only when the main looper is idled, so both waiting and clicking idle it.
 */
package com.orange.appsplus.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Small helpers for the tests: wait for background work, find and click views by their text. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (background threads post their results there). */
    public static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        // The 30-second limit keeps a condition that never holds from hanging the test; the
        // assertion below then fails.
        long end = System.currentTimeMillis() + 30000;
        while (!pCondition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop delivers anything the last pass queued before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", pCondition.getAsBoolean());
    }

    public static TextView findText(View pRoot, String pText) {
        // contentEquals accepts any CharSequence, including styled text. isShown passes over
        // matching text in a hidden subtree, and the search goes on.
        if (pRoot instanceof TextView && pText.contentEquals(((TextView) pRoot).getText())
                && pRoot.isShown()) {
            return (TextView) pRoot;
        }
        if (pRoot instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) pRoot;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), pText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(View pRoot, Class<T> pType) {
        // The root itself is returned first, then the first match in child order, depth-first.
        if (pType.isInstance(pRoot)) {
            return pType.cast(pRoot);
        }
        if (pRoot instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) pRoot;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), pType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or its closest clickable parent. */
    static void clickText(View pRoot, String pText) {
        View view = findText(pRoot, pText);
        assertNotNull("no view shows " + pText, view);
        // Climbs from the text view to its closest clickable ancestor, such as the row or button
        // that holds the text.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles so that work posted by the click runs before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
