package com.jalmeren.funny.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * One process-wide helper that turns the bound activity landscape or portrait when the
 * accelerometer shows the device clearly turned. start binds (or re-binds) and listens, stop
 * pauses. The sensor acts only when the direction it reads changes, so after toggleRotate the
 * device must be turned again before it rotates back to landscape.
 */
public class ScreenRotateUtil implements SensorEventListener {

    private static ScreenRotateUtil instance;

    private final SensorManager sensorManager;
    private Activity activity;
    private boolean landscape;
    private boolean listening;
    /** Orientation the sensor last read; -1 when none yet for the bound activity. */
    private int lastSensed = -1;

    private ScreenRotateUtil(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized ScreenRotateUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenRotateUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void start(Activity activity) {
        if (this.activity != activity) {
            this.activity = activity;
            lastSensed = -1;
            initRotate();
        }
        if (!listening && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    /**
     * Reads the state from the bound activity's current configuration.
     */
    public void initRotate() {
        if (activity != null) {
            landscape = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * The recovery button: back to portrait.
     */
    public void toggleRotate() {
        landscape = false;
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity == null || event.values == null || event.values.length < 2) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        int sensed;
        if (Math.abs(x) > Math.abs(y) && Math.abs(x) > 6) {
            sensed = x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (Math.abs(y) > 6 && Math.abs(y) > Math.abs(x)) {
            sensed = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            return;
        }
        if (sensed == lastSensed) {
            return;
        }
        lastSensed = sensed;
        boolean toLandscape = sensed != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (toLandscape || landscape) {
            // Set before the request so onConfigurationChanged already reads the new state.
            landscape = toLandscape;
            activity.setRequestedOrientation(sensed);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
