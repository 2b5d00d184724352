/*
 * Tariff plan summary; the subscribed state is a string, not a boolean.
 */
package com.orange.eden.data.model.get;

public interface Plan {

    String getId();

    String getName();

    String getDescription();

    String getSubscribed();

}
