/*
 * Carries a metadata type string and its list of key and value pairs, as parsed by Gson.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.KeyValue;
import com.orange.eden.data.model.get.MetaData;

import java.util.List;

public class GsonMetaData implements MetaData{

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("values")
    private List<? extends GsonKeyValue> values;

    public GsonMetaData() {

    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns the parsed GsonKeyValue list typed as KeyValue; it is null when the payload has no
     * values key.
     */
    @Override
    public List<? extends KeyValue> getValues() {
        return values;
    }

}
