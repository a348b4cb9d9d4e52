/*
 * Tests the More menu's screens, database reset, sync settings and timing, and the favourites
 * picker. Each test starts from Download. sync gives the Sync_Settings preferences, and
 * serverChanged adds article 15, Dr. Eve Lin, to category 6 on ContentServer, so any sync that ran
 * shows up in articleTitles(6). serverChangedAndSyncDue also moves the last server sync two
 * minutes back. The checks read the front activity, toasts, shown dialogs and DataBaseHelper rows.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.CategorySelectActivity;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.core.ManageNotes;
import com.pelsaria.aagapp.core.More;
import com.pelsaria.aagapp.core.ShareActivity;
import com.pelsaria.aagapp.core.SuperActivity;
import com.pelsaria.aagapp.core.SyncSettingsActivity;
import com.pelsaria.aagapp.util.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.ContentServer;

public class MoreTest extends AppTest {

	@Before
	public void download() {
		host.launch(Download.class);
	}

	private SharedPreferences sync() {
		return host.app().getSharedPreferences("Sync_Settings", 0);
	}

	/** The server publishes a new speaker and the last sync lies two minutes back. */
	private void serverChangedAndSyncDue() throws Exception {
		serverChanged();
		// 120000 ms is two minutes, longer than the 60000 ms interval that several tests store, so
		// the next check finds a sync due.
		sync().edit().putLong("server_sync_time", System.currentTimeMillis() - 120000).commit();
	}

	private static void serverChanged() throws Exception {
		ContentServer.add("articles", "<article><id>15</id><catid>6</catid><title>Dr. Eve Lin</title><introtext>New</introtext>"
				+ "<fulltext></fulltext><sortorder>6#3</sortorder><last_modified_date>2026-05-03 10:00:00</last_modified_date><widget>6#4,8</widget></article>");
	}

	@Test
	public void moreButtonsOpenTheirScreens() {
		host.tap(R.id.more);
		assertEquals(More.class, host.front().getClass());
		host.tapText("Sync Settings");
		assertEquals(SyncSettingsActivity.class, host.front().getClass());
		// Switching to the schedule tab takes SyncSettingsActivity off the back stack. Tapping
		// More again must still bring it back as that tab's last screen.
		host.tap(R.id.schedule);
		assertFalse(host.inStack(SyncSettingsActivity.class));
		host.tap(R.id.more);
		assertEquals("the tab's last screen", SyncSettingsActivity.class, host.front().getClass());
		host.tap(R.id.more);
		host.tapText("Manage Notes");
		assertEquals(ManageNotes.class, host.front().getClass());
		host.tap(R.id.more);
		host.tapText("Share App");
		assertEquals(ShareActivity.class, host.front().getClass());
		assertEquals("Share This App", host.front().getIntent().getStringExtra("heading"));
		// Back closes ShareActivity before the next More tap.
		host.back();
		host.tap(R.id.more);
		host.tapText("Help");
		assertEquals(ArticleList.class, host.front().getClass());
		host.tap(R.id.more);
		host.tapText("About");
		// About opens a dialog rather than an activity, so its texts are read from the latest
		// dialog's window.
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Sample Apps Company"));
	}

	@Test
	public void resetDropsTheDatabaseAndDownloadsAgainOrSaysOffline() throws Exception {
		DataBaseHelper db = new DataBaseHelper(host.app());
		// A note saved before the reset must be gone afterwards, which shows the database was
		// dropped.
		db.saveNote("keep?", "Reset note", 1L, 0, 0);
		db.closeDB();
		host.tap(R.id.more);
		host.tapText("Reset Database");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 20 seconds for the new download to end on Main.
		host.settleUntil(() -> host.front() instanceof Main, 20000);
		assertEquals(Main.class, host.front().getClass());
		assertTrue(Host.texts(host.front().findViewById(R.id.list)).contains("Program"));
		db = new DataBaseHelper(host.app());
		assertEquals(null, db.getNotesbyTitle("Reset note"));
		db.closeDB();

		// The same reset is reached from Main's options menu. Waiting also for Main not to be
		// finishing skips the instance being replaced. Category 6 must then hold exactly the two
		// downloaded speakers, in that order.
		shadowOf(host.front()).clickMenuItem(R.id.menu_resetdb);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(() -> host.front() instanceof Main && !host.front().isFinishing(), 20000);
		assertEquals(List.of("Dr. Ada Stone", "Prof. Ben Ruiz"), host.articleTitles(6));

		// Offline, Reset Database only shows a toast.
		host.offline();
		host.tap(R.id.more);
		host.tapText("Reset Database");
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncSettingsStoreTheIntervalAndSyncNowRunsTheUpdate() throws Exception {
		host.tap(R.id.more);
		host.tapText("Sync Settings");
		// The daily marker is visible before any interval is picked.
		assertEquals(View.VISIBLE, host.front().findViewById(R.id.daily_img).getVisibility());
		serverChanged();
		// Counting the shown dialogs first limits the later checks to the dialogs that Sync Now
		// opened. At least one must appear, and each must be dismissed once the update completes.
		int before = ShadowDialog.getShownDialogs().size();
		host.tapText("Sync Now");
		host.settleUntil(() -> host.articleTitles(6).contains("Dr. Eve Lin"), 10000);
		host.settle(1000);
		assertTrue(host.articleTitles(6).contains("Dr. Eve Lin"));
		assertEquals("update complete", ShadowToast.getTextOfLatestToast());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertTrue("progress dialog shown", shown.size() > before);
		for (Dialog d : shown.subList(before, shown.size()))
			assertFalse("progress dialog dismissed", d.isShowing());
		host.tapText("Every minute");
		assertEquals("oneMinute", sync().getString("sync_set", ""));
		// Every minute is stored as the key oneMinute with a 60000 ms interval.
		assertEquals(60000L, sync().getLong("sync_time", 0));

		host.offline();
		host.tapText("Sync Now");
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningFromTheBackgroundAfterTheIntervalStartsTheSync() throws Exception {
		// With a 60000 ms interval and the last sync 120000 ms back, returning from the background
		// must start a sync that brings in Dr. Eve Lin within 10 seconds.
		sync().edit().putLong("sync_time", 60000).commit();
		serverChangedAndSyncDue();
		host.background();
		host.foreground();
		host.settleUntil(() -> host.articleTitles(6).contains("Dr. Eve Lin"), 10000);
		assertTrue(host.articleTitles(6).contains("Dr. Eve Lin"));
	}

	@Test
	public void syncAppRunsTheUpdateChainWithItsDialog() throws Exception {
		serverChangedAndSyncDue();
		((SuperActivity) host.front()).SyncApp();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.settleUntil(() -> "update complete".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("update complete", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.articleTitles(6).contains("Dr. Eve Lin"));

		// With the server stopped, the run must end with an Error in service toast and no dialog
		// left open.
		ContentServer.stop();
		((SuperActivity) host.front()).SyncApp();
		host.settle(2000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error in service"));
		assertFalse("a failed run closes its dialog", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backgroundSyncTriesAgainAfterAMissedRunAndClosesItsDialogOnAnError() throws Exception {
		// The active network is kept so it can be restored after the offline return, which only
		// toasts. idleFor then moves the main looper 61 seconds ahead, past the 60-second
		// interval, so the next scheduled run syncs.
		ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		sync().edit().putLong("sync_time", 60000).commit();
		serverChangedAndSyncDue();
		host.offline();
		host.background();
		host.foreground();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		host.settleUntil(() -> host.articleTitles(6).contains("Dr. Eve Lin"), 10000);
		assertTrue("the next interval syncs", host.articleTitles(6).contains("Dr. Eve Lin"));

		// With the server down and the sync due again, a return from the background must fail with
		// the error toast and close its dialog.
		ContentServer.stop();
		sync().edit().putLong("server_sync_time", System.currentTimeMillis() - 120000).commit();
		host.background();
		host.foreground();
		host.settle(2000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error in service"));
		assertFalse("a failed run closes its dialog", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouritesAreStoredShownAgainAndCappedAtEleven() {
		shadowOf(host.front()).clickMenuItem(R.id.menu_favorites);
		host.settle(1000);
		assertEquals(CategorySelectActivity.class, host.front().getClass());
		// Home, More and Save-exit must not be shown on this screen.
		for (int id : new int[] { R.id.home, R.id.more, R.id.save_exit })
			assertFalse("no control that the screen leaves unhandled", host.front().findViewById(id).isShown());
		ListView list = host.front().findViewById(R.id.gridview);
		host.settle(500);
		CheckBox venue = box(list, "Venue"), polls = box(list, "Polls");
		// Polls starts as a favourite and Venue does not. Checking Venue while Polls is chosen
		// raises a Warning dialog and leaves the box unchecked. Once Polls is cleared, Venue can
		// be checked.
		assertTrue(polls.isChecked());
		assertFalse(venue.isChecked());
		venue.setChecked(true);
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(venue.isChecked());
		polls.setChecked(false);
		venue.setChecked(true);
		DataBaseHelper db = new DataBaseHelper(host.app());
		// The stored categories must agree with the boxes: Venue selected and Polls not.
		for (Category c : db.selectAllCategory(1))
			if (c.title.equals("Venue") || c.title.equals("Polls"))
				assertEquals(c.title, c.title.equals("Venue"), c.isFavoritesSelected());
		db.closeDB();
		host.back();
		host.tap(R.id.home);
		assertEquals(Main.class, host.front().getClass());
		// Reopening the picker from Main must show the stored choices again.
		shadowOf(host.front()).clickMenuItem(R.id.menu_favorites);
		host.settle(1000);
		list = host.front().findViewById(R.id.gridview);
		assertTrue(box(list, "Venue").isChecked());
		assertFalse(box(list, "Polls").isChecked());
	}

	/**
	 * Looks for the row among the list's laid-out children first. If it is missing, scrolls to the
	 * last item and idles the main looper once so later rows get views, then searches again,
	 * failing with the title.
	 */
	private static CheckBox box(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(title))
				return list.getChildAt(i).findViewById(R.id.selectCheckbox);
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(title))
				return list.getChildAt(i).findViewById(R.id.selectCheckbox);
		throw new AssertionError(title);
	}
}
