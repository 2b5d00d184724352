/*
 * Parcelable holder for a subscriber's account details: names, contact data, number, bill cycle
 * date, plan and icon, plus the plan description split into paragraphs. It is built once from an
 * Account model and rebuilt from a Parcel when passed between components. writeToParcel and the
 * Parcel constructor use the same field order, and any new field must be added to both at the same
 * position.
 */
package com.orange.myorange.myaccount.balances.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountData implements Parcelable {
	public String email;
	public String address;
	public String firstName;
	public String familyName;
	public String msisdn;
	public String billCycleDate;
	public String plan;
	public String icon;
	public List<String> planDescription;

	public AccountData(Account account) {
		super();

		this.email = account.getEmail();
		this.address = account.getAddress();
		this.firstName = account.getFirstName();
		this.familyName = account.getFamilyName();
		this.msisdn = account.getMsisdn();
		this.billCycleDate = account.getBillCycleDate();
		this.plan = account.getPlan();
		this.icon = account.getIcon();
		// The plan description is split on blank lines with empty pieces dropped, so this path
		// always gives a list, empty when the description is null.
		this.planDescription = Data.getAdditionalTexts(account
				.getPlanDescription());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; one change in that order
	 * shifts every later value into the wrong field.
	 */
	public AccountData(Parcel in) {
	  this.email = in.readString();
    this.address = in.readString();
    this.firstName = in.readString();
    this.familyName = in.readString();
    this.msisdn = in.readString();
    this.billCycleDate = in.readString();
    this.plan = in.readString();
    this.icon = in.readString();
    // readStringList fills an existing list, so the list must be created first.
    this.planDescription = new ArrayList<String>();
    in.readStringList(this.planDescription);
	}
	@Override
  public void writeToParcel(Parcel dest, int flags) {
	  dest.writeString(this.email);
    dest.writeString(this.address);
    dest.writeString(this.firstName);
    dest.writeString(this.familyName);
    dest.writeString(this.msisdn);
    dest.writeString(this.billCycleDate);
    dest.writeString(this.plan);
    dest.writeString(this.icon);
    dest.writeStringList(this.planDescription);
  }

	
  /**
   * Parcelable requires this static field to rebuild instances through the Parcel constructor.
   */
  public static final Parcelable.Creator<AccountData> CREATOR = new Parcelable.Creator<AccountData>() {
    
    @Override
    public AccountData createFromParcel(Parcel in) {
      return new AccountData(in);
    }
    
    @Override
    public AccountData[] newArray(int size) {
      return new AccountData[size];
    }
  };

	@Override
	public String toString() {
		// Builds one "name:value" line per field for logging; a null field prints as "null".
		StringBuffer buffer = new StringBuffer();

		buffer.append("email:");
		buffer.append(this.email);
		buffer.append("\n");
		buffer.append("address:");
		buffer.append(this.address);
		buffer.append("\n");
		buffer.append("firstName:");
		buffer.append(this.firstName);
		buffer.append("\n");
		buffer.append("familyName:");
		buffer.append(this.familyName);
		buffer.append("\n");
		buffer.append("msisdn:");
		buffer.append(this.msisdn);
		buffer.append("\n");
		buffer.append("billCycleDate:");
		buffer.append(this.billCycleDate);
		buffer.append("\n");
		buffer.append("plan:");
		buffer.append(this.plan);
		buffer.append("\n");
		buffer.append("icon:");
		buffer.append(this.icon);
		buffer.append("\n");
		buffer.append("planDescription:");
		buffer.append(this.planDescription);

		return buffer.toString();
	}
}
