/*
 * Describes one field a user is asked to fill, as Gson reads it: its name, its type, its
 * validation text and a list of prefilled values.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.FieldsToFill;

import java.util.List;

public class GsonFieldsToFill implements FieldsToFill{


    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * No list is set at the start, so this stays null when the payload has no prefilledValues key;
     * callers must check it before iterating.
     */
    @Expose
    @SerializedName("prefilledValues")
    private List<String> prefilledValues;

    @Expose
    @SerializedName("validation")
    private String validation;

    public GsonFieldsToFill() {

    }

   @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public List<String> getPrefilledValues() {
        return prefilledValues;
    }

    @Override
    public String getValidation() {
        return validation;
    }

}
