/*
 * Maps one store of a store search reply from JSON through Gson. Every field is kept as the string
 * found under its annotated key, and the Store getters return it unchanged, or null for an absent
 * key.
 */
package com.orange.eden.data.parser.gson.get.searchstores;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.searchstores.Store;

public class GsonStore implements Store {

	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("address")
	private String address;

	@Expose
	@SerializedName("phoneNumber")
	private String phoneNumber;

	@Expose
	@SerializedName("workingHours")
	private String workingHours;

	/**
	 * One string, not a list, whatever the characteristics hold.
	 */
	@Expose
	@SerializedName("characteristics")
	private String characteristics;

	/**
	 * Latitude and longitude stay strings, so a caller that needs coordinates must parse them to
	 * numbers itself.
	 */
	@Expose
	@SerializedName("latitude")
	private String latitude;

	@Expose
	@SerializedName("longitude")
	private String longitude;

	@Expose
	@SerializedName("type")
	private String type;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public String getWorkingHours() {
		return workingHours;
	}

	@Override
	public String getCharacteristics() {
		return characteristics;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	@Override
	public String getType() {
		return type;
	}
}
