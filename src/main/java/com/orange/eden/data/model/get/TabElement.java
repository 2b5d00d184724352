/*
 * One tab: its name, a default flag and the web view URL read through getWebViewurl.
 */
package com.orange.eden.data.model.get;

public interface TabElement {

    String getName();

    boolean isDefault();

    String getWebViewurl();
}
