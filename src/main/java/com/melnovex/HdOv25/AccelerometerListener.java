package com.melnovex.HdOv25;

/**
 * Receives each accelerometer reading while AccelerometerManager listens.
 */
public interface AccelerometerListener {
	/**
	 * Called once per sensor event with values[0], values[1] and values[2], in that order.
	 */
	public void onAccelerationChanged(float x, float y, float z);
}
