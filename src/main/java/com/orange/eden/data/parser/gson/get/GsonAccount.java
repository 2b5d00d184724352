/*
 * Holds one account record that Gson reads from JSON, filling each field from the JSON key named
 * in its SerializedName annotation and exposing it read-only through the Account getters. Every
 * value, including the bill cycle date, stays as the raw string from the payload, so any key
 * missing from the JSON leaves its getter returning null.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Account;

public class GsonAccount implements Account {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("familyName")
    private String familyName;

    @Expose
    @SerializedName("msisdn")
    private String msisdn;

    @Expose
    @SerializedName("plan")
    private String plan;

    /**
     * Kept as text with no date parsing here, so callers get whatever format the payload used.
     */
    @Expose
    @SerializedName("billCycleDate")
    private String billCycleDate;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("planDescription")
    private String planDescription;

    @Expose
    @SerializedName("planType")
    private String planType;

    /**
     * Gson calls this no-argument constructor before it fills the fields, so nothing needs setting
     * here.
     */
    public GsonAccount() {

    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getFamilyName() {
        return familyName;
    }

    @Override
    public String getMsisdn() {
        return msisdn;
    }

    @Override
    public String getPlan() {
        return plan;
    }

    @Override
    public String getBillCycleDate() {
        return billCycleDate;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getPlanDescription(){
        return planDescription;
    }

    @Override
    public String getPlanType(){
        return planType;
    }


}
