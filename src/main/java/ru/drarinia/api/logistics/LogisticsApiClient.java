/*
 * Static calls to a driver monitoring HTTP service: log a driver in, fetch ways and waypoints, and
 * post a waypoint status change. Each call builds a URL on BaseApiMonitoringUrl, which comes from
 * ApiClient, and runs one RestClient request. Login comes first, because the key it returns is the
 * ApiKey query parameter of every other call. Way and waypoint responses go to a new
 * LogisticsXmlParser, while login and status change act on the HTTP response code.
 */
package ru.drarinia.api.logistics;

import android.annotation.SuppressLint;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.drarinia.api.ApiClient;
import ru.drarinia.api.RequestMethod;
import ru.drarinia.api.RestClient;

@SuppressLint("DefaultLocale")
public class LogisticsApiClient extends ApiClient {
	
	/**
	 * Sends the login, password and device IMEI as form parameters in the body. Returns the whole
	 * response body unchanged as the driver API key for later calls.
	 */
	public static String TryDriverLogin(String login, String password, String IMEI) throws Exception {
		String url =String.format("%s/driver/login", BaseApiMonitoringUrl);
		
        // Prepare a request object
        RestClient client = new RestClient(url);
        client.AddParam("Login", login);
        client.AddParam("Password", password);
        client.AddParam("IMEI", IMEI);
        client.Execute(RequestMethod.POST);
        
        String driverApiKey="";
        
        // Only 200 returns normally. A failed status never yields a key; it always raises an
        // exception carrying a user-facing Russian message.
        switch (client.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:  // всё прошло нормально

            driverApiKey = convertStreamToString(client.getResponseStream());
			break;
		// 401 is reported as a wrong user name or password; every other non-200 code gets a
		// generic retry-later message.
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new Exception("Неверное имя пользователя или пароль");
		default:
			throw new Exception("Ошибка в приложении. Повторите попытку позднее.");
        }
        
        return driverApiKey;
	}
	
	/**
	 * With no other arguments, only Active ways (code 0) are requested, with no modification
	 * filter.
	 */
	public static List<Way> getWays(final String apiKey) throws Exception {
		return getWays(apiKey, WayStatus.Active.index());
	}
	
	public static List<Way> getWays(final String apiKey, final int status) throws Exception {
		return getWays(apiKey, status, null);
	}

	public static List<Way> getWays(final String apiKey, final int status, Date modifiedDate) throws Exception {
		// The status is sent as its integer code, for example WayStatus.Completed.index() gives
		// Status=1.
		String url = String.format("%s/driver/ways?ApiKey=%s&Status=%d&format=xml",
				BaseApiMonitoringUrl, apiKey, status);
		
		if (modifiedDate != null) {
			// No zone is set, so the date is written in the device's default zone with minute
			// precision and no seconds, such as "…T14:07".
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
			url = url.concat(String.format("&ModifiedDate=%s", sdf.format(modifiedDate)));
		}
		
        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);
        
		LogisticsXmlParser parser = new LogisticsXmlParser();
		// The response stream is parsed directly, and the parser requires an ArrayOfWay root
		// element.
		return parser.ParseWays(client.getResponseStream());
	}
	
	public static List<Waypoint> getWaypoints(final String apiKey) throws Exception {
		return getWaypoints(apiKey, null);
	}
	
	public static List<Waypoint> getWaypoints(final String apiKey, Date modifiedDate) throws Exception {
		// Locale.US keeps any formatted digits ASCII.
		String url = String.format(Locale.US, "%s/driver/waypoints?ApiKey=%s&format=xml",
				BaseApiMonitoringUrl, apiKey);
		
		if (modifiedDate != null) {
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
			url = url.concat(String.format("&ModifiedDate=%s", sdf.format(modifiedDate)));
		}
		
        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);
        
		LogisticsXmlParser parser = new LogisticsXmlParser();
		return parser.ParseWaypoints(client.getResponseStream());
	}
	
	public static void ChangeWaypointStatus(String apiKey, int id, WaypointStatus status, double lat, double lon, String recipient, double moneyActually, boolean gpsEnabled) throws Exception {
        // Locale.US forces a dot decimal separator. For example, lat 55.7558 becomes "55.755800",
        // moneyActually 1500 becomes "1500.00" and gpsEnabled true becomes "true".
        String url =String.format(Locale.US, "%s/driver/waypoints/%d?ApiKey=%s&Status=%d&Lat=%.6f&Lon=%.6f&Recipient=%s&MoneyActually=%.2f&GpsEnabled=%b&format=xml",
				BaseApiMonitoringUrl, id, apiKey, status.index(), lat, lon,
				recipient == null ? null : URLEncoder.encode(recipient, "utf-8"), moneyActually, gpsEnabled);
        
        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.POST);
        
        // Any code other than 200 raises an exception, and that code is appended to the message.
        if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
           throw new Exception(String.format("Невозможно закрыть заявку. Повторите попытку позднее. Ошибка %d", client.getResponseCode()));
		}
	}
	
}
