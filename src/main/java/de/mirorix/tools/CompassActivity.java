/*
 * Shows a full-screen compass background image with a CompassLayer view placed in a frame over it.
 * The layer is built once in onCreate, activated in onResume and deactivated in onPause, so it
 * only runs while the activity is in the foreground.
 */
package de.mirorix.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.images.ImageLoader;
import de.mirorix.maps.CompassLayer;
import de.mirorix.utils.OrientationUtils;

/**
 * Kompass Activity.
 */
public class CompassActivity extends ActionBarActivity {

    /** The m compass layer. */
    private CompassLayer mCompassLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_activity);
        setActionBarTitle(R.string.Kompass);

        ImageView compassBackground = (ImageView) findViewById(R.id.compass_background);
        ImageLoader.setFullscreenImage(this, compassBackground,
                R.drawable.tools_kompass);

        // The layer must exist before onResume calls activate on it; onCreate always runs first,
        // so mCompassLayer is never null in onResume or onPause.
        mCompassLayer = new CompassLayer(this);
        // The screen orientation is pinned to the value OrientationUtils computes for this
        // activity.
        setRequestedOrientation(OrientationUtils.getScreenOrientation(this));

        View layerView = mCompassLayer.getView();
        // The layer view gets a transparent background so that, where it overlaps the
        // compass_background image, the image stays visible.
        layerView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout layerFrame = (FrameLayout) findViewById(R.id.compass_layer);
        layerFrame.addView(layerView);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        mCompassLayer.activate();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // This pairs with activate in onResume.
        mCompassLayer.deactivate();
    }
}
