/*
 * Builds a parcelable group of stores, either from a search-stores section model, from a parcel,
 * or from just a name. The model constructor derives the section id from its index and gives each
 * store an id within that block. writeToParcel and the parcel constructor must keep the same field
 * order.
 */
package com.orange.myorange.assistance.shops.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Section
 *
 */
public class Section implements Parcelable {
    
    private static final String TAG = "Section";
    
    /**
     * Set only by the model constructor, as idStart times 100000; it is not written to the parcel.
     */
    public int id;
    public String sectionName;
    public ArrayList<Store> stores = new ArrayList<Store>();
    
    public Section(Parcel in) {
        this.sectionName = in.readString();
        this.stores = new ArrayList<Store>();
        // Reads the name first, then the list, which is the order writeToParcel writes them in.
        in.readList(this.stores, Store.class.getClassLoader());
    }
    
    public Section(com.orange.eden.data.model.get.searchstores.Section sec, int idStart) {
        // Ids come in blocks: idStart 3 gives the section 300000, and its stores are built with
        // 300000, 300001, 300002 and so on, so blocks stay apart while a section holds fewer than
        // 100000 stores.
        this.id = idStart*100000;
        this.sectionName = sec.getSectionName();
        this.stores.clear();
        List<? extends com.orange.eden.data.model.get.searchstores.Store> lStores = sec.getStores();
        int i = 0;
        for(com.orange.eden.data.model.get.searchstores.Store s : lStores) {
            Store ss = new Store(s, this.id + i);
            this.stores.add(ss);
            i++;
        }
    }

    public Section(String sectionName) {
        this.sectionName = sectionName;
    }
    
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }
        
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sectionName);
        dest.writeList(this.stores);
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
        buffer.append(" ; ");
        buffer.append("id:");
        buffer.append(id);
        buffer.append(" ; ");
        buffer.append("sectionName:");
        buffer.append(sectionName);
        buffer.append(" ; ");
        if(stores!=null) {
            buffer.append("nb shops:");
            buffer.append(stores.size());
        }
        buffer.append(" ****");
        return buffer.toString();
    }

}
