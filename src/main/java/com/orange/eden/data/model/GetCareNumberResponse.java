/*
 * Reply exposing care-number entries, typed directly by the Gson content class.
 */
package com.orange.eden.data.model;

import com.orange.eden.data.parser.gson.get.carenumber.GsonCareNumberContent;

import java.util.List;

public interface GetCareNumberResponse extends Response {

    List<? extends GsonCareNumberContent> getCareNumbers();

}
