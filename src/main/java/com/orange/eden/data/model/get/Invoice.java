/*
 * One invoice: total and amount still due as doubles, currency as its own string, dates as
 * strings, plus pay link and deep link data.
 */
package com.orange.eden.data.model.get;

public interface Invoice {

    double getAmount();

    double getAmountToBePaid();

    String getId();

    String getDate();

    String getPaymentDueDate();

    String getStatus();

    String getCurrency();

    String getDescriptionText();

    String getAdditionalInfo();

    String getPayLink();

    String getPayLinkName();

    String getPayLinkType();

    String getDeepLink();
}
