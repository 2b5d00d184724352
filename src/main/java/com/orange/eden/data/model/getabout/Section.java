/*
 * One about-screen section: a title and its body text.
 */
package com.orange.eden.data.model.getabout;

public interface Section {
    String getSectionName();
    String getSectionBody();
}
