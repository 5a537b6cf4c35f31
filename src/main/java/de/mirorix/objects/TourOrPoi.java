package de.mirorix.objects;

import android.location.Location;

/**
 * A tour or a point of interest, stored and cached as JSON (Gson). Elements with the same id are
 * equal.
 */
public class TourOrPoi {

    private String id;
    private String title;
    private DetailedTourOrPoiType type;
    private double latitude;
    private double longitude;
    private boolean collected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** @return The distance in meters from the given location. */
    public float distanceTo(Location location) {
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, result);
        return result[0];
    }

    public boolean isOfType(DetailedTourOrPoiType otherType) {
        return type == otherType;
    }

    /** Own content was made on this device: recorded tracks and planned routes. */
    public boolean isOwnContent() {
        return type == DetailedTourOrPoiType.gpxtrack || type == DetailedTourOrPoiType.routingTour;
    }

    /** @return The name of the GPX file of a track, e.g. "track-12.gpx". */
    public String generateFilename() {
        return id.replaceAll("[^A-Za-z0-9_-]", "_") + ".gpx";
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TourOrPoi && id.equals(((TourOrPoi) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
