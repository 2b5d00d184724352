/*
 * Group of numbers sharing one item type, plus an int count of the total available.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface TypedNumbers {

    String getItemType();

    List<String> getNumbers();

    int getTotalAvailable();
}
