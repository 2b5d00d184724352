/*
 * Gson-bound app metadata: plain texts (about, legal, name, timeStamp), an update period, and
 * three lists of pairs turned into Hashtables on request. Colors come from name/value pairs, while
 * logos and pictures come from name/url pairs. The three Hashtable fields start null and are never
 * assigned here, so each map getter converts its list on every call.
 */
package com.orange.eden.data.parser.gson.init;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.init.Metadata;
import com.orange.eden.data.parser.gson.generic.GsonNameUrl;
import com.orange.eden.data.parser.gson.generic.GsonNameValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GsonMetadata implements Metadata {

	@Expose
	@SerializedName("about")
	private String about;
	
	@Expose
	@SerializedName("legal")
	private String legal;
	
	@Expose
	@SerializedName("name")
	private String name;
	
	@Expose
	@SerializedName("timeStamp")
	private String timeStamp;
	
	/**
	 * An int with no matching JSON key stays 0, the Java default.
	 */
	@Expose
	@SerializedName("updatePeriod")
	private int updatePeriod;	
	
	private Hashtable<String, String> colors = null;
	private Hashtable<String, String> logos = null;
	private Hashtable<String, String> pictures = null;

	@Expose
	@SerializedName("colors")
	private List<GsonNameValue> colorList=new ArrayList<GsonNameValue>();

	@Expose
	@SerializedName("logos")
	private List<GsonNameUrl> logoList=new ArrayList<GsonNameUrl>();

	@Expose
	@SerializedName("pictures")
	private List<GsonNameUrl> pictureList=new ArrayList<GsonNameUrl>();
	
	@Override
	public String getAbout() {
		return about;
	}
	
	@Override
	public Hashtable<String, String> getColors() {
		return (colors==null)?GsonNameValue.convertToHashtable(colorList)
				:colors;
	}

	@Override
	public String getLegal() {
		return legal;
	}

	@Override
	public Hashtable<String, String> getLogos() {
		return (logos==null)?GsonNameUrl.convertToHashtable(logoList)
				:logos;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Hashtable<String, String> getPictures() {
		return (pictures==null)?GsonNameUrl.convertToHashtable(pictureList)
				:pictures;
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}

	@Override
	public int getUpdatePeriod() {
		return updatePeriod;
	}
	
}
