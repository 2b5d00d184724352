package com.orange.myorange.myaccount.favnum.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one favourite number. The contact name and photo stay null until the
 * number is found in the device contacts.
 */
public class NumberData implements Parcelable {

	public String number;
	public String name;
	public Bitmap image;

	public NumberData(String number) {
		super();
		this.number = number;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (number, name, image).
	 */
	public NumberData(Parcel parcel) {
		super();
		number = parcel.readString();
		name = parcel.readString();
		image = parcel.readParcelable(Bitmap.class.getClassLoader());
	}

	// ////////
	// PARCEL          //
	// ////////

	public static final Parcelable.Creator<NumberData> CREATOR = new Creator<NumberData>() {

		@Override
		public NumberData createFromParcel(Parcel parcel) {
			return new NumberData(parcel);
		}

		@Override
		public NumberData[] newArray(int size) {
			return new NumberData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeString(name);
		dest.writeParcelable(image, flags);
	}

}
