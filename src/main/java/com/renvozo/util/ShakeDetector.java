/*
 * Detects shakes from the accelerometer and calls the OnShakeListener. The constructor registers
 * the listener at game rate. Events less than 100 ms after the last one taken are skipped. The
 * change in x, y and z since then is scaled by elapsed time and compared with a threshold.
 * setShakeListener must be called before the first shake is detected, and unregisterSensor stops
 * the updates.
 */
package com.renvozo.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测.
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private float lastX, lastY, lastZ;
    private static final float SHAKE_THRESHOLD = 5000f;
    private long lastTime;
    /**
     * The minimum gap in milliseconds between readings that are checked.
     */
    private long UPDATE_INTERVAL = 100;
    private Context context;

    private OnShakeListener listener;

    public ShakeDetector(Context context) {
        this.context = context;
        registerSensor();
    }

    public void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // If the device has no accelerometer, nothing is registered and no shake is ever reported.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first event always passes. The last readings also start at
        // 0, so the first delta is the whole first reading.
        long diffTime = currentTime - lastTime;
        if (diffTime < UPDATE_INTERVAL) {
            return;
        }

        // The time and readings update only on events that pass this gate, so each delta spans at
        // least UPDATE_INTERVAL.
        lastTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // The change in magnitude is divided by the milliseconds elapsed and multiplied by 10000.
        // A change of 5 over 100 ms gives 500; reaching 5000 takes a change of 50 over 100 ms.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) /
                diffTime * 10000;
        if (speed >= SHAKE_THRESHOLD) {
            listener.onShake();
        }
    }

    public interface OnShakeListener {
        public void onShake();
    }

    public void setShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }
}
