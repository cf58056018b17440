/*
 * Holds one fuel-drain record from a summary report: its start and end strings, address and
 * amount. Gson fills it from JSON keys of the same names in capitals. It is Parcelable so that it
 * can travel inside a SummaryReport, and the constructor and writeToParcel must keep the same
 * field order.
 */
package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FuelDrain implements Parcelable {
    @SerializedName("From")
    private String from;
    @SerializedName("To")
    private String to;
    @SerializedName("Address")
    private String address;
    @SerializedName("Value")
    private float value;

    public String getFrom() {
        return from;
    }
    public String getTo() {
        return to;
    }
    public String getAddress() {
        // A null or empty address reads as a fixed placeholder text; the field itself keeps the
        // raw value, and writeToParcel writes that raw value.
        return address!= null && !address.equals("") ? address : "Адрес не указан";
    }
    public float getValue() {
        return value;
    }

    /**
     * No-argument constructor for Gson, which then sets the fields from JSON.
     */
    public FuelDrain() {

    }
    public FuelDrain(Parcel in) {
        from = in.readString();
        to = in.readString();
        address = in.readString();
        value = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(address);
        dest.writeFloat(value);
    }

    /**
     * A raw Creator; SummaryReport's constructor passes it to readTypedList to rebuild its
     * fuel-drain list.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FuelDrain createFromParcel(Parcel in) {
            return new FuelDrain(in);
        }

        @Override
        public FuelDrain[] newArray(int size) {
            return new FuelDrain[size];
        }
    };
}
