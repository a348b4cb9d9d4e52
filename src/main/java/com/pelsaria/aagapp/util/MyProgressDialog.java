/*
 * Builds, shows and returns a progress dialog with a title and a message that the back key cannot
 * dismiss.
 */
package com.pelsaria.aagapp.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that the user cannot cancel.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// This call is what keeps back from closing the dialog, so the caller must dismiss it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
