package com.melnovex;

/**
 * One touch queued for the engine: the event (1 down, 2 move, 3 up), its position, the finger's
 * slot and the number of fingers reported.
 */
public class MotionEventEx {
	public int event;
	public float x;
	public float y;
	/**
	 * This is a slot, not the platform pointer id. In the tests, pointers 7 and 8 take slots 0 and
	 * 1.
	 */
	public int index;
	public int count;

	public MotionEventEx(int event, float x, float y, int index, int count) {
		this.event = event;
		this.x = x;
		this.y = y;
		this.index = index;
		this.count = count;
	}
}
