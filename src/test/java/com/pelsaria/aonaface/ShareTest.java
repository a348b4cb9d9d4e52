/*
 * Sharing by e-mail and by Twitter, and push registration, are exercised here. Each test launches
 * Download itself because there is no shared setup. The push test swaps in a new Host twice to
 * stand for a second and a third launch of the app. Outgoing posts and registrations are checked
 * against what ContentServer has stored.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.core.ShareActivity;
import com.pelsaria.aagapp.core.TwitterManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

public class ShareTest extends AppTest {

	private void shareWelcome() {
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Welcome");
		host.tapIcon(R.drawable.share_icon);
		assertEquals(ShareActivity.class, host.front().getClass());
	}

	@Test
	public void emailHandsTheMailAppTheTextFromAnArticleAndFromMore() {
		host.launch(Download.class);
		shareWelcome();
		host.tapText("E-mail");
		// The first captured intent wraps the mail intent in EXTRA_INTENT, the way a chooser does.
		Intent mail = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The subject is the article title followed by " - ".
		assertEquals("Welcome to the Event - ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(host.mailText().contains("Welcome to the annual event."));
		host.tap(R.id.more);
		// Share App under More leads to the same share screen, this time with the app's own
		// promotional text.
		host.tapText("Share App");
		host.tapText("E-mail");
		assertTrue(host.mailText().contains("Check out this great app"));
	}

	@Test
	public void twitterSignsInOncePostsTheTextAndShowsAFailedPost() throws Exception {
		host.launch(Download.class);
		shareWelcome();
		host.tapText("Twitter");
		assertEquals(TwitterManagerActivity.class, host.front().getClass());
		// The test waits up to 5000 ms for the content view to exist and for the sign-in WebView
		// to load a URL.
		host.settleUntil(() -> host.front().getWindow().getDecorView().findViewById(android.R.id.content) != null
				&& shadowOf(webView()).getLastLoadedUrl() != null, 5000);
		String callback = Host.browse(shadowOf(webView()).getLastLoadedUrl());
		assertTrue(callback, callback.startsWith("twitterapp://connect?"));
		host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		EditText text = host.front().findViewById(R.id.txt_comment);
		assertTrue(text.getText().toString().contains("Welcome to the annual event."));
		text.setText("At the event!");
		host.tapText("Tweet");
		host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("Twitter Status Updated", Host.dialogMessage());
		// The tweet must reach the server's statuses section with the edited text.
		assertEquals("At the event!", ContentServer.children("statuses", "status").get(0).getTextContent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(1000);

		shareWelcome();
		host.tapText("Twitter");
		// A second share needs no sign-in, which the "Welcome back" toast shows.
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
		((EditText) host.front().findViewById(R.id.txt_comment)).setText("At the event!");
		host.tapText("Tweet");
		host.settle(2000);
		assertTrue(Host.dialogMessage(), Host.dialogMessage().startsWith("An error occurred! Error: "));
		// Posting the same text again ends in an error dialog, and no second status is stored.
		assertEquals(1, ContentServer.children("statuses", "status").size());
	}

	/**
	 * The sign-in WebView is the first child of the activity's content frame.
	 */
	private WebView webView() {
		return (WebView) ((android.view.ViewGroup) host.front().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void mainRegistersForPushThenOnTheServerOnce() {
		host.launch(Download.class);
		String regId = GCMRegistrar.getRegistrationId(host.app());
		// The first launch gets a registration id, but the device is not yet on the server.
		assertFalse(regId.isEmpty());
		assertTrue(ContentServer.children("devices", "device").isEmpty());

		// A new Host stands for the next launch, which opens Main and registers the id on the
		// server. It confirms this with a "New Message" toast.
		host = new Host();
		host.launch(Download.class);
		assertEquals(Main.class, host.front().getClass());
		host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("New Message"), 5000);
		assertEquals(regId, ContentServer.text(ContentServer.children("devices", "device").get(0), "regId"));
		assertEquals("New Message: Device registered on the server.", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		// A wake lock was taken during registration and has been released again.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		host = new Host();
		host.launch(Download.class);
		host.settle(1000);
		// A third launch must not register the device a second time.
		assertEquals(1, ContentServer.children("devices", "device").size());
	}
}
