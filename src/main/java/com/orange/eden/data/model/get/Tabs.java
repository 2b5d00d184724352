/*
 * Wrapper around the ordered list of tab elements.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface Tabs {

    List<? extends TabElement> getTabs();
}
