/*
 * Tests the poll form reached from the Polls row and from an article's poll icon. Each test starts
 * from Download, then opens the form as a ComponentDetail screen and fills it in with answer. The
 * checks cover the latest toast or dialog, the responses that ContentServer holds, and what the
 * form shows when opened again. The name, the choice and the button label must survive a save.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelsaria.aagapp.core.ComponentDetail;
import com.pelsaria.aagapp.core.Download;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ContentServer;

public class FormTest extends AppTest {

	@Before
	public void download() {
		// Launching Download and letting it settle for up to 20 seconds gives each test the screen
		// whose list the row taps below search.
		host.launch(Download.class);
	}

	private void openPoll() {
		host.tapRow(R.id.list, "Polls");
		assertEquals(ComponentDetail.class, host.front().getClass());
	}

	/**
	 * Finds the name field by id 1 and the radio of an option by 2000 plus its index, so option 1
	 * is id 2001. Tapping save then lets the app run for up to 5 seconds.
	 */
	private void answer(String name, int option) {
		((EditText) host.front().findViewById(1)).setText(name);
		((RadioButton) host.front().findViewById(2000 + option)).setChecked(true);
		host.tap(R.id.btn_saveReview);
	}

	@Test
	public void pollIconOfAnArticleOpensItsForm() {
		host.tapRow(R.id.list, "Program");
		host.tapRow(R.id.list, "Day One");
		host.tapRow(R.id.list, "Morning Workshop");
		host.tapIcon(R.drawable.poll);
		assertEquals(ComponentDetail.class, host.front().getClass());
		List<String> texts = host.screen();
		assertTrue(texts.toString(), texts.containsAll(List.of("Session Poll", "Your name", "Rate the session", "Good", "Fair", "Poor")));
	}

	@Test
	public void offlineAnswersAreSavedAndComeBack() {
		openPoll();
		host.offline();
		answer("Ann", 1);
		assertEquals("Response Saved", ShadowToast.getTextOfLatestToast());
		// Offline, saving must leave ContentServer's responses list empty while still confirming
		// with a toast.
		assertTrue(ContentServer.children("responses", "articles").isEmpty());
		openPoll();
		assertEquals("Ann", ((EditText) host.front().findViewById(1)).getText().toString());
		assertTrue(((RadioButton) host.front().findViewById(2001)).isChecked());
	}

	@Test
	public void onlineAnswersReachTheServerAndTheFormSaysSubmitAgain() {
		openPoll();
		answer("Bo", 0);
		assertEquals("Successfully Sent", ShadowToast.getTextOfLatestToast());
		String sent = ContentServer.xml(ContentServer.children("responses", "articles").get(0));
		// Option 0 arrives as the score value Good, and the typed name arrives as the score
		// comment.
		assertTrue(sent, sent.contains("<article_29_40_0>") && sent.contains("<score_comment>Bo</score_comment>")
				&& sent.contains("<score_value>Good</score_value>"));
		openPoll();
		assertEquals("Submit Again", ((Button) host.front().findViewById(R.id.btn_saveReview)).getText().toString());
	}

	@Test
	public void aServerErrorShowsInThePopup() throws Exception {
		openPoll();
		// Removing every field from ContentServer's fields list makes the server answer with an
		// unknown-form error, which the app must show in a dialog without leaving the form.
		for (org.w3c.dom.Element f : ContentServer.children("fields", "field"))
			f.getParentNode().removeChild(f);
		answer("Cy", 2);
		String message = Host.dialogMessage();
		assertTrue(message, message.startsWith("Error: Unknown form article_29_40_0"));
		assertEquals(ComponentDetail.class, host.front().getClass());
		host.back();
		openPoll();
		assertEquals("answers the server refused are not marked sent", "Submit",
				((Button) host.front().findViewById(R.id.btn_saveReview)).getText().toString());
		assertEquals("Cy", ((EditText) host.front().findViewById(1)).getText().toString());
	}
}
