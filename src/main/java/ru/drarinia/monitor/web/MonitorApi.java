/*
 * Declares the monitoring server's GET endpoints as a Retrofit interface. Each parameter becomes a
 * query parameter, and Gson turns the JSON response into SummaryReport or HistoryTrack.
 */
package ru.drarinia.monitor.web;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.drarinia.monitor.models.HistoryTrack;
import ru.drarinia.monitor.models.SummaryReport;

public interface MonitorApi {
    int HTTP_RESPONSE_STATUS_OK = 200;
    public static final String baseUrl = "http://api.tracking.example:8044";

    /**
     * HistoryActivity passes yyyy-MM-dd start and end dates one day apart, a time zone id, the
     * stored API key and format "json".
     */
    @GET("/report/mobilehistory2")
    Call<SummaryReport>  history(@Query("startTime") String startTime,
                               @Query("endTime") String endTime,
                               @Query("objectId") int objectId,
                               @Query("timeZoneId") String timeZoneId,
                               @Query("apiKey") String apiKey,
                               @Query("format") String format);

    /**
     * Takes a report id as a string plus a format, both sent as query parameters.
     */
    @GET("/report/mobilehistorytrack")
    Call<HistoryTrack>  historyTrack(@Query("reportId") String reportId,
                                     @Query("format") String format);
}
