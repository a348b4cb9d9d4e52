/*
 * Drives the search tab, the briefcase with its overlap warnings, adding sessions to the device
 * calendar, and the My Schedule list. Every test starts from a fresh Download launch. The import
 * test stops and restarts ContentServer, whose start() reloads data.xml, to see both a failed and
 * a successful schedule import. The calendar test reads events back from the provider that
 * host.calendar queries, ordered by start time.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.MyScheduleEdit;
import com.pelsaria.aagapp.core.MyScheduleListing;
import com.pelsaria.aagapp.core.Search;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.ContentServer;

public class ScheduleTest extends AppTest {

	@Before
	public void download() {
		host.launch(Download.class);
	}

	/**
	 * Closing Panel sits under Day Two and every other session under Day One. If the day row opens
	 * a list of articles, the title is tapped in that list; otherwise the day row must already
	 * have opened the article.
	 */
	private void openSession(String title) {
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Program");
		host.tapRow(R.id.list, title.equals("Closing Panel") ? "Day Two" : "Day One");
		if (host.front() instanceof com.pelsaria.aagapp.core.ArticleList)
			host.tapRow(R.id.list, title);
		assertEquals(ArticleDetail.class, host.front().getClass());
	}

	/** Taps the schedule icon and picks an option. */
	private void scheduleOption(String option) {
		host.tapIcon(R.drawable.add_schedule);
		// The options appear as a list inside the latest alert dialog, so its ListView is passed
		// instead of a view id.
		host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), option);
	}

	private void openMySchedule() {
		host.tap(R.id.schedule);
		assertEquals(MyScheduleListing.class, host.front().getClass());
	}

	@Test
	public void searchTabFindsArticlesAndOpensTheTappedOne() {
		host.tap(R.id.search);
		assertEquals(Search.class, host.front().getClass());
		host.type(R.id.searchkeyword, "zzzz");
		((Search) host.front()).doSearch(null);
		// doSearch is called directly with a null view, the way the search button's click would
		// call it, and "zzzz" must match nothing.
		assertTrue(host.screen().contains(ConstantData.SEARCH_NO_MATCH_FOUND));
		host.type(R.id.searchkeyword, "panel");
		((Search) host.front()).doSearch(null);
		// The result count is exact: only Closing Panel matches "panel".
		host.settle(500);
		assertTrue(host.screen().toString(), host.screen().contains("1 results found"));
		host.type(R.id.searchkeyword, "poll");
		((Search) host.front()).doSearch(null);
		// "poll" matches only polls, and those are kept out of the results.
		assertTrue("polls stay out of the results", host.screen().contains(ConstantData.SEARCH_NO_MATCH_FOUND));
		host.type(R.id.searchkeyword, "panel");
		((Search) host.front()).doSearch(null);
		host.settle(500);
		host.tapRow(R.id.list, "Closing Panel");
		assertEquals(ArticleDetail.class, host.front().getClass());
		// The article body is loaded into the WebView with loadDataWithBaseURL, so the shadow's
		// last loaded data holds the page text.
		assertTrue(shadowOf((WebView) host.front().findViewById(R.id.tv_article_detail)).getLastLoadDataWithBaseURL().data
				.contains("closing panel discussion"));
	}

	@Test
	public void briefcaseStoresSessionsAndWarnsOfOverlaps() {
		openSession("Lunch Talk");
		scheduleOption("Add to My Briefcase");
		// A dialog titled "My Briefcase" means the session was added without a conflict; the first
		// argument only names the case.
		assertEquals("12:15 to 13:00 overlaps nothing", "My Briefcase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Committee Session is reached through the meeting tab's Sessions list, not through
		// Program.
		host.tap(R.id.meeting);
		host.tapRow(R.id.list, "Sessions");
		host.tapRow(R.id.list, "Committee Session");
		scheduleOption("Add to My Briefcase");
		assertEquals("9:15 to 9:45 overlaps nothing", "My Briefcase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		host.tap(R.id.home);
		// Each of these sessions overlaps or encloses one already stored. The positive button
		// still adds it, as the My Schedule check after the loop shows.
		for (String session : List.of("Opening Keynote", "Morning Workshop")) {
			openSession(session);
			scheduleOption("Add to My Briefcase");
			AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(session + " encloses or overlaps another", "Event is conflicting with another event.", shadowOf(conflict).getMessage().toString());
			conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.settle(500);
		}
		openMySchedule();
		assertTrue(host.screen().containsAll(List.of("Opening Keynote", "Lunch Talk", "Morning Workshop", "Committee Session")));
		host.tap(R.id.home);
		openSession("Closing Panel");
		// The Closing Panel page links to an article that does not exist, and the page must still
		// render its text.
		assertTrue("a link to a missing article leaves the page readable", shadowOf((WebView) host.front().findViewById(R.id.tv_article_detail))
				.getLastLoadDataWithBaseURL().data.contains("Add the dinner"));
	}

	@Test
	public void calendarIconAndLinkPutSessionsIntoTheDeviceCalendar() throws Exception {
		openSession("Lunch Talk");
		scheduleOption("Add to My Calendar");
		assertEquals("Added To Calendar Successfully", Host.dialogMessage());
		openSession("Closing Panel");
		// The reception link in the Closing Panel page opens the same option dialog. The event it
		// adds carries Closing Panel's title and times, as the loop below expects.
		host.tapLink("Add the reception");
		host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Add to My Calendar");
		assertEquals("Added To Calendar Successfully", Host.dialogMessage());
		// Sorting by dtstart puts Lunch Talk, on the first day, ahead of Closing Panel, on the
		// second, which matches the order of the expected rows.
		Cursor c = host.calendar.query(Uri.parse("content://com.android.calendar/events"), null, null, null, "dtstart");
		// dtstart and dtend are read as epoch milliseconds and formatted in the JVM's default time
		// zone.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String[] event : new String[][] { { "Lunch Talk", "2026-06-01 12:15:00", "2026-06-01 13:00:00" },
				{ "Closing Panel", "2026-06-02 16:00:00", "2026-06-02 17:00:00" } }) {
			assertTrue(c.moveToNext());
			assertEquals(event[0], c.getString(c.getColumnIndex("title")));
			assertEquals(event[1], f.format(c.getLong(c.getColumnIndex("dtstart"))));
			assertEquals(event[2], f.format(c.getLong(c.getColumnIndex("dtend"))));
		}
	}

	@Test
	public void myScheduleListsOwnAndImportedSessionsMarksConflictsSearchesAndRemoves() throws Exception {
		openSession("Opening Keynote");
		scheduleOption("Add to My Briefcase");
		host.tap(R.id.meeting);
		host.tapRow(R.id.list, "Sessions");
		// The Board Meeting page holds the "Import my schedule" link.
		host.tapRow(R.id.list, "Board Meeting");
		// With the server stopped the import must fail. start() then reloads the server data, so
		// the retry succeeds.
		ContentServer.stop();
		host.tapLink("Import my schedule");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(2000);
		assertEquals("Schedule import failed", Host.dialogMessage());
		ContentServer.start();
		host.tapLink("Import my schedule");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(2000);
		assertEquals("Schedule import successful", Host.dialogMessage());

		openMySchedule();
		ListView list = host.front().findViewById(R.id.list);
		List<String> titles = new java.util.ArrayList<>();
		// Every row is built through the adapter rather than taken from the visible children, so
		// rows that would be off screen are checked too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.addAll(Host.texts(row));
			int color = ((ColorDrawable) row.getBackground()).getColor();
			boolean overlaps = Host.texts(row).contains("Partner Meeting") || Host.texts(row).contains("Speaker Briefing");
			// Rows for Partner Meeting and Speaker Briefing must be yellow because they are in
			// conflict; every other row must be white.
			assertEquals(Host.texts(row).toString(), overlaps ? Color.YELLOW : Color.WHITE, color);
		}
		// The four Board and Partner/Speaker rows come from the import; Opening Keynote was added
		// by hand.
		assertTrue(titles.containsAll(List.of("Opening Keynote", "Board Breakfast", "Partner Meeting", "Board Lunch", "Speaker Briefing")));
		host.tapRow(R.id.list, "Board Lunch");
		assertEquals("an imported session opens", ArticleDetail.class, host.front().getClass());
		openMySchedule();

		host.type(R.id.searchkeyword, "breakfast");
		((MyScheduleListing) host.front()).doSearch(null);
		host.settle(500);
		assertTrue(host.screen().contains("Board Breakfast"));
		// A search for "breakfast" narrows the list to matching sessions only.
		assertTrue(!host.screen().contains("Opening Keynote"));

		host.tap(R.id.cancel);
		// The first child of LinearLayout02 is clicked whenever the bar shows "Edit Schedule", so
		// that button is assumed to be child 0.
		for (String t : Host.texts(host.front().findViewById(R.id.LinearLayout02)))
			if (t.equals("Edit Schedule"))
				((android.view.ViewGroup) host.front().findViewById(R.id.LinearLayout02)).getChildAt(0).performClick();
		host.settle(2000);
		assertEquals(MyScheduleEdit.class, host.front().getClass());
		ListView edit = host.front().findViewById(R.id.gridview);
		// Unchecking Board Breakfast in the edit screen and going back must leave it out of the
		// listing while keeping the other sessions.
		for (int i = 0; i < edit.getChildCount(); i++)
			if (Host.texts(edit.getChildAt(i)).toString().contains("Board Breakfast"))
				((CheckBox) edit.getChildAt(i).findViewById(R.id.selectCheckbox)).setChecked(false);
		host.back();
		assertEquals(MyScheduleListing.class, host.front().getClass());
		assertTrue(host.screen().contains("Partner Meeting"));
		assertTrue(host.screen().toString(), !host.screen().contains("Board Breakfast"));
	}
}
