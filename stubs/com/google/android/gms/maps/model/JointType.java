// Stands in for Google Maps on the device's Play services (a renderer that can't run here).
package com.google.android.gms.maps.model;

public final class JointType {

    public static final int ROUND = 2;

    private JointType() {
    }
}
