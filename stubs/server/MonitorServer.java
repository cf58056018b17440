package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the tracking company's monitoring and report server, which cannot be had here. It
 * answers the calls that the app and ru.drarinia.api make, in their XML and JSON formats, from the
 * data it is given (one record a line, as stubs/server/demo-data.txt shows) and what the calls
 * change: issued keys, registered devices, closed waypoints and crash reports.
 *
 * Start: java stubs/server/MonitorServer.java [port] [data file]   (8044, stubs/server/demo-data.txt)
 */
public class MonitorServer {
    private HttpServer http;
    private List<String[]> records = new ArrayList<>();
    private final Map<String, String> userKeys = new HashMap<>();
    private final Map<String, String> driverKeys = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    private final Set<String> driverDevices = new HashSet<>();
    private final Map<String, String[]> reports = new HashMap<>();
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8044;
        String file = args.length > 1 ? args[1] : "stubs/server/demo-data.txt";
        MonitorServer server = new MonitorServer();
        server.load(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        server.start(port);
        System.out.println("Monitoring server stand-in on port " + port + " with " + file);
    }

    /** Replaces the data and forgets registrations, reports and changes; issued keys stay valid. */
    public synchronized void load(String data) {
        records = new ArrayList<>();
        for (String line : data.split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] r = line.trim().split("\\|", -1);
            for (int i = 1; i < r.length; i++)
                if (r[i].matches("-?\\d+ \\d\\d:\\d\\d"))
                    r[i] = utc(new Date(time(r[i].split(" ")[0], r[i].split(" ")[1])));
            records.add(r);
        }
        devices.clear();
        driverDevices.clear();
        reports.clear();
        crashReports.clear();
        requests.clear();
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** The method and URL of each call since the data was loaded, as a proxy's log would keep them. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int code;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = parseForm(exchange.getRequestURI().getRawQuery());
            String text = readAll(exchange.getRequestBody());
            if (!text.startsWith("{"))
                q.putAll(parseForm(text));
            Object[] reply;
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                reply = route(exchange.getRequestMethod(), path, q, text);
            }
            code = (Integer) reply[0];
            body = String.valueOf(reply[1]).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object[] route(String method, String path, Map<String, String> q, String body) {
        boolean post = method.equals("POST");
        if (path.equals("/login"))
            return login(q.get("Username"), q.get("Password"));
        if (path.equals("/crashreport") && post) {
            crashReports.add(q);
            System.out.println("Crash report: " + q);
            return ok("");
        }
        if (path.equals("/driver/login"))
            return driverLogin(q.get("Login"), q.get("Password"), q.get("IMEI"));
        if (path.startsWith("/driver/way"))
            return logistics(post, path, q);
        if (path.equals("/report/mobilehistorytrack"))
            return track(q.get("reportId"));

        String user = userKeys.get(q.containsKey("ApiKey") ? q.get("ApiKey") : q.get("apiKey"));
        if (user == null)
            return reply(401, "Unknown ApiKey");
        Set<String> visible = new HashSet<>(Arrays.asList(first("user", 1, user)[3].split(",")));
        switch (path) {
            case "/company":
                return ok(xml("Company", all("company"), visible, "Id:1", "Name:2"));
            case "/object":
                if (!visible.contains(q.get("CompanyId")))
                    return reply(403, "No access to the company");
                return ok(xml("Object", rows("object", 2, q.get("CompanyId")), null,
                        "Id:1", "Name:3", "Number:4", "Label:5", "Description:6"));
            case "/driver":
                if (!visible.contains(q.get("CompanyId")))
                    return reply(403, "No access to the company");
                return ok(xml("Driver", rows("driver", 2, q.get("CompanyId")), null, "Id:1", "Name:3"));
            case "/lastdata/info":
                return lastData(ids(body, "Objects"), visible, false);
            case "/lastdata/tire":
                return lastData(ids(body, "Object"), visible, true);
            case "/device/check":
                return ok(String.valueOf(devices.contains(q.get("IMEI"))));
            case "/driver/device/check":
                return ok(String.valueOf(driverDevices.contains(q.get("IMEI"))));
            case "/device/register":
            case "/driver/device/register":
                if (!post)
                    break;
                if (!visible.contains(q.get("CompanyId")))
                    return reply(403, "No access to the company");
                (path.startsWith("/driver") ? driverDevices : devices).add(q.get("IMEI"));
                return ok("");
            case "/report/mobilehistory2":
                return history(q);
        }
        return reply(404, "Not found");
    }

    private Object[] login(String name, String password) {
        String[] user = first("user", 1, name);
        if (user == null || !user[2].equals(password))
            return reply(401, "Wrong user name or password");
        String key = UUID.randomUUID().toString().replace("-", "");
        userKeys.put(key, name);
        return ok(key);
    }

    private Object[] driverLogin(String login, String password, String imei) {
        String[] driver = first("driver", 4, login);
        if (driver == null || !driver[5].equals(password) || !driver[6].equals(imei))
            return reply(401, "Wrong login, password or device");
        String key = UUID.randomUUID().toString().replace("-", "");
        driverKeys.put(key, driver[1]);
        return ok(key);
    }

    /** Ways and waypoints of the driver whose key is given; a POST closes or changes a waypoint. */
    private Object[] logistics(boolean post, String path, Map<String, String> q) {
        String driver = driverKeys.get(q.get("ApiKey"));
        if (driver == null)
            return reply(401, "Unknown ApiKey");
        Set<String> ways = new HashSet<>();
        for (String[] way : all("way"))
            if (way[2].equals(driver))
                ways.add(way[1]);
        Date since = q.containsKey("ModifiedDate") ? parse("yyyy-MM-dd'T'HH:mm", q.get("ModifiedDate")) : null;

        if (path.equals("/driver/ways")) {
            List<String[]> found = new ArrayList<>();
            for (String[] way : all("way"))
                if (ways.contains(way[1]) && way[5].equals(q.get("Status")) && after(way[6], since))
                    found.add(way);
            return ok(xml("Way", found, null, "Id:1", "ObjectId:3", "Number:4", "Status:5", "Modified:6"));
        }
        if (path.equals("/driver/waypoints")) {
            List<String[]> found = new ArrayList<>();
            for (String[] point : all("waypoint"))
                if (ways.contains(point[2]) && after(point[15], since))
                    found.add(point);
            return ok(xml("Waypoint", found, null, "Id:1", "WayId:2", "CompanyId:3", "Number:4", "Status:5",
                    "Lat:6", "Lon:7", "Address:8", "Phone:9", "From:10", "To:11", "MoneyRequired:12",
                    "Description:13", "CloseTime:14", "Modified:15", "Recipient:16", "MoneyActually:17"));
        }
        Matcher m = Pattern.compile("/driver/waypoints/(\\d+)").matcher(path);
        if (post && m.matches()) {
            for (String[] point : all("waypoint")) {
                if (point[1].equals(m.group(1)) && ways.contains(point[2])) {
                    String now = utc(new Date());
                    point[5] = q.get("Status");
                    point[14] = now;
                    point[15] = now;
                    point[16] = q.get("Recipient");
                    point[17] = q.get("MoneyActually");
                    return ok("");
                }
            }
        }
        return reply(404, "No such waypoint");
    }

    private Object[] lastData(List<String> ids, Set<String> visible, boolean tires) {
        StringBuilder xml = new StringBuilder("<ArrayOfLastSnapshotInfo>");
        for (String id : ids) {
            String[] o = first("object", 1, id);
            if (o == null || !visible.contains(o[2]))
                continue;
            if (first("company", 1, o[2])[3].equals("yes"))
                return reply(403, "Financial block");
            String time = utc(minutesAgo(o[8]));
            StringBuilder values = new StringBuilder();
            if (tires) {
                String[] tire = first("tire", 1, id);
                if (tire == null)
                    continue;
                String[] v = tire[2].split(",");
                for (int i = 0; i < v.length; i++)
                    values.append(value(i < 12 ? "Давление " + (i + 1) : "Температура " + (i - 11), v[i], i < 12 ? "Атм" : "℃", utc(new Date())));
            } else {
                for (String[] v : all("value"))
                    if (v[1].equals(id))
                        values.append(value(v[2], v[3], v[4], time));
            }
            xml.append("<LastSnapshotInfo><LastGPS>").append(tag("ObjectId", id)).append(tag("DeviceTime", time))
                    .append(tag("Lat", o[9])).append(tag("Lon", o[10])).append(tag("Speed", o[11]))
                    .append(tag("Direction", o[12])).append(tag("Height", "0")).append(tag("Mileage", "0"))
                    .append(tag("Satellites", o[13])).append(tag("Address", o[14]))
                    .append(tag("Parking", String.valueOf(o[11].equals("0"))))
                    .append(tag("LastConnectionTime", time)).append(tag("LastDurationTime", time))
                    .append("</LastGPS><LastValues>").append(values).append("</LastValues>")
                    .append(tag("State", o[7])).append(tag("StateTime", time)).append("</LastSnapshotInfo>");
        }
        return ok(xml.append("</ArrayOfLastSnapshotInfo>").toString());
    }

    /**
     * The object's day report between startTime and endTime (dates, this machine's time zone): its
     * parkings, refuels and drains, and summary values worked out from them and from its track.
     */
    private Object[] history(Map<String, String> q) {
        String object = q.get("objectId");
        String[] o = first("object", 1, object);
        if (o == null)
            return reply(404, "No such object");
        long from = parse("yyyy-MM-dd", q.get("startTime")).getTime();
        long to = parse("yyyy-MM-dd", q.get("endTime")).getTime();
        String reportId = UUID.randomUUID().toString();
        reports.put(reportId, new String[] { object, String.valueOf(from), String.valueOf(to) });

        List<String> parkings = new ArrayList<>(), refuels = new ArrayList<>(), drains = new ArrayList<>();
        double refuelled = 0, drained = 0;
        for (String[] r : records) {
            if (r.length < 6 || !r[1].equals(object) || !Arrays.asList("parking", "refuel", "drain").contains(r[0]))
                continue;
            long start = time(r[2], r[3]), end = time(r[2], r[4]);
            if (start < from || start >= to)
                continue;
            String json = "{\"From\":\"/Date(" + start + "+0000)/\",\"To\":\"/Date(" + end + "+0000)/\",\"Address\":" + json(r[5]);
            if (r[0].equals("parking")) {
                parkings.add(json + "}");
            } else {
                (r[0].equals("refuel") ? refuels : drains).add(json + ",\"Value\":" + r[6] + "}");
                if (r[0].equals("refuel"))
                    refuelled += Double.parseDouble(r[6]);
                else
                    drained += Double.parseDouble(r[6]);
            }
        }
        List<double[]> points = positions(object, from, to);
        double distance = 0, top = 0;
        for (int i = 0; i < points.size(); i++) {
            top = Math.max(top, points.get(i)[2]);
            if (i > 0)
                distance += kilometres(points.get(i - 1), points.get(i));
        }
        boolean events = !points.isEmpty() || !parkings.isEmpty() || !refuels.isEmpty() || !drains.isEmpty();
        String summary = !events ? "[]" : "[" + summary("Пробег", String.format(Locale.US, "%.1f", distance), "км") + ","
                + summary("Максимальная скорость", String.format(Locale.US, "%.0f", top), "км/ч") + ","
                + summary("Стоянок", String.valueOf(parkings.size()), "шт.") + ","
                + summary("Заправлено", String.format(Locale.US, "%.1f", refuelled), "л") + ","
                + summary("Слито", String.format(Locale.US, "%.1f", drained), "л") + "]";
        return ok("{\"ReportId\":" + json(reportId) + ",\"ObjectId\":" + object + ",\"SummaryValues\":" + summary
                + ",\"Parking\":" + parkings + ",\"Refuels\":" + refuels + ",\"FuelDrains\":" + drains + "}");
    }

    /** The positions of a report made by history(). */
    private Object[] track(String reportId) {
        String[] report = reports.get(reportId);
        if (report == null)
            return reply(404, "No such report");
        StringBuilder json = new StringBuilder("{\"Positions\":[");
        for (double[] p : positions(report[0], Long.parseLong(report[1]), Long.parseLong(report[2])))
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(String.format(Locale.US,
                    "{\"Lat\":%.6f,\"Lon\":%.6f,\"Direction\":%.0f}", p[0], p[1], p[3]));
        return ok(json.append("]}").toString());
    }

    /** Track points: lat, lon, speed, direction, in time order as the data lists them. */
    private List<double[]> positions(String object, long from, long to) {
        List<double[]> points = new ArrayList<>();
        for (String[] r : all("track")) {
            long t = time(r[2], r[3]);
            if (r[1].equals(object) && t >= from && t < to)
                points.add(new double[] { Double.parseDouble(r[4]), Double.parseDouble(r[5]),
                        Double.parseDouble(r[6]), Double.parseDouble(r[7]) });
        }
        return points;
    }

    private static double kilometres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private List<String[]> all(String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records)
            if (r[0].equals(kind))
                found.add(r);
        return found;
    }

    /** Records of a kind whose field equals value. */
    private List<String[]> rows(String kind, int field, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : all(kind))
            if (r[field].equals(value))
                found.add(r);
        return found;
    }

    private String[] first(String kind, int field, String value) {
        List<String[]> found = rows(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * ArrayOfX of the records (those whose field 1 is in only, where given), as "Tag:field" says; an
     * empty field is left out, as the server leaves out null values.
     */
    private static String xml(String item, List<String[]> rows, Set<String> only, String... fields) {
        StringBuilder xml = new StringBuilder("<ArrayOf" + item + ">");
        for (String[] row : rows) {
            if (only != null && !only.contains(row[1]))
                continue;
            xml.append("<").append(item).append(">");
            for (String f : fields) {
                String[] p = f.split(":");
                String value = row.length > Integer.parseInt(p[1]) ? row[Integer.parseInt(p[1])] : "";
                if (value != null && !value.isEmpty())
                    xml.append(tag(p[0], value));
            }
            xml.append("</").append(item).append(">");
        }
        return xml.append("</ArrayOf").append(item).append(">").toString();
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                + "</" + name + ">";
    }

    private static String value(String name, String value, String units, String time) {
        return "<LastValueInfo>" + tag("Name", name) + tag("Value", value) + tag("Units", units) + tag("DeviceTime", time)
                + "</LastValueInfo>";
    }

    private static String summary(String name, String value, String unit) {
        return "{\"Name\":" + json(name) + ",\"Value\":" + json(value) + ",\"Unit\":" + json(unit) + "}";
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static List<String> ids(String body, String key) {
        List<String> ids = new ArrayList<>();
        Matcher list = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[?([\\d,\\s]*)").matcher(body);
        if (list.find())
            for (String id : list.group(1).split("[,\\s]+"))
                if (!id.isEmpty())
                    ids.add(id);
        return ids;
    }

    /** A data time "D HH:mm": D days from today, in this machine's time zone. */
    private static long time(String day, String hhmm) {
        String[] hm = hhmm.split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, Integer.parseInt(day));
        return c.getTimeInMillis();
    }

    private static boolean after(String utcTime, Date since) {
        return since == null || (!utcTime.isEmpty() && parseUtc(utcTime).after(since));
    }

    private static Date minutesAgo(String minutes) {
        return new Date(System.currentTimeMillis() - Long.parseLong(minutes) * 60000);
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date parseUtc(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return parse(format, text);
    }

    private static Date parse(String pattern, String text) {
        return parse(new SimpleDateFormat(pattern, Locale.US), text);
    }

    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Bad time: " + text);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty())
            return map;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object[] ok(String body) {
        return reply(200, body);
    }

    private static Object[] reply(int code, String body) {
        return new Object[] { code, body };
    }
}
