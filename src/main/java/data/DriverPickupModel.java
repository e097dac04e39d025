/*
 * Carries one pickup point's marker title, snippet and coordinates through plain getters and
 * setters. Nothing is validated, so any field may stay null, and a caller has to parse both
 * coordinate strings before it can build a map position.
 */
package data;

/**
 * Plain holder for one driver pickup point on the map. Coordinates are decimal-degree strings.
 */
public class DriverPickupModel {

    private String title;
    private String snippet;
    /**
     * Parsed together with longitude; a null or malformed string fails at the caller's parse, not
     * here.
     */
    private String latitude;
    private String longitude;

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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
