/*
 * Static calls to the monitoring service, each building a URL from the shared base address and
 * sending one request through a new RestClient. Login and device calls turn the response code into
 * a result or an exception whose message is meant for the user. List calls ask for XML and pass
 * the stream to XmlParser. Snapshot calls post a JSON body of object ids.
 */
package ru.drarinia.api;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

public class MonitoringApiClient extends ApiClient {

    public static String TryLogin(String userName, String password) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/login", BaseApiMonitoringUrl);

        // The name and password go in the form body, so they stay out of URLs and their logs.
        RestClient client = new RestClient(url);
        client.AddParam("Username", userName);
        client.AddParam("Password", password);
        client.Execute(RequestMethod.POST);

        switch (client.getResponseCode()) {
            // A code of 0 is accepted here like 200, which no other call in this class does; the
            // body is returned as is.
            case 0:
            case HttpURLConnection.HTTP_OK:
                return convertStreamToString(client.getResponseStream());
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new Exception("Неверное имя пользователя или пароль");
            default:
                throw new Exception("Ошибка в приложении. Повторите попытку позднее.");
        }
    }

    /**
     * Values are put into the query string unencoded, so the key and IMEI must not contain
     * characters reserved in URLs.
     */
    public static boolean CheckDevice(String apiKey, String imei) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/device/check?ApiKey=%s&IMEI=%s&format=json",
                BaseApiMonitoringUrl, apiKey, imei);

        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);

        switch (client.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                String response = convertStreamToString(client.getResponseStream());
                // Boolean.valueOf gives true only for the text true in any case; a quoted "true",
                // surrounding whitespace or any other body gives false.
                return Boolean.valueOf(response);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new Exception("Неверное имя пользователя или пароль");
            default:
                throw new Exception("Ошибка в приложении. Повторите попытку позднее.");
        }
    }

    /**
     * Success is only 200; 403 is reported as having no right to add devices to the chosen
     * company.
     */
    public static void RegisterDevice(String apiKey, String imei, int companyId, String name) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/device/register", BaseApiMonitoringUrl);

        RestClient client = new RestClient(url);
        client.AddParam("ApiKey", apiKey);
        client.AddParam("IMEI", imei);
        client.AddParam("CompanyId", String.valueOf(companyId));
        client.AddParam("Name", name);
        client.Execute(RequestMethod.POST);

        switch (client.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                return;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new Exception("Неверное имя пользователя или пароль");
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new Exception("У вас нет доступа для добавления устройств в выбранную компанию");
            default:
                throw new Exception("Ошибка в приложении. Повторите попытку позднее.");
        }
    }

    /**
     * Works like CheckDevice but against the driver device path, with the same boolean parsing.
     */
    public static boolean CheckDriverDevice(String apiKey, String imei) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/driver/device/check?ApiKey=%s&IMEI=%s&format=json",
                BaseApiMonitoringUrl, apiKey, imei);

        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);

        switch (client.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                String response = convertStreamToString(client.getResponseStream());
                return Boolean.valueOf(response);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new Exception("Неверное имя пользователя или пароль");
            default:
                throw new Exception("Ошибка в приложении. Повторите попытку позднее.");
        }
    }

    /**
     * Works like RegisterDevice but against the driver device path, with the same code handling.
     */
    public static void RegisterDriverDevice(String apiKey, String imei, int companyId, String name) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/driver/device/register", BaseApiMonitoringUrl);

        RestClient client = new RestClient(url);
        client.AddParam("ApiKey", apiKey);
        client.AddParam("IMEI", imei);
        client.AddParam("CompanyId", String.valueOf(companyId));
        client.AddParam("Name", name);
        client.Execute(RequestMethod.POST);

        switch (client.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                return;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new Exception("Неверное имя пользователя или пароль");
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new Exception("У вас нет доступа для добавления устройств в выбранную компанию");
            default:
                throw new Exception("Ошибка в приложении. Повторите попытку позднее.");
        }
    }

    /**
     * The response code is not checked here; the stream goes to XmlParser whatever the status.
     */
    public static List<Driver> getDrivers(String apiKey, int companyId) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/driver?ApiKey=%s&CompanyId=%d&format=xml",
                BaseApiMonitoringUrl, apiKey, companyId);

        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);

        XmlParser parser = new XmlParser();

        return parser.ParseDrivers(client.getResponseStream());
    }

    public static List<Company> getCompanies(String apiKey) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/company?ApiKey=%s&format=xml",
                BaseApiMonitoringUrl, apiKey);

        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);

        XmlParser parser = new XmlParser();

        return parser.ParseCompanies(client.getResponseStream());
    }

    /**
     * The returned list holds this package's Object type, not java.lang.Object.
     */
    public static List<Object> getObjects(String apiKey, int companyId) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/object?ApiKey=%s&CompanyId=%d&format=xml",
                BaseApiMonitoringUrl, apiKey, companyId);

        RestClient client = new RestClient(url);
        client.Execute(RequestMethod.GET);

        XmlParser parser = new XmlParser();

        return parser.ParseObjects(client.getResponseStream());
    }

    public static List<LastSnapshotInfo> getLastDataInfo(String apiKey, List<Object> objects) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/lastdata/info?ApiKey=%s&format=xml",
                BaseApiMonitoringUrl, apiKey);

        RestClient client = new RestClient(url);

        // For objects with ids 5 and 7 the loop builds {"Objects":[5, 7, which the trim below cuts
        // to {"Objects":[5, 7]}. An empty list gives {"Objects":[]}.
        String requestBody = "{\"Objects\":[";
        for(Object o: objects)
            requestBody += (o.getId() + ", ");

        // Drop the trailing ", " only when at least one id was appended
        if (!objects.isEmpty())
            requestBody = requestBody.substring(0, requestBody.length() - 2);
        requestBody += "]}";

        client.SetBody(requestBody);
        // The body is declared as JSON, while the URL asks for an XML response, which the parser
        // below expects.
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.POST);

        // Only 403 is turned into an error, reported as a financial lock; any other code goes on
        // to parsing.
        if (client.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
            throw new Exception("Финансовая блокировка");

        XmlParser parser = new XmlParser();
        return parser.ParseLastSnapshotInfoList(client.getResponseStream());
    }

    public static List<LastSnapshotInfo> getTireInfo(String apiKey, Object object) throws Exception {
        final String url = String.format(Locale.getDefault(), "%s/lastdata/tire?ApiKey=%s&format=xml",
                BaseApiMonitoringUrl, apiKey);

        RestClient client = new RestClient(url);

        // For an object with id 42 the body is {"Object":42}, and the answer is parsed into a list
        // like getLastDataInfo's.
        String requestBody = "{\"Object\":" + object.getId() + "}";

        client.SetBody(requestBody);
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.POST);

        if (client.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
            throw new Exception("Финансовая блокировка");

        XmlParser parser = new XmlParser();
        return parser.ParseLastSnapshotInfoList(client.getResponseStream());
    }
}
