/*
 * Holds one key and value pair from JSON, bound by Gson to the key and value JSON keys and read
 * through the KeyValue interface.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.KeyValue;

public class GsonKeyValue implements KeyValue{
    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("value")
    private String value;

    public GsonKeyValue() {

    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
