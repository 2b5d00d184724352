/*
 * Wraps the balance entries and the out-of-bundle text from a balances payload. The list starts
 * empty, so a payload with no list key yields an empty list rather than null, and the getter
 * returns that same list, not a copy.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Balances;

import java.util.ArrayList;
import java.util.List;

public class GsonBalances implements Balances {

    @Expose
    @SerializedName("outofbundle")
    private String outofbundle;

    @Expose
    @SerializedName("list")
    private List<GsonBalance> balances = new ArrayList<>();

    public GsonBalances() {

    }

    @Override
    public List<GsonBalance> getBalanceItems() {
        return balances;
    }

    @Override
    public String getOutOfBundle() {
        return outofbundle;
    }
}
