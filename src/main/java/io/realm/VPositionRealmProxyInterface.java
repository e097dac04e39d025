/*
 * Declares the paired realmGet$ and realmSet$ accessors through which Realm reads and writes each
 * persisted field of a vehicle position record; every field here, numeric-looking ones included,
 * is held as a String.
 */
package io.realm;

public interface VPositionRealmProxyInterface {
    /**
     * Each getter has a setter with the same field suffix and type, so a value written through one
     * is read back through the other.
     */
    String realmGet$counts();
    void realmSet$counts(String value);
    String realmGet$latitude();
    void realmSet$latitude(String value);
    String realmGet$datetime();
    void realmSet$datetime(String value);
    String realmGet$distance();
    void realmSet$distance(String value);
    String realmGet$vehicleType();
    void realmSet$vehicleType(String value);
    String realmGet$ignition();
    void realmSet$ignition(String value);
    String realmGet$speed();
    void realmSet$speed(String value);
    String realmGet$todaysODO();
    void realmSet$todaysODO(String value);
    String realmGet$longitude();
    void realmSet$longitude(String value);
    String realmGet$vehicleName();
    void realmSet$vehicleName(String value);
}
