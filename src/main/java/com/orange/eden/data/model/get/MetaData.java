/*
 * Typed group of key-value pairs attached to an option.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface MetaData {

    String getType();

    List<? extends KeyValue> getValues();
}
