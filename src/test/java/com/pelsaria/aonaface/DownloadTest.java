/*
 * Checks the content download that the Download screen starts. A first run stores content and
 * opens Main, a due sync stores only changes and applies trash, and a list's Check For Updates
 * fetches new articles. A server error, a sync that is not yet due, or no network still open Main
 * on the stored data. A new Host starts the app again, and the content server is edited between
 * runs to change what it serves.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.util.DataBaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ContentServer;

public class DownloadTest extends AppTest {

	/**
	 * Sets the last sync time agoMillis before now in the Sync_Settings preferences; two days ago
	 * makes the next launch's sync due.
	 */
	private void syncDue(long agoMillis) {
		host.app().getSharedPreferences("Sync_Settings", 0).edit()
				.putLong("server_sync_time", System.currentTimeMillis() - agoMillis).commit();
	}

	@Test
	public void firstDownloadStoresContentAndListsTopCategories() {
		host.launch(Download.class);
		assertEquals(Main.class, host.front().getClass());
		List<String> rows = Host.texts(host.front().findViewById(R.id.list));
		assertTrue(rows.toString(), rows.contains("Program") && rows.contains("Speakers"));
		// Only top-level categories appear on home, so Program's subcategory Day One does not.
		assertFalse("subcategories stay off the home list", rows.contains("Day One"));
		assertEquals(List.of("Dr. Ada Stone", "Prof. Ben Ruiz"), host.articleTitles(6));
		assertTrue(DataBaseHelper.checkDataBase());
		DataBaseHelper db = new DataBaseHelper(host.app());
		assertEquals(2, db.getAllFields(40, 29).size());
		db.closeDB();
	}

	@Test
	public void laterUpdateStoresOnlyChangesAndDeletesTrash() throws Exception {
		host.launch(Download.class);
		// Article 6 gets a new title and a later modified date, so the update must replace it.
		ContentServer.children("articles", "article").stream().filter(a -> ContentServer.text(a, "id").equals("6"))
				.forEach(a -> {
					a.getElementsByTagName("title").item(0).setTextContent("Dr. Ada Stone-Lee");
					a.getElementsByTagName("last_modified_date").item(0).setTextContent("2026-05-02 09:00:00");
				});
		ContentServer.add("articles", "<article><id>14</id><catid>6</catid><title>Dr. Cy Park</title><introtext>New speaker</introtext>"
				+ "<fulltext></fulltext><sortorder>6#3</sortorder><last_modified_date>2026-05-02 10:00:00</last_modified_date><widget>6#4,8</widget></article>");
		// A trash item removes article 7 from category 6, which is why Prof. Ben Ruiz drops out of
		// the expected titles.
		ContentServer.add("trash", "<item><id>2</id><article_id>7</article_id><category_id>6</category_id><item_type>article</item_type></item>");
		syncDue(2 * 86400000L);

		host = new Host();
		host.launch(Download.class);
		// The update runs in the background, and its toast marks the end; the test waits up to 10
		// seconds for it.
		host.settleUntil(() -> "update complete".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(Main.class, host.front().getClass());
		assertEquals("update complete", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Dr. Ada Stone-Lee", "Dr. Cy Park"), host.articleTitles(6));
	}

	@Test
	public void checkForUpdatesInAnArticleListStoresAndShowsNewArticles() throws Exception {
		host.launch(Download.class);
		host.tapRow(R.id.list, "Speakers");
		ContentServer.add("articles", "<article><id>16</id><catid>6</catid><title>Dr. Flo Ng</title><introtext>New</introtext>"
				+ "<fulltext></fulltext><sortorder>6#3</sortorder><last_modified_date>2026-05-04 10:00:00</last_modified_date><widget>6#4,8</widget></article>");
		// The new article must appear both in the open list and in storage.
		host.tapText("Check For Updates");
		host.settleUntil(() -> Host.texts(host.front().findViewById(R.id.list)).contains("Dr. Flo Ng"), 10000);
		assertTrue(Host.texts(host.front().findViewById(R.id.list)).contains("Dr. Flo Ng"));
		assertTrue(host.articleTitles(6).contains("Dr. Flo Ng"));
	}

	@Test
	public void aServerErrorOpensMainWithTheStoredData() throws Exception {
		host.launch(Download.class);
		// The server stops after a first download and the sync is made due, so the update request
		// fails.
		ContentServer.stop();
		syncDue(2 * 86400000L);
		host = new Host();
		host.launch(Download.class);
		assertEquals(Main.class, host.front().getClass());
		assertTrue(Host.texts(host.front().findViewById(R.id.list)).contains("Program"));
	}

	@Test
	public void storedContentOpensMainWhenSyncNotDueOrOffline() throws Exception {
		host.launch(Download.class);
		ContentServer.stop();

		// Without syncDue the sync is not due, so Main opens from storage even with the server
		// stopped.
		host = new Host();
		host.launch(Download.class);
		assertEquals(Main.class, host.front().getClass());
		assertTrue(Host.texts(host.front().findViewById(R.id.list)).contains("Program"));

		syncDue(2 * 86400000L);
		// Next, a due sync with no network must also open Main on the stored data.
		host.offline();
		host = new Host();
		host.launch(Download.class);
		assertEquals(Main.class, host.front().getClass());
		ListView list = host.front().findViewById(R.id.list);
		assertTrue(Host.texts(list).contains("Speakers"));
	}
}
