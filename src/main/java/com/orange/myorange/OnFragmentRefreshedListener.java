/*
 * Callbacks around a fragment refresh, plus menu label updates by key.
 */
package com.orange.myorange;

public interface OnFragmentRefreshedListener {
	public void onPreRefresh();
	public void onPostRefresh();
	public void updateMenuLabel(String key, String label);
}
