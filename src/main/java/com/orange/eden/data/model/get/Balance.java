/*
 * One balance entry: numeric used and remaining amounts through getnUsed and getnRemaining, their
 * string forms, display text, status, an unlimited flag and an action button given by title, id
 * and type.
 */
package com.orange.eden.data.model.get;

public interface Balance {

    double getnRemaining();

    double getnUsed();

    String getTitle();

    String getShortDescription();

    String getIcon();

    String getStatus();

    String getDescriptionText();

    boolean getUnlimited();

    String getUsed();

    String getRemaining();

    String getAvailable();

    String getButtonTitle();

    String getButtonId();

    String getButtonType();

    String getHelpId();
}
