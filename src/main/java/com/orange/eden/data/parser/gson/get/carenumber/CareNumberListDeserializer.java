/*
 * Turns a JSON array of care-number blocks into one GsonGetCareNumberResponse: each element is
 * handed back to Gson's context as a GsonCareNumberContent, collected in array order, and the
 * resulting list is set on a new response.
 */
package com.orange.eden.data.parser.gson.get.carenumber;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.orange.eden.data.parser.gson.GsonGetCareNumberResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CareNumberListDeserializer implements JsonDeserializer<GsonGetCareNumberResponse> {

	@Override
	public GsonGetCareNumberResponse deserialize(JsonElement json, Type typeOft, JsonDeserializationContext context)
			throws JsonParseException {
		
		List<GsonCareNumberContent> nbList = new ArrayList<GsonCareNumberContent>();
		// getAsJsonArray throws if the top-level element is not an array, and an empty array
		// yields a response holding an empty list.
		JsonArray jsonArrayNumbers = json.getAsJsonArray();
		for (int i = 0; i < jsonArrayNumbers.size(); i++) {
			JsonElement jsonNb = jsonArrayNumbers.get(i);
			nbList.add(context.deserialize(jsonNb, GsonCareNumberContent.class));
		}
		
		GsonGetCareNumberResponse numberList = new GsonGetCareNumberResponse();
		numberList.setList(nbList);
		return numberList;
	}

}
