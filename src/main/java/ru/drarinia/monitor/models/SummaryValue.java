/*
 * Holds one summary line, a name, its value text and a unit, that Gson fills from the JSON keys
 * Name, Value and Unit. It travels between Android components as a Parcelable: writeToParcel
 * writes the three strings and the Parcel constructor reads them back in that order.
 */
package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a report's summary, such as a distance with its unit.
 */
public class SummaryValue implements Parcelable {
    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;
    @SerializedName("Unit")
    private String unit;

    public String getName() {
        return name;
    }
    public String getValue() {
        return value;
    }
    public String getUnit() {
        return unit;
    }

    public SummaryValue() {

    }
    /**
     * Reads name, value, unit in the order writeToParcel writes them; Parcel strings may be null
     * and come back null.
     */
    public SummaryValue(Parcel in) {
        name = in.readString();
        value = in.readString();
        unit = in.readString();
    }

    /**
     * 0 because no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(unit);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild SummaryValue objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SummaryValue createFromParcel(Parcel in) {
            return new SummaryValue(in);
        }

        @Override
        public SummaryValue[] newArray(int size) {
            return new SummaryValue[size];
        }
    };
}
