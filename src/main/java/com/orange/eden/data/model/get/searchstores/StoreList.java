/*
 * Named store list split into sections of stores.
 */
package com.orange.eden.data.model.get.searchstores;

import java.util.List;

public interface StoreList {
    String getName();

    List<? extends Section> getSections();
}
