package com.easylinkedin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easylinkedin.interfaces.Callback;
import com.interfaces.DownloadObserver;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the EasyLinkedIn sign-in library: sign-in always succeeds, and the profile is the
 * JSON that the run supplies, from the file named by the system property easylinkedin.profile or
 * from setProfile.
 */
public class EasyLinkedIn {

	private static String profile;

	public static void setProfile(String json) {
		profile = json;
	}

	public static EasyLinkedIn getInstance(Context context, String apiKey, String secret,
			String callbackUrl, String scope, String state) {
		return new EasyLinkedIn();
	}

	public void authorize(Activity activity, Callback callback) {
		callback.onSucess(null);
	}

	public void getUserInfo(Context context, final DownloadObserver observer, String fields) {
		final Handler ui = new Handler(Looper.getMainLooper());
		ui.post(new Runnable() {
			public void run() {
				observer.onDownloadingStart();
				try {
					String json = profile;
					if (json == null)
						json = new String(Files.readAllBytes(Paths.get(System.getProperty("easylinkedin.profile"))), "UTF-8");
					observer.onDownloadingComplete(json);
				} catch (Exception e) {
					observer.onDownloadFailure(e.getMessage());
				}
			}
		});
	}
}
