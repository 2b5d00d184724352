/*
 * Holds a typed list of number strings with a total count, as parsed by Gson.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.TypedNumbers;

import java.util.ArrayList;
import java.util.List;

public class GsonTypedNumbers implements TypedNumbers {
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("list")
    private List<String> list = new ArrayList<>();

    /**
     * A primitive int, so it is 0 when the key is absent; nothing checks it against the size of
     * the list.
     */
    @Expose
    @SerializedName("totalAvailable")
    private int totalAvailable;

    public GsonTypedNumbers() {

    }

    @Override
    public int getTotalAvailable() {
        return totalAvailable;
    }

    /**
     * Returns the value from the type JSON key.
     */
    @Override
    public String getItemType() {
        return type;
    }

    @Override
    public List<String> getNumbers() {
        return list;
    }
}
