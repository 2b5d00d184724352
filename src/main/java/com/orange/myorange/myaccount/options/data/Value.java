/*
 * Parcelable copy of an option value. activated crosses the Parcel as the text "true" or "false"
 * and is parsed back, so the read and write orders must stay in step.
 */
package com.orange.myorange.myaccount.options.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.OptionValues;

/**
 * Parcelable copy of one OptionValues entry: a value the user can pick for an option.
 */
public class Value implements Parcelable {
    public String id;
    public String value;
    public boolean activated;

    public Value(OptionValues v) {
        id = v.getId();
        value = v.getValue();
        activated = v.getActivated();
    }

    /**
     * Reads in the order writeToParcel writes (id, value, activated).
     */
    public Value(Parcel p) {
        id = p.readString();
        value = p.readString();
        // Boolean.parseBoolean returns true only for "true" in any case, and false for anything
        // else, null included.
        activated = Boolean.parseBoolean(p.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(value);
        // Written as text so it matches the string read in the Parcel constructor.
        parcel.writeString(Boolean.toString(activated));
    }

    public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {

        @Override
        public Value createFromParcel(Parcel p) {
            return new Value(p);
        }

        @Override
        public Value[] newArray(int n) {
            return new Value[n];
        }

    };

    @Override
    public String toString() {
        // Three lines, for example "id:3", "value:x" and "activated:false".
        return "id:" + id + "\nvalue:" + value + "\nactivated:" + activated;
    }
}
