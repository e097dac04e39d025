// Stands in for Google Maps on the device's Play services (a renderer that can't run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move, reduced to the point it centres on; nothing is drawn, so zoom and padding are not kept. */
public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
