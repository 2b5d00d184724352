/*
 * Tests a HoloNotifiableTabHost subclass built the way an app would build one. Tabs adds two tabs
 * in onCreate, "news" with no count and "messages" with a count of 3, and records the last tab id
 * passed to onTabChanged. One test follows the count bubble through an increment and a reset, then
 * selects a tab. The other checks that two activities keep separate current tabs.
 */
package com.orange.d4m.fixedtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tab host as an app builds one: a plain tab and a tab with a count of unread items. */
@RunWith(RobolectricTestRunner.class)
public class HoloNotifiableTabHostTest {

	public static class Tabs extends HoloNotifiableTabHost {
		/**
		 * The last tab id passed to onTabChanged, which the first test checks.
		 */
		String changed;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// NO_NOTIF gives this tab no bubble, so its bubble view is GONE.
			addTab("news", Fragment.class, new ColorDrawable(Color.GRAY), NO_NOTIF);
			addTab("messages", Fragment.class, new ColorDrawable(Color.GRAY), 3);
		}

		@Override
		public void onTabChanged(String tabId) {
			changed = tabId;
		}
	}

	@Test
	public void tabsShowTheirCountInABubble() {
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		TabWidget widget = (TabWidget) tabs.findViewById(android.R.id.tabs);
		TextView bubble = (TextView) widget.getChildTabViewAt(1).findViewById(R.id.holo_bar_notif_surface);
		// Index 0 is "news", the first tab added.
		assertEquals(View.GONE, widget.getChildTabViewAt(0).findViewById(R.id.holo_bar_notif_surface).getVisibility());
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("3", bubble.getText().toString());

		// Raises the count from 3 to 4.
		tabs.incrementNotifItem("messages");
		assertEquals("4", bubble.getText().toString());
		tabs.resetNotif("messages");
		// A reset hides the bubble as INVISIBLE, not GONE as for a tab added without a count.
		assertEquals(View.INVISIBLE, bubble.getVisibility());

		tabs.setCurrentTabByTag("messages");
		assertEquals("messages", tabs.changed);
		// Selecting the tab adds its fragment under the tab's tag.
		assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("messages"));
	}

	@Test
	public void eachActivitySelectsItsOwnTabs() {
		Tabs first = Robolectric.buildActivity(Tabs.class).setup().get();
		Tabs second = Robolectric.buildActivity(Tabs.class).setup().get();
		first.setCurrentTabByTag("messages");
		assertEquals("messages", first.getCurrentTabTag());
		// The second activity stays on "news", the first tab added, even though the first activity
		// switched tabs.
		assertEquals("news", second.getCurrentTabTag());
	}
}
