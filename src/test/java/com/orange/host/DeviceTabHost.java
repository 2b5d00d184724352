package com.orange.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The framework's own tab host, as on a device: with Robolectric's default one the tabs stay out of the tab widget
 * (getChildTabViewAt throws a NullPointerException).
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {
}
