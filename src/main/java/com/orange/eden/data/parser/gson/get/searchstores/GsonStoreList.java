/*
 * Gson-bound store search result with a name and its sections; each GsonSection in turn holds its
 * stores, so Gson fills the whole tree in one pass.
 */
package com.orange.eden.data.parser.gson.get.searchstores;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.searchstores.Section;
import com.orange.eden.data.model.get.searchstores.StoreList;

import java.util.ArrayList;
import java.util.List;

public class GsonStoreList implements StoreList {

	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("sections")
	private List<GsonSection> sections = new ArrayList<GsonSection>();

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<? extends Section> getSections() {
		return sections;
	}
	
}
