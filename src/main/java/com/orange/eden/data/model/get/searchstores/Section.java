/*
 * Named section of stores, a different type from the about-content Section.
 */
package com.orange.eden.data.model.get.searchstores;

import java.util.List;

public interface Section {
    String getSectionName();

    List<? extends Store> getStores();
}
