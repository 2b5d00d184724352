package com.orange.eden.data.parser.gson.generic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;
import java.util.List;

/**
 * A key/value object wrapped into a JSON Object is converted with GSON into this object.
 */
public class GsonNameUrl {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Converts a JSON paired list of keys and values to Hashtable.
     * @param nameUrlList The list to be converted to key paired model object
     * @return A Hashtable of a key and it's value
     */
    public static Hashtable<String, String> convertToHashtable(final List<GsonNameUrl> nameUrlList) {
        // Returns null rather than an empty table when the list is null or empty, so callers must
        // check for null.
        Hashtable<String, String> hashtable = null;
        if (nameUrlList != null && !nameUrlList.isEmpty()) {
            hashtable = new Hashtable<>();
            for (int i = 0; i < nameUrlList.size(); i++) {
                GsonNameUrl entry = nameUrlList.get(i);
                // Hashtable rejects null keys and values, so every entry needs both a name and a
                // url. With duplicate names, the last entry wins.
                hashtable.put(entry.getName(), entry.getUrl());
            }
        }
        return hashtable;
    }
}
