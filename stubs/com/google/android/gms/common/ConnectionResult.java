// Stands in for Google Play services on the device (its map renderer can't run here).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
