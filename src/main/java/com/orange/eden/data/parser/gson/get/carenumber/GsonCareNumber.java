/*
 * Carries one care number read by Gson from JSON: call number, title and description as strings
 * under their own keys. A key absent from the JSON leaves its getter returning null.
 */
package com.orange.eden.data.parser.gson.get.carenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.carenumber.CareNumber;

public class GsonCareNumber implements CareNumber {

	@Expose
	@SerializedName("callNumber")
	private String callNumber;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("description")
	private String description;

	@Override
	public String getCallNumber() {
		return callNumber;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
