/*
 * Holds a driver's name, phone and vehicle number as a Realm object with plain getters and
 * setters; nothing is checked, so any field stays null until its setter runs.
 */
package data;

import io.realm.RealmObject;

/**
 * Realm-persisted driver, linked to a vehicle by the vehicle's name in vehicleNo.
 */
public class Driver extends RealmObject {

    private String name;
    private String phone;
    private String vehicleNo;

    /**
     * Realm needs this public no-argument constructor to create and load instances.
     */
    public Driver() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }
}
