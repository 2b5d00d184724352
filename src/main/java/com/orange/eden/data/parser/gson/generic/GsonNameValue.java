package com.orange.eden.data.parser.gson.generic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;
import java.util.List;

/**
 * A key/value object wrapped into a JSON Object is converted with GSON into this object.
 */
public class GsonNameValue {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Converts a JSON paired list of keys and values to Hashtable.
     * @param keyValuesList The list to be converted to key paired model object
     * @return A Hashtable of a key and it's value
     */
    public static Hashtable<String, String> convertToHashtable(final List<GsonNameValue> keyValuesList) {
        // Returns null rather than an empty table when the list is null or empty, so callers must
        // check for null.
        Hashtable<String, String> hashtable = null;
        if (keyValuesList != null && !keyValuesList.isEmpty()) {
            hashtable = new Hashtable<>();
            for (int i = 0; i < keyValuesList.size(); i++) {
                GsonNameValue entry = keyValuesList.get(i);
                // Hashtable rejects null keys and values, so every entry needs both a name and a
                // value. With duplicate names, the last entry wins.
                hashtable.put(entry.getName(), entry.getValue());
            }
        }
        return hashtable;
    }
}
