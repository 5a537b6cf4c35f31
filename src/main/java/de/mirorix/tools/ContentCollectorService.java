package de.mirorix.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import de.mirorix.bundles.LoadBundle;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the places of a content collector (extras "collector_uri" and "collector_name"): it
 * follows the device's location and marks a place collected once the device comes near it.
 */
public class ContentCollectorService extends Service
        implements ContentCollectorElementLoader.IElementLoaderListener, LocationListener {

    /** True while the service runs. */
    public static boolean IsRunning = false;

    /** How near the device must come to a place to collect it. */
    private static final float COLLECT_RADIUS_METERS = 100;

    private final IBinder mBinder = new LocalBinder();
    private String mCollectorUri;
    /** Null until the places are loaded. */
    private Set<TourOrPoi> mPlaces;
    private boolean mLoading;
    private IContentCollectorListener mListener;

    public class LocalBinder extends Binder {
        ContentCollectorService getService() {
            return ContentCollectorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IsRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mCollectorUri = intent.getStringExtra("collector_uri");
            Log.d(getClass(), "collecting " + intent.getStringExtra("collector_name"));
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The screen has gone: it is told nothing more; the next screen that binds is attached. */
    @Override
    public boolean onUnbind(Intent intent) {
        mListener = null;
        // True, so that the system tells this service again once the next screen unbinds.
        return true;
    }

    @Override
    public void onDestroy() {
        locationManager().removeUpdates(this);
        IsRunning = false;
        super.onDestroy();
    }

    /**
     * Attaches a screen: the places are loaded through it (its error dialog needs the screen), or
     * handed to it when they are loaded already.
     */
    void attach(Activity activity, IContentCollectorListener listener) {
        mListener = listener;
        if (mPlaces != null) {
            followLocation();
            listener.onContentLoaded(mPlaces);
        } else if (!mLoading) {
            mLoading = true;
            ContentCollectorElementLoader loader = new ContentCollectorElementLoader(activity);
            loader.setListener(this);
            loader.loadElements(new LoadBundle(mCollectorUri));
        }
    }

    /** @return True once every place is collected. */
    boolean goalReached() {
        if (mPlaces == null || mPlaces.isEmpty()) return false;
        for (TourOrPoi place : mPlaces) {
            if (!place.isCollected()) return false;
        }
        return true;
    }

    @Override
    public void onElementsLoaded(Set<TourOrPoi> elements) {
        mLoading = false;
        mPlaces = new LinkedHashSet<>(elements);
        followLocation();
        if (mListener != null) mListener.onContentLoaded(mPlaces);
    }

    @Override
    public void onLoadingFailed() {
        mLoading = false;
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean collected = false;
        for (TourOrPoi place : mPlaces) {
            if (!place.isCollected() && place.distanceTo(location) <= COLLECT_RADIUS_METERS) {
                place.setCollected(true);
                collected = true;
                if (mListener != null) mListener.onContentCollected(place);
            }
        }
        if (collected && goalReached() && mListener != null) mListener.onGoalReached();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Follows the location once the user allows it; a later attach tries again. */
    private void followLocation() {
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }
}
