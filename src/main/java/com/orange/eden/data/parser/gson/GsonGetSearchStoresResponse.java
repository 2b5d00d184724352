/*
 * Gson binding for the store-search reply, mapping the storeList array onto Gson store lists.
 */
package com.orange.eden.data.parser.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetSearchStoresResponse;
import com.orange.eden.data.parser.gson.get.searchstores.GsonStoreList;

import java.util.ArrayList;
import java.util.List;

public class GsonGetSearchStoresResponse extends EdenResponse implements GetSearchStoresResponse {

    /**
     * Set to an empty list, which stays in place when the reply has no storeList key, because Gson
     * builds the object with this no-arg constructor and sets only fields present in the JSON.
     */
    @Expose
    @SerializedName("storeList")
    private List<GsonStoreList> mList = new ArrayList<>();

    @Override
    public List<? extends GsonStoreList> getStoreLists() {
        return mList;
    }

    public GsonGetSearchStoresResponse() {
        super();
        setMethod("SearchStores");
    }
}
