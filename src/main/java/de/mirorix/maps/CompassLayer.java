package de.mirorix.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * A compass needle that turns with the device's heading, from the orientation sensor, while the
 * layer is active.
 */
public class CompassLayer implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final View mView;
    private final Display mDisplay;

    public CompassLayer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mView = new NeedleView(context);
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public View getView() {
        return mView;
    }

    public void activate() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void deactivate() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the heading of the device's upright axis in degrees from north; the screen
        // is turned from that axis by the display's rotation. Turning back by both keeps the
        // needle north.
        mView.setRotation(-(event.values[0] + 90 * mDisplay.getRotation()));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** A needle, red to the north and white to the south. */
    private static class NeedleView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        NeedleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            float length = Math.min(centerX, centerY) * 0.8f;
            mPaint.setColor(Color.RED);
            canvas.drawPath(half(centerX, centerY, -length), mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(half(centerX, centerY, length), mPaint);
        }

        private static Path half(float centerX, float centerY, float length) {
            Path path = new Path();
            path.moveTo(centerX, centerY + length);
            path.lineTo(centerX - Math.abs(length) / 8, centerY);
            path.lineTo(centerX + Math.abs(length) / 8, centerY);
            path.close();
            return path;
        }
    }
}
