/*
 * Notifies a listener with the key of a just-saved setting.
 */
package com.orange.myorange.settings;

public interface SettingsCallBack {
	public void completeSettings(String key);
}
