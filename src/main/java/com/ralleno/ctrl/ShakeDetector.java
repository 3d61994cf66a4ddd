/*
 * Accelerometer listener that turns large readings into onShake calls. start registers it at game
 * rate and stop unregisters it. Listeners are called in the order they were registered and are
 * never removed.
 */
package com.ralleno.ctrl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇检测: listens to the accelerometer between start() and stop() and calls every registered
 * listener when the acceleration beyond gravity passes SHAKE_THRESHOLD.
 */
public class ShakeDetector implements SensorEventListener {

	/** m/s² beyond gravity that count as a shake. */
	private static final float SHAKE_THRESHOLD = 10.0f;

	public interface OnShakeListener {
		void onShake();
	}

	private final SensorManager sensorManager;
	private final List<OnShakeListener> listeners = new ArrayList<OnShakeListener>();

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		listeners.add(listener);
	}

	public void start() {
		// Without an accelerometer, start does nothing and no listener is ever called.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Magnitude of the whole vector minus gravity: a phone at rest reads about 9.81 and gives
		// about 0, while (12, 12, 12), with magnitude about 20.8, gives about 11 and counts.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (force > SHAKE_THRESHOLD) {
			// Every reading over the threshold fires again, so one physical shake can reach a
			// listener several times, and a listener registered twice is called twice.
			for (OnShakeListener listener : listeners) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
