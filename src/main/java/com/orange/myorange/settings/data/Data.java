/*
 * Plain holder with public fields for one setting's texts, key, type, default value, data and
 * array resource ids.
 */
package com.orange.myorange.settings.data;

public class Data {
	public String shortDescription;
	public String title;
	public String description;
	public String launchDescription;
	public int    entries;
	public int    entryValues;
	public int    launchEntries;
	public String type;
	public String key;
	public String defaultValue;
	public String data;
}
