/*
 * Reads heading, title, content and emailContent from the starting intent, then acts on one of
 * three buttons: e-mail through the system chooser, the Twitter screen, or cancel. Each of the
 * three paths closes this screen.
 */
package com.pelsaria.aagapp.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelsaria.aonaface.R;

/**
 * The share screen: e-mail, Twitter or cancel. InShare marks a stop caused by sharing, so that
 * SuperActivity does not count it as leaving the app.
 */
public class ShareActivity extends BaseActivity {

	public static boolean InShare = false;

	private String heading;
	private String title;
	private String content;
	private String emailContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		// getExtras is null when the intent carries no extras, so this screen must be started with
		// extras or the getString calls below throw.
		Bundle b = getIntent().getExtras();
		heading = b.getString("heading", "Share");
		title = b.getString("title", "");
		content = b.getString("content", "");
		emailContent = b.getString("emailContent", "");
		((TextView) findViewById(R.id.heading)).setText(heading);
	}

	public void doEmail(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		// A non-empty emailContent is sent as HTML converted to styled text; otherwise the plain
		// content goes out.
		i.putExtra(Intent.EXTRA_TEXT, emailContent.length() > 0 ? Html.fromHtml(emailContent) : content);
		// Set before the chooser starts, because starting it is what stops this screen.
		InShare = true;
		startActivity(Intent.createChooser(i, "Send mail"));
		finish();
	}

	public void doTwitter(View v) {
		Intent i = new Intent(this, TwitterManagerActivity.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		startActivity(i);
		finish();
	}

	public void doCancel(View v) {
		finish();
		animateOut();
	}
}
