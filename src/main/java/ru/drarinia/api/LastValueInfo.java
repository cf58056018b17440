/*
 * Holds one named reading of a snapshot as XmlParser builds it, with its units and the device's
 * time as text; the time becomes a Date only when getDeviceTime is called.
 */
package ru.drarinia.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One sensor reading of a snapshot. The value is kept as the server's text.
 */
public class LastValueInfo {
	private String name;
	private String value;
	private String units;
	private String deviceTime;

	public LastValueInfo(String name, String value, String units, String deviceTime) {
		this.name = name;
		this.value = value;
		this.units = units;
		this.deviceTime = deviceTime;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getUnits() {
		return units;
	}

	/**
	 * Parses deviceTime again on each call with a new formatter set to UTC, because the text
	 * carries no zone of its own; text of another shape prints the stack trace and gives null.
	 */
	public Date getDeviceTime() {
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
}
