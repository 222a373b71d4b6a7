package com.evernote.android.multishotcamera.magic.state;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evernote.Evernote;

/**
 * Whether this device can take pictures by itself once the page is held still: that needs an
 * accelerometer to tell a steady hand. Looked up once, off the main thread, at start.
 */
public final class AutoCaptureCapable {

    private static volatile boolean capable;

    private AutoCaptureCapable() {
    }

    public static void init() {
        SensorManager sensors = (SensorManager) Evernote.getEvernoteApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        capable = sensors != null && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public static boolean isCapable() {
        return capable;
    }
}
