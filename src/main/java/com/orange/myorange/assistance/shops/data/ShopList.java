/*
 * Converts a search-stores StoreList into parcelable sections, numbering them from a start value,
 * and carries them through parcels. The model constructor gives section i the value idStart + i,
 * which Section multiplies into its own id block. It also records how many sections the source
 * held. The parcel order is name, section list, then count.
 */
package com.orange.myorange.assistance.shops.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.searchstores.StoreList;

import java.util.ArrayList;
import java.util.List;

/**
 * ShopList
 *
 */
public class ShopList implements Parcelable {
    
    private static final String TAG = "ShopList";
    
    public String name;
    public ArrayList<Section> sections = new ArrayList<Section>();
    /**
     * Count of sections in the source list; it stays 0 for the name-only constructor.
     */
    public int sectionsNb;
    
    public ShopList(Parcel in) {
        this.name = in.readString();
        this.sections = new ArrayList<Section>();
        in.readList(this.sections, Store.class.getClassLoader());
        // Read last because writeToParcel writes the int after the list.
        this.sectionsNb = in.readInt();
    }
    
    public int getSectionsNb() {
        return sectionsNb;
    }

    public ShopList(StoreList shopList, int idStart) {
        this.name = shopList.getName();
        sections.clear();
        List<? extends com.orange.eden.data.model.get.searchstores.Section> lSections = shopList.getSections();
        // Example: idStart 2 with three sections gives start values 2, 3 and 4, so the section ids
        // are 200000, 300000 and 400000.
        int i = idStart;
        for(com.orange.eden.data.model.get.searchstores.Section sec : lSections) {
            Section s = new Section(sec, i);
            this.sections.add(s);
            i++;
        }
        this.sectionsNb = lSections.size();
    }

    public ShopList(String name) {
        this.name = name;
    }
    
    public static final Parcelable.Creator<ShopList> CREATOR = new Parcelable.Creator<ShopList>() {
        public ShopList createFromParcel(Parcel in) {
            return new ShopList(in);
        }
        
        public ShopList[] newArray(int size) {
            return new ShopList[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeList(this.sections);
        dest.writeInt(this.sectionsNb);
   }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("**** ");
        buffer.append(TAG);
        buffer.append(" ****");
        buffer.append("\n");
        buffer.append("name:");
        buffer.append(name);
        buffer.append("\n");
        // The count line is left out when sections is null.
        if(sections!=null) {
            buffer.append("nb sections:");
            buffer.append(sections.size());
        }
        return buffer.toString();
    }

}
