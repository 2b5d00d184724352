/*
 * Represents one tab parsed by Gson: its name, whether it is the default tab, and the URL for its
 * web view.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.TabElement;

public class GsonTabElement implements TabElement {

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * JSON key byDefault; false when the payload omits it.
     */
    @Expose
    @SerializedName("byDefault")
    private boolean defaultTab;

    /**
     * JSON key webviewUrl, returned by getWebViewurl.
     */
    @Expose
    @SerializedName("webviewUrl")
    private String webViewUrl;

    public GsonTabElement() {

    }

    @Override
    public boolean isDefault() {
        return defaultTab;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getWebViewurl() {
        return webViewUrl;
    }
}
