/*
 * One support line: the number to call, a title and a description.
 */
package com.orange.eden.data.model.get.carenumber;

public interface CareNumber {
    String getCallNumber();

    String getTitle();

    String getDescription();
}
