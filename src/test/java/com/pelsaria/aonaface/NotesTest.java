/*
 * Each test launches the Download screen first and then drives the notes features through the
 * inherited host by tapping, typing and pressing back. After each step it checks which activity is
 * in front and what that activity's views show. The tests cover notes kept with an article, free
 * notes with a required title, newest-first listing, deleting one note or all of them, and
 * e-mailing notes from three entry points.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelsaria.aagapp.core.AddaNote;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.ManageNotes;
import com.pelsaria.aagapp.core.Note;
import com.pelsaria.aagapp.core.ShareActivity;
import com.pelsaria.aagapp.core.ViewMyNote;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class NotesTest extends AppTest {

	/**
	 * Every test here needs the downloaded content, such as the Welcome article, so the Download
	 * screen is launched before each one.
	 */
	@Before
	public void download() {
		host.launch(Download.class);
	}

	private void openWelcome() {
		host.tap(R.id.home);
		host.tapRow(R.id.list, "Welcome");
	}

	/**
	 * The caller must already be on a screen that offers "Add a Note", such as Manage Notes. The
	 * Done tap may be refused, for example on an empty title, so the caller cannot assume the
	 * editor has closed.
	 */
	private void addNote(String title, String text) {
		host.tapText("Add a Note");
		assertEquals(AddaNote.class, host.front().getClass());
		host.type(R.id.editText_title, title);
		host.type(R.id.editText_note, text);
		host.tap(R.id.done);
	}

	private void openManageNotes() {
		host.tap(R.id.more);
		host.tapText("Manage Notes");
	}

	@Test
	public void articleNoteIsKeptWithItsArticleAndShared() {
		openWelcome();
		host.tapIcon(R.drawable.note);
		assertEquals(Note.class, host.front().getClass());
		host.type(R.id.content, "Bring the badge");
		host.tapText("Save");
		openManageNotes();
		host.tapText("View My Notes");
		// The notes list shows the article's title, not the "Welcome" label used in the home list.
		host.tapRow(R.id.listView, "Welcome to the Event");
		assertEquals("Bring the badge", ((EditText) host.front().findViewById(R.id.content)).getText().toString());
		host.type(R.id.content, "Bring the badge and the ticket");
		host.tapText("Save");
		// The note is reopened from the article's own icon, which proves the edit made from the
		// notes list reached the same stored note.
		host.tap(R.id.home);
		host.tapIcon(R.drawable.note);
		assertEquals("Bring the badge and the ticket", ((EditText) host.front().findViewById(R.id.content)).getText().toString());
		// Cancel closes the note editor so that the article's share icon can be tapped.
		host.tapText("Cancel");
		host.tapIcon(R.drawable.share_icon);
		assertEquals(ShareActivity.class, host.front().getClass());
		String content = host.front().getIntent().getStringExtra("content");
		// The shared text is the content extra; passing it as the message makes a failure print
		// it.
		assertTrue(content, content.contains("Notes") && content.contains("and the ticket"));
	}

	@Test
	public void freeNotesNeedATitleAreListedNewestFirstAndDeleted() {
		openManageNotes();
		// With an empty title the save is refused and the editor stays open, so the title is typed
		// into the same screen and Done is tapped again.
		addNote("", "no title");
		assertEquals("Title is mandatory.", ((EditText) host.front().findViewById(R.id.editText_title)).getError().toString());
		host.type(R.id.editText_title, "First");
		host.tap(R.id.done);
		addNote("Second", "later");
		host.tapText("View My Notes");
		assertEquals(ViewMyNote.class, host.front().getClass());
		List<String> rows = Host.texts(host.front().findViewById(R.id.listView));
		// "Second" was added after "First", so newest-first order puts it on top.
		assertEquals(List.of("Second", "First"), rows);
		host.tapRow(R.id.listView, "First");
		assertEquals(Note.class, host.front().getClass());
		assertEquals("no title", ((EditText) host.front().findViewById(R.id.content)).getText().toString());
		host.back();
		// In edit mode each row has a delete image. Child 0 is "Second", because the list is
		// newest first, and confirming the dialog removes it.
		host.tap(R.id.done_or_edit);
		android.widget.ListView list = host.front().findViewById(R.id.listView);
		list.getChildAt(0).findViewById(R.id.catimg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list is read only after the deletion has had time to finish.
		host.settle(1000);
		assertEquals(List.of("First"), Host.texts(host.front().findViewById(R.id.listView)));

		// Delete All Notes is confirmed, and the notes list must then show its empty text.
		host.back();
		host.tapText("Delete All Notes");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.tapText("View My Notes");
		assertTrue(host.screen().contains("No notes yet."));
	}

	@Test
	public void allNotesGoToTheMailAppFromMoreManageNotesAndTheMenu() {
		openManageNotes();
		addNote("Dinner", "Table 12");
		addNote("Bus", "Leaves 8am");
		host.tapText("E-mail Notes");
		assertTrue(host.mailText().contains("Table 12") && host.mailText().contains("Leaves 8am"));
		// The captured outgoing intents are cleared so that the next check sees only what the
		// second E-mail Notes sends.
		host.outside.clear();
		host.tap(R.id.more);
		host.tapText("E-mail Notes");
		assertTrue(host.mailText().contains("Table 12"));
		host.tap(R.id.home);
		// This is the third entry point, the options menu on the home screen.
		shadowOf(host.front()).clickMenuItem(R.id.menu_emailnotes);
		host.settle(1000);
		assertTrue(host.mailText().contains("Leaves 8am"));
		openManageNotes();
		host.tap(R.id.schedule);
		// Leaving Manage Notes through the schedule tab must not leave it on the back stack.
		assertFalse(host.inStack(ManageNotes.class));
	}
}
