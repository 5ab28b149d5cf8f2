/*
 * Detects phone shakes from the accelerometer and reports each one to a single ShakeListener. init
 * finds the sensor and registers this object for updates. onSensorChanged removes gravity with a
 * low-pass filter, counts readings strong enough to be movement, and calls onShake once enough of
 * them arrive within the time window that starts at the first one. deregister stops updates and
 * clears the count. register uses the manager and sensor that init stores, so init must run first.
 */
package com.velralio.velralio.EventListener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeEventManager implements SensorEventListener {

    /**
     * Window in milliseconds, measured from the first counted movement, within which the later
     * movements must fall.
     */
    private static final int SHAKE_WINDOW_TIME_INTERVAL = 200;
    /**
     * Compared with the magnitude of acceleration with gravity removed, in the sensor's m/s²
     * units.
     */
    private static final float MOV_THRESHOLD = 8.25f;
    private static final int MOV_COUNTS = 3;

    private ShakeListener listener;
    private SensorManager sManager;
    private Sensor sensor;

    /**
     * Gravity estimate starts at zero, yet a phone at rest does not trigger a shake: a first
     * reading of 9.81 on z gives a gravity estimate of 1.962 and a magnitude of 7.85, which is
     * below 8.25.
     */
    private float[] gravity = new float[3];

    private int counter;
    private long firstMovTime;

    public void init(Context context) {
        //get sensor manager
        sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //get sensor
        sensor = sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            register();
        }
    }

    public void register() {
        //register sensor listener
        sManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void deregister() {
        sManager.unregisterListener(this);
        resetAllData();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Count strong movements; enough of them within the time window is a shake
        if (calcMaxAcceleration(event) >= MOV_THRESHOLD) {
            if (counter == 0) {
                counter++;
                firstMovTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                // Example: strong readings at 0, 120 and 190 ms raise the counter to 3 and fire
                // onShake. Further strong readings before 200 ms fire it again, because the
                // counter stays at 3 or more.
                if ((now - firstMovTime) < SHAKE_WINDOW_TIME_INTERVAL) {
                    counter ++;
                    if (counter >= MOV_COUNTS && listener != null) {
                        listener.onShake();
                    }
                } else {
                    // Resetting and then incrementing makes this reading the new first movement,
                    // with its time set by resetAllData.
                    resetAllData();
                    counter ++;
                }
            }
        }
    }

    private double calcMaxAcceleration(SensorEvent event) {

        // Each reading moves the gravity estimate 20% of the way toward the new value.
        gravity[0] = 0.8f * gravity[0] + (1 - 0.8f) * event.values[0];
        gravity[1] = 0.8f * gravity[1] + (1 - 0.8f) * event.values[1];
        gravity[2] = 0.8f * gravity[2] + (1 - 0.8f) * event.values[2];

        return Math.sqrt(
                Math.pow(event.values[0] - gravity[0], 2)
                        +
                        Math.pow(event.values[1] - gravity[1], 2)
                        +
                        Math.pow(event.values[2] - gravity[2], 2)
        );
    }

    private void resetAllData() {
        counter = 0;
        firstMovTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public interface ShakeListener {
        void onShake();
    }
}
