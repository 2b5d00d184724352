/*
 * Builds one configured Gson instance and uses the call method name to choose which reply class a
 * JSON string is decoded into. The result is kept in a field and returned. Null stands for a null
 * input, an unknown or null method, or malformed JSON.
 */
package com.orange.eden.data.parser.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.orange.eden.data.model.Response;
import com.orange.eden.data.parser.IParser;
import com.orange.eden.data.parser.gson.get.carenumber.CareNumberListDeserializer;
import com.orange.eden.util.MyLog;

public class GsonParser implements IParser {

    private static final String TAG = GsonParser.class.getName();

    private final Gson gson;
    private Response edenResponse;

    public GsonParser() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose fields are read, so unannotated fields, such as the care-number list, need
        // the adapter below.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // Routes the whole care-number reply through CareNumberListDeserializer instead of
        // field-by-field binding.
        gsonBuilder.registerTypeAdapter(GsonGetCareNumberResponse.class, new CareNumberListDeserializer());
        gson = gsonBuilder.create();
    }

    @Override
    public Response parse(String jsonResponse, String method) {
        MyLog.d(TAG, "Parsing response on " + method + " call");
        MyLog.v(TAG, "String response = " + jsonResponse);
        if (jsonResponse == null) {
            return null;
        }
        // The field outlives each call, so it is cleared first; otherwise an unknown method would
        // return the previous reply.
        edenResponse = null;
        try {
            if (method != null) {
                // Matching is exact and case-sensitive: for example, SearchStores selects the
                // store reply, while searchstores falls to the unknown branch and yields null.
                if (method.equals("init")) {
                    MyLog.v(TAG, "Json parsing " + method +" response string");
                    edenResponse = gson.fromJson(jsonResponse, GsonInitResponse.class);
                } else if (method.equals("get")) {
                    edenResponse = gson.fromJson(jsonResponse, GsonGetResponse.class);
                } else if (method.equals("getaboutcontent")) {
                    edenResponse = gson.fromJson(jsonResponse, GsonGetAboutResponse.class);
                } else if (method.equals("getSupportNumberContent")) {
                    edenResponse = gson.fromJson(jsonResponse, GsonGetCareNumberResponse.class);
                } else if (method.equals("SearchStores")) {
                    edenResponse = gson.fromJson(jsonResponse, GsonGetSearchStoresResponse.class);
                } else if (method.equals("getNotifications")) {
                    edenResponse = gson.fromJson(jsonResponse, GsonGetNotificationsResponse.class);
                } else {
                    MyLog.e(TAG, "Unknown " + method + " call");
                }
            } else {
                MyLog.e(TAG, "method call is null");
            }
        } catch (JsonSyntaxException e) {
            MyLog.e(TAG, "Could not parse " + method + " response", e);
            edenResponse = null;
        }
        MyLog.d(TAG, "Returning parsed " + method + " response");
        return edenResponse;
    }
}
