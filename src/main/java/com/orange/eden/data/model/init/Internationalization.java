/*
 * Translation keywords mapped key to text, with the timestamp of that set.
 */
package com.orange.eden.data.model.init;

import java.util.Hashtable;

public interface Internationalization {
    String getTimeStamp();
    Hashtable<String, String> getKeywords();
}
