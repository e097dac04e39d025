// Stands in for the fleet-tracking server, which can't be had here. It answers the app's form posts
// to /api/<Name>.aspx with JSON arrays worked out from tracking-data.json and the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A refused request, answered with the error object. */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** One position; odo is the odometer there and dayKm the km driven that day up to it. */
    private static class Fix {
        long time;
        double lat, lon, speed, odo, dayKm;
        boolean on;
    }

    private final HttpServer server;
    private final JSONArray accounts;
    private final JSONArray vehicles;
    private final Map<String, List<Fix>> fixes = new HashMap<>();

    private TrackingServer(int port) throws Exception {
        InputStream in = TrackingServer.class.getResourceAsStream("/stubserver/tracking-data.json");
        JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        accounts = data.getJSONArray("accounts");
        vehicles = data.getJSONArray("vehicles");
        SimpleDateFormat stamp = format("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            JSONArray rows = v.getJSONArray("positions");
            List<Fix> list = new ArrayList<>();
            Fix prev = null;
            for (int k = 0; k < rows.length(); k++) {
                JSONArray r = rows.getJSONArray(k);
                Fix f = new Fix();
                f.time = stamp.parse(r.getString(0)).getTime();
                f.lat = r.getDouble(1);
                f.lon = r.getDouble(2);
                f.speed = r.getDouble(3);
                f.on = "ON".equals(r.getString(4));
                double d = prev == null ? 0 : distance(prev, f);
                f.odo = prev == null ? v.getDouble("odometer") : prev.odo + d;
                f.dayKm = prev != null && prev.time / DAY == f.time / DAY ? prev.dayKm + d : 0;
                list.add(f);
                prev = f;
            }
            fixes.put(v.getString("VehicleId"), list);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts the server on the port, or on a free one for 0. */
    public static TrackingServer start(int port) {
        try {
            return new TrackingServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("Tracking server did not start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        TrackingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        try {
            Map<String, String> p = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String path = ex.getRequestURI().getPath();
            JSONArray answer;
            try {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
            } catch (Refused r) {
                answer = new JSONArray().put(new JSONObject().put("Success", "0").put("Message", r.getMessage()));
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONArray answer(String name, Map<String, String> p) throws Exception {
        JSONArray result = new JSONArray();
        switch (name) {
            case "API_login.aspx": {
                JSONObject a = account("UserName", p.get("username"));
                if (a == null || !a.getString("password").equals(p.get("password"))) {
                    throw new Refused("Invalid username or password");
                }
                // Billing is not available here either, so every user reads as unsubscribed.
                return result.put(copy(a, "password").put("PaymentPopup", true));
            }
            case "API_VehicleDashboard.aspx": {
                JSONObject a = account("UserName", p.get("username"));
                if (a == null) {
                    throw new Refused("Unknown username");
                }
                for (JSONObject v : vehiclesOf(a)) {
                    result.put(dashboardVehicle(v));
                }
                return result;
            }
            case "API_GetAddressbyVehicleID.aspx": {
                JSONObject v = vehicle(null, p.get("VehicleID"));
                List<Fix> list = fixes.get(v.getString("VehicleId"));
                Fix f = list.get(list.size() - 1);
                return result.put(new JSONObject().put("adrs", v.getString("Address"))
                        .put("latitude", String.valueOf(f.lat)).put("longitude", String.valueOf(f.lon)));
            }
            // Positions load once from the data file and never advance, so live tracking keeps
            // answering each vehicle's last stored fix.
            case "API_LiveTracking.aspx": {
                JSONObject v = vehicle(accountById(p.get("userid")), p.get("vehicleId"));
                List<Fix> list = fixes.get(v.getString("VehicleId"));
                return result.put(position(v, list.size() - 1));
            }
            case "API_vehiclemap.aspx": {
                JSONObject a = accountById(p.get("userid"));
                if ("1".equals(p.get("mode"))) {
                    for (JSONObject v : vehiclesOf(a)) {
                        result.put(position(v, fixes.get(v.getString("VehicleId")).size() - 1));
                    }
                    return result;
                }
                if (!"3".equals(p.get("mode"))) {
                    throw new Refused("Unknown mode");
                }
                JSONObject v = vehicle(a, p.get("vehicleId"));
                for (int i : inRange(v, p)) {
                    result.put(position(v, i));
                }
                return result;
            }
            case "API_PerformanceRpt.aspx":
                return report(vehicle(accountById(p.get("userid")), p.get("vehicleId")), p);
            default:
                throw new Refused("Unknown request " + name);
        }
    }

    private JSONArray report(JSONObject v, Map<String, String> p) throws Exception {
        List<Fix> list = fixes.get(v.getString("VehicleId"));
        List<Integer> range = inRange(v, p);
        JSONArray result = new JSONArray();
        if ("1".equals(p.get("mode"))) {
            Map<Long, Double> perDay = new LinkedHashMap<>();
            Fix prev = null;
            for (int i : range) {
                Fix f = list.get(i);
                Double sum = perDay.get(f.time / DAY);
                perDay.put(f.time / DAY, sum == null ? 0 : sum + distance(prev, f));
                prev = f;
            }
            SimpleDateFormat day = format("dd MMM yyyy");
            for (Map.Entry<Long, Double> e : perDay.entrySet()) {
                result.put(new JSONObject().put("Date", day.format(new Date(e.getKey() * DAY)))
                        .put("Distance Travelled(kms)", decimal(e.getValue())));
            }
        } else if ("2".equals(p.get("mode"))) {
            double low, high;
            try {
                low = Double.parseDouble(p.get("strtspeed"));
                high = Double.parseDouble(p.get("endspeed"));
            } catch (RuntimeException e) {
                throw new Refused("Invalid speed range");
            }
            SimpleDateFormat time = format("yyyy-MM-dd'T'HH:mm:ss");
            for (int i : range) {
                Fix f = list.get(i);
                if (f.speed >= low && f.speed <= high) {
                    result.put(new JSONObject().put("Event Time", time.format(new Date(f.time)))
                            .put("Speed", decimal(f.speed)));
                }
            }
        } else {
            throw new Refused("Unknown mode");
        }
        return result;
    }

    private JSONObject dashboardVehicle(JSONObject v) throws JSONException {
        List<Fix> list = fixes.get(v.getString("VehicleId"));
        Fix f = list.get(list.size() - 1);
        // How long the vehicle has been in its present state, up to its latest position.
        int k = list.size() - 1;
        while (k > 0 && state(list.get(k - 1)).equals(state(f))) {
            k--;
        }
        long minutes = (f.time - list.get(k).time) / 60000;
        return copy(v, "AccId", "odometer", "positions")
                .put("speed", speed(f))
                .put("latitude", String.valueOf(f.lat))
                .put("longitude", String.valueOf(f.lon))
                .put("Checkin", format("dd MMM yyyy hh:mm a").format(new Date(f.time)))
                .put("Ignition", f.on ? "Ignition On" : "Ignition Off")
                .put("Odometer", decimal(f.odo) + " km")
                .put("LstRunIdletime", String.format(Locale.US, "%s %d:%02d hrs", state(f), minutes / 60, minutes % 60))
                .put("counts", list.size());
    }

    private JSONObject position(JSONObject v, int i) throws JSONException {
        Fix f = fixes.get(v.getString("VehicleId")).get(i);
        return new JSONObject()
                .put("counts", String.valueOf(i + 1))
                .put("latitude", String.valueOf(f.lat))
                .put("longitude", String.valueOf(f.lon))
                .put("datetime", format("MMM dd yyyy hh:mm:ss:SSSa").format(new Date(f.time)))
                .put("distance", decimal(f.dayKm) + " km")
                .put("vehicleType", v.getString("vehicleType"))
                .put("ignition", f.on ? "ON" : "OFF")
                .put("speed", speed(f))
                .put("todaysODO", decimal(f.odo) + " km")
                .put("vehicleName", v.getString("vehicleName"));
    }

    /** Indexes of the vehicle's positions from startdate to the end of the enddate minute. */
    private List<Integer> inRange(JSONObject v, Map<String, String> p) throws Exception {
        long from = date(p.get("startdate"));
        long to = date(p.get("enddate")) + 60000;
        List<Fix> list = fixes.get(v.getString("VehicleId"));
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).time >= from && list.get(i).time < to) {
                result.add(i);
            }
        }
        return result;
    }

    private long date(String text) throws Refused {
        try {
            SimpleDateFormat f = format("dd MMM yyyy HH:mm");
            f.setLenient(false);
            return f.parse(text.trim()).getTime();
        } catch (Exception e) {
            throw new Refused("Invalid date: " + text);
        }
    }

    private JSONObject account(String key, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.get(key).toString().equals(value)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject accountById(String id) throws Exception {
        JSONObject a = account("AccId", id);
        if (a == null) {
            throw new Refused("Unknown account id: " + id);
        }
        return a;
    }

    private List<JSONObject> vehiclesOf(JSONObject a) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getInt("AccId") == a.getInt("AccId")) {
                result.add(vehicles.getJSONObject(i));
            }
        }
        return result;
    }

    /** The vehicle with that id, which must belong to the account when one is given. */
    private JSONObject vehicle(JSONObject a, String id) throws Exception {
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            if (v.getString("VehicleId").equals(id) && (a == null || v.getInt("AccId") == a.getInt("AccId"))) {
                return v;
            }
        }
        throw new Refused("Unknown vehicle id: " + id);
    }

    private static JSONObject copy(JSONObject o, String... skip) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!Arrays.asList(skip).contains(key)) {
                result.put(key, o.get(key));
            }
        }
        return result;
    }

    private static String state(Fix f) {
        return f.speed > 0 ? "Running" : f.on ? "Waiting" : "Idle";
    }

    private static String speed(Fix f) {
        return decimal(f.speed) + " km/h";
    }

    private static String decimal(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** Great-circle distance in km. */
    private static double distance(Fix a, Fix b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** All times are wall-clock times, so the server reads and writes them in UTC. */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
