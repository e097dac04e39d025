// Stands in for Google Maps on the device's Play services (a renderer that can't run here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An icon, kept as what it was made from: a drawable resource, a bitmap or a default marker's hue. */
public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
