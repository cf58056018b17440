package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One refuel event: the same fields as a fuel drain (From, To, Address, Value), listed apart.
 */
public class Refuel extends FuelDrain {

    public Refuel() {

    }

    public Refuel(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Refuel createFromParcel(Parcel in) {
            return new Refuel(in);
        }

        @Override
        public Refuel[] newArray(int size) {
            return new Refuel[size];
        }
    };
}
