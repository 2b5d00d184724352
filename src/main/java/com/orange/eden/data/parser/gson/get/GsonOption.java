/*
 * Binds one option record from JSON through Gson, including its nested value entries, fields to
 * fill and metadata, and exposes them through the Option interface. The lists start empty, so
 * absent keys give empty lists. Booleans default to false and the int to 0, and metadata stays
 * null unless the payload has it.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.FieldsToFill;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.data.model.get.OptionValues;

import java.util.ArrayList;
import java.util.List;

public class GsonOption implements Option {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("shortDescription")
    private String shortDescription;


    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The JSON key is spelled desactivable, and getDeactivable reads it.
     */
    @Expose
    @SerializedName("desactivable")
    private boolean desactivable;

    @Expose
    @SerializedName("activable")
    private boolean activable;

    /**
     * Holds GsonOptionValues objects; getValues returns this same list typed as OptionValues,
     * without copying it.
     */
    @Expose
    @SerializedName("values")
    private List<GsonOptionValues> values = new ArrayList<>();

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("terms")
    private String terms;

    @Expose
    @SerializedName("buttonName")
    private String buttonName;

    @Expose
    @SerializedName("renewable")
    private boolean renewable = false;

    @Expose
    @SerializedName("listFieldsToFill")
    private List<GsonFieldsToFill> listFieldsToFill = new ArrayList<>();

    /**
     * A plain int from the payload, 0 when the key is absent; this class gives its values no
     * meaning.
     */
    @Expose
    @SerializedName("complientType")
    private int complientType;

    /**
     * Has no starting object, so getMetaData returns null when the payload carries no metadata
     * key.
     */
    @Expose
    @SerializedName("metadata")
    private GsonMetaData metaData;

    /**
     * Bound from the JSON key hidden and read through isHidden.
     */
    @Expose
    @SerializedName("hidden")
    private boolean isHidden;

    public GsonOption() {

    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTerms() {
        return terms;
    }

    @Override
    public boolean getDeactivable() {
        return desactivable;
    }

    @Override
    public boolean getActivable() {
        return activable;
    }

    @Override
    public List<? extends OptionValues> getValues() {
        return values;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean getRenewable() {
        return renewable;
    }

    @Override
    public int getComplientType() {
        return complientType;
    }

    @Override
    public String getButtonName() {
        return buttonName;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public List<? extends FieldsToFill> getListFieldsToFill() {
        return listFieldsToFill;
    }

    /**
     * Returns the concrete GsonMetaData type rather than an interface, so callers work with the
     * Gson class directly.
     */
    @Override
    public GsonMetaData getMetaData() {
        return metaData;
    }
}
