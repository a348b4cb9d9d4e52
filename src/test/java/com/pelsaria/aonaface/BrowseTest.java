/*
 * Drives the browsing screens after a completed download: home icons and unread counts, the screen
 * each row opens, tab stacks, search in category and article lists, rotation on a large screen,
 * article detail links and a sponsor banner. Each test begins on the home screen because the
 * @Before step launches Download, and rows are found by their visible text. Some tests also read
 * or change stored data through DataBaseHelper to check what the screens then show.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.CategoryList;
import com.pelsaria.aagapp.core.ComponentDetail;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Login;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.core.MyScheduleListing;
import com.pelsaria.aagapp.core.Search;
import com.pelsaria.aagapp.util.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

public class BrowseTest extends AppTest {

	@Before
	public void download() {
		host.launch(Download.class);
	}

	/**
	 * Only the list's laid-out child views are searched, so a row scrolled out of view is not
	 * found. A missing row fails the test with its text as the message.
	 */
	private View row(String text) {
		ListView list = host.front().findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError(text);
	}

	@Test
	public void homeListShowsIconsAndUnreadBadge() {
		// The icon arrives from a background fetch, so the test waits up to 5 seconds for it
		// before checking.
		host.settleUntil(() -> ((ImageView) row("Welcome").findViewById(R.id.catimg)).getDrawable() != null, 5000);
		assertNotNull(((ImageView) row("Welcome").findViewById(R.id.catimg)).getDrawable());
		// Speakers shows an unread count of 2 before any article is opened.
		assertTrue(Host.texts(row("Speakers")).contains("2"));
		host.tapRow(R.id.list, "Speakers");
		host.tapRow(R.id.list, "Dr. Ada Stone");
		assertEquals(ArticleDetail.class, host.front().getClass());
		// There are two backs: from the article to the Speakers list, then to home.
		host.back();
		host.back();
		assertEquals(Main.class, host.front().getClass());
		// Opening one article drops the count to 1, read from a fresh row lookup.
		assertTrue(Host.texts(row("Speakers")).toString(), Host.texts(row("Speakers")).contains("1"));
	}

	@Test
	public void homeRowsOpenTheScreenTheirContentNeeds() {
		// Each pair is a home row title and the screen that row must open.
		Object[][] cases = { { "Program", CategoryList.class }, { "Welcome", ArticleDetail.class }, { "Members Only", Login.class },
				{ "Polls", ComponentDetail.class }, { "My Schedule", MyScheduleListing.class }, { "Sponsors", ArticleList.class } };
		for (Object[] c : cases) {
			host.tapRow(R.id.list, (String) c[0]);
			assertEquals(c[0].toString(), c[1], host.front().getClass());
			// Back returns to home so that the next row can be tapped.
			host.back();
		}
	}

	@Test
	public void meetingTabStarredArticlesAndCategorySearch() {
		host.tap(R.id.meeting);
		assertEquals(CategoryList.class, host.front().getClass());
		assertTrue(host.screen().containsAll(List.of("Exhibitors", "Sessions")));
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Highlights");
		assertTrue(host.screen().containsAll(List.of("Keynotes", "Star Session")));
		// The search runs once from the keyboard search action and later through doSearch
		// directly.
		host.type(R.id.searchkeyword, "Keynote");
		((android.widget.TextView) host.front().findViewById(R.id.searchkeyword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		host.settle(2000);
		assertTrue(host.screen().toString(), host.screen().containsAll(List.of("Opening Keynote", "Keynote Replays")));
		host.type(R.id.searchkeyword, "zzzz");
		((CategoryList) host.front()).doSearch(null);
		host.settle(1000);
		assertTrue(host.screen().toString(), host.screen().stream().anyMatch(t -> t.contains("No match found")));
		host.type(R.id.searchkeyword, "Polls");
		((android.widget.ToggleButton) host.front().findViewById(R.id.all)).setChecked(true);
		host.settle(1000);
		host.tapRow(R.id.list, "Polls");
		assertEquals("the category's one article is a form", ComponentDetail.class, host.front().getClass());
	}

	/**
	 * The xlarge qualifier keeps Utils.checkAndSetOrientation from locking portrait, so the screen
	 * can turn.
	 */
	@Test
	@Config(qualifiers = "xlarge-port")
	public void listsAndTheirSearchKeepWorkingWhenTheDeviceTurns() {
		host.tap(R.id.meeting);
		host.turn("land");
		assertTrue(host.screen().toString(), host.screen().containsAll(List.of("Exhibitors", "Sessions")));
		host.type(R.id.searchkeyword, "Sessions");
		((CategoryList) host.front()).doSearch(null);
		host.settle(1000);
		// The result count line is part of the screen text after a category search.
		assertTrue(host.screen().toString(), host.screen().contains("1 results found"));
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Program");
		host.tapRow(R.id.list, "Day One");
		host.type(R.id.searchkeyword, "Workshop");
		((ArticleList) host.front()).doSearch(null);
		host.settle(1000);
		assertTrue(host.screen().contains("Morning Workshop"));
		// Cancel ends the search, so an article that the filter hid shows again.
		host.tap(R.id.cancel);
		assertTrue(host.screen().contains("Lunch Talk"));
	}

	@Test
	public void articleListShowsDatesUnreadMarksSearchAndHelp() {
		host.tapRow(R.id.list, "Program");
		host.tapRow(R.id.list, "Day One");
		assertEquals(ArticleList.class, host.front().getClass());
		// Times show as weekday, month, day and a start-end range.
		assertTrue(host.screen().toString(), host.screen().contains("Monday, June 1 9:30 am - 11:00 am"));
		host.type(R.id.searchkeyword, "Workshop");
		((ArticleList) host.front()).doSearch(null);
		host.settle(1000);
		assertTrue(host.screen().contains("Morning Workshop"));
		assertFalse(host.screen().contains("Opening Keynote"));
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Speakers");
		assertNotNull("unread mark", ((ImageView) row("Dr. Ada Stone").findViewById(R.id.catimg)).getDrawable());
		// Storage is changed while the app is in the background.
		host.background();
		DataBaseHelper db = new DataBaseHelper(host.app());
		// Removes one of the two Speakers links, which leaves Dr. Ada Stone. The assertion then
		// checks that the list rereads storage on return instead of keeping its old rows.
		db.deleteArticleCategory(new String[][] { { "3", "7", "6", "article" } });
		db.closeDB();
		host.foreground();
		assertEquals("the list shows what is stored on return", List.of("Dr. Ada Stone"), Host.texts(host.front().findViewById(R.id.list)));
		host.tap(R.id.more);
		host.front().findViewById(android.R.id.content);
		((com.pelsaria.aagapp.core.More) host.front()).openHelp(null);
		host.settle(2000);
		assertTrue(host.screen().toString(), host.screen().contains("How to use this app"));
	}

	@Test
	public void articleDetailBodyIconsLinksScheduleImportPdfAndAd() throws Exception {
		host.tapRow(R.id.list, "Program");
		host.tapRow(R.id.list, "Day One");
		host.tapRow(R.id.list, "Morning Workshop");
		WebView body = host.front().findViewById(R.id.tv_article_detail);
		// The body is checked through the HTML last loaded into the WebView.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Hands-on workshop"));
		TableLayout icons = host.front().findViewById(R.id.tbllayout);
		assertTrue(icons.getChildCount() > 0);
		assertTrue("poll, note, schedule, share", ((android.view.ViewGroup) icons.getChildAt(0)).getChildCount() >= 4);
		// The About menu item must show a dialog that carries the publisher's line.
		shadowOf(host.front()).clickMenuItem(R.id.menu_about);
		assertTrue(Host.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
				.contains("Example Apps Company"));

		host.tapLink("Slides (PDF)");
		// Choosing save-only stores the PDF and hands an intent outside the app, and the test
		// waits for that intent.
		host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Save this pdf only");
		host.settleUntil(() -> host.outside.size() > 0, 5000);
		File pdf = new File(Environment.getExternalStorageDirectory(), "Download/workshop.pdf");
		assertTrue(pdf.length() > 0);
		assertEquals("application/pdf", host.outside.get(0).getType());

		host.tap(R.id.home);
		host.tapRow(R.id.list, "Welcome");
		// A link inside one article opens another article in the app.
		host.tapLink("opening keynote");
		host.settle(2000);
		assertTrue(shadowOf((WebView) host.front().findViewById(R.id.tv_article_detail)).getLastLoadDataWithBaseURL().data
				.contains("in the main hall"));

		host.tap(R.id.meeting);
		host.tapRow(R.id.list, "Sessions");
		host.tapRow(R.id.list, "Board Meeting");
		// Importing asks for confirmation, and after OK the schedule table must reach 4 rows.
		host.tapLink("Import my schedule");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DataBaseHelper db = new DataBaseHelper(host.app());
		host.settleUntil(() -> db.getMSchedule().size() == 4, 5000);
		assertEquals(4, db.getMSchedule().size());
		db.closeDB();
	}

	@Test
	public void sponsorAdShowsOnItsCategory() {
		host.tapRow(R.id.list, "Sponsors");
		LinearLayout banner = host.front().findViewById(R.id.llBannerT);
		// The banner is filled in the background, so the test waits for its first child.
		host.settleUntil(() -> banner.getChildCount() > 0, 5000);
		assertEquals(1, banner.getChildCount());
		host.back();
		host.tapRow(R.id.list, "Speakers");
		host.settle(1000);
		// Speakers has no sponsor, so its banner stays empty after a second's wait.
		assertEquals(0, ((LinearLayout) host.front().findViewById(R.id.llBannerT)).getChildCount());
	}

	@Test
	public void tabsReturnToTheirLastScreenAndBackPopsTheStack() {
		host.tapRow(R.id.list, "Program");
		host.tapRow(R.id.list, "Day One");
		host.tap(R.id.search);
		assertEquals(Search.class, host.front().getClass());
		host.tap(R.id.home);
		// The home tab brings back its last screen, Day One's article list, and not the home list.
		assertEquals(ArticleList.class, host.front().getClass());
		assertEquals("Day One", ((android.widget.TextView) host.front().findViewById(R.id.heading)).getText().toString());
		// The back link pops one screen, to the category list.
		host.tap(R.id.backlink);
		assertEquals(CategoryList.class, host.front().getClass());
		host.back();
		assertEquals(Main.class, host.front().getClass());
	}
}
