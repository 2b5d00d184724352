/*
 * Invoice list with its bill cycle date and the options tied to invoices.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface Invoices {

    String getBillCycleDate();

    List<? extends Invoice> getInvoices();

    List<? extends Option> getOptions();
}
