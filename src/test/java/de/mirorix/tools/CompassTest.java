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
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.mirorix.alpregio.Offenburg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @Test
    public void compassTurnsWithTheHeadingWhileTheScreenIsInFront() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CompassActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<CompassActivity> screen = Robolectric.buildActivity(CompassActivity.class, launch).setup();

        assertEquals("Kompass", screen.get().getSupportActionBar().getTitle());
        assertNotNull(((ImageView) screen.get().findViewById(R.id.compass_background)).getDrawable());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90, 0, 0 }).build());
        assertEquals(-90, ((FrameLayout) screen.get().findViewById(R.id.compass_layer)).getChildAt(0).getRotation(), 0.01);

        screen.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
