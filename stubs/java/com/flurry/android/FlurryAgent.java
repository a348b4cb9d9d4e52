package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK: sessions are counted here and sent nowhere.
 */
public final class FlurryAgent {

	private static int openSessions;

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}
}
