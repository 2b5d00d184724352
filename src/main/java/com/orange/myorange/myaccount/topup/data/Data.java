/*
 * Carries an account's profile fields as a Parcelable, so they can be put in intents or bundles.
 * An instance is filled from an Account, or rebuilt from a Parcel through CREATOR. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because the strings are
 * read back by position. toString gives one "name:value" line per field for logging.
 */
package com.orange.myorange.myaccount.topup.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.Account;

public class Data implements Parcelable {
	
	/************************************************
	 * 		ATTRIBUTS
	 ************************************************/

	public String email;
	public String address;
	public String firstName;
	public String familyName;
	public String msisdn;
	public String plan;
	public String billcycledate;
	public String icon;
	public String planDescription;
	public String planType;
	
	/**
	 * Null fields print as "null", since appending a null String to a StringBuffer writes that
	 * word.
	 */
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		
		buf.append("email:");
		buf.append(email);
		buf.append("\n");
		
		buf.append("address:");
		buf.append(address);
		buf.append("\n");
		
		buf.append("firstName:");
		buf.append(firstName);
		buf.append("\n");
		
		buf.append("familyName:");
		buf.append(familyName);
		buf.append("\n");
		
		buf.append("msisdn:");
		buf.append(msisdn);
		buf.append("\n");
		
		buf.append("plan:");
		buf.append(plan);
		buf.append("\n");
		
		buf.append("billcycledate:");
		buf.append(billcycledate);
		buf.append("\n");
		
		buf.append("icon:");
		buf.append(icon);
		buf.append("\n");
		
		buf.append("planDescription:");
		buf.append(planDescription);
		buf.append("\n");
		
		buf.append("planType:");
		buf.append(planType);
		buf.append("\n");
		
		return buf.toString();
	}
	
	public Data() {}
	
	/**
	 * Copies each getter straight across; account must not be null.
	 */
	public Data(Account account){
		email = account.getEmail();
		address = account.getAddress();
		firstName = account.getFirstName();
		familyName = account.getFamilyName();
		msisdn = account.getMsisdn();
		plan = account.getPlan();
		billcycledate = account.getBillCycleDate();
		icon = account.getIcon();
		planDescription = account.getPlanDescription();
		planType = account.getPlanType();
	}
	
	@Override
	public int describeContents(){
		// Returns 0 because only strings are written and no file descriptors are carried.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags){
		// This order must match the Parcel constructor exactly; a new field needs to be added at
		// the same position in both, or every later field is read into the wrong slot.
		dest.writeString(email);
		dest.writeString(address);
		dest.writeString(firstName);
		dest.writeString(familyName);
		dest.writeString(msisdn);
		dest.writeString(plan);
		dest.writeString(billcycledate);
		dest.writeString(icon);
		dest.writeString(planDescription);
		dest.writeString(planType);
	}
	
    /**
     * Android uses CREATOR to unmarshal the object; newArray returns an array of the requested
     * size filled with nulls.
     */
    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
    
	/**
	 * Reads in the order writeToParcel wrote. A field written as null reads back as null, so nulls
	 * survive the round trip.
	 */
	public Data(Parcel in) {
		email = in.readString();
		address = in.readString();
		firstName = in.readString();
		familyName = in.readString();
		msisdn = in.readString();
		plan = in.readString();
		billcycledate = in.readString();
		icon = in.readString();
		planDescription = in.readString();
		planType = in.readString();
	}

}
