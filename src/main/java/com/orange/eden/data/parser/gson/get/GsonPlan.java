/*
 * Holds one plan as Gson reads it from JSON. Each field is filled from the key named in its
 * annotation, and the Plan getters return these values unchanged.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Plan;

public class GsonPlan implements Plan {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Kept as the raw JSON string; no conversion to a boolean is made here.
     */
    @Expose
    @SerializedName("subscribed")
    private String subscribed;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getSubscribed() {
        return subscribed;
    }
}
