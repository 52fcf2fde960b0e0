/*
 * Covers the personal list screens: schedule, bookmark, withdrawn, exhibitor bookmark and the
 * empty note screens. Each test starts from Host.startWithData, writes status rows into the user
 * database, and opens the screen through its top menu row. Each tab's content intent is opened as
 * its own activity, then the test checks row texts, icons and the intent a row tap starts. The
 * static helpers open and topRow are also used by NewsTest.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.BookmarkListActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorBookmarkListActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorNoteListActivity;
import jp.qualevel.procguide.jsap2014s.NoteTabActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.ScheduleListActivity;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.jsap2014s.WithdrawListActivity;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.model.TopMenuListItem;
import jp.qualevel.procguide.util.AppSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	/**
	 * A new app from Host.startWithData before every test, so status rows written by one test
	 * never reach another.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	/** Taps the top menu row that opens the screen and returns the Intent it started. */
	static Intent topRow(Class<? extends Activity> screen) {
		// settle() lets the menu's background loading and service starts finish, so the list is
		// filled before it is searched.
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		Host.settle();
		// the first-launch login screen
		shadowOf(top).clearNextStartedActivities();
		// Finds the first menu row whose intent names the wanted class. Rows that are not
		// TopMenuListItem, or whose intent has no component, are skipped.
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof TopMenuListItem && ((TopMenuListItem) row).getIntent().getComponent() != null
					&& screen.getName().equals(((TopMenuListItem) row).getIntent().getComponent().getClassName())) {
				shadowOf(list).performItemClick(i);
				// Only gives back the started intent. Callers pass it to open to build the screen.
				return shadowOf(top).getNextStartedActivity();
			}
		}
		throw new AssertionError("no top menu row for " + screen.getName());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must be explicit. The unchecked cast trusts the caller's T to match the named
		// class.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup() runs the activity through resume, and idle() carries out the service starts it
		// asked for.
		Host.idle();
		return activity;
	}

	/** The screen a tab of the TabActivity shows. */
	static <T extends Activity> T tab(TabHost host, String tag) throws Exception {
		// Takes the content intent of the tab with this tag and builds it as a separate activity
		// through open.
		return open(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
	}

	static View row(ListView list, int position) {
		// A null convertView builds a fresh row view on every call.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row and returns the Intent of the screen it opened. */
	static Intent tap(Activity screen, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// Gives null when the tap started nothing, which the tests use to show that header and
		// separator rows are not links.
		return shadowOf(screen).getNextStartedActivity();
	}

	static boolean emptyShown(Activity screen) {
		// Only VISIBLE counts. GONE and INVISIBLE both give false.
		return screen.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE;
	}

	private void subjectStatus(String session, String subject, boolean bookmark, boolean schedule) {
		// Loads or creates the status row for the subject code, then saves it through a second DAO
		// on the same user database.
		SubjectStatus status = new SubjectStatusDao(_app, DbType.UserDb).findByCodeOrCreate(subject);
		status.setSessionCode(session);
		status.setBookmarkFlg(bookmark ? SubjectStatus.TRUE : SubjectStatus.FALSE);
		status.setScheduleFlg(schedule ? SubjectStatus.TRUE : SubjectStatus.FALSE);
		new SubjectStatusDao(_app, DbType.UserDb).save(status);
	}

	private void sessionStatus(String session, boolean bookmark, boolean schedule) {
		SessionStatusDao dao = new SessionStatusDao(_app, DbType.UserDb);
		SessionStatus status = dao.find_by_code_or_create(session);
		status.setBookmarkFlg(bookmark ? SessionStatus.TRUE : SessionStatus.FALSE);
		status.setScheduleFlg(schedule ? SessionStatus.TRUE : SessionStatus.FALSE);
		dao.save(status);
	}

	@Test
	public void job37_mySchedule() throws Exception {
		// One scheduled session, S02, and one scheduled subject, S04-1, which is not bookmarked.
		sessionStatus("S02", false, true);
		subjectStatus("S04", "S04-1", false, true);
		ScheduleListActivity schedule = open(topRow(ScheduleListActivity.class));
		TabHost tabs = schedule.getTabHost();
		// The screen opens on the subject tab.
		assertEquals("TAB_2", tabs.getCurrentTabTag());

		Activity sessions = tab(tabs, "TAB_1");
		ListView list = (ListView) sessions.findViewById(R.id.schedule_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Oxide Thin Films", text(row(list, 0), R.id.body_text));
		assertFalse(emptyShown(sessions));
		assertEquals("S02", ((Session) tap(sessions, list, 0).getSerializableExtra("SESSION")).getCode());
		// A row used again for a session without a place row keeps no place of the session before.
		@SuppressWarnings("unchecked")
		ArrayAdapter<Session> rows = (ArrayAdapter<Session>) list.getAdapter();
		// S03 gets a place id with no place row and is added as position 1. Its view is then built
		// from row 0's view, which holds S02's place, so the place text must be cleared.
		Session placeless = new SessionDao(_app).findByCode("S03");
		placeless.setPlaceId(99L);
		rows.add(placeless);
		assertEquals("", text(rows.getView(1, row(list, 0), list), R.id.body_subtext));

		Activity subjects = tab(tabs, "TAB_2");
		list = (ListView) subjects.findViewById(R.id.schedule_list);
		// Two rows: a header with the session title, then the subject. Tapping the header gives
		// null.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Introduction to Semiconductor Lasers", text(row(list, 0), R.id.session_title));
		assertEquals("S04-1", text(row(list, 1), R.id.subject_code));
		assertNull(tap(subjects, list, 0));
		Intent detail = tap(subjects, list, 1);
		assertEquals(SubjectActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("S04-1", ((Subject) detail.getSerializableExtra("SUBJECT")).getCode());
	}

	@Test
	public void job38_goodList() throws Exception {
		sessionStatus("S03", true, false);
		subjectStatus("S01", "S01-2", true, false);
		// S01-4 is only scheduled, so the bookmark list shows just S01-2 under its session header.
		subjectStatus("S01", "S01-4", false, true);
		BookmarkListActivity good = open(topRow(BookmarkListActivity.class));
		TabHost tabs = good.getTabHost();
		assertEquals("TAB_2", tabs.getCurrentTabTag());

		Activity sessions = tab(tabs, "TAB_1");
		ListView list = (ListView) sessions.findViewById(R.id.bookmark_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.body_text).contains("A Century of Optical Science"));
		assertEquals("S03", ((Session) tap(sessions, list, 0).getSerializableExtra("SESSION")).getCode());

		Activity subjects = tab(tabs, "TAB_2");
		list = (ListView) subjects.findViewById(R.id.bookmark_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Frontiers of Nitride Semiconductors", text(row(list, 0), R.id.session_title));
		assertEquals("S01-2", text(row(list, 1), R.id.subject_code));
		assertEquals("S01-2", ((Subject) tap(subjects, list, 1).getSerializableExtra("SUBJECT")).getCode());
	}

	@Test
	public void job39_exhibitorBookmarks() throws Exception {
		// A new status row saved directly, with no find-or-create step.
		ExhibitorStatus status = new ExhibitorStatus();
		status.setExhibitorCode("E02");
		status.setBookmarkFlg(ExhibitorStatus.TRUE);
		new ExhibitorStatusDao(_app).save(status);
		ExhibitorBookmarkListActivity bookmarks = open(topRow(ExhibitorBookmarkListActivity.class));
		ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Kawasaki Laser Inc.", text(row(list, 0), R.id.body_text));
		assertTrue(text(row(list, 0), R.id.title_text).endsWith("A-01"));
		assertFalse(emptyShown(bookmarks));
		Intent detail = tap(bookmarks, list, 0);
		assertEquals(ExhibitorActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the bookmark state as a boolean extra.
		assertTrue(detail.getBooleanExtra("booleanBOOKMARK", false));
	}

	@Test
	public void job40_withdrawnList() throws Exception {
		// S05 is bookmarked but not scheduled, which the row icons below reflect.
		sessionStatus("S05", true, false);
		WithdrawListActivity withdrawn = open(topRow(WithdrawListActivity.class));
		TabHost tabs = withdrawn.getTabHost();

		Activity sessions = tab(tabs, "TAB_1");
		ListView list = (ListView) sessions.findViewById(R.id.withdraw_list);
		// A date separator row comes before S05. Tapping the separator gives null.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tue, Mar 18", text(row(list, 0), R.id.separator_item));
		View s05 = row(list, 1);
		assertEquals("Wide-Gap Materials", text(s05, R.id.seminar_title));
		assertEquals(View.VISIBLE, s05.findViewById(R.id.bookmark_icon).getVisibility());
		assertEquals(View.INVISIBLE, s05.findViewById(R.id.schedule_icon).getVisibility());
		assertNull(tap(sessions, list, 0));
		assertEquals("S05", ((Session) tap(sessions, list, 1).getSerializableExtra("SESSION")).getCode());

		Activity subjects = tab(tabs, "TAB_2");
		list = (ListView) subjects.findViewById(R.id.withdraw_list);
		// S02-2 is listed from the content data's withdraw flag alone, with no status row written.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("S02-2", text(row(list, 0), R.id.subject_code));
		assertEquals("S02-2", ((Subject) tap(subjects, list, 0).getSerializableExtra("SUBJECT")).getCode());
	}

	/** Every list screen says so when it has nothing to list. */
	@Test
	public void listScreensShowTheirEmptyMessage() throws Exception {
		// Clearing every withdraw flag empties the withdrawn lists. No status rows are written, so
		// the schedule and bookmark lists are empty too. The database is closed before any screen
		// reads it.
		SQLiteDatabase content = SQLiteDatabase.openDatabase(AppSetting.FILE_PATH + AppSetting.DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		content.execSQL("update ZSESSIONS set ZWITHDRAW_FLG = 0");
		content.execSQL("update ZSUBJECTS set ZWITHDRAW_FLG = 0");
		content.close();
		for (Class<? extends Activity> screen : new Class[] { ScheduleListActivity.class, BookmarkListActivity.class,
				WithdrawListActivity.class }) {
			// Opened straight from an explicit intent, so the top menu is not involved.
			TabHost tabs = ((android.app.TabActivity) open(new Intent(_app, screen))).getTabHost();
			for (String tag : new String[] { "TAB_1", "TAB_2" }) {
				Activity list = tab(tabs, tag);
				assertTrue(screen.getSimpleName() + " " + tag, emptyShown(list));
			}
		}
		Activity exhibitors = open(new Intent(_app, ExhibitorBookmarkListActivity.class));
		assertTrue(emptyShown(exhibitors));
		// Also checks that the empty view shows the exhibitor-specific message text.
		assertEquals(_app.getString(R.string.msg_exhibit_bookmark_nothing), text(exhibitors.getWindow().getDecorView(), R.id.list_empty));

		TabHost notes = ((NoteTabActivity) open(new Intent(_app, NoteTabActivity.class))).getTabHost();
		for (String tag : new String[] { "TAB_1", "TAB_2" }) {
			// Note screens show no_note_text instead of list_empty.
			assertEquals(View.VISIBLE, tab(notes, tag).findViewById(R.id.no_note_text).getVisibility());
		}
		Activity boothNotes = open(new Intent(_app, ExhibitorNoteListActivity.class));
		assertEquals(View.VISIBLE, boothNotes.findViewById(R.id.no_note_text).getVisibility());
	}
}
