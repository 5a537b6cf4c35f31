package de.mirorix.tools;

import android.Manifest;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * The connection of the collector screen to the content collector service.
 */
public class ContentCollectorServiceConnection implements ServiceConnection {

    private final ContentCollectorActivity mActivity;
    private ContentCollectorService mService;

    public ContentCollectorServiceConnection(ContentCollectorActivity activity) {
        mActivity = activity;
        // Collecting follows the device's location, which the user must allow.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = ((ContentCollectorService.LocalBinder) binder).getService();
        mActivity.onConnectedToService();
        mService.attach(mActivity, mActivity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /** @return True once the service has collected every place. */
    public boolean goalReached() {
        return mService != null && mService.goalReached();
    }
}
