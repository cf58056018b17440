/*
 * Holds one track point, latitude, longitude and heading, that Gson fills from the server's JSON
 * keys Lat, Lon and Direction. It is passed between Android components as a Parcelable:
 * writeToParcel writes the three values and the Parcel constructor reads them back in the same
 * order.
 */
package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a history track with the heading in degrees.
 */
public class Position implements Parcelable {
    @SerializedName("Lat")
    private Double lat;
    @SerializedName("Lon")
    private Double lon;
    @SerializedName("Direction")
    private int direction;

    public Double getLat() {
        return lat;
    }
    public Double getLon() {
        return lon;
    }
    public int getDirection() {
        return direction;
    }

    public Position() {

    }
    /**
     * Reads lat, lon, direction in the exact order writeToParcel writes them; changing one order
     * without the other mixes the values up.
     */
    public Position(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        direction = in.readInt();
    }

    /**
     * 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(direction);
    }

    /**
     * Android finds this field by its name CREATOR to rebuild Position objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
