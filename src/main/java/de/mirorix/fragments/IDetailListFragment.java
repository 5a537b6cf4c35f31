package de.mirorix.fragments;

import de.mirorix.objects.TourOrPoi;

import java.util.List;

/**
 * A list of tours and points, told of the elements added to the list's container.
 */
public interface IDetailListFragment {

    /** Argument: the DetailListTabType's name, how the list is ordered. */
    String TAB_TYPE_KEY = "IDetailListFragment-tabtype";
    /** Argument: the list jumps back to its top once. */
    String RESET_LIST_POSITION_KEY = "IDetailListFragment-resetListPosition";
    /** Argument: the list shows which elements are collected. */
    String DISPLAY_COLLECTOR_SECTIONS_KEY = "display_collector_sections";
    /** Argument: titles take as many lines as they need. */
    String ENABLE_LONG_TITLES_KEY = "enable_long_titles";

    enum DetailListTabType {
        /** Nearest first. */
        DISTANCE
    }

    /** Called with the published and the own elements just added; both may be empty. */
    void onDetailListElementsAdded(List<TourOrPoi> publishedElements, List<TourOrPoi> ownElements);
}
