package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Told by the content collector service of its progress, on the main thread.
 */
public interface IContentCollectorListener {

    void onConnectedToService();

    /** The collector's places are loaded. */
    void onContentLoaded(Set<TourOrPoi> elements);

    /** The device came near the place, which is collected now. */
    void onContentCollected(TourOrPoi element);

    /** Every place is collected. */
    void onGoalReached();
}
