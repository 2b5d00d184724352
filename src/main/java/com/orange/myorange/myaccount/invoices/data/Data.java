/*
 * Holds one invoice for the invoice screens, built either from a backend Invoice model or from a
 * Parcel so it can pass between Android components. The Invoice constructor turns the backend's
 * status and link-type strings into enums. Dates stay as raw backend strings until a getter
 * formats them with a resource pattern. writeToParcel and the Parcel constructor must handle the
 * same eleven values in the same order, since a Parcel carries no field names; enums travel as
 * their constant names and come back through valueOf.
 */
package com.orange.myorange.myaccount.invoices.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.Invoice;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class Data implements Parcelable {

	/**
	 * The Invoice constructor picks CREDIT, PAID, PARTIAL or UNPAID; the constant names are what
	 * writeToParcel stores.
	 */
	public enum Payment_status {
		CREDIT, PAID, UNPAID, PARTIAL, UNKNOWN
	};

	public enum PayLink_type {
		WEB, SMS, PRINT
	};

	public float amount;
	public float amountToBePaid;
	/**
	 * Kept as the raw backend string; callers get display text through getPortraitDate or
	 * getLandscapeDate.
	 */
	private String date;
	private String dueDate;
	public String id;
	public Payment_status payStatus;
	public String payLink;
	public PayLink_type payLinkType;
	public String payLinkName;
	public String additionalInfo;
	public String descriptionText;

	/**
	 * Reads values in exactly the order writeToParcel writes them: id, both amounts, both dates,
	 * status name, link, link type name, then the three texts. valueOf throws
	 * IllegalArgumentException on a name matching no constant.
	 */
	public Data(Parcel in) {
		this.id = in.readString();
		this.amount = in.readFloat();
		this.amountToBePaid = in.readFloat();
		this.date = in.readString();
		this.dueDate = in.readString();
		payStatus = Payment_status.valueOf(in.readString());
		payLink = in.readString();
		payLinkType = PayLink_type.valueOf(in.readString());
		payLinkName = in.readString();
		additionalInfo = in.readString();
		descriptionText = in.readString();
	}

	public Data(Invoice gsonInvoice) {

		// Both amounts are cast to float for storage and parcelling.
		this.amount = (float) gsonInvoice.getAmount();
		this.amountToBePaid = (float) gsonInvoice.getAmountToBePaid();
		String status = gsonInvoice.getStatus();

		// Matching is exact and case-sensitive, and equals is called on the status, so it must not
		// be null; for example "Paid" or "partial" match nothing here and become UNPAID, as does
		// any other string.
		if (status.equals("credit")) {
			this.payStatus = Data.Payment_status.CREDIT;
		} else if (status.equals("paid")) {
			this.payStatus = Data.Payment_status.PAID;
		} else if (status.equals("partiallyPaid")) {
			this.payStatus = Data.Payment_status.PARTIAL;
		} else {
			this.payStatus = Data.Payment_status.UNPAID;
		}

		this.date = gsonInvoice.getDate();
		this.dueDate = gsonInvoice.getPaymentDueDate();
		this.id = gsonInvoice.getId();
		this.payLink = gsonInvoice.getPayLink();
		String lnkType = gsonInvoice.getPayLinkType();
		// Same pattern as the status: equals is called on the link type, so it must not be null.
		if (lnkType.equals("web")) {
			this.payLinkType = Data.PayLink_type.WEB;
		} else if (lnkType.equals("sms")) {
			this.payLinkType = Data.PayLink_type.SMS;
		} else {
			// Any other link type is treated as print
			this.payLinkType = Data.PayLink_type.PRINT;
		}
		this.payLinkName = gsonInvoice.getPayLinkName();
		this.additionalInfo = gsonInvoice.getAdditionalInfo();
		this.descriptionText = gsonInvoice.getDescriptionText();

	}

	/**
	 * Returns null when the backend gave no date, otherwise the date in the invoice list pattern;
	 * getLandscapeDate uses the history pattern instead.
	 */
	public String getPortraitDate(Context c) {
		return (date == null) ? null : Utils.getBackendDateAsFormattedString(c, R.string.invoices_list_dateformat,
				date);
	}

	public String getPortraitDueDate(Context c) {
		return (dueDate == null) ? null : Utils.getBackendDateAsFormattedString(c, R.string.invoices_list_dateformat,
				dueDate);
	}

	public String getLandscapeDate(Context c) {
		return (date == null) ? null : Utils.getBackendDateAsFormattedString(c, R.string.invoices_histo_dateformat,
				date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.id);
		dest.writeFloat(this.amount);
		dest.writeFloat(this.amountToBePaid);
		dest.writeString(this.date);
		dest.writeString(this.dueDate);
		// Both enum fields must be non-null here, because toString is called on them and the
		// result is parsed back with valueOf.
		dest.writeString(this.payStatus.toString());
		dest.writeString(this.payLink);
		dest.writeString(this.payLinkType.toString());
		dest.writeString(this.payLinkName);
		dest.writeString(this.additionalInfo);
		dest.writeString(this.descriptionText);
	}

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
		public Data createFromParcel(Parcel in) {
			return new Data(in);
		}

		public Data[] newArray(int size) {
			return new Data[size];
		}
	};

	/**
	 * Formats any given amount, not only this invoice's, as currency in the user's locale but with
	 * the symbol from the currency_symbol resource, so the locale sets separators and layout while
	 * the resource sets the symbol. The cast expects the locale's currency format to be a
	 * DecimalFormat.
	 */
	public String getFormattedAmount(Context ctx, float amountToFormat) {

		DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(Utils.getUserLocale(ctx));
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setCurrencySymbol(ctx.getResources().getString(R.string.currency_symbol));
		df.setDecimalFormatSymbols(dfs);
		return df.format(amountToFormat);

	}
}
