/*
 * Holds one vehicle's status record as a Realm-persisted object that is filled from a JSON object
 * and can be written back out as a new JSON object. The JSON constructor and copyFromJsonObject
 * apply the same key-to-field mapping: the first builds a new instance, and the second refreshes
 * an existing one in place. Neither of them touches isDisplayed. Nearly every value is stored as a
 * String read through Commons.getString, and only counts is read as an int. toJsonObject writes
 * under its own set of keys, which are not the keys the two readers look up.
 */
package data;

import commons.Commons;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle extends RealmObject {

    /**
     * Set only through setDisplayed; neither JSON reader assigns it, so a refresh through
     * copyFromJsonObject keeps its current value.
     */
    private boolean isDisplayed;

    /**
     * Loaded from the same "Odometer" key as odometer, so right after either JSON reader runs both
     * fields hold the same value; they drift apart only when a setter changes one of them.
     */
    private String todaysODO;

    private String vechicleId;
    private String aC;
    private String aCdisplay;
    private String address;
    private String checkin;
    private String fuel;
    private String ignition;
    private String loadunload;
    private String lstRunIdletime;
    private String odometer;
    private String status;
    private String cloud;
    /**
     * The only numeric field; both readers use optInt, so a missing or non-numeric "counts"
     * becomes 0.
     */
    private int counts;
    private String fuelLitr;
    private String fuelshow;
    private String latitude;
    private String longitude;
    private String panicButton;
    private String powerCut;
    private String speed;
    private String vehicleName;
    private String vehicleType;

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public void setDisplayed(boolean displayed) {
        isDisplayed = displayed;
    }

    public void setTodaysODO(String todaysODO) {
        this.todaysODO = todaysODO;
    }

    public String getTodaysODO() {
        return todaysODO;
    }

    public String getVechicleId() {
        return vechicleId;
    }

    public void setVechicleId(String vechicleId) {
        this.vechicleId = vechicleId;
    }

    public void setAC(String AC) {
        this.aC = AC;
    }

    public String getAC() {
        return aC;
    }

    public void setACdisplay(String ACdisplay) {
        this.aCdisplay = ACdisplay;
    }

    public String getACdisplay() {
        return aCdisplay;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public String getCheckin() {
        return checkin;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getFuel() {
        return fuel;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setLoadunload(String loadunload) {
        this.loadunload = loadunload;
    }

    public String getLoadunload() {
        return loadunload;
    }

    public void setLstRunIdletime(String lstRunIdletime) {
        this.lstRunIdletime = lstRunIdletime;
    }

    public String getLstRunIdletime() {
        return lstRunIdletime;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public int getCounts() {
        return counts;
    }

    public void setFuelLitr(String fuelLitr) {
        this.fuelLitr = fuelLitr;
    }

    public String getFuelLitr() {
        return fuelLitr;
    }

    public void setFuelshow(String fuelshow) {
        this.fuelshow = fuelshow;
    }

    public String getFuelshow() {
        return fuelshow;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setPanicButton(String panicButton) {
        this.panicButton = panicButton;
    }

    public String getPanicButton() {
        return panicButton;
    }

    public void setPowerCut(String powerCut) {
        this.powerCut = powerCut;
    }

    public String getPowerCut() {
        return powerCut;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Realm needs a public no-argument constructor to create instances itself; every field starts
     * at its default (null for strings, 0 for counts, false for isDisplayed).
     */
    public Vehicle() {
    }

    /**
     * Builds a new instance from one JSON record; a null record returns early and leaves every
     * field at its default, the same as the no-argument constructor.
     */
    public Vehicle(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        this.counts = jsonObject.optInt("counts");
        this.aC = Commons.getString(jsonObject, "AC");
        this.vechicleId = Commons.getString(jsonObject, "VehicleId");
        this.aCdisplay = Commons.getString(jsonObject, "ACdisplay");
        this.address = Commons.getString(jsonObject, "Address");
        this.checkin = Commons.getString(jsonObject, "Checkin");
        this.fuel = Commons.getString(jsonObject, "Fuel");
        this.ignition = Commons.getString(jsonObject, "Ignition");
        this.loadunload = Commons.getString(jsonObject, "Loadunload");
        this.lstRunIdletime = Commons.getString(jsonObject, "LstRunIdletime");
        this.odometer = Commons.getString(jsonObject, "Odometer");
        // The status key is read in upper case as "STATUS", while toJsonObject writes it as
        // "Status".
        this.status = Commons.getString(jsonObject, "STATUS");
        this.cloud = Commons.getString(jsonObject, "cloud");
        this.fuelLitr = Commons.getString(jsonObject, "fuelLitr");
        this.fuelshow = Commons.getString(jsonObject, "fuelshow");
        this.latitude = Commons.getString(jsonObject, "latitude");
        this.longitude = Commons.getString(jsonObject, "longitude");
        this.panicButton = Commons.getString(jsonObject, "panicButton");
        this.powerCut = Commons.getString(jsonObject, "powerCut");
        this.speed = Commons.getString(jsonObject, "speed");
        this.vehicleName = Commons.getString(jsonObject, "vehicleName");
        this.vehicleType = Commons.getString(jsonObject, "vehicleType");

        // Reads "Odometer" a second time to seed todaysODO, so both fields start out equal.
        this.todaysODO = Commons.getString(jsonObject, "Odometer");
    }

    /**
     * Unlike setAddress, a null argument is ignored and the stored address is kept; an empty
     * string still replaces it.
     */
    public void updateAddress(String address) {
        if (address != null) {
            this.address = address;
        }
    }

    /**
     * Overwrites this instance from a JSON record using the same key mapping as the JSON
     * constructor, so a change to any key has to be made in both places. A null record returns
     * with nothing changed. If this instance is managed by a Realm, these writes need an open
     * write transaction.
     */
    public void copyFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // optInt resets counts to 0 when the key is absent, so a record that lacks "counts" clears
        // the previous count instead of keeping it.
        this.counts = jsonObject.optInt("counts");
        this.aC = Commons.getString(jsonObject, "AC");
        this.vechicleId = Commons.getString(jsonObject, "VehicleId");
        this.aCdisplay = Commons.getString(jsonObject, "ACdisplay");
        this.address = Commons.getString(jsonObject, "Address");
        this.checkin = Commons.getString(jsonObject, "Checkin");
        this.fuel = Commons.getString(jsonObject, "Fuel");
        this.ignition = Commons.getString(jsonObject, "Ignition");
        this.loadunload = Commons.getString(jsonObject, "Loadunload");
        this.lstRunIdletime = Commons.getString(jsonObject, "LstRunIdletime");
        this.odometer = Commons.getString(jsonObject, "Odometer");
        this.status = Commons.getString(jsonObject, "STATUS");
        this.cloud = Commons.getString(jsonObject, "cloud");
        this.fuelLitr = Commons.getString(jsonObject, "fuelLitr");
        this.fuelshow = Commons.getString(jsonObject, "fuelshow");
        this.latitude = Commons.getString(jsonObject, "latitude");
        this.longitude = Commons.getString(jsonObject, "longitude");
        this.panicButton = Commons.getString(jsonObject, "panicButton");
        this.powerCut = Commons.getString(jsonObject, "powerCut");
        this.speed = Commons.getString(jsonObject, "speed");
        this.vehicleName = Commons.getString(jsonObject, "vehicleName");
        this.vehicleType = Commons.getString(jsonObject, "vehicleType");

        this.todaysODO = Commons.getString(jsonObject, "Odometer");
    }

    /**
     * Builds a new JSON object from the current fields under its own output keys. For example,
     * latitude is written as "Current Latitude" and fuelLitr as "FuelLiter", while the readers
     * look up "latitude" and "fuelLitr". Passing the result back into copyFromJsonObject therefore
     * does not restore those values.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("AC", this.aC);
            object.put("ACdisplay", this.aCdisplay);
            object.put("Address", this.address);
            object.put("Checkin", this.checkin);
            object.put("Fuel", this.fuel);
            object.put("Ignition", this.ignition);
            object.put("Loadunload", this.loadunload);
            object.put("LstRunIdletime", this.lstRunIdletime);
            object.put("Odometer", this.odometer);
            object.put("Status", this.status);
            object.put("Cloud", this.cloud);
            // counts is written as a number; every other value is written as the stored String.
            object.put("Counts", this.counts);
            object.put("FuelLiter", this.fuelLitr);
            object.put("Fuel Show", this.fuelshow);
            object.put("Current Latitude", this.latitude);
            object.put("Current Longitude", this.longitude);
            object.put("Panic Button", this.panicButton);
            object.put("Power Cut", this.powerCut);
            object.put("Current Speed", this.speed);
            object.put("Vehicle Name", this.vehicleName);
            object.put("Vehicle Type", this.vehicleType);
            object.put("Today's odometer", this.todaysODO);

        } catch (JSONException e) {
            // A JSONException stops the puts at the key that failed; the entries added before it
            // are still in the returned object.
            e.printStackTrace();
        }

        return object;
    }
}
