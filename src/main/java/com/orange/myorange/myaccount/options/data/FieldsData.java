/*
 * Holds one form field's description (name, type, prefilled choices and validation) plus the value
 * entered for it. It is built from a FieldsToFill and carried between Android components through a
 * Parcel. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.orange.myorange.myaccount.options.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.FieldsToFill;

import java.util.ArrayList;
import java.util.List;

public class FieldsData implements Parcelable {
    public String name;
    public String type;
    public List<String> prefilledValues;
    public String validation;

    /**
     * Reads name, type, the prefilled list, validation and value in exactly the order
     * writeToParcel writes them. Reordering either side alone shifts every later field into the
     * wrong member.
     */
    public FieldsData(Parcel o){
        name = o.readString();
        type = o.readString();
        prefilledValues = new ArrayList<String>();
        o.readList(prefilledValues, String.class.getClassLoader());
        validation = o.readString();
        value = o.readString();
    }

    /**
     * Copies only the four descriptive fields. The value member is not set here, so it keeps the
     * empty string from its initializer.
     */
    public FieldsData(FieldsToFill v){
        name = v.getName();
        type = v.getType();
        prefilledValues = v.getPrefilledValues();
        validation = v.getValidation();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(type);
        parcel.writeList(prefilledValues);
        parcel.writeString(validation);
        parcel.writeString(value);
    }

    public static final Parcelable.Creator<FieldsData> CREATOR = new Parcelable.Creator<FieldsData>() {

        @Override
        public FieldsData createFromParcel(Parcel data) {
            return new FieldsData(data);
        }

        @Override
        public FieldsData[] newArray(int n) {
            return new FieldsData[n];
        }

    };

    /**
     * The initializer runs before either constructor body. A field built from FieldsToFill
     * therefore starts with an empty value, while the Parcel constructor replaces it with the
     * parcelled one.
     */
    public String value = "";

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("name:");
        sb.append(name);
        sb.append("\n");
        sb.append("type:");
        sb.append(type);
        sb.append("\n");
        sb.append("prefilledValues:");
        sb.append(prefilledValues);
        sb.append("\n");
        sb.append("validation:");
        sb.append(validation);
        return sb.toString();
    }

}
