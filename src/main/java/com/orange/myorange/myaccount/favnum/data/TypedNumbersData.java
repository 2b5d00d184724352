/*
 * Holds a typed list of numbers together with a maximum item count. It is built either from a
 * TypedNumbers model, with one NumberData per string, or read back from a Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order: int, then string, then list.
 */
package com.orange.myorange.myaccount.favnum.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.TypedNumbers;

import java.util.ArrayList;
import java.util.List;

public class TypedNumbersData implements Parcelable {
	
	public int nbMaxItems;
	public String type;
	public List<NumberData>items = new ArrayList<NumberData>();


	/**
	 * Reads the fields in the exact order writeToParcel writes them. The items are appended to the
	 * empty list created by the field initializer.
	 */
	public TypedNumbersData(Parcel parcel)
	{
		super();
		
		nbMaxItems = parcel.readInt();
		type =	parcel.readString();		
		parcel.readList(items, TypedNumbersData.class.getClassLoader());
	}
	/**
	 * Copies the total-available count and the item type. numbers.getNumbers() must not be null,
	 * because the for-each loop below iterates it directly.
	 */
	public TypedNumbersData(TypedNumbers numbers)
	{
		super();

		nbMaxItems = numbers.getTotalAvailable();
		type =	numbers.getItemType();		
		
		List<String>numbersData = numbers.getNumbers();
		for (String numberData: numbersData){
			NumberData item = new NumberData(numberData);
			items.add(item);
		}
	}

	// ////////
	// PARCEL          //
	// ////////

	public static final Parcelable.Creator<TypedNumbersData> CREATOR = new Creator<TypedNumbersData>() {

		@Override
		public TypedNumbersData createFromParcel(Parcel parcel) {
			return new TypedNumbersData(parcel);
		}

		@Override
		public TypedNumbersData[] newArray(int size) {
			return new TypedNumbersData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor, or the fields are
	 * restored into the wrong members.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nbMaxItems);
		dest.writeString(type);
		dest.writeList(items);
	}


    /**
     * Reports only the number of items, not the items themselves.
     */
    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append("TypedNumbersData:");
        out.append("\n");
        out.append("nbMaxItems=");
        out.append(nbMaxItems);
        out.append("\n");
        out.append("Type=");
        out.append(type);
        out.append("\n");
        out.append("nbitems=");
        out.append(items.size());
        return out.toString();
    }

	
}
