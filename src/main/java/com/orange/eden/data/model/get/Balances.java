/*
 * Balance entries plus a separate out-of-bundle value held as a string.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface Balances {

    List<? extends Balance> getBalanceItems();

    String getOutOfBundle();
}
