package ru.drarinia.api.logistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Waypoint {
	private int id;
	private int companyId;
	private int wayId;
	private String number;
	
	private int status;
	private double lat;
	private double lon;
	private String address;
	private String phone;
	private String fromTime;
	private String toTime;
	/**
	 * The -1 only survives with the no-arg constructor. The full constructor always overwrites it.
	 */
	private double moneyRequired = -1; // Сумма оплаты
	private String description;
	private String closeTime; // Фактические дата и время закрытия
	private String modifiedDate;
	
	public Waypoint() {}
	
	public Waypoint(int id, int companyId, int wayId, String number, int status, double lat, double lon, String address, String phone, String fromTime, String toTime, double moneyRequired, String description, String closeTime, String modified) {
		this.id = id;
		this.companyId = companyId;
		this.wayId = wayId;
		this.number = number;
		this.status = status;
		this.lat = lat;
		this.lon = lon;
		this.setPhone(phone);
		this.address = address;
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.moneyRequired = moneyRequired;
		this.description = description;
		this.closeTime = closeTime;
		this.modifiedDate = modified;
	}
	
	public String getModified() {
    	return this.modifiedDate;
    }
	
	/**
	 * All four time getters parse the same UTC "yyyy-MM-dd'T'HH:mm:ss" format. They return null
	 * for text that doesn't parse.
	 */
	public Date getModifiedDate() {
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
	
	public Date getCloseTime() {
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date result = null;
		try {
			result = gmtDateFormat.parse(this.closeTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	public Date getFromTime() {
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date result = null;
		try {
			result = gmtDateFormat.parse(this.fromTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	public Date getToTime() {
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date result = null;
		try {
			result = gmtDateFormat.parse(this.toTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	public double getMoneyRequired() {
		return this.moneyRequired;
	}
	public int getId() {
		return this.id;
	}
	public String getDescription() {
		return this.description;
	}
	public String getAddress() {
		return this.address;
	}
	public int getCompanyId() {
		return this.companyId;
	}
	public int getWayId() {
		return this.wayId;
	}
	public int getStatus() {
		return this.status;
	}
	public String getNumber() {
		return this.number;
	}
	public double getLat() {
		return this.lat;
	}
	public double getLon() {
		return this.lon;
	}
	
	public String toString() {
		return this.number;
	}
	
	/**
	 * Получить номер телефона для связи с заказчиком
	 */
	public String getPhone() {
		return this.phone;
	}
	
	/**
	 * Установить номер телефона для связи с заказчиком
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Возвращает истина в том случае, когда точка была закрыта с опозданием
	 */
	public boolean isLate() {
		// Late means the close time is strictly after the window end. A point with no close time
		// is never late here, even once the window has passed; timeIsOver covers that case. A
		// point with no window end is never late.
		if (this.closeTime == null ||
			this.closeTime.isEmpty()) {
			return false;
		}
		
		Date closeDate = this.getCloseTime();
		if (closeDate != null && this.getToTime() != null &&
			closeDate.after(this.getToTime())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Время просрочено
	 */
	public boolean timeIsOver() {
		// new Date() is an absolute instant, so comparing it with the UTC-parsed end time needs no
		// zone conversion. Only points that are neither Completed nor Cancelled, and that have a
		// window end, count as overdue.
		Date utcNow = new Date();
		if (this.status!= WaypointStatus.Completed.index() &&
			this.status!= WaypointStatus.Cancelled.index() &&
			this.getToTime() != null && utcNow.after(this.getToTime())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Возвращает продолжительность опоздания
	 */
	public Date getLateTime() {
		// The returned Date holds a duration in milliseconds, not a moment. It measures from the
		// window end to the close time, or to now while the close time is unknown. Without a
		// window end there is no lateness: 0.
		Date utcNow = new Date();
		Date result;
		
		if (this.getToTime() == null) {
			result = new Date(0);
		} else if (this.closeTime == null ||
			this.closeTime.isEmpty()) {  // Если неизвестен фактический момент закрытия, то используем текущий момент
			long diff = utcNow.getTime() - this.getToTime().getTime();
			result = new Date(diff);
		} else {
			Date closeDate = this.getCloseTime();
			long diff = closeDate.getTime() -  this.getToTime().getTime();
			result = new Date(diff);
		}
		return result;
	}
	
	public String getLateTimeString() {
		String result ="";
		Date lateTime = this.getLateTime();
		// Splits the duration into whole days, hours 0-23 and minutes 0-59. For example, 90 060
		// 000 ms is 1 day, 1 hour and 1 minute, shown as "1 д. 1 ч. 1 мин.".
		long diffMinutes = lateTime.getTime() / (60 * 1000) % 60;
		long diffHours = lateTime.getTime() / (60 * 60 * 1000) % 24;
		long diffDays = lateTime.getTime() / (24 * 60 * 60 * 1000);
		
		// Leading units are dropped when zero, so 45 minutes shows as "45 мин.". Hours are still
		// shown next to days even when zero.
		if (diffDays>0){
			result = String.format(Locale.US, "%d д. %d ч. %d мин.", diffDays, diffHours, diffMinutes);
		} else if (diffHours>0){
			result = String.format(Locale.US, "%d ч. %d мин.", diffHours, diffMinutes);
		} else {
			result = String.format(Locale.US, "%d мин.", diffMinutes);
		}

		return result;
	}
	
	public String getShortAddress() {
		// Keeps the last two comma-separated parts with their original spaces: "City, Street, 5"
		// gives " Street,  5". With two parts or fewer, only the first part is returned.
		String[] parts = address.split(",");
		if (parts.length > 2) {
			return String.format("%s, %s", parts[parts.length-2],parts[parts.length-1]);
		} else {
			return parts[0];
		}
	}
}
