/*
 * Gson-bound section of a store search result: a section name and its GsonStore entries, read from
 * the sectionName and stores keys.
 */
package com.orange.eden.data.parser.gson.get.searchstores;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.searchstores.Section;
import com.orange.eden.data.model.get.searchstores.Store;

import java.util.ArrayList;
import java.util.List;

public class GsonSection implements Section {

	@Expose
	@SerializedName("sectionName")
	private String sectionName;
	@Expose
	@SerializedName("stores")
	private List<GsonStore> stores = new ArrayList<GsonStore>();

	@Override
	public String getSectionName() {
		return sectionName;
	}

	/**
	 * The wildcard return type lets callers read Store items but not add to the list.
	 */
	@Override
	public List<? extends Store> getStores() {
		return stores;
	}
}
