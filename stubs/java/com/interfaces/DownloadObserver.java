package com.interfaces;

/**
 * Stand-in for the EasyLinkedIn library's download observer.
 */
public interface DownloadObserver {
	void onDownloadingStart();

	void onDownloadingComplete(Object data);

	void onDownloadFailure(Object errorData);
}
