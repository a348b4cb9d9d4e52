package com.easylinkedin.interfaces;

/**
 * Stand-in for the EasyLinkedIn library's sign-in callback.
 */
public interface Callback {
	void onSucess(Object data);

	void onFailure();
}
