// Stands in for Google Maps on the device's Play services (a renderer that can't run here).
package com.google.android.gms.maps;

/** The map-to-screen mapping; the app only fetches it, and no screen is drawn here. */
public final class Projection {

    Projection() {
    }
}
