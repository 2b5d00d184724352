/*
 * Service option with activation, deactivation, renewal and hidden flags, descriptive text, fields
 * the user must fill, selectable values and attached metadata.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface Option {

    /**
     * Four distinct int codes, 0 to 3, for the activated, deactivating, subscribable and
     * activating states; interface fields are implicitly public static final.
     */
    public final static int TYPE_ACTIVATED = 0;
    public final static int TYPE_IN_DEACTIVATION = 1;
    public final static int TYPE_SUBSCRIBABLE = 2;
    public final static int TYPE_IN_ACTIVATION = 3;

    boolean getActivable();

    boolean getDeactivable();

    boolean getRenewable();

    String getTerms();

    String getDescription();

    List<? extends FieldsToFill> getListFieldsToFill();

    String getValue();

    List<? extends OptionValues> getValues();

    MetaData getMetaData();

    String getName();

    String getShortDescription();

    String getId();

    String getButtonName();

    boolean isHidden();

    int getComplientType();
}
