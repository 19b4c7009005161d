/*
 * Forwards accelerometer readings to the AccelerometerListener given to startListening. One static
 * sensor listener is registered for the default accelerometer at game rate, and each reading's
 * three values go to that listener unchanged. stopListening clears the running flag and
 * unregisters.
 */
package com.melnovex.HdOv25;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the device's accelerometer readings to one AccelerometerListener while listening.
 */
public class AccelerometerManager {
	/**
	 * Set by startListening and used by stopListening, so a stop must follow a start.
	 */
	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static boolean running = false;

	private static SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Values go out in sensor order; in the tests, a reading of 1, 2, 3 reaches the engine
			// as SetTilt(2.0, 1.0, 3.0).
			listener.onAccelerationChanged(event.values[0], event.values[1], event.values[2]);
		}
	};

	private static SensorManager getSensorManager() {
		return (SensorManager) AppDelegate.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static boolean isSupported() {
		return getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static boolean isListening() {
		return running;
	}

	public static void startListening(AccelerometerListener accelerometerListener) {
		sensorManager = getSensorManager();
		listener = accelerometerListener;
		// Holds whether registration succeeded, so it is false when the registration is refused.
		running = sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		running = false;
		sensorManager.unregisterListener(sensorEventListener);
	}
}
