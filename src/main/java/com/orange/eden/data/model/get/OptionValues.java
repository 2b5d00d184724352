/*
 * One selectable option value with its id and whether it is activated.
 */
package com.orange.eden.data.model.get;

public interface OptionValues {

    boolean getActivated();

    String getId();

    String getValue();
}
