/*
 * Binds one invoice from JSON through Gson and exposes it through the Invoice getters. Amounts are
 * doubles, while dates and status stay raw strings. Some JSON keys land on fields whose names
 * differ from the key, so check the SerializedName value when tracing a payload field.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Invoice;

public class GsonInvoice implements Invoice {


    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * A primitive double, so a missing amount reads as 0.0 and cannot be told apart from a real
     * zero.
     */
    @Expose
    @SerializedName("amount")
    private double amount;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("date")
    private String date;

    /**
     * payLink, payLinkType and payLinkName arrive as three separate strings, and nothing here
     * checks them against each other.
     */
    @Expose
    @SerializedName("payLink")
    private String payLink;

    @Expose
    @SerializedName("payLinkType")
    private String payLinkType;

    @Expose
    @SerializedName("payLinkName")
    private String payLinkName;

    /**
     * The JSON key is maturityDate; getPaymentDueDate returns it.
     */
    @Expose
    @SerializedName("maturityDate")
    private String paymentDueDate;

    @Expose
    @SerializedName("deepLink")
    private String deepLink;


    @Expose
    @SerializedName("additionalInfo")
    private String additionalInfo;

    @Expose
    @SerializedName("descriptionText")
    private String descriptionText;

    /**
     * Starts at 0.0, the same as the primitive default, so a missing key reads as 0.0.
     */
    @Expose
    @SerializedName("amountToBePaid")
    private double amountToBePaid = 0.0;

    @Expose
    @SerializedName("partiallyPaid")
    private boolean partiallyPaid;

    public GsonInvoice() {

    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public double getAmountToBePaid() {
        return amountToBePaid;
    }


    @Override
    public String getDescriptionText() {
        return descriptionText;
    }

    @Override
    public String getAdditionalInfo() {
        return additionalInfo;
    }


    @Override
    public String getDeepLink() {
        return deepLink;
    }


    @Override
    public String getPaymentDueDate() {
        return paymentDueDate;
    }

    @Override
    public String getPayLink() {
        return payLink;
    }

    @Override
    public String getPayLinkType() {
        return payLinkType;
    }

    @Override
    public String getPayLinkName() {
        return payLinkName;
    }
}
