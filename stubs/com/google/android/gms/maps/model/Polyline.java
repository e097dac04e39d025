// Stands in for Google Maps on the device's Play services (a renderer that can't run here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a map, made by GoogleMap.addPolyline; it keeps what it is given instead of drawing it. */
public final class Polyline {

    private final List<Polyline> layer;
    private final List<LatLng> points;
    private final int color;
    private float width = 10.0f;
    private int jointType;

    /** layer is the map's list of polylines that holds this one. */
    public Polyline(PolylineOptions options, List<Polyline> layer) {
        this.layer = layer;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public void remove() {
        layer.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    public int getJointType() {
        return jointType;
    }
}
