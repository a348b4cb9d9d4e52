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

public class ScheduleTest extends AppTest {

	@Before
	public void download() {
		host.launch(Download.class);
	}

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
		assertTrue(host.screen().contains(ConstantData.SEARCH_NO_MATCH_FOUND));
		host.type(R.id.searchkeyword, "panel");
		((Search) host.front()).doSearch(null);
		host.settle(500);
		assertTrue(host.screen().toString(), host.screen().contains("1 results found"));
		host.tapRow(R.id.list, "Closing Panel");
		assertEquals(ArticleDetail.class, host.front().getClass());
		assertTrue(shadowOf((WebView) host.front().findViewById(R.id.tv_article_detail)).getLastLoadDataWithBaseURL().data
				.contains("closing panel discussion"));
	}

	@Test
	public void briefcaseStoresSessionsAndWarnsOfOverlaps() {
		for (String session : List.of("Lunch Talk", "Opening Keynote")) {
			openSession(session);
			scheduleOption("Add to My Briefcase");
			assertEquals("12:15 to 13:00 overlaps nothing", "My Briefcase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		openSession("Morning Workshop");
		scheduleOption("Add to My Briefcase");
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Event is conflicting with another event.", shadowOf(conflict).getMessage().toString());
		conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(500);
		openMySchedule();
		assertTrue(host.screen().containsAll(List.of("Opening Keynote", "Lunch Talk", "Morning Workshop")));
	}

	@Test
	public void calendarIconAndLinkPutSessionsIntoTheDeviceCalendar() throws Exception {
		openSession("Lunch Talk");
		scheduleOption("Add to My Calendar");
		assertEquals("Added To Calendar Successfully", Host.dialogMessage());
		openSession("Closing Panel");
		host.tapLink("Add the reception");
		host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Add to My Calendar");
		assertEquals("Added To Calendar Successfully", Host.dialogMessage());
		Cursor c = host.calendar.query(Uri.parse("content://com.android.calendar/events"), null, null, null, "dtstart");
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
	public void myScheduleListsOwnAndImportedSessionsMarksConflictsSearchesAndRemoves() {
		openSession("Opening Keynote");
		scheduleOption("Add to My Briefcase");
		host.tap(R.id.meeting);
		host.tapRow(R.id.list, "Sessions");
		host.tapRow(R.id.list, "Board Meeting");
		host.tapLink("Import my schedule");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(2000);

		openMySchedule();
		assertTrue(host.screen().containsAll(List.of("Opening Keynote", "Board Breakfast", "Partner Meeting", "Board Lunch")));
		ListView list = host.front().findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int color = ((ColorDrawable) row.getBackground()).getColor();
			assertEquals(Host.texts(row).toString(), Host.texts(row).contains("Partner Meeting") ? Color.YELLOW : Color.WHITE, color);
		}

		host.type(R.id.searchkeyword, "breakfast");
		((MyScheduleListing) host.front()).doSearch(null);
		host.settle(500);
		assertTrue(host.screen().contains("Board Breakfast"));
		assertTrue(!host.screen().contains("Opening Keynote"));

		host.tap(R.id.cancel);
		for (String t : Host.texts(host.front().findViewById(R.id.LinearLayout02)))
			if (t.equals("Edit Schedule"))
				((android.view.ViewGroup) host.front().findViewById(R.id.LinearLayout02)).getChildAt(0).performClick();
		host.settle(2000);
		assertEquals(MyScheduleEdit.class, host.front().getClass());
		ListView edit = host.front().findViewById(R.id.gridview);
		for (int i = 0; i < edit.getChildCount(); i++)
			if (Host.texts(edit.getChildAt(i)).toString().contains("Board Breakfast"))
				((CheckBox) edit.getChildAt(i).findViewById(R.id.selectCheckbox)).setChecked(false);
		host.back();
		assertEquals(MyScheduleListing.class, host.front().getClass());
		assertTrue(host.screen().contains("Partner Meeting"));
		assertTrue(host.screen().toString(), !host.screen().contains("Board Breakfast"));
	}
}
