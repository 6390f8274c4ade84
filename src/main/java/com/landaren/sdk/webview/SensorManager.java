/*
 * One shared instance keeps two maps per SensorType: opened holds the system listener registered
 * by open, and handlers holds where readings go, as set by setSensorEventListener. The two are
 * independent, so a handler may be set before or after open. Each reading looks its handler up on
 * arrival and is dropped when none is set. close clears both entries, so a handler must be set
 * again after reopening.
 */
package com.landaRen.sdk.webview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.landaRen.support.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * The device sensors a web page may follow. {@link #open} starts a sensor, its readings go as a
 * JSON text to the handler set by {@link #setSensorEventListener}, {@link #close} stops it.
 */
public class SensorManager {

    public enum SensorType {
        /** The orientation sensor: azimuth, pitch and roll in degrees, as "alpha", "beta", "gamma". */
        TYPE_OLD_ORIENTATION
    }

    public interface SensorEventHandlerListener {
        void handle(String event);
    }

    private static final SensorManager INSTANCE = new SensorManager();

    private final Map<SensorType, SensorEventListener> opened = new EnumMap<>(SensorType.class);
    private final Map<SensorType, SensorEventHandlerListener> handlers = new EnumMap<>(SensorType.class);

    private SensorManager() {
    }

    public static SensorManager getInstance() {
        return INSTANCE;
    }

    /** Starts the sensor of type; one already started stays as it is. */
    @SuppressWarnings("deprecation")
    public void open(Context context, final SensorType type) {
        if (opened.containsKey(type)) {
            return;
        }
        android.hardware.SensorManager system = system(context);
        // Every SensorType maps to the orientation sensor, the enum's only kind; with no sensor
        // service or no such sensor nothing is recorded, so a later open tries again.
        Sensor sensor = system == null ? null : system.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor == null) {
            LogUtils.w("no orientation sensor");
            return;
        }
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Looked up per reading, so replacing the handler takes effect at once.
                SensorEventHandlerListener handler = handlers.get(type);
                if (handler != null) {
                    handler.handle(toJson(event.values));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        system.registerListener(listener, sensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
        opened.put(type, listener);
    }

    /** Stops the sensor of type and forgets its handler. */
    public void close(Context context, SensorType type) {
        // Both entries go even for a type that was never opened; unregisterListener(listener)
        // detaches that listener from every sensor it was on.
        SensorEventListener listener = opened.remove(type);
        handlers.remove(type);
        android.hardware.SensorManager system = system(context);
        if (listener != null && system != null) {
            system.unregisterListener(listener);
        }
    }

    public void setSensorEventListener(SensorType type, SensorEventHandlerListener listener) {
        // Replaces any earlier handler for the type.
        handlers.put(type, listener);
    }

    private static android.hardware.SensorManager system(Context context) {
        return (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private static String toJson(float[] values) {
        JSONObject json = new JSONObject();
        try {
            // For example the values 90.0, -10.5 and 3.0 give {"alpha":90,"beta":-10.5,"gamma":3}.
            json.put("alpha", values[0]);
            json.put("beta", values[1]);
            json.put("gamma", values[2]);
        } catch (JSONException e) {
            // JSONObject refuses NaN and infinite numbers; the keys put before such a value are
            // still sent.
            LogUtils.w("orientation reading not sent", e);
        }
        return json.toString();
    }
}
