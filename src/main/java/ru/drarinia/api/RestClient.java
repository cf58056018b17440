/*
 * Builds and sends one HTTP request through HttpURLConnection. AddParam, AddHeader and SetBody
 * collect the parts, Execute sends them, and only after Execute do getResponseCode and
 * getResponseStream hold the reply. Params become a query string that GET appends to the URL and
 * POST sends as its body when no body was set. Every instance keeps its reply state, so one
 * request needs one RestClient.
 */
package ru.drarinia.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP call. A 4xx or 5xx reply does not throw: the caller reads getResponseCode() and then
 * getResponseStream(), which gives the error body for such codes. A connection that fails throws
 * from Execute.
 */
public class RestClient {
    private final String url;
    /**
     * Pairs keep the order they were added in, and a repeated name is sent twice rather than
     * replaced.
     */
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();
    private String body;
    private int responseCode;
    private InputStream responseStream;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[] { name, value });
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void SetBody(String body) {
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public void Execute(RequestMethod method) throws Exception {
        String query = encodeParams();
        String target = url;
        if (method == RequestMethod.GET && !query.isEmpty())
            target += (url.contains("?") ? "&" : "?") + query;

        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(method.name());
        // The form content type is set only when the params form the body; a header added with
        // AddHeader is applied after it and so can replace it.
        if (method == RequestMethod.POST && body == null)
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        for (String[] header : headers)
            connection.setRequestProperty(header[0], header[1]);

        if (method == RequestMethod.POST) {
            // POST is the only method that writes a body: the text set by SetBody wins, otherwise
            // the encoded params are sent.
            byte[] bytes = (body != null ? body : query).getBytes("UTF-8");
            connection.setDoOutput(true);
            // The length is the UTF-8 byte count, not the character count: a Cyrillic letter takes
            // two bytes, so "да" gives 4.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
        }

        responseCode = connection.getResponseCode();
        // A code of 400 or more reads the error stream, since getInputStream would throw for it.
        responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    /**
     * Joins the params as name=value with "&", both parts URL-encoded as UTF-8, so a space becomes
     * "+"; a null value gives "name=", and no params give "".
     */
    private String encodeParams() throws Exception {
        StringBuilder result = new StringBuilder();
        for (String[] param : params) {
            if (result.length() > 0)
                result.append('&');
            result.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
        }
        return result.toString();
    }
}
