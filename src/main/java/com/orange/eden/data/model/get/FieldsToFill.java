/*
 * One input field an option needs: name, type, validation and prefilled values.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface FieldsToFill {

    String getName();

    String getType();

    String getValidation();

    List<String> getPrefilledValues();

}
