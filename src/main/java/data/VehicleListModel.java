/*
 * Plain in-memory holder with the same fields as Vehicle, but without the Realm base class, JSON
 * mapping or null-guarded address update; every member is a direct getter or setter. Because it is
 * not a RealmObject, instances can be changed without a write transaction. It has no constructor
 * or method that converts to or from Vehicle, so data moves between the two only through the
 * individual accessors.
 */
package data;

public class VehicleListModel {

    /**
     * Has no link to the flag of the same name in Vehicle; it starts false and changes only
     * through setDisplayed.
     */
    private boolean isDisplayed;
    /**
     * Unlike in Vehicle, nothing here copies odometer into todaysODO; each field is set on its own
     * and stays null until its setter is called.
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
     * The only int field; when it is never set it reads as 0, not null.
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

    /**
     * The AC accessors use a lowercase a (getaC, getaCdisplay, setaC, setaCdisplay), while Vehicle
     * uses getAC and getACdisplay, so code that switches between the two types must change these
     * calls.
     */
    public String getaC() {
        return aC;
    }

    public String getVechicleId() {
        return vechicleId;
    }

    public String getaCdisplay() {
        return aCdisplay;
    }

    public String getAddress() {
        return address;
    }

    public String getCheckin() {
        return checkin;
    }

    public String getFuel() {
        return fuel;
    }

    public String getIgnition() {
        return ignition;
    }

    public String getLoadunload() {
        return loadunload;
    }

    public String getLstRunIdletime() {
        return lstRunIdletime;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getStatus() {
        return status;
    }

    public String getCloud() {
        return cloud;
    }

    public int getCounts() {
        return counts;
    }

    public String getFuelLitr() {
        return fuelLitr;
    }

    public String getFuelshow() {
        return fuelshow;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPanicButton() {
        return panicButton;
    }

    public String getPowerCut() {
        return powerCut;
    }

    public String getSpeed() {
        return speed;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getTodaysODO() {
        return todaysODO;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public void setaC(String aC) {
        this.aC = aC;
    }

    public void setVechicleId(String vechicleId) {
        this.vechicleId = vechicleId;
    }

    public void setaCdisplay(String aCdisplay) {
        this.aCdisplay = aCdisplay;
    }

    /**
     * Has no null guard, unlike Vehicle.updateAddress: passing null clears the stored address.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public void setLoadunload(String loadunload) {
        this.loadunload = loadunload;
    }

    public void setLstRunIdletime(String lstRunIdletime) {
        this.lstRunIdletime = lstRunIdletime;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    /**
     * Accepts any int, including negative values; no range check is made.
     */
    public void setCounts(int counts) {
        this.counts = counts;
    }

    public void setFuelLitr(String fuelLitr) {
        this.fuelLitr = fuelLitr;
    }

    public void setFuelshow(String fuelshow) {
        this.fuelshow = fuelshow;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPanicButton(String panicButton) {
        this.panicButton = panicButton;
    }

    public void setPowerCut(String powerCut) {
        this.powerCut = powerCut;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setTodaysODO(String todaysODO) {
        this.todaysODO = todaysODO;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setDisplayed(boolean displayed) {
        isDisplayed = displayed;
    }
}
