/*
 * Tests the Members Only login and the LinkedIn sign-in against ContentServer. Each test starts
 * from Download. The login helper taps the Members Only row, checks that Login is in front and
 * hands over to submit, which types both fields and taps the button, letting the app settle after
 * each step. The checks read the front activity, the latest dialog or toast, the stored settings
 * in DataBaseHelper and the profiles that ContentServer received.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.easylinkedin.EasyLinkedIn;
import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Login;
import com.pelsaria.aagapp.util.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

public class LoginTest extends AppTest {

	@Before
	public void download() {
		host.launch(Download.class);
	}

	private void login(String user, String password) {
		host.tapRow(R.id.list, "Members Only");
		assertEquals(Login.class, host.front().getClass());
		// submit works alone on a Login screen already in front, which the retries in later tests
		// rely on.
		submit(user, password);
	}

	private void submit(String user, String password) {
		host.type(R.id.txtEmail, user);
		host.type(R.id.txtPwd, password);
		host.tap(R.id.btnSubmit);
	}

	private String heading() {
		return ((TextView) host.front().findViewById(R.id.heading)).getText().toString();
	}

	@Test
	public void rightPairOpensTheArticleAndTheTokenSkipsLoginAfterwards() {
		login("ada@example.org", "keynote2026");
		assertEquals(ArticleDetail.class, host.front().getClass());
		assertEquals("Members Briefing", heading());
		DataBaseHelper db = new DataBaseHelper(host.app());
		assertFalse(db.isTokenExpired());
		// Neither the setting at index 2 nor the pwd preference may hold the password as it was
		// typed.
		assertFalse("no password in the clear", db.loadSetting()[2].contains("keynote2026"));
		db.closeDB();
		assertFalse(host.app().getSharedPreferences("aonafacePrefsFile", 0).getString("pwd", "").contains("keynote2026"));
		// Going home and tapping the row again must open the article directly, because the token
		// from the first login has not expired.
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Members Only");
		assertEquals(ArticleDetail.class, host.front().getClass());
	}

	@Test
	public void wrongPairShowsTheServerMessageAndEmptyFieldsAToast() {
		login("ada@example.org", "guess");
		assertEquals(Login.class, host.front().getClass());
		assertEquals("Wrong username or password", Host.dialogMessage());
		// With the password emptied, the app refuses the form itself with a toast instead of the
		// server's dialog.
		host.type(R.id.txtPwd, "");
		host.tap(R.id.btnSubmit);
		assertEquals("Invalid username or password!", ShadowToast.getTextOfLatestToast());

		// The pair MASTER_USERNAME and MASTER_PASSWORD gets the same server refusal as any wrong
		// pair.
		submit("MASTER_USERNAME", "MASTER_PASSWORD");
		assertEquals(Login.class, host.front().getClass());
		assertEquals("only the server's users get in", "Wrong username or password", Host.dialogMessage());
		// With ContentServer stopped, the same tap gives the could-not-reach dialog. When the
		// device is offline as well and no login has been saved, the app answers with the
		// invalid-pair message and stays on Login.
		ContentServer.stop();
		host.tap(R.id.btnSubmit);
		assertEquals(Login.class, host.front().getClass());
		assertEquals("The server could not be reached. Please try again.", Host.dialogMessage());
		host.offline();
		host.tap(R.id.btnSubmit);
		assertEquals("nor offline on a device with no saved login", Login.class, host.front().getClass());
		assertEquals("Invalid username or password!", Host.dialogMessage());
	}

	@Test
	public void protectedCategoryWithSeveralArticlesAsksForLoginFromSearchAndFromItsList() throws Exception {
		ContentServer.add("articles", "<article><id>17</id><catid>7</catid><title>Members Minutes</title><introtext>Minutes of the members meeting.</introtext>"
				+ "<fulltext></fulltext><sortorder>7#2</sortorder><last_modified_date>2026-05-05 10:00:00</last_modified_date><widget>7#0</widget></article>");
		// The last server sync is set two days back (2 × 86400000 ms), and a new Host resets the
		// app's static flags before Download runs again. Together these let the app fetch the
		// added article 17 of category 7, and settleUntil waits up to 10 seconds for both titles
		// to be stored.
		host.app().getSharedPreferences("Sync_Settings", 0).edit().putLong("server_sync_time", System.currentTimeMillis() - 2 * 86400000L).commit();
		host = new Host();
		host.launch(Download.class);
		host.settleUntil(() -> host.articleTitles(7).size() == 2, 10000);
		host.tap(R.id.meeting);
		host.type(R.id.searchkeyword, "Members");
		((android.widget.ToggleButton) host.front().findViewById(R.id.all)).setChecked(true);
		host.settle(1000);
		host.tapRow(R.id.list, "Members Only");
		assertEquals(Login.class, host.front().getClass());
		submit("ada@example.org", "keynote2026");
		assertEquals(ArticleList.class, host.front().getClass());

		DataBaseHelper db = new DataBaseHelper(host.app());
		// Overwriting the saved settings with a dash password and the values "old", "-1" and "2"
		// makes opening Members Minutes ask for login again.
		db.updateSetting("ada@example.org", "-", "old", "-1", "2");
		db.closeDB();
		host.tapRow(R.id.list, "Members Minutes");
		assertEquals(Login.class, host.front().getClass());
		submit("ada@example.org", "keynote2026");
		assertEquals(ArticleDetail.class, host.front().getClass());
		assertEquals("Members Minutes", heading());
	}

	@Test
	public void offlineTheLastOnlinePairStillOpensTheArticle() {
		login("ada@example.org", "keynote2026");
		DataBaseHelper db = new DataBaseHelper(host.app());
		// The working pair is stored with the same "old", "-1", "2" values, then the server stops
		// and the device goes offline. A different password is refused, and only the pair from the
		// last online login opens the article.
		db.updateSetting("ada@example.org", "keynote2026", "old", "-1", "2");
		db.closeDB();
		ContentServer.stop();
		host.offline();
		host.tap(R.id.home);
		login("ada@example.org", "other");
		assertEquals("Invalid username or password!", Host.dialogMessage());
		host.type(R.id.txtPwd, "keynote2026");
		host.tap(R.id.btnSubmit);
		assertEquals(ArticleDetail.class, host.front().getClass());
		assertEquals("Members Briefing", heading());
	}

	private void linkedInSignIn() {
		// Clicks the LinkedIn button inside the latest dialog the app showed, then lets the app
		// run for up to 3 seconds.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_login_linkedIn).performClick();
		host.settle(3000);
	}

	@Test
	public void attendeeSignsInFromHomeAndUpdatesTheProfile() throws Exception {
		// With the profile set to null, signing in from the Attendees row still opens the list and
		// raises an Update Profile prompt. Confirming that prompt must send a profile whose
		// lastName is Doe.
		EasyLinkedIn.setProfile(null);
		host.tapRow(R.id.list, "Attendees");
		linkedInSignIn();
		assertEquals(ArticleList.class, host.front().getClass());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update Profile", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 5 seconds for the profile to reach ContentServer, then one more second so
		// the confirming dialog can appear.
		host.settleUntil(() -> ContentServer.children("profiles", "profile").size() > 0, 5000);
		host.settle(1000);
		assertEquals("Your profile has been updated", Host.dialogMessage());
		assertEquals("Doe", ContentServer.text(ContentServer.children("profiles", "profile").get(0), "lastName"));
	}

	@Test
	public void signInFromACategoryMatchesOnlyAttendees() {
		host.tap(R.id.meeting);
		// A profile named Max Muster is turned away as not an attendee. Jane Doe gets in from the
		// Delegates row and shows in the list as a delegate.
		EasyLinkedIn.setProfile("{\"id\":\"x\",\"firstName\":\"Max\",\"lastName\":\"Muster\"}");
		host.tapRow(R.id.list, "Delegates");
		linkedInSignIn();
		assertEquals("Not an Attendee ! ", Host.dialogMessage());
		EasyLinkedIn.setProfile("{\"id\":\"y\",\"firstName\":\"Jane\",\"lastName\":\"Doe\"}");
		host.tapRow(R.id.list, "Delegates");
		linkedInSignIn();
		assertEquals(ArticleList.class, host.front().getClass());
		assertTrue(Host.texts(host.front().findViewById(R.id.list)).contains("Jane Doe (delegate)"));
	}
}
