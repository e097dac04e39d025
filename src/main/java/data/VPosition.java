/*
 * Reads one position record from a JSON object, one Commons.getString call per key, and exposes
 * most fields through getters. No value is parsed or checked, so coordinates, speed and distance
 * stay text that the caller must convert. An object built with new is unmanaged by Realm and is
 * stored only when copied into a Realm.
 */
package data;

import commons.Commons;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * One position of a vehicle, from the history, live tracking or group map answers. Every field is
 * a String, as VPositionRealmProxyInterface declares.
 */
public class VPosition extends RealmObject {

    private String counts;
    private String latitude;
    private String datetime;
    private String distance;
    private String vehicleType;
    private String ignition;
    private String speed;
    private String todaysODO;
    private String longitude;
    private String vehicleName;

    /**
     * Realm needs this public no-argument constructor to create and load instances.
     */
    public VPosition() {
    }

    /**
     * A null object returns at once and leaves every field null; otherwise each field takes the
     * string that Commons.getString gives for the key of the same name, so the JSON keys must
     * match these field names exactly, case included.
     */
    public VPosition(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        this.counts = Commons.getString(jsonObject, "counts");
        this.latitude = Commons.getString(jsonObject, "latitude");
        this.datetime = Commons.getString(jsonObject, "datetime");
        this.distance = Commons.getString(jsonObject, "distance");
        this.vehicleType = Commons.getString(jsonObject, "vehicleType");
        this.ignition = Commons.getString(jsonObject, "ignition");
        this.speed = Commons.getString(jsonObject, "speed");
        this.todaysODO = Commons.getString(jsonObject, "todaysODO");
        this.longitude = Commons.getString(jsonObject, "longitude");
        this.vehicleName = Commons.getString(jsonObject, "vehicleName");
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDistance() {
        return distance;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTodaysODO() {
        return todaysODO;
    }

    public String getVehicleName() {
        return vehicleName;
    }
}
