/*
 * Gson binding for the get reply: each @Expose field maps one top-level JSON key to a Gson model
 * class, and the getters return those objects through the model interfaces. No field has an
 * initializer, so a key missing from the reply leaves its getter returning null. The constructor
 * tags the instance with the get call name before Gson fills the fields.
 */
package com.orange.eden.data.parser.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Account;
import com.orange.eden.data.model.get.Balances;
import com.orange.eden.data.model.get.Catalog;
import com.orange.eden.data.model.get.Invoices;
import com.orange.eden.data.model.get.Plan;
import com.orange.eden.data.model.get.Tabs;
import com.orange.eden.data.model.get.TypedNumbers;
import com.orange.eden.data.parser.gson.get.GsonAccount;
import com.orange.eden.data.parser.gson.get.GsonBalances;
import com.orange.eden.data.parser.gson.get.GsonCatalog;
import com.orange.eden.data.parser.gson.get.GsonInvoices;
import com.orange.eden.data.parser.gson.get.GsonOption;
import com.orange.eden.data.parser.gson.get.GsonPlan;
import com.orange.eden.data.parser.gson.get.GsonTabs;
import com.orange.eden.data.parser.gson.get.GsonTypedNumbers;

import java.util.List;

public class GsonGetResponse extends EdenResponse implements GetResponse {


    @Expose
    @SerializedName("account")
    private GsonAccount account;

    /**
     * The JSON key is the singular balance, while the getter is getBalances.
     */
    @Expose
    @SerializedName("balance")
    private GsonBalances balance;

    @Expose
    @SerializedName("invoices")
    private GsonInvoices invoices;

    /**
     * The numbers key holds the typed number groups returned by getTypedNumbers.
     */
    @Expose
    @SerializedName("numbers")
    private List<GsonTypedNumbers> numbers;

    @Expose
    @SerializedName("options")
    private List<GsonOption> options;

    @Expose
    @SerializedName("plan")
    private GsonPlan plan;

    @Expose
    @SerializedName("tabs")
    private GsonTabs tabs;

    @Expose
    @SerializedName("catalogs")
    private List<GsonCatalog> catalogs;

    public GsonGetResponse() {
        super();
        // The same call name GsonParser matches before choosing this class.
        setMethod("get");
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public Balances getBalances() {
        return balance;
    }

    @Override
    public Invoices getInvoices() {
        return invoices;
    }

    @Override
    public List<? extends TypedNumbers> getTypedNumbers() {
        return numbers;
    }

    /**
     * Narrows the return type to List<GsonOption>, so callers holding this class get the Gson type
     * without casting.
     */
    @Override
    public List<GsonOption> getOptions() {
        return options;
    }

    @Override
    public Plan getPlan() {
        return plan;
    }

    @Override
    public Tabs getTabs() {
        return tabs;
    }

    @Override
    public List<? extends Catalog> getCatalogs() {
        return catalogs;
    }
}
