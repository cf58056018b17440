/*
 * Holds an object's last known position and motion, set only through the constructor and read
 * through getters. The three times are kept as the raw strings received and parsed on each getter
 * call with a new UTC formatter for the pattern yyyy-MM-dd'T'HH:mm:ss. A string that does not
 * match is logged and the getter returns null, so callers must check for null.
 */
package ru.drarinia.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LastGPS {
	private int objectId;
	private String deviceTime;
	private double lat;
	private double lon;
	private short speed;
	private short direction;
	private double height;
	private double mileage;
	private short satellites;
	private String address;
	private boolean parking;
	private String lastConnectionTime;
	private String lastDurationTime;
	
	public LastGPS(int objectId, String deviceTime, double lat, double lon, short speed, short direction, double height,
                   double mileage, short satellites, String address, boolean parking, String lastConnectionTime,
                   String lastDurationTime) {
		this.objectId = objectId;
		this.deviceTime = deviceTime;
		this.lat = lat;
		this.lon = lon;
		this.speed = speed;
		this.direction = direction;
		this.height = height;
		this.mileage = mileage;
		this.satellites = satellites;
		this.address = address;
		this.parking = parking;
		this.lastConnectionTime = lastConnectionTime;
		this.lastDurationTime = lastDurationTime;
	}

    public int getObjectId(){
        return objectId;
    }

	public Date getDeviceTime(){
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
		// being shared. The time is read as UTC, and text after the seconds, such as a fraction or
		// a zone suffix, is ignored by parse.
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;
		try {
			date = dateFormatGmt.parse(deviceTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public double getLat(){
		return lat;
	}
	
	public double getLon(){
		return lon;
	}
	
	public short getSpeed(){
		return speed;
	}
	
	public short getDirection(){
		return direction;
	}
	
	public double getHeight(){
		return height;
	}
	
	public double getMileage(){
		return mileage;
	}
	
	/**
	 * Returns the satellite count; the getter's spelling differs from the field's, and callers use
	 * it as written.
	 */
	public short getSattelites(){
		return satellites;
	}
	
	public String getAddress(){
		return address;
	}
	
	public boolean getParking(){
		return parking;
	}
	
	public Date getLastConnectionTime(){
		// Parsed the same way as getDeviceTime, with the same null result on a mismatch.
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;
		try {
			date = dateFormatGmt.parse(lastConnectionTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public Date getLastDurationTime(){
		// Parsed the same way as getDeviceTime, with the same null result on a mismatch.
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;
		try {
			date = dateFormatGmt.parse(lastDurationTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
