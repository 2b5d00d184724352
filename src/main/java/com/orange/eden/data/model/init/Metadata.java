/*
 * App metadata: a timestamp, an int update period, picture, colour and logo tables by key, and
 * about, legal and name strings.
 */
package com.orange.eden.data.model.init;

import java.util.Hashtable;

public interface Metadata {
    String getTimeStamp();
    int getUpdatePeriod();
    Hashtable<String, String> getPictures();
    Hashtable<String, String> getColors();
    Hashtable<String, String> getLogos();
    String getAbout();
    String getLegal();
    String getName();
}
