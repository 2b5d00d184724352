/*
 * Care-number reply whose list carries no @Expose, so the Expose-only Gson never fills it by field
 * binding. GsonParser registers CareNumberListDeserializer for this class instead.
 */
package com.orange.eden.data.parser.gson;

import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetCareNumberResponse;
import com.orange.eden.data.parser.gson.get.carenumber.GsonCareNumberContent;

import java.util.ArrayList;
import java.util.List;

public class GsonGetCareNumberResponse extends EdenResponse implements GetCareNumberResponse {

    /**
     * Starts empty, so getCareNumbers returns an empty list rather than null until setList
     * replaces it.
     */
    private List<GsonCareNumberContent> list = new ArrayList<>();

    public GsonGetCareNumberResponse() {
        super();
        setMethod("getSupportNumberContent");
    }

    @Override
    public List<? extends GsonCareNumberContent> getCareNumbers() {
        return list;
    }

    public void setList(List<GsonCareNumberContent> list) {
        this.list = list;
    }

}
