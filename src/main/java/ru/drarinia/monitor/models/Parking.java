/*
 * Holds one parking interval, with start and end strings in "/Date(millis±hhmm)/" form and an
 * address. It is filled by Gson and parcelled in the order from, to, address. The formatting
 * helpers read the two time strings: getDateFormatted and getToDateFormatted show each instant in
 * the device's zone. getDurationFormatted uses getDate, which shifts each instant by its own
 * offset, and compares the results in UTC.
 */
package ru.drarinia.monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Parking implements Parcelable {

    @SerializedName("From")
    private String from;
    @SerializedName("To")
    private String to;
    @SerializedName("Address")
    private String address;

    public String getFrom() {
        return from;
    }
    public String getTo() {
        return to;
    }
    /**
     * A null or empty address reads as a fixed placeholder text; the stored value is unchanged.
     */
    public String getAddress() {
        return address!= null && !address.equals("") ? address : "Адрес не указан";
    }

    public Parking() {

    }
    public Parking(Parcel in) {
        from = in.readString();
        to = in.readString();
        address = in.readString();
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
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Parking createFromParcel(Parcel in) {
            return new Parking(in);
        }

        @Override
        public Parking[] newArray(int size) {
            return new Parking[size];
        }
    };

    public String getDateFormatted() {
        // The millisecond digits run from just after "(" to the first '+', or to the first '-'
        // when there is no '+'. For "/Date(1000+0300)/" that gives "1000". The text is formatted
        // in the device's default zone, and the offset is ignored.
        int start =from.indexOf("(") + 1;
        int end = from.indexOf("+");
        if (end == -1) {
            end = from.indexOf('-');
        }
        String ms = from.substring(start, end);
        Date date = new Date(Long.parseLong(ms));
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        return format.format(date);
    }

    public String getToDateFormatted() {
        // The same parsing as getDateFormatted, applied to the end time.
        int start =to.indexOf("(") + 1;
        int end = to.indexOf("+");
        if (end == -1) {
            end = to.indexOf('-');
        }
        String ms = to.substring(start, end);
        Date date = new Date(Long.parseLong(ms));
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        return format.format(date);
    }

    // Parses "/Date(millis+hhmm)/" and shifts the time by the given offset
    public static Date getDate(String date) {
        // For "/Date(0+0300)/" this leaves "0+0300)/", with the sign at index 1, the millis "0"
        // and the offset "+0300".
        String results = date.replaceAll("^/Date\\(", "");

        int millisecondPosition = results.indexOf('+');
        if (millisecondPosition == -1) {
            millisecondPosition = results.indexOf('-');
        }

        String millisecond = results.substring(0, millisecondPosition);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(millisecond));

        String timezone = results.substring(millisecondPosition, results.indexOf(')'));
        // Expects exactly four digits after the sign: the first two are hours and the rest are
        // minutes. "+0300" gives 3 and 0.
        int hours = Integer.parseInt(timezone.substring(1, 3));
        int minutes = Integer.parseInt(timezone.substring(3));

        if (timezone.charAt(0) == '+') {
            // Calendar's lenient field arithmetic carries any overflow into the day. The example
            // ends at 3 hours after epoch, 10800000 ms.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hours);
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minutes);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hours);
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - minutes);
        }

        return new Date(calendar.getTimeInMillis());
    }

    public String getDurationFormatted(){
        // Both ends are shifted by their own offsets, so for equal offsets the shifts cancel in
        // the difference. A 5400000 ms gap formats as "01:30". Because only HH:mm is shown, a gap
        // of 24 hours or more wraps around.
        Date fromDate = getDate(from);
        Date dateTo = getDate(to);
        long restDatesinMillis = dateTo.getTime() - fromDate.getTime();
        Date restdate = new Date(restDatesinMillis);


        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // The times carry their offset already, so both values are read in UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Checked in UTC to decide which value is formatted.
        Calendar fromCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fromCalendar.setTime(fromDate);

        // When the shifted start falls exactly at 00:00 UTC, the shifted end time is shown instead
        // of the gap. For example, a start at "/Date(0+0000)/" shows the end's clock time.
        if (fromCalendar.get(Calendar.HOUR_OF_DAY) == 0 && fromCalendar.get(Calendar.MINUTE) ==0)
            restdate = dateTo;

        return format.format(restdate);
    }
}
