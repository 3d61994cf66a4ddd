/*
 * Global tap debounce: returns true within 1000 ms of the last accepted call without moving that
 * timestamp; otherwise records now and returns false.
 */
package com.ralleno.pathbutton;

public class ClickUtils {

	private static long lastClickTime;

	public static boolean isFastRepeatClick() {
		boolean isFast = false;
		long time = System.currentTimeMillis();
		long times = time - lastClickTime;
		if (0 < times && times < 1000) {
			isFast = true;
		} else {
			lastClickTime = time;
		}
		return isFast;
	}
}
