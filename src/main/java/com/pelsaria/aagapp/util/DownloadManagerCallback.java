package com.pelsaria.aagapp.util;

/**
 * Receives DownloadManager's answers on the UI thread, tagged with the request's name.
 */
public interface DownloadManagerCallback {
	void dm_callback(String response, String serviceName);

	void dm_error_callback(Exception e, String serviceName);
}
