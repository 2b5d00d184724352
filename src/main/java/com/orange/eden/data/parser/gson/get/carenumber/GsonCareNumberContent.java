/*
 * Holds one care-number block filled by Gson: header and footer texts plus a list of
 * GsonCareNumber entries, read through the CareNumberContent getters.
 */
package com.orange.eden.data.parser.gson.get.carenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.carenumber.CareNumberContent;

import java.util.ArrayList;
import java.util.List;

public class GsonCareNumberContent implements CareNumberContent {

	@Expose
	@SerializedName("headerTitle")
	private String headerTitle;
	
	@Expose
	@SerializedName("headerBody")
	private String headerBody;
	
	@Expose
	@SerializedName("footerTitle")
	private String footerTitle;
	
	@Expose
	@SerializedName("footerBody")
	private String footerBody;
	
	/**
	 * Starts as an empty list, so getNumberList gives an empty list rather than null when the JSON
	 * has no numberList key; the getter hands out this same list object.
	 */
	@Expose
	@SerializedName("numberList")
	private List<GsonCareNumber> numberLists = new ArrayList<GsonCareNumber>();

	@Override
	public String getHeaderTitle() {
		return headerTitle;
	}

	@Override
	public String getHeaderBody() {
		return headerBody;
	}

	@Override
	public String getFooterTitle() {
		return footerTitle;
	}

	@Override
	public String getFooterBody() {
		return footerBody;
	}

	@Override
	public List<GsonCareNumber> getNumberList() {
		return numberLists;
	}
	
}
