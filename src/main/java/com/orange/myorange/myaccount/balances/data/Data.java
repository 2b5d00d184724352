/*
 * Parcelable model of one balance row: text amounts, numeric used and remaining values, display
 * texts, the optional action button and a help link. It is built from a Balance model or rebuilt
 * from a Parcel, for example when DetailedBalanceActivity reads it from intent extras.
 * writeToParcel and the Parcel constructor must stay in the same field order. getAdditionalTexts
 * turns a description into paragraphs, and isEnabled reports whether any paragraph exists.
 */
package com.orange.myorange.myaccount.balances.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.Balance;

import java.util.ArrayList;
import java.util.List;

public class Data implements Parcelable {
	public String available;
	public boolean unlimited;
	public String used;
	public String remaining;
	/**
	 * Numeric counterparts of the used and remaining strings, carried as doubles through the
	 * parcel.
	 */
	public double nUsed; // used number
	public double nRemaining; // remaining number
	public String title; // to be displayed in the balance row
	public String icon;
	public String shortDescription; // subtitle to be displayed in the balance row
	public List<String> descriptionText; // to be displayed in the detail activity
	public String buttontitle;
	/**
	 * Compared with an option's id to decide which option the detail button acts on.
	 */
	public String buttonId; // option name/code
	public String buttonType;
	public String status;
	public String helpId;
	/**
	 * Stays false from both constructors unless a caller sets it. DetailedBalanceActivity sets it
	 * to true.
	 */
	public boolean isInDetailMode = false; // true when using the detail activity
	/**
	 * Not written to the parcel, so a rebuilt instance always has null here.
	 */
	public String statusMessage = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(available);
		// Booleans are written as strings and read back with Boolean.parseBoolean. That gives true
		// only for "true" in any letter case, so the round trip keeps the value.
		dest.writeString(Boolean.toString(unlimited));
		dest.writeString(used);
		dest.writeString(remaining);
		dest.writeDouble(nUsed);
		dest.writeDouble(nRemaining);
		dest.writeString(title);
		dest.writeString(icon);
		dest.writeString(shortDescription);
		dest.writeStringList(descriptionText);
		dest.writeString(buttontitle);
		dest.writeString(buttonId);
		dest.writeString(buttonType);
		dest.writeString(status);
		dest.writeString(helpId);
		dest.writeString(Boolean.toString(isInDetailMode));

	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them. Adding a field means
	 * inserting it at the same position in both methods.
	 */
	public Data(Parcel parcel) {

		available = parcel.readString();
		unlimited = Boolean.parseBoolean(parcel.readString());
		used = parcel.readString();
		remaining = parcel.readString();
		nUsed = parcel.readDouble();
		nRemaining = parcel.readDouble();
		title = parcel.readString();
		icon = parcel.readString();
		shortDescription = parcel.readString();
		// readStringList fills an existing list, so the list is created first; a null list written
		// on the other side reads back as empty.
		descriptionText = new ArrayList<String>();
		parcel.readStringList(this.descriptionText);
		buttontitle = parcel.readString();
		buttonId = parcel.readString();
		buttonType = parcel.readString();
		status = parcel.readString();
		helpId = parcel.readString();
		isInDetailMode = Boolean.parseBoolean(parcel.readString());
	}

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {

		@Override
		public Data createFromParcel(Parcel source) {
			return new Data(source);
		}

		@Override
		public Data[] newArray(int size) {
			return new Data[size];
		}

	};

	/**
	 * Copies the Balance fields one by one. The description is split into paragraphs, so
	 * descriptionText is never null on this path.
	 */
	public Data(Balance balance) {
		super();

		this.available = balance.getAvailable();
		this.unlimited = balance.getUnlimited();
		this.used = balance.getUsed();
		this.remaining = balance.getRemaining();
		this.nUsed = balance.getnUsed();
		this.nRemaining = balance.getnRemaining();
		this.title = balance.getTitle();
		this.icon = balance.getIcon();
		this.shortDescription = balance.getShortDescription();
		this.descriptionText = getAdditionalTexts(balance.getDescriptionText());
		this.buttontitle = balance.getButtonTitle();
		this.buttonId = balance.getButtonId();
		this.buttonType = balance.getButtonType();
		this.status = balance.getStatus();
		this.helpId = balance.getHelpId();
	}

	/**
	 * True only when there is at least one description paragraph, the text the detail screen has
	 * to show.
	 */
	public boolean isEnabled() {
		return descriptionText != null && !descriptionText.isEmpty();
	}

	/**
	 * Splits on blank lines ("\n\n") and drops empty pieces. For example, "A\n\nB\n\n\n\nC" splits
	 * into "A", "B", "", "C" and returns [A, B, C]. A run of three newlines leaves a leading "\n"
	 * on the next piece. A null input returns an empty list.
	 */
	public static List<String> getAdditionalTexts(String descriptionText) {
		List<String> ret = new ArrayList<String>();

		if (descriptionText != null) {
			int i;

			String[] texts = descriptionText.split("\n\n");

			for (i = 0; i < texts.length; i++) {
				if (!texts[i].equalsIgnoreCase("")){
					ret.add(texts[i]);
				}
			}
		}

		return ret;
	}

	@Override
	public String toString() {
		// Builds one "name:value" line per field for logging.
		StringBuffer buffer = new StringBuffer();

		buffer.append("available");
		buffer.append(":");
		buffer.append(available);
		buffer.append("\n");
		buffer.append("unlimited");
		buffer.append(":");
		buffer.append(unlimited);
		buffer.append("\n");
		buffer.append("used");
		buffer.append(":");
		buffer.append(used);
		buffer.append("\n");
		buffer.append("remaining");
		buffer.append(":");
		buffer.append(remaining);
		buffer.append("\n");
		buffer.append("nUsed");
		buffer.append(":");
		buffer.append(nUsed);
		buffer.append("\n");
		buffer.append("nRemaining");
		buffer.append(":");
		buffer.append(nRemaining);
		buffer.append("\n");
		buffer.append("title");
		buffer.append(":");
		buffer.append(title);
		buffer.append("\n");
		buffer.append("icon");
		buffer.append(":");
		buffer.append(icon);
		buffer.append("\n");
		buffer.append("shortDescription");
		buffer.append(":");
		buffer.append(shortDescription);
		buffer.append("\n");
		buffer.append("descriptionText");
		buffer.append(":");
		buffer.append(descriptionText);
		buffer.append("\n");
		buffer.append("buttonName");
		buffer.append(":");
		buffer.append(buttontitle);
		buffer.append("\n");
		buffer.append("buttonId");
		buffer.append(":");
		buffer.append(buttonId);
		buffer.append("\n");
		buffer.append("buttonType");
		buffer.append(":");
		buffer.append(buttonType);
		buffer.append("\n");
		buffer.append("status");
		buffer.append(":");
		buffer.append(status);
		buffer.append("\n");

		return buffer.toString();
	}
}
