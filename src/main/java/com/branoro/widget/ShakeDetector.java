/*
 * Turns accelerometer readings into shake events: start() registers this object with the sensor
 * service, and each reading is scaled to multiples of gravity and compared against the threshold.
 * stop() or destroy() unregisters it. After destroy() the manager is gone, so start() no longer
 * registers.
 */
package com.branoro.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between start() and stop() and reports a shake when the
 * acceleration reaches SHAKE_THRESHOLD times gravity. Callers drop repeated shakes themselves.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * In multiples of gravity; the reading includes gravity itself, so a still device sits near 1.
     */
    private static final float SHAKE_THRESHOLD = 2.0f;

    public interface OnShakeListener {
        void OnShake();
    }

    private SensorManager mSensorManager;
    private OnShakeListener mListener;

    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mSensorManager == null) {
            // No sensor service or no accelerometer means start() registers nothing and reports no
            // error.
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public void destroy() {
        stop();
        mListener = null;
        mSensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Comparing the squared magnitude with the squared threshold avoids a square root; 19.7
        // m/s² on one axis and zero on the others is just over 2 g, so its square passes 4. Every
        // reading over the line fires, so one shake can call the listener several times.
        if (x * x + y * y + z * z >= SHAKE_THRESHOLD * SHAKE_THRESHOLD && mListener != null) {
            mListener.OnShake();
        }
    }

    /**
     * Required by SensorEventListener; accuracy is not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
