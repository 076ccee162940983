package com.evvavik.ekamenoclient.engine.tools;

import android.content.Context;

import java.util.UUID;

/**
 * Small helpers of the engine.
 */
public class eKamenoTools {

	/**
	 * Sleeps the calling thread for the given milliseconds; an interruption ends the wait early.
	 */
	public static void waitTime(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A new random ID for this installation.
	 */
	public static String createUUID(Context ctx) {
		return UUID.randomUUID().toString();
	}

	/**
	 * True when every bit of flag is set in status.
	 */
	public static boolean isFlag(int status, int flag) {
		return ((status & flag) == flag);
	}
}
