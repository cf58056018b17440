/*
 * Holds the base addresses of the monitoring and reporting services, which subclasses use to build
 * request URLs, and a helper that reads a whole response stream as UTF-8 text. The helper copies
 * the stream through a 1024-char buffer and closes it whether or not the read succeeds. A read
 * failure is rethrown, and a null stream gives an empty string.
 */
package ru.drarinia.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class ApiClient {

    protected static String BaseApiMonitoringUrl = "http://tracker-api.example:8044";
    protected static String BaseApiReportingUrl = "http://tracker-api.example:8045";

    public static String convertStreamToString(InputStream is) throws IOException {
        String result = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A body cut off by a read error must not pass for a whole key or answer.
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    // This runs on success and on failure; a close error is only logged, so it
                    // cannot replace the result or the read error being rethrown.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            result = writer.toString();
        }
        return result;
    }
}
