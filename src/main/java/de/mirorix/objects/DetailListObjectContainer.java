package de.mirorix.objects;

import de.mirorix.fragments.IDetailListFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The elements a list shows, in the order they were added; tells its lists of added elements.
 */
public class DetailListObjectContainer {

    private final Set<TourOrPoi> mElements = new LinkedHashSet<>();
    private final List<IDetailListFragment> mListeners = new ArrayList<>();

    public Set<TourOrPoi> getElements() {
        return mElements;
    }

    public void clearElements() {
        mElements.clear();
    }

    public void addListener(IDetailListFragment listener) {
        mListeners.add(listener);
    }

    /** Adds the elements: the web API's are published, the rest are the user's own content. */
    public void addPublishedOrOwn(Set<TourOrPoi> elements) {
        List<TourOrPoi> published = new ArrayList<>();
        List<TourOrPoi> own = new ArrayList<>();
        for (TourOrPoi element : elements) {
            if (mElements.add(element)) {
                (element.isOwnContent() ? own : published).add(element);
            }
        }
        for (IDetailListFragment listener : mListeners) {
            listener.onDetailListElementsAdded(published, own);
        }
    }
}
