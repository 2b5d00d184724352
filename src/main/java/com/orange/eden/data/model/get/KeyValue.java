/*
 * A single string key paired with a string value.
 */
package com.orange.eden.data.model.get;

public interface KeyValue {

    String getKey();

    String getValue();

}
