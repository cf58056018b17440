/*
 * Sends an ACRA crash report to the monitoring server by POSTing each report field as a form param
 * to the crash-report address under the base URL taken from ApiClient. A failed connection or any
 * status other than 200 is turned into a ReportSenderException for ACRA.
 */
package ru.drarinia.monitor;

import java.net.HttpURLConnection;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import ru.drarinia.api.ApiClient;
import ru.drarinia.api.RequestMethod;
import ru.drarinia.api.RestClient;

/**
 * Delivers each ACRA crash report to the monitoring server as a form POST of the report's fields.
 */
public class MonitorReportSender extends ApiClient implements ReportSender {

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        // One RestClient per report, since each instance holds the reply of a single call.
        RestClient client = new RestClient(BaseApiMonitoringUrl + "/crashreport");
        for (Map.Entry<ReportField, String> field : report.entrySet())
            client.AddParam(field.getKey().toString(), field.getValue());
        try {
            // No body is set, so RestClient sends the params form-encoded as the POST body.
            client.Execute(RequestMethod.POST);
        } catch (Exception e) {
            throw new ReportSenderException("Crash report not sent", e);
        }
        // Only 200 counts as delivered; any other code, even another 2xx, is reported with that
        // code.
        if (client.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new ReportSenderException("Crash report refused: " + client.getResponseCode(), null);
    }
}
