/*
 * Holds one way as read from the service: its ids, display number, status code and the raw
 * Modified text. getModifiedDate turns that text into a Date only when it is asked for.
 */
package ru.drarinia.api.logistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Way {
	private int id;
	private int objectId;
	
	private String number;
	private int status;
	
	private String modifiedDate;
	
	public Way() {}

	public Way(int id, int objectId, String number, int status, String modifiedDate) {
		this.id = id;
		this.objectId = objectId;
		this.number = number;
		this.status = status;
		this.modifiedDate = modifiedDate;
	}
	
	
	public int getId() {
		return this.id;
	}
	
	public int getObjectId() {
		return this.objectId;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public String getNumber() {
		return this.number;
	}
	
	public String getModified() {
		return this.modifiedDate;
	}
	
	public Date getModifiedDate() {
		// The text is read as UTC with seconds and a literal T. Trailing text such as fractional
		// seconds is ignored. A mismatch prints a stack trace and returns null.
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date result = null;
		try {
			result = gmtDateFormat.parse(this.modifiedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return this.number;
	}
	
}
