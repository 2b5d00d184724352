/*
 * Gson-bound translation data: a timestamp and a list of name/value keyword pairs that callers
 * receive as a Hashtable.
 */
package com.orange.eden.data.parser.gson.init;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.init.Internationalization;
import com.orange.eden.data.parser.gson.generic.GsonNameValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GsonInternationalization implements Internationalization {

	private Hashtable<String,String> keywords=null; 
	
    @Expose
	@SerializedName("timeStamp")
	private String timeStamp;
    
    @Expose
	@SerializedName("keywords")
	private List<GsonNameValue> keywordList=new ArrayList<GsonNameValue>();


	@Override
	public Hashtable<String, String> getKeywords() {
		// While keywords is null, each call converts keywordList again through
		// GsonNameValue.convertToHashtable; nothing in this class assigns keywords.
		return (keywords==null)?GsonNameValue.convertToHashtable(keywordList)
				:keywords;
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}
	
}
