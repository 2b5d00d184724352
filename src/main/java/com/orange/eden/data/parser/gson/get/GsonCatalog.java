/*
 * Holds a catalog entry's name and reference as Gson reads them from JSON; each one is null when
 * its key is absent.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Catalog;

public class GsonCatalog implements Catalog {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("reference")
    private String reference;

    public GsonCatalog() {

    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the value bound from the reference JSON key.
     */
    @Override
    public String geReference() {
        return reference;
    }
}
