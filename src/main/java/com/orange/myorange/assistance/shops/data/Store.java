/*
 * Holds a store for maps and lists, built either from a server store plus a marker id or read back
 * from a Parcel. Coordinates stay as text and are parsed on each clustering call. The server
 * constructor leaves distance at its initial value; only the Parcel constructor overwrites it.
 */
package com.orange.myorange.assistance.shops.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

/**
 * Store
 *
 */
public class Store implements Parcelable, IClusterablePOI {

    /**
     * The server's id, kept apart from markerId.
     */
    public String id;
    public String name;
    public String address;
    /**
     * Kept as text; getLatitude and getLongitude parse it on each call and throw
     * NumberFormatException on non-numeric text or NullPointerException on null.
     */
    public String latitude;
    public String longitude;
    public String phoneNumber;
    public String workingHours;
    /**
     * Filled from the server store's characteristics.
     */
    public String services;
    public String markerId;
    /**
     * The server constructor never assigns this, so such stores keep this value.
     */
    public double distance = 999999999.0;

    /**
     * Reads in the same order writeToParcel writes.
     */
    public Store(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.phoneNumber = in.readString();
        this.workingHours = in.readString();
        this.services = in.readString();
        this.markerId = in.readString();
        this.distance = in.readDouble();
    }

    /**
     * The numeric id given by the section becomes the marker id.
     */
    public Store(com.orange.eden.data.model.get.searchstores.Store store, int id) {
        this.id = store.getId();
        this.name = store.getName();
        this.address = store.getAddress();
        this.latitude = store.getLatitude();
        this.longitude = store.getLongitude();
        this.phoneNumber = store.getPhoneNumber();
        this.workingHours = store.getWorkingHours();
        this.services = store.getCharacteristics();
        this.markerId = String.valueOf(id);
    }

    /**
     * Required by Parcelable; rebuilds each store through the Parcel constructor.
     */
    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * The write order must match Store(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.workingHours);
        dest.writeString(this.services);
        dest.writeString(this.markerId);
        dest.writeDouble(this.distance);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public double getLatitude() {
        return Double.parseDouble(latitude);
    }

    @Override
    public double getLongitude() {
        return Double.parseDouble(longitude);
    }

    /**
     * Also the default snippet of the store's map marker: name, then address.
     */
    @Override
    public String toString() {
        return name + "\n" + address;
    }

}
