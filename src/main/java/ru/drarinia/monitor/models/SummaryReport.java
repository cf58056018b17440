/*
 * Holds a report for one object: its id, the object's id, and lists of fuel drains, refuels,
 * parkings and summary values. Gson builds it from JSON. It is then passed as Parcelable, and the
 * history track fragment reads it from its arguments and uses only reportId to fetch the track.
 * The parcel order is objectId, reportId, summary values, parkings, refuels, fuel drains, which
 * differs from the field order; the Parcel constructor must read back in exactly that order.
 */
package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SummaryReport  implements Parcelable {
    @SerializedName("ReportId")
    private String reportId;
    @SerializedName("ObjectId")
    private int objectId;

    @Expose
    @SerializedName("FuelDrains")
    private List<FuelDrain> fuelDrains = new ArrayList<>();

    @Expose
    @SerializedName("Refuels")
    private List<Refuel> refuels = new ArrayList<>();

    @Expose
    @SerializedName("Parking")
    private List<Parking> parkings = new ArrayList<>();

    @Expose
    @SerializedName("SummaryValues")
    private List<SummaryValue> summaryValues = new ArrayList<>();

    public String getReportId() {
        return reportId;
    }
    public int getObjectId() {
        return objectId;
    }
    public List<FuelDrain> getFuelDrains() {
        return fuelDrains;
    }
    public List<Refuel> getRefuels() {
        return refuels;
    }
    public List<Parking> getParkings() {
        return parkings;
    }

    public List<SummaryValue> getSummaryValues() {
        return summaryValues;
    }

    public SummaryReport() {

    }
    public SummaryReport(Parcel in) {
        objectId = in.readInt();
        reportId = in.readString();
        // Each list is created just before its read because readTypedList fills an existing list;
        // its Creator must match the type that writeToParcel wrote at that point.
        summaryValues = new ArrayList<>();
        in.readTypedList(summaryValues, SummaryValue.CREATOR);

        parkings = new ArrayList<>();
        in.readTypedList(parkings, Parking.CREATOR);

        refuels = new ArrayList<>();
        in.readTypedList(refuels, Refuel.CREATOR);

        fuelDrains = new ArrayList<>();
        in.readTypedList(fuelDrains, FuelDrain.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(objectId);
        dest.writeString(reportId);
        dest.writeTypedList(summaryValues);
        dest.writeTypedList(parkings);
        dest.writeTypedList(refuels);
        dest.writeTypedList(fuelDrains);
    }

    /**
     * A raw Creator; the fragment's getParcelable("SummaryReport") relies on it to rebuild the
     * report.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SummaryReport createFromParcel(Parcel in) {
            return new SummaryReport(in);
        }

        @Override
        public SummaryReport[] newArray(int size) {
            return new SummaryReport[size];
        }
    };
}
