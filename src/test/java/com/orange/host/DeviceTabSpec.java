package com.orange.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The framework's own tab spec, which DeviceTabHost's tabs are built from. */
@Implements(TabHost.TabSpec.class)
public class DeviceTabSpec {
}
