package de.mirorix.objects;

/**
 * The types of tours and points of interest.
 */
public enum DetailedTourOrPoiType {
    gpxtrack, routingTour, condition, tour
}
