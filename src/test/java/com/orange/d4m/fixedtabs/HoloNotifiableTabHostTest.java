package com.orange.d4m.fixedtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** A tab host as an app builds one: a plain tab and a tab with a count of unread items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HoloNotifiableTabHostTest.DeviceTabHost.class, HoloNotifiableTabHostTest.DeviceTabSpec.class})
public class HoloNotifiableTabHostTest {

	/** The framework's own tab host, as on a device: Robolectric's default one keeps tabs out of the tab widget. */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	public static class Tabs extends HoloNotifiableTabHost {
		String changed;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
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
		assertEquals(View.GONE, widget.getChildTabViewAt(0).findViewById(R.id.holo_bar_notif_surface).getVisibility());
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("3", bubble.getText().toString());

		tabs.incrementNotifItem("messages");
		assertEquals("4", bubble.getText().toString());
		tabs.resetNotif("messages");
		assertEquals(View.INVISIBLE, bubble.getVisibility());

		tabs.setCurrentTabByTag("messages");
		assertEquals("messages", tabs.changed);
		assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("messages"));
	}
}
