/*
 * Wraps the list of tab elements from the elements JSON key. The list starts empty, so a payload
 * without that key gives an empty list.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Tabs;

import java.util.ArrayList;
import java.util.List;

public class GsonTabs implements Tabs {
    @Expose
    @SerializedName("elements")
    private List<GsonTabElement> tabElements = new ArrayList<>();

    public GsonTabs() {

    }

    @Override
    public List<GsonTabElement> getTabs() {
        return tabElements;
    }
}
