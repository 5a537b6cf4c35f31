/*
 * Shows the elements of the owning DetailListActivity's container as checked rows.
 * onActivityCreated builds the adapter over mRows and fills it, and each later notice refills
 * mRows from the container. On the distance tab, the rows are sorted by distance to the last GPS
 * fix when one is available; otherwise they keep the container's order.
 */
package de.mirorix.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import de.mirorix.activities.DetailListActivity;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the elements of its DetailListActivity's container, one row each with its title, checked
 * when collected, as its arguments (IDetailListFragment's keys) ask.
 */
public class DetailListFragment extends ListFragment implements IDetailListFragment {

    /**
     * The adapter holds this very list, so showElements clears and refills it in place instead of
     * replacing it.
     */
    private final List<TourOrPoi> mRows = new ArrayList<>();
    private ArrayAdapter<TourOrPoi> mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final boolean longTitles = getArguments().getBoolean(ENABLE_LONG_TITLES_KEY);
        final boolean showCollected = getArguments().getBoolean(DISPLAY_COLLECTOR_SECTIONS_KEY);
        mAdapter = new ArrayAdapter<TourOrPoi>(getActivity(), android.R.layout.simple_list_item_checked, mRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getTitle());
                row.setChecked(showCollected && getItem(position).isCollected());
                row.setSingleLine(!longTitles);
                return row;
            }
        };
        setListAdapter(mAdapter);
        showElements();
    }

    @Override
    public void onDetailListElementsAdded(List<TourOrPoi> publishedElements, List<TourOrPoi> ownElements) {
        showElements();
    }

    /** The loading of the elements has ended. */
    public void onLoadingCompleted() {
        showElements();
    }

    private void showElements() {
        // A notice can arrive before onActivityCreated has built the adapter; then nothing happens
        // here, and onActivityCreated fills the list later.
        if (mAdapter == null) return;
        mRows.clear();
        mRows.addAll(((DetailListActivity) getActivity()).getObjectContainer().getElements());
        // Sorting happens only on the distance tab and only with a location; for example, a point
        // 200 m away comes before one 1.5 km away.
        final Location here = DetailListTabType.DISTANCE.name().equals(getArguments().getString(TAB_TYPE_KEY))
                ? lastKnownLocation() : null;
        if (here != null) {
            Collections.sort(mRows, new Comparator<TourOrPoi>() {
                @Override
                public int compare(TourOrPoi lhs, TourOrPoi rhs) {
                    return Float.compare(lhs.distanceTo(here), rhs.distanceTo(here));
                }
            });
        }
        mAdapter.notifyDataSetChanged();
        // The flag is cleared in the arguments after use, so only the first refill after it was
        // set scrolls back to the top.
        if (getArguments().getBoolean(RESET_LIST_POSITION_KEY)) {
            getArguments().putBoolean(RESET_LIST_POSITION_KEY, false);
            setSelection(0);
        }
    }

    private Location lastKnownLocation() {
        if (getActivity().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Null when the GPS provider has no fix yet, which leaves the rows unsorted.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
