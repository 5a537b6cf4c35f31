package de.mirorix.objects;

/**
 * A tour or point of interest with its full details, as the web API and the detail cache give it.
 */
public class DetailedTourOrPoi extends TourOrPoi {
}
