/*
 * Robolectric tests that drive the note features end to end: writing a note from a session or
 * exhibitor page, listing notes on the program and exhibitor note screens, and the row dialog that
 * edits, deletes, opens the target or shares. Each test starts from fresh fixture data and seeds
 * notes either straight through NoteDao or through NoteActivity, then checks both the screens and
 * the stored counts. The helpers write, choose, confirm and shared wrap the repeated UI steps. The
 * tests pair target 0 with session codes, 1 with exhibitor codes and 2 with subject codes.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.MyListsTest.open;
import static jp.qualevel.procguide.MyListsTest.row;
import static jp.qualevel.procguide.MyListsTest.text;
import static jp.qualevel.procguide.MyListsTest.topRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.NoteDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorNoteListActivity;
import jp.qualevel.procguide.jsap2014s.NoteActivity;
import jp.qualevel.procguide.jsap2014s.NoteTabActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.jsap2014s.tab.NoteListActivity;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.Note;
import jp.qualevel.procguide.model.Subject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	/**
	 * Replaced by setUp before every test, so no state carries over from one test to the next.
	 */
	private Application _app;

	/**
	 * Bound to the current _app; used both to seed notes and to read back what the screens stored.
	 */
	private NoteDao _notes;

	@Before
	public void setUp() throws Exception {
		// Each test reloads the fixture, so note counts always start from what the fixture holds.
		_app = Host.startWithData();
		_notes = new NoteDao(_app);
	}

	/**
	 * Seeds a note without going through any screen; the target number and code together name what
	 * the note belongs to.
	 */
	private Note note(int target, String code, String detail) {
		Note note = new Note();
		note.setTarget(target);
		note.setTargetCode(code);
		note.setDetail(detail);
		// Returns what save hands back, so callers get the stored note.
		return _notes.save(note);
	}

	/** Writes the text in the note screen the page's note button opened and saves it. */
	private NoteActivity write(Activity page, String title, String before, String after) throws Exception {
		// Expects the page's note button to have been pressed first; Host.follow opens the screen
		// that press started.
		NoteActivity screen = Host.follow(page);
		assertEquals(title, screen.getTitle());
		EditText text = (EditText) screen.findViewById(R.id.note_detail);
		// Checking the preloaded text is what proves a second write edits the existing note: the
		// second call in job34 must see "first" here.
		assertEquals(before, text.getText().toString());
		text.setText(after);
		screen.findViewById(R.id.note_save).performClick();
		// The toast and isFinishing together show that saving both confirms to the user and closes
		// the editor.
		assertEquals(_app.getString(R.string.msg_savenote), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		return screen;
	}

	/** Taps the note row and picks the item of the dialog; returns the screen that opened. */
	private static Intent choose(Activity screen, ListView list, int item) {
		// Always taps row 0, so every caller depends on the note it wants being the first row.
		shadowOf(list).performItemClick(0);
		// Item indexes as the tests use them: 0 edits, 1 deletes, 2 opens the target's detail, 3
		// shares.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Null when the item starts no screen; delete only raises a confirmation dialog, which is
		// why the tests assert null for item 1.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void confirm() {
		// Idling after the click lets queued work finish before the caller reads the list or the
		// counts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private static String shared(Intent chooser) {
		// Sharing goes through a chooser, so the text sits on the wrapped intent under
		// EXTRA_INTENT, not on the chooser itself.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void job34_writeAndEditNotes() throws Exception {
		// The session page gets its Session object under the "SESSION" extra, not a code.
		SessionActivity session = open(new Intent(_app, SessionActivity.class)
				.putExtra("SESSION", new SessionDao(_app).findByCode("S01")));
		session.onNoteBtnClick(null);
		write(session, "Frontiers of Nitride Semiconductors", "", "first");
		session.onNoteBtnClick(null);
		write(session, "Frontiers of Nitride Semiconductors", "first", "second");
		// Two saves for the same session leave one note, and it holds the later text.
		assertEquals(1, _notes.getNoteCount(0));
		assertEquals("second", _notes.findByTargetCode(0, "S01").getDetail());

		session.onNoteBtnClick(null);
		NoteActivity cancelled = Host.follow(session);
		((EditText) cancelled.findViewById(R.id.note_detail)).setText("dropped");
		// Cancelling discards the typed text; the stored detail stays "second".
		cancelled.onCancelBtnClick(null);
		assertEquals("second", _notes.findByTargetCode(0, "S01").getDetail());

		ExhibitorActivity exhibitor = open(new Intent(_app, ExhibitorActivity.class)
				.putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode("E01")));
		exhibitor.onNoteBtnClick(null);
		write(exhibitor, "Aoba Optics Co., Ltd.", "", "booth");
		assertEquals("booth", _notes.findByTargetCode(1, "E01").getDetail());

	}

	@Test
	public void job35_programNotes() throws Exception {
		note(0, "S01", "session memo");
		note(2, "S01-1", "subject <b>memo</b>");
		// The note tabs open on TAB_2, the subject-note list.
		TabHost tabs = ((NoteTabActivity) open(topRow(NoteTabActivity.class))).getTabHost();
		assertEquals("TAB_2", tabs.getCurrentTabTag());

		ActivityController<NoteListActivity> subjects = Robolectric.buildActivity(NoteListActivity.class,
				shadowOf(shadowOf(tabs).getSpecByTag("TAB_2")).getContentAsIntent()).setup();
		ListView list = (ListView) subjects.get().findViewById(R.id.note_list);
		View row = row(list, 0);
		assertEquals("Progress in GaN Crystal Growth", text(row, R.id.target_title));
		assertEquals(_app.getString(R.string.program_session_subject), text(row, R.id.target_group));
		// The detail is shown as literal text, tags included, not rendered as markup.
		assertEquals("subject <b>memo</b>", text(row, R.id.note_detail));

		Intent edit = choose(subjects.get(), list, 0);
		assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
		NoteActivity editor = open(edit);
		((EditText) editor.findViewById(R.id.note_detail)).setText("edited");
		editor.findViewById(R.id.note_save).performClick();
		// The pause and resume round trip is where the list reads the notes again and picks up the
		// edit.
		subjects.pause().resume();
		assertEquals("edited", text(row(list, 0), R.id.note_detail));

		Intent detail = choose(subjects.get(), list, 2);
		assertEquals(SubjectActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("S01-1", ((Subject) detail.getSerializableExtra("SUBJECT")).getCode());
		// The shared text joins the event prefix and title, the target's title, a blank line, the
		// current note text and a trailing tag.
		assertEquals("http://apps.eventreg.example/jsap2014s/ 2014年春季学術講演会 / Progress in GaN Crystal Growth\n\nedited #jsap2014s",
				shared(choose(subjects.get(), list, 3)));

		NoteListActivity sessions = MyListsTest.tab(tabs, "TAB_1");
		list = (ListView) sessions.findViewById(R.id.note_list);
		assertEquals("Frontiers of Nitride Semiconductors", text(row(list, 0), R.id.target_title));
		// Delete starts no screen; confirm() presses the dialog's positive button.
		assertNull(choose(sessions, list, 1));
		confirm();
		// With its only note gone the session list shows the empty message, while the subject note
		// under target 2 is left in place.
		assertEquals(View.VISIBLE, sessions.findViewById(R.id.no_note_text).getVisibility());
		assertEquals(0, _notes.getNoteCount(0));
		assertEquals(1, _notes.getNoteCount(2));
	}

	@Test
	public void job36_exhibitorNotes() throws Exception {
		note(1, "E01", "booth memo");
		ExhibitorNoteListActivity screen = open(topRow(ExhibitorNoteListActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.note_list);
		// GONE here because the seeded note exists.
		assertEquals(View.GONE, screen.findViewById(R.id.no_note_text).getVisibility());
		assertEquals("Aoba Optics Co., Ltd.", text(row(list, 0), R.id.target_title));
		assertEquals("booth memo", text(row(list, 0), R.id.note_detail));

		Intent edit = choose(screen, list, 0);
		assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the exhibitor under "EXHIBITOR", just like the detail intent
		// checked next.
		assertEquals("E01", ((Exhibitor) edit.getSerializableExtra("EXHIBITOR")).getCode());
		Intent detail = choose(screen, list, 2);
		assertEquals(ExhibitorActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("E01", ((Exhibitor) detail.getSerializableExtra("EXHIBITOR")).getCode());
		assertEquals("http://apps.eventreg.example/jsap2014s/ 2014年春季学術講演会 / Aoba Optics Co., Ltd.\n\nbooth memo #jsap2014s",
				shared(choose(screen, list, 3)));

		assertNull(choose(screen, list, 1));
		confirm();
		assertEquals(0, _notes.getNoteCount(1));
		// Deleting the last exhibitor note finishes the screen and starts it again; the reopened
		// screen shows the empty message.
		assertTrue(screen.isFinishing());
		Activity again = open(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.VISIBLE, again.findViewById(R.id.no_note_text).getVisibility());
	}

	/** A note screen opened without a target closes and keeps nothing. */
	@Test
	public void noteScreenWithoutTargetCloses() throws Exception {
		// The intent has no session or exhibitor extra; the screen closes during setup and stores
		// no note.
		NoteActivity screen = Robolectric.buildActivity(NoteActivity.class, new Intent(_app, NoteActivity.class))
				.setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(0, _notes.getNoteCount(0));
	}
}
