/*
 * Static app-wide state and helpers: the logged-in user, the vehicle lists that screens share,
 * date formats, realm and SharedPreferences access, and small list and string utilities. The
 * lookups by vehicle id and by index all read filteredList, so their results follow whatever that
 * list holds at the moment of the call. There are two realm sources. getPersistentRealmInstance
 * returns the default realm used by saveNotification, while getRealmInstance opens an in-memory
 * realm named "myrealm.realm".
 */
package commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import data.NVSNotification;
import data.User;
import data.VPosition;
import data.Vehicle;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Commons {

    /**
     * Maps the two date buttons to the numbers 0 and 1, which val() returns.
     */
    public enum DateButtons {
        from(0), to(1);

        private final int value;

        private DateButtons(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    public static final int NETWORK_DELAY = 100;
    public static final int LIVE_TRACK_REFRESH_RATE = 30000;
    public static final int GROUP_LIVE_TRACK_REFRESH_RATE = 30000;

    public static User user;
    public static ArrayList<Vehicle> vehicleList = new ArrayList<>();
    /**
     * A mutable shared list. The adapter in VehicleListFragment and every vehicle lookup below
     * read this list, not vehicleList.
     */
    public static ArrayList<Vehicle> filteredList = new ArrayList<>();

    /**
     * Incoming timestamps are parsed with serverDateFormat1, pattern "d/MM/yyyy h:mm:ss a", and
     * stored as text in this display pattern.
     */
    public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault());
    public static SimpleDateFormat serverDateFormat1 = new SimpleDateFormat("d/MM/yyyy h:mm:ss a", Locale.getDefault());

    public static String APP_PREFS = "NUEVAS.C45021";
    public static String SYNC_TIME = "C45021.SYNC.TIME";
    public static String APP_VERSION = "C45021.APP.VERSION";

    public static long SYNC_DIFF = 5 * 60 * 1000;


    /**
     * The OK button has a null listener, so it only dismisses the dialog.
     */
    public static void showAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNeutralButton("OK", null).show();
    }

    public static void saveNotification(String title, String body, String timestamp, String type) {


        Log.d("NFMS", type);

        // The default realm is opened and a transaction started before parsing; the try/finally
        // below guarantees the transaction is ended and the realm closed.
        Realm realm = Commons.getPersistentRealmInstance();
        realm.beginTransaction();

        // Now is the fallback, kept when the timestamp cannot be parsed.
        Date saveDate = new Date();

        try {
            saveDate = Commons.serverDateFormat1.parse(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parameter is reused to hold the display form that gets stored.
        timestamp = Commons.displayDateFormat.format(saveDate);


        try {
            NVSNotification mNVS = realm.createObject(NVSNotification.class);

            mNVS.setTimestamp(timestamp);
            mNVS.setBody(body);
            mNVS.setTitle(title);
            // Content and body are both set from the body argument.
            mNVS.setContent(body);
            mNVS.setType(type);
            mNVS.setRead(false);

            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }

    public static Realm getPersistentRealmInstance() {
        return Realm.getDefaultInstance();
    }

    public static Realm getRealmInstance() {
        // Each call builds the same named in-memory configuration, so every caller reaches the
        // same realm. The caller owns the returned instance.
        RealmConfiguration config = new RealmConfiguration.Builder().name("myrealm.realm").inMemory().build();
        return Realm.getInstance(config);
    }

    public static String getString(JSONObject obj, String key) {
        if (obj.has(key)) {
            // A missing key yields "" instead of an exception.
            return obj.optString(key);
        }
        return "";
    }

    /**
     * Keeps the elements at even indices. For example, 5 points keep indices 0, 2 and 4, giving 3
     * points; an empty list gives an empty list.
     */
    public static ArrayList<LatLng> getAltLatLngList(ArrayList<LatLng> list) {
        ArrayList<LatLng> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i % 2 == 0) {
                newList.add(list.get(i));
            }
        }

        return newList;
    }

    /**
     * Same thinning as getAltLatLngList, applied to positions.
     */
    public static ArrayList<VPosition> getAltPositionList(ArrayList<VPosition> list) {
        ArrayList<VPosition> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i % 2 == 0) {
                newList.add(list.get(i));
            }
        }

        return newList;
    }

    /**
     * commit writes synchronously, while SavePref uses apply, which writes in the background.
     */
    public static void DeletePref(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "NuevasSP", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }

    public static void SavePref(Context mContext, String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "NuevasSP", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Returns null when the key has never been saved or has been deleted.
     */
    public static String GetPref(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "NuevasSP", Context.MODE_PRIVATE);

        return sp.getString(key, null);

    }

    /**
     * Names are in filteredList order, so names[i] belongs to getVehicleIDAtIndex(i).
     */
    public static String[] getVehicleNames() {
        String[] names = new String[Commons.filteredList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Commons.filteredList.get(i).getVehicleName();
        }

        return names;
    }

    /**
     * The ids are compared ignoring case. The result is 0 both for a match at the first position
     * and for no match at all.
     */
    public static int getIndexForVehicleID(String vehicleID) {

        for (int i = 0; i < Commons.filteredList.size(); i++) {
            if (Commons.filteredList.get(i).getVechicleId().equalsIgnoreCase(vehicleID)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException when the index is outside filteredList, including for any
     * index when the list is empty.
     */
    public static String getVehicleIDAtIndex(int index) {
        return Commons.filteredList.get(index).getVechicleId();
    }

    /**
     * Matches ignoring case and returns null when no vehicle has the id.
     */
    public static Vehicle getVehicleForID(String vehicleID) {
        for (int i = 0; i < Commons.filteredList.size(); i++) {
            if (Commons.filteredList.get(i).getVechicleId().equalsIgnoreCase(vehicleID)) {
                return Commons.filteredList.get(i);
            }
        }

        return null;
    }


    public static void setDateTextToButton(TextView view, Date date) {
        view.setText(getFormattedDate(date));
    }

    public static String getFormattedDate(Date date) {
        // A fresh 24-hour formatter is built on each call, unlike the 12-hour displayDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        return sdf.format(date);
    }


    // Splits camel case and letter/non-letter boundaries with spaces
    public static String humane(String s) {
        // For example, "ACDisplay" becomes "AC Display" through the first rule, and "lastRunIdle2"
        // becomes "last Run Idle 2" through the second and third rules.
        final String regex = String.format("%s|%s|%s",
                "(?<=[A-Z])(?=[A-Z][a-z])",
                "(?<=[^A-Z])(?=[A-Z])",
                "(?<=[A-Za-z])(?=[^A-Za-z])"
        );

        return s.replaceAll(regex, " ");
    }
}
