/*
 * Wraps the list of positions returned for a report's track. The fragment reads that list directly
 * to draw the route. The parcel form is that one typed list, rebuilt with Position.CREATOR.
 */
package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrack implements Parcelable {
    @Expose
    @SerializedName("Positions")
    private List<Position> positions = new ArrayList<>();

    /**
     * Returns the live list itself; callers iterate it and index into it by position.
     */
    public List<Position> Positions() {
        return positions;
    }

    public HistoryTrack() {

    }
    public HistoryTrack(Parcel in) {
        positions = new ArrayList<>();
        // The list is created first because readTypedList fills an existing list.
        in.readTypedList(positions, Position.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(positions);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public HistoryTrack createFromParcel(Parcel in) {
            return new HistoryTrack(in);
        }

        @Override
        public HistoryTrack[] newArray(int size) {
            return new HistoryTrack[size];
        }
    };
}
