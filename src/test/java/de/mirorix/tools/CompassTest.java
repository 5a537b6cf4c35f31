/*
 * Drives CompassActivity with a fake orientation sensor. It checks that the compass is the launch
 * activity, its title, its image, its requested orientation, and how the needle rotates for a
 * given heading. It also checks that pausing unregisters every sensor listener, and that in
 * landscape the display rotation is added in.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.mirorix.alpregio.Offenburg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    private ActivityController<CompassActivity> launch() {
        // The orientation sensor is added before setup, so the screen finds a default sensor when
        // it starts listening.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to the compass screen.
        assertEquals(CompassActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(CompassActivity.class, launch).setup();
    }

    /** @return The needle's rotation once the device reports the heading. */
    private float needleAt(CompassActivity screen, float heading) {
        // values[0] carries the heading in degrees; the other two values stay 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { heading, 0, 0 }).build());
        return ((FrameLayout) screen.findViewById(R.id.compass_layer)).getChildAt(0).getRotation();
    }

    @Test
    public void compassTurnsWithTheHeadingWhileTheScreenIsInFront() {
        ActivityController<CompassActivity> screen = launch();

        assertEquals("Kompass", screen.get().getSupportActionBar().getTitle());
        assertNotNull(((ImageView) screen.get().findViewById(R.id.compass_background)).getDrawable());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().getRequestedOrientation());
        // A heading of 90 turns the needle to -90, the opposite way.
        assertEquals(-90, needleAt(screen.get(), 90), 0.01);

        screen.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheNeedleAllowsForTheScreensRotation() {
        // With the display turned by ROTATION_90, a heading of 0 gives the same -90 as a heading
        // of 90 in portrait.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        CompassActivity screen = launch().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(-90, needleAt(screen, 0), 0.01);
    }
}
