/*
 * Maps one balance entry of a JSON payload onto the Balance interface through Gson field binding.
 * Most values stay as raw strings. The unlimited flag becomes a boolean only when read, and the
 * two numeric usage fields start at -1 and keep that value when the payload omits them.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.Balance;

public class GsonBalance implements Balance {


    @Expose
    @SerializedName("descriptionText")
    private String descriptionText;

    @Expose
    @SerializedName("shortDescription")
    private String shortDescription;

    @Expose
    @SerializedName("buttonId")
    private String buttonId;

    @Expose
    @SerializedName("buttonType")
    private String buttonType;

    @Expose
    @SerializedName("used")
    private String used;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("remaining")
    private String remaining;

    /**
     * Stored as text; getUnlimited turns it into a boolean each time it is called.
     */
    @Expose
    @SerializedName("unlimited")
    private String unlimited;

    @Expose
    @SerializedName("available")
    private String available;

    @Expose
    @SerializedName("buttonTitle")
    private String buttonTitle;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("helpId")
    private String helpId;

    // Defaults
    @Expose
    @SerializedName("nUsed")
    private double nUsed = -1d;

    /**
     * Like nUsed above, this starts at -1 and keeps that value when the JSON has no nRemaining
     * key, because Gson runs the no-argument constructor and the field initialisers before
     * binding.
     */
    @Expose
    @SerializedName("nRemaining")
    private double nRemaining = -1d;

    public GsonBalance() {

    }


    @Override
    public String getAvailable() {
        return available;
    }


    /**
     * Boolean.parseBoolean returns true only for the text true in any letter case, so TRUE gives
     * true, while null, an empty string or other text such as yes gives false.
     */
    @Override
    public boolean getUnlimited() {
        return Boolean.parseBoolean(unlimited);
    }

    @Override
    public String getUsed() {
        return used;
    }

    @Override
    public String getRemaining() {
        return remaining;
    }


    /**
     * Returns -1 when the payload carried no nUsed key.
     */
    @Override
    public double getnUsed() {
        return nUsed;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public double getnRemaining() {
        return nRemaining;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getDescriptionText() {
        return descriptionText;
    }

    @Override
    public String getButtonTitle() {
        return buttonTitle;
    }

    @Override
    public String getButtonType() {
        return buttonType;
    }

    @Override
    public String getButtonId() {
        return buttonId;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getHelpId() {
        return helpId;
    }
}
