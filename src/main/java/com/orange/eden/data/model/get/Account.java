/*
 * Subscriber account details from the get reply, with every value, including the bill cycle date,
 * held as a string.
 */
package com.orange.eden.data.model.get;

public interface Account {

    String getMsisdn();

    String getEmail();

    String getPlanType();

    String getBillCycleDate();

    String getFirstName();

    String getFamilyName();

    String getIcon();

    String getPlan();

    String getPlanDescription();

    String getAddress();
}
