package com.pelsaria.aagapp.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

	/**
	 * Phones stay in portrait; large screens may rotate.
	 */
	public static void checkAndSetOrientation(Activity activity) {
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size < Configuration.SCREENLAYOUT_SIZE_LARGE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
