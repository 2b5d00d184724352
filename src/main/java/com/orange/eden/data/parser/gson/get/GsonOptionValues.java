/*
 * Holds one selectable value of an option as parsed by Gson: an id, a value string and an
 * activated flag that reads false when its key is absent.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.OptionValues;

public class GsonOptionValues implements OptionValues{


    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("activated")
    private boolean activated;

    public GsonOptionValues() {

    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean getActivated() {
        return activated;
    }

}
