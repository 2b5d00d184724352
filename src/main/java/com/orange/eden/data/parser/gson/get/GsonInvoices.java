/*
 * Groups an invoice list with a bill cycle date and a list of options from one payload. Only the
 * invoice list has a starting value, so it is empty when its key is absent, while options stays
 * null if the payload lacks that key.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Invoices;

import java.util.ArrayList;
import java.util.List;

public class GsonInvoices implements Invoices {

    @Expose
    @SerializedName("billCycleDate")
    private String billCycleDate;

    @Expose
    @SerializedName("options")
    private List<GsonOption> options;

    @Expose
    @SerializedName("list")
    private List<GsonInvoice> invoices = new ArrayList<>();

    public GsonInvoices() {

    }

    @Override
    public List<GsonInvoice> getInvoices() {
        return invoices;
    }

    @Override
    public String getBillCycleDate() {
        return billCycleDate;
    }

    @Override
    public List<GsonOption> getOptions() {
        return options;
    }


}
