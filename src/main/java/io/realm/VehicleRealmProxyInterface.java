/*
 * Declares the realmGet$/realmSet$ accessor pairs for a vehicle record, one pair per field, with
 * each setter taking the type its getter returns. Most fields are Strings, so values such as
 * speed, odometer and fuel stay as text and must be converted before any arithmetic; only counts
 * and isDisplayed use primitive types.
 */
package io.realm;

public interface VehicleRealmProxyInterface {
    String realmGet$vechicleId();
    void realmSet$vechicleId(String value);
    String realmGet$vehicleName();
    void realmSet$vehicleName(String value);
    /**
     * counts is an int here while the position record keeps its counts as a String, so copying it
     * between the two needs a conversion.
     */
    int realmGet$counts();
    void realmSet$counts(int value);
    String realmGet$speed();
    void realmSet$speed(String value);
    String realmGet$loadunload();
    void realmSet$loadunload(String value);
    String realmGet$status();
    void realmSet$status(String value);
    String realmGet$panicButton();
    void realmSet$panicButton(String value);
    String realmGet$checkin();
    void realmSet$checkin(String value);
    String realmGet$odometer();
    void realmSet$odometer(String value);
    String realmGet$ignition();
    void realmSet$ignition(String value);
    String realmGet$powerCut();
    void realmSet$powerCut(String value);
    String realmGet$aCdisplay();
    void realmSet$aCdisplay(String value);
    String realmGet$aC();
    void realmSet$aC(String value);
    String realmGet$vehicleType();
    void realmSet$vehicleType(String value);
    String realmGet$longitude();
    void realmSet$longitude(String value);
    String realmGet$latitude();
    void realmSet$latitude(String value);
    String realmGet$fuel();
    void realmSet$fuel(String value);
    String realmGet$fuelshow();
    void realmSet$fuelshow(String value);
    String realmGet$todaysODO();
    void realmSet$todaysODO(String value);
    String realmGet$lstRunIdletime();
    void realmSet$lstRunIdletime(String value);
    String realmGet$fuelLitr();
    void realmSet$fuelLitr(String value);
    String realmGet$address();
    void realmSet$address(String value);
    String realmGet$cloud();
    void realmSet$cloud(String value);
    /**
     * isDisplayed is the only boolean field; as a primitive it cannot be null, unlike the String
     * fields.
     */
    boolean realmGet$isDisplayed();
    void realmSet$isDisplayed(boolean value);
}
