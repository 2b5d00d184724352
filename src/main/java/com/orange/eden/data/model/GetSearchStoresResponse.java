/*
 * Store-search reply made of named store lists, each split into sections.
 */
package com.orange.eden.data.model;

import com.orange.eden.data.parser.gson.get.searchstores.GsonStoreList;

import java.util.List;

public interface GetSearchStoresResponse extends Response {
    List<? extends GsonStoreList> getStoreLists();
}
