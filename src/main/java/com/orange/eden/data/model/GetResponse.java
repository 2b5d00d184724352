/*
 * Main account reply that bundles the account, balances, invoices, typed number groups, options,
 * plan, tabs and catalogs returned by one get call. In the Gson implementation, each part is null
 * when its JSON key is missing.
 */
package com.orange.eden.data.model;

import com.orange.eden.data.model.get.Account;
import com.orange.eden.data.model.get.Balances;
import com.orange.eden.data.model.get.Catalog;
import com.orange.eden.data.model.get.Invoices;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.data.model.get.Plan;
import com.orange.eden.data.model.get.Tabs;
import com.orange.eden.data.model.get.TypedNumbers;

import java.util.List;

public interface GetResponse extends Response {

    Account getAccount();

    Balances getBalances();

    Invoices getInvoices();

    List<? extends TypedNumbers> getTypedNumbers();

    List<? extends Option> getOptions();

    Plan getPlan();

    Tabs getTabs();

    List<? extends Catalog> getCatalogs();
}
