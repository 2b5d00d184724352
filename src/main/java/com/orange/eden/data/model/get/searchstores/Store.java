/*
 * One store's contact, address, hours and features; latitude and longitude are strings, so any
 * numeric use needs parsing.
 */
package com.orange.eden.data.model.get.searchstores;

public interface Store {
    String getPhoneNumber();

    String getName();

    String getAddress();

    String getWorkingHours();

    String getCharacteristics();

    String getLatitude();

    String getLongitude();

    String getId();

    String getType();
}
