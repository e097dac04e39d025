/*
 * Posts form parameters to endpoints under "/api/" on a server and hands the JSON array responses
 * to a NetworkResponseHandler. Each public request method stores its handler in the shared field,
 * fills a ContentValues and calls call(). call() builds the URL, adds each value as a body
 * parameter and sends the request asynchronously through AndroidNetworking. The handler field is
 * overwritten by every request method and read only when a response arrives, so a response goes to
 * whichever handler was set most recently on this instance.
 */
package commons;

import android.content.ContentValues;
import android.os.Build;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkService {

    private static final String SERVER_IP = "https://www.fleet-tracking.example";
    /**
     * System property naming the server address; SERVER_IP when it is not set. Read per request.
     */
    public static final String SERVER_PROPERTY = "nuevas.server";
    private NetworkResponseHandler handler;

    public void login(String email, String password, String token, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("username", email);
        cv.put("password", password);
        // Only the username and password are sent; the token argument is not added.
        call("API_login.aspx", cv);
    }

    /**
     * Uses the same endpoint as getVehicleAddress but also sends a mode, an int that call turns
     * into text.
     */
    public void getLatLong(String vehicleId, int mode, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("VehicleID", vehicleId);
        cv.put("mode", mode);
        call("API_GetAddressbyVehicleID.aspx", cv);
    }

    public void getVehicleAddress(String vehicleId, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("VehicleID", vehicleId);
        call("API_GetAddressbyVehicleID.aspx", cv);
    }

    /**
     * For example, manufacturer "maker" with model "Z1" gives "Maker Z1", and model "maker Z1"
     * also gives "Maker Z1". The startsWith check is case-sensitive, so model "Maker Z1" gives
     * "Maker Maker Z1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Returns "" for null or empty input, and only changes the first character.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    public void getvehicles(String user_name, String mode, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("username", user_name);
        cv.put("mode", mode);
        call("API_VehicleDashboard.aspx", cv);
    }


    public void gethistory(String user_id, String mode, String vehID, String start_date, String end_date, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("userid", user_id);
        cv.put("mode", mode);
        cv.put("vehicleId", vehID);
        cv.put("startdate", start_date);
        cv.put("enddate", end_date);
        call("API_vehiclemap.aspx", cv);
    }

    public void livetrack(String user_id, String vehID, String mode, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("userid", user_id);
        cv.put("mode", mode);
        cv.put("vehicleId", vehID);
        call("API_LiveTracking.aspx", cv);
    }

    public void groupmap(String user_id, String mode, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("userid", user_id);
        cv.put("mode", mode);
        call("API_vehiclemap.aspx", cv);
    }

    /**
     * Every report request also sends the same fixed values for strtspeed, endspeed and interval.
     */
    public void getreport(String user_id, String mode, String vehID, String start_date, String end_date, NetworkResponseHandler handler) {
        this.handler = handler;
        ContentValues cv = new ContentValues();
        cv.put("userid", user_id);
        cv.put("mode", mode);
        cv.put("vehicleId", vehID);
        cv.put("startdate", start_date);
        cv.put("enddate", end_date);
        cv.put("strtspeed", "50");
        cv.put("endspeed", "80");
        cv.put("interval", "30");

        call("API_PerformanceRpt.aspx", cv);
    }


    private void call(String uri, ContentValues cv) {
        // For example, login posts to the base address followed by "/api/API_login.aspx".
        final String endPoint = System.getProperty(SERVER_PROPERTY, SERVER_IP) + "/api/" + uri;
        Log.v("NTWRK", "Connecting to " + endPoint);
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(endPoint);
        // Every value is sent through toString, so ints such as mode go as text. A null value
        // throws NullPointerException here, before anything is sent.
        for (Map.Entry<String, Object> entry : cv.valueSet()) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            builder.addBodyParameter(key, value);
            // The password is masked in the log, while all other parameters are logged as they
            // are.
            Log.v("NTWRK", "key :" + key + ", value : " + ("password".equals(key) ? "***" : value));
        }
        // The tag groups every request from this class, so the library can cancel them together by
        // tag.
        builder.setTag("Nuevas");
        builder.setPriority(Priority.HIGH);
        builder.build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray rspdata) {
                // Any exception here, including one thrown from the handler's onSuccess, is only
                // logged; onFailure is not called in that case.
                try {
                    // The array response is wrapped under the "response" key
                    JSONObject data = new JSONObject();
                    data.put("response", rspdata);
                    handler.onSuccess(data);
                } catch (Exception e) {
                    Log.e("NTWRK", "Error parsing response data");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                Log.e("NTWRK", "Network Error : " + anError.toString());
                // The handler learns only that the request failed; the error detail goes no
                // further than the log.
                handler.onFailure();
            }
        });
    }

}
