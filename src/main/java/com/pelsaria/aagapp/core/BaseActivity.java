/*
 * Gives the form screens a shared closing slide and two OK dialogs: one that only dismisses, and
 * one that also finishes the screen.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelsaria.aonaface.R;

/**
 * Base of the form screens: slide animation and message popups.
 */
public abstract class BaseActivity extends SuperActivity {

	protected void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}

	protected void showPopup(String title, String message) {
		// A null listener still lets OK dismiss the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	protected void showPopupAndCloseActivity(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// finish comes first so that the overridePendingTransition call in
						// animateOut applies to this screen's exit.
						finish();
						animateOut();
					}
				}).show();
	}
}
