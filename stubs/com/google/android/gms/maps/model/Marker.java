// Stands in for Google Maps on the device's Play services (a renderer that can't run here).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map, made by GoogleMap.addMarker; it keeps what it is given instead of drawing it. */
public final class Marker {

    private final List<Marker> layer;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean flat;
    private boolean visible = true;
    private boolean infoWindowShown;
    private float rotation;
    private float zIndex;
    private Object tag;

    /** layer is the map's list of markers that holds this one. */
    public Marker(MarkerOptions options, List<Marker> layer) {
        this.layer = layer;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        flat = options.flat;
    }

    public void remove() {
        infoWindowShown = false;
        layer.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** A map shows one info window at a time, and only for a marker on it that has a title. */
    public void showInfoWindow() {
        for (Marker other : layer) {
            other.infoWindowShown = false;
        }
        infoWindowShown = title != null && layer.contains(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
