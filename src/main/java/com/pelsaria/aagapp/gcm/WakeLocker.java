/*
 * Keeps at most one partial wake lock, in a static field.
 */
package com.pelsaria.aagapp.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the device awake while a push message is shown.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		// A lock still held is released first, so repeated acquire calls never stack locks.
		if (wakeLock != null)
			wakeLock.release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aonaface:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null)
			wakeLock.release();
		// Cleared so that a second release does nothing.
		wakeLock = null;
	}
}
