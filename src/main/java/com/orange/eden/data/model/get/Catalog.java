/*
 * Named catalog entry whose reference is read through geReference.
 */
package com.orange.eden.data.model.get;

public interface Catalog {

    String getName();

    String geReference();
}
