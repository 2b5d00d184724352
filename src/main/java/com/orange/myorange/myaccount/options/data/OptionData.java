/*
 * Turns a service Option into a parcelable option for the account screens. Its values become Value
 * objects, its fields to fill become FieldsData, and its metadata key/value pairs are flattened
 * into a map. The Parcel constructor mirrors writeToParcel member by member, sending booleans as
 * the strings "true" or "false". isEnabled and getActivatedValueId derive display state from the
 * copied data.
 */
package com.orange.myorange.myaccount.options.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.FieldsToFill;
import com.orange.eden.data.model.get.KeyValue;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.data.model.get.OptionValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionData implements Parcelable {
    public String description;
    public String shortDescription;
    public String id;
    public String name;
    public String terms;
    public boolean deactivable;
    public boolean activable;
    public List<Value> values;
    public String value;
    public boolean renewable;
    public int complientType;
    public String buttonName;
    public boolean isHidden;
    public List<FieldsData> fieldsToFill;
    /**
     * Never null after either constructor; it stays empty when the Option carries no metadata.
     */
    public Map<String, String> metaDatas;
    public String metaDataType;
    /**
     * Stays -1 unless setTermsButtonLabel is called or a parcel supplies another value. The Option
     * constructor never sets it.
     */
    public int termsButtonlabel = -1;


    public OptionData(Option opt){
        List<Value> v = new ArrayList<Value>();
        // Each OptionValues is wrapped in a Value, keeping the service's order. That order is what
        // getActivatedValueId scans.
        for(OptionValues ov : opt.getValues()){
            v.add(new Value(ov));
        }
        description = opt.getDescription();
        shortDescription  = opt.getShortDescription();
        id =opt.getId();
        name = opt.getName();
        terms = opt.getTerms();
        deactivable = opt.getDeactivable();
        activable = opt.getActivable();
        values = v;
        value = opt.getValue();
        renewable = opt.getRenewable();
        complientType = opt.getComplientType();
        buttonName = opt.getButtonName();
        isHidden = opt.isHidden();
        List<FieldsData> myFieldsToFill = new ArrayList<FieldsData>();
        List<? extends FieldsToFill> edenlibFieldsToFill =  opt.getListFieldsToFill();
        // Each service field is converted to FieldsData so the list can be written with writeList
        // and rebuilt through FieldsData's CREATOR.
        for(FieldsToFill field : edenlibFieldsToFill){
            myFieldsToFill.add(new FieldsData(field));
        }
        fieldsToFill = myFieldsToFill;
        metaDatas = new HashMap<String, String>();
        // Metadata is optional, so metaDataType is left null and the map empty when it is absent.
        if (opt.getMetaData() != null) {
            metaDataType = opt.getMetaData().getType();
            List<? extends KeyValue> metaDataValues = opt.getMetaData().getValues();
            for (KeyValue keyValue : metaDataValues) {
                // A repeated key overwrites the earlier entry. For example, pairs (a,1) then (a,2)
                // leave a mapped to 2.
                metaDatas.put(keyValue.getKey(), keyValue.getValue());
            }
        }
    }
    /**
     * Each read must match the write at the same position in writeToParcel. Adding a member means
     * adding it to both methods in the same slot.
     */
    public OptionData(Parcel p){
        description = p.readString();
        shortDescription = p.readString();
        id = p.readString();
        name = p.readString();
        terms = p.readString();

        // Booleans are parcelled as text. Boolean.parseBoolean gives true only for "true" in any
        // case, so any other string reads back as false.
        deactivable = Boolean.parseBoolean(p.readString());
        activable = Boolean.parseBoolean(p.readString());
        values = new ArrayList<Value>();
        // The Value class loader lets readList recreate the Value elements that writeList stored.
        p.readList(values, Value.class.getClassLoader());
        value = p.readString();
        renewable = Boolean.parseBoolean(p.readString());
        complientType = p.readInt();
        buttonName = p.readString();
        isHidden = Boolean.parseBoolean(p.readString());
        fieldsToFill = new ArrayList<FieldsData>();
        p.readList(fieldsToFill, FieldsData.class.getClassLoader());
        metaDatas = new HashMap<String, String>();
        // Keys and values were written as Strings, so the map comes back with the same String
        // pairs.
        p.readMap(metaDatas, HashMap.class.getClassLoader());
        termsButtonlabel = p.readInt();
    }

    /**
     * True when the option can be switched in at least one direction. For example, activable false
     * with deactivable true still counts as enabled.
     */
    public boolean isEnabled() {
        return activable || deactivable;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(description);
        parcel.writeString(shortDescription);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(terms);
        parcel.writeString(Boolean.toString(deactivable));
        parcel.writeString(Boolean.toString(activable));
        parcel.writeList(values);
        parcel.writeString(value);
        parcel.writeString(Boolean.toString(renewable));
        parcel.writeInt(complientType);
        parcel.writeString(buttonName);
        parcel.writeString(Boolean.toString(isHidden));
        parcel.writeList(fieldsToFill);
        parcel.writeMap(metaDatas);
        parcel.writeInt(termsButtonlabel);
    }

    public static final Parcelable.Creator<OptionData> CREATOR = new Parcelable.Creator<OptionData>() {

        @Override
        public OptionData createFromParcel(Parcel p) {
            return new OptionData(p);
        }

        @Override
        public OptionData[] newArray(int n) {
            return new OptionData[n];
        }

    };

    /**
     * Returns the id of the first Value flagged as activated, in list order. If the list is empty
     * or no value is activated, the result is null.
     */
    public String getActivatedValueId() {
        String result = null;
        for (Value value : values) {
            if (value.activated) {
                result = value.id;
                break;
            }
        }
        return result;
    }

    public void setTermsButtonLabel(int labelId) {
        termsButtonlabel = labelId;
    }

    /**
     * Lists are reported by size only. Metadata and termsButtonlabel are not printed.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("description");
        sb.append(":");
        sb.append(description);
        sb.append("\n");
        sb.append("shortDescription");
        sb.append(":");
        sb.append(shortDescription);
        sb.append("\n");
        sb.append("id");
        sb.append(":");
        sb.append(id);
        sb.append("\n");
        sb.append("name");
        sb.append(":");
        sb.append(name);
        sb.append("\n");
        sb.append("terms");
        sb.append(":");
        sb.append(terms);
        sb.append("\n");

        sb.append("deactivable");
        sb.append(":");
        sb.append(deactivable);
        sb.append("\n");
        sb.append("activable");
        sb.append(":");
        sb.append(activable);
        sb.append("\n");
        if(values != null){
            sb.append("values size");
            sb.append(":");
            sb.append(values.size());
            sb.append("\n");
        }
        sb.append("value");
        sb.append(":");
        sb.append(value);
        sb.append("\n");

        sb.append("renewable");
        sb.append(":");
        sb.append(renewable);
        sb.append("\n");
        sb.append("complientType");
        sb.append(":");
        sb.append(complientType);
        sb.append("\n");


        sb.append("buttonName");
        sb.append(":");
        sb.append(buttonName);
        sb.append("\n");

        sb.append("isHidden");
        sb.append(":");
        sb.append(isHidden);
        sb.append("\n");
        if(fieldsToFill != null){
            sb.append("fieldsToFill size");
            sb.append(":");
            sb.append(fieldsToFill.size());
        }
        return sb.toString();
    }

}
