/*
 * Drives the talk (subject) screens and their session page under Robolectric, on the data that
 * Host.startWithData loads. It covers opening a talk from a session page link or a search result,
 * paging previous and next, the abstract password dialog, and the Good and schedule links that ask
 * for a login. Each test starts activities with a serialized model object as an Intent extra, and
 * reaches the screen a click opened through Host.follow. It then checks the marks in the user
 * database through SubjectStatusDao and SessionStatusDao. Server counts are read only after
 * waitSynced sees both send flags set, because the sync pass does not run on the test thread. The
 * calendar test registers DeviceCalendar, an in-memory provider, so that the events and reminders
 * the app writes can be read back directly.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSocialManager;
import jp.qualevel.procguide.confit.ConfitSocialManager.SocialType;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.LoginActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SearchResultActivity;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * SubjectActivity shows only the password dialog here (app_abstract_certification is
 * "1" and no test enters the password): its page, with the Good and schedule links, is built only
 * after the check, so those links are driven from the session page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

	/**
	 * Event code passed to getSocialCount, so the server counts are read for this event only.
	 */
	private static final String EVENT = "jsap2014s";

	private Application _app;

	/**
	 * Status DAO on the user database, which holds the Good and schedule marks and their send
	 * flags; every test reads it.
	 */
	private SubjectStatusDao _subjects;

	@Before
	public void setUp() throws Exception {
		// A fresh app with the test data for every test, so no mark made by one test is seen by
		// the next.
		_app = Host.startWithData();
		_subjects = new SubjectStatusDao(_app, DbType.UserDb);
	}

	private SessionActivity openSession(String code) {
		// The whole Session object goes in the SESSION extra; setup() runs create, start and
		// resume, and Host.idle lets posted work finish before the caller inspects the page.
		Session session = new SessionDao(_app).findByCode(code);
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class,
				new Intent(_app, SessionActivity.class).putExtra("SESSION", session)).setup().get();
		Host.idle();
		return activity;
	}

	private static WebView page(SessionActivity session) {
		// The session page's WebView; its links are not loaded but handed to its WebViewClient.
		return (WebView) session.findViewById(R.id.seminar_webview);
	}

	/** A tap on a link of the session page. */
	private static void tap(SessionActivity session, String url) {
		// A true result means the app handled the link itself instead of letting the WebView load
		// it, so a link the app ignores fails the test here.
		assertTrue(shadowOf(page(session)).getWebViewClient().shouldOverrideUrlLoading(page(session), url));
	}

	private void login() {
		// Logs in to the server with the test account; until this succeeds, the Good and schedule
		// links only ask for a login.
		assertTrue(new ConfitAccountManager(_app).login("taro@example.com", "taro1234"));
	}

	private static String subjectCode(Activity subjectActivity) {
		// Reads back the SUBJECT extra the screen was started with, which tells which talk a
		// previous or next step opened.
		return ((Subject) subjectActivity.getIntent().getSerializableExtra("SUBJECT")).getCode();
	}

	/** Waits until the sync service has sent both flags of the subject (its whole pass). */
	private void waitSynced(String code) {
		// Both flags must be TRUE: checking only one could pass while the other half of the pass
		// is still running, and the server counts would not yet match.
		assertTrue(Host.waitFor(() -> SubjectStatus.TRUE.equals(_subjects.findByCode(code).getBookmarkSendFlg())
				&& SubjectStatus.TRUE.equals(_subjects.findByCode(code).getScheduleSendFlg())));
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void assertLoginAsked(Activity from) {
		// getNextStartedActivity consumes the intent it returns; a gated link must start
		// LoginActivity with strLOGIN_OPARATION set to true.
		Intent login = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("strLOGIN_OPARATION", false));
	}

	@Test
	public void job19_subjectFromSessionWithPreviousNextAndSessionButton() throws Exception {
		SessionActivity session = openSession("S01");
		// The S01 page links its talks by relative href; the tap below passes the absolute asset
		// URL that such a link resolves to.
		assertTrue(shadowOf(page(session)).getLastLoadDataWithBaseURL().data.contains("href='S01-2'"));
		tap(session, "file:///android_asset/html_files/S01-2");
		SubjectActivity subject = Host.follow(session);
		assertEquals("S01-2", subjectCode(subject));
		assertTrue(subject.findViewById(R.id.previous_btn).isEnabled());
		assertEquals(View.GONE, subject.findViewById(R.id.detail_list_btn).getVisibility());

		// Next finishes the current screen and starts the next one, so screens do not pile up on
		// the back stack.
		subject.findViewById(R.id.next_btn).performClick();
		assertTrue(subject.isFinishing());
		SubjectActivity next = Host.follow(subject);
		assertEquals("S01-4", subjectCode(next)); // the break S01-3 is skipped
		assertFalse(next.findViewById(R.id.next_btn).isEnabled());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // each detail asks again

		// Previous from S01-4 skips the break as well, going back to S01-2.
		next.findViewById(R.id.previous_btn).performClick();
		assertEquals("S01-2", subjectCode(Host.follow(next)));

		// Called with a null view, so the handler does not use its argument; it opens the parent
		// session, passed again as a Session extra.
		next.onSeminarBtnClick(null);
		Intent sessionIntent = shadowOf(next).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), sessionIntent.getComponent().getClassName());
		assertEquals("S01", ((Session) sessionIntent.getSerializableExtra("SESSION")).getCode());
	}

	@Test
	public void job19_subjectFromSearchWithPreviousNext() throws Exception {
		SearchCondition condition = new SearchCondition();
		// The title filter matches two talks here, S01-1 and S01-4, and row 0 is S01-1.
		condition.setSemiarDetailTitle("GaN");
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(_app, SearchResultActivity.class).putExtra("SEARCH_CONDITION", condition)).setup().get();
		Host.settle();
		ListView list = (ListView) results.findViewById(R.id.seminar_list);
		assertEquals(2, list.getAdapter().getCount());
		// performItemClick on row 0 does what a tap on the first result does.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		SubjectActivity subject = Host.follow(results);
		assertEquals("S01-1", subjectCode(subject));
		// The talk handed over by the result row is compared field by field with one read fresh
		// from SubjectDao, so a row that carries only some of the fields fails the test.
		Subject handed = (Subject) subject.getIntent().getSerializableExtra("SUBJECT");
		Subject fromSession = new SubjectDao(_app).findByCode("S01-1");
		assertEquals(fromSession.getKeyword(), handed.getKeyword()); // the whole subject, abstract included
		assertEquals(fromSession.getSummary(), handed.getSummary());
		assertFalse(StringUtils.isBlank(handed.getSummary()));
		assertFalse(subject.findViewById(R.id.previous_btn).isEnabled());
		// The list button is shown only when the screen came from a search; in the session case
		// above it is GONE.
		assertEquals(View.VISIBLE, subject.findViewById(R.id.detail_list_btn).getVisibility());
		subject.findViewById(R.id.next_btn).performClick();
		// peek leaves the intent queued, so Host.follow can still open it; the SEARCH origin and
		// the condition are passed on so the next screen pages within the same results.
		Intent nextIntent = shadowOf(subject).peekNextStartedActivity();
		assertEquals("SEARCH", nextIntent.getStringExtra("strPREVIOUS"));
		assertEquals("GaN", ((SearchCondition) nextIntent.getSerializableExtra("SEARCH_CONDITION")).getSemiarDetailTitle());

		SubjectActivity next = Host.follow(subject);
		assertEquals("S01-4", subjectCode(next)); // next in the results, not S01-2 of the session
		assertTrue(next.findViewById(R.id.previous_btn).isEnabled());
		assertFalse(next.findViewById(R.id.next_btn).isEnabled());
	}

	@Test
	public void job20_abstractPasswordWrongEntryClosesScreen() {
		// The talk is opened directly, without a session page, so the password dialog is the first
		// thing shown.
		Intent intent = new Intent(_app, SubjectActivity.class)
				.putExtra("SUBJECT", new SubjectDao(_app).findByCode("S01-1"));
		ActivityController<SubjectActivity> controller = Robolectric.buildActivity(SubjectActivity.class, intent).setup();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(_app.getString(R.string.msg_inputpw), shadowOf(dialog).getTitle());
		// The dialog cannot be cancelled, so the only ways out are the right password or this
		// failing path.
		assertFalse(shadowOf(dialog).isCancelable());
		WebView detail = (WebView) controller.get().findViewById(R.id.seminar_detail);
		assertNull(shadowOf(detail).getLastLoadDataWithBaseURL()); // nothing of the abstract behind it

		((EditText) shadowOf(dialog).getView()).setText("not-the-password");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(_app.getString(R.string.msg_errorpw), toast());
		// A wrong password finishes the screen without opening another one and leaves
		// detail_password_configured blank, so nothing is remembered.
		assertTrue(controller.get().isFinishing());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(StringUtils.isBlank(GlobalPreferences.getInstance(_app).getAttribute("detail_password_configured")));

		// Opening the same talk again builds a new dialog; a failed entry does not let a later
		// visit skip the question.
		Robolectric.buildActivity(SubjectActivity.class, intent).setup();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void job21_goodSubjectFromSessionPageWithLoginGate() {
		SessionActivity session = openSession("S01");
		// Before login the Good link only asks for a login; no status row exists yet for S01-4.
		tap(session, "bookmark://subject/S01-4");
		assertLoginAsked(session);
		assertNull(_subjects.findByCode("S01-4"));

		login();
		tap(session, "bookmark://subject/S01-4");
		assertEquals(_app.getString(R.string.msg_bookmark_added), toast());
		assertEquals(Arrays.asList("S01-4"), _subjects.findBookmarkCodeListBySessionCode("S01"));
		SessionStatusDao sessions = new SessionStatusDao(_app, DbType.UserDb);
		// A Good on one talk also marks its session; removing the last Good clears the session
		// mark below.
		assertEquals(SessionStatus.TRUE, sessions.find_by_code("S01").getBookmarkFlg());
		waitSynced("S01-4");
		// The count is read from the server, so waitSynced comes first; it is 1 after the add and
		// back to 0 after the removal.
		assertEquals(1, new ConfitSocialManager().getSocialCount(SocialType.Bookmark, "S01-4", EVENT));

		// A second tap on the same link turns the Good off.
		tap(session, "bookmark://subject/S01-4");
		assertEquals(_app.getString(R.string.msg_bookmark_deleted), toast());
		assertEquals(SessionStatus.FALSE, sessions.find_by_code("S01").getBookmarkFlg());
		waitSynced("S01-4");
		assertTrue(_subjects.findBookmarkCodeListBySessionCode("S01").isEmpty());
		assertEquals(0, new ConfitSocialManager().getSocialCount(SocialType.Bookmark, "S01-4", EVENT));
	}

	@Test
	public void job22_scheduleSubjectWithDeviceCalendar() throws Exception {
		// Registers DeviceCalendar under the calendar authority so the app's resolver calls reach
		// its maps; calendar id 3 and 10 reminder minutes are set here and checked on the event
		// below.
		DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
		GlobalPreferences.getInstance(_app).setAttribute(AppSetting.PREF_REGIST_CALENDAR, "3");
		GlobalPreferences.getInstance(_app).setAttribute(AppSetting.PREF_ALARM_TIME, "10");
		SessionActivity session = openSession("S01");
		tap(session, "schedule://subject/S01-1");
		assertLoginAsked(session);
		assertTrue(calendar.events.isEmpty());

		login();
		tap(session, "schedule://subject/S01-1");
		assertEquals(_app.getString(R.string.msg_schedule_added), toast());
		assertEquals(Arrays.asList("S01-1"), _subjects.findScheduleCodeListBySessionCode("S01"));
		assertEquals(1, calendar.events.size());
		// DeviceCalendar gives out ids from one counter, so the event is the only key here, and
		// the reminder gets an id of its own.
		long eventId = calendar.events.keySet().iterator().next();
		ContentValues event = calendar.events.get(eventId);
		assertEquals(new SubjectDao(_app).findByCode("S01-1").getTitle(), event.getAsString(Events.TITLE));
		assertEquals(3, (int) event.getAsInteger(Events.CALENDAR_ID));
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// Start and end are the talk's own time slot, not its session's.
		assertEquals(time.parse("2014/03/17 09:00").getTime(), (long) event.getAsLong(Events.DTSTART));
		assertEquals(time.parse("2014/03/17 09:20").getTime(), (long) event.getAsLong(Events.DTEND));
		long reminderId = calendar.reminders.keySet().iterator().next();
		assertEquals(eventId, (long) calendar.reminders.get(reminderId).getAsLong(Reminders.EVENT_ID));
		assertEquals(10, (int) calendar.reminders.get(reminderId).getAsInteger(Reminders.MINUTES));
		PropertyDao properties = new PropertyDao(_app);
		// The event id and the reminder id are kept comma-joined under cal_event_subject_ plus the
		// code, so both can be deleted when the schedule is removed; the entry is gone after the
		// removal below.
		assertEquals(eventId + "," + reminderId, properties.findByKey("cal_event_subject_S01-1").getValue());
		waitSynced("S01-1");
		// The server count is 2, so it includes one schedule of S01-1 made outside this test.
		assertEquals(2, new ConfitSocialManager().getSocialCount(SocialType.Schedule, "S01-1", EVENT));

		tap(session, "schedule://subject/S01-1");
		assertEquals(_app.getString(R.string.msg_schedule_deleted), toast());
		assertTrue(_subjects.findScheduleCodeListBySessionCode("S01").isEmpty());
		assertTrue(calendar.events.isEmpty());
		assertTrue(calendar.reminders.isEmpty());
		assertNull(properties.findByKey("cal_event_subject_S01-1"));

		// a subject without its own times puts its session in the calendar, kept while a talk of it is scheduled
		SessionActivity s04 = openSession("S04");
		// S04-2 has no times of its own, so its event takes the session's title and start.
		tap(s04, "schedule://subject/S04-2");
		event = calendar.events.values().iterator().next();
		assertEquals(new SessionDao(_app).findByCode("S04").getTitle(), event.getAsString(Events.TITLE));
		assertEquals(time.parse("2014/03/18 10:00").getTime(), (long) event.getAsLong(Events.DTSTART));
		// S04-1 gets an event of its own; removing S04-2 still leaves two events, because the
		// session event and its cal_event_session_S04 entry stay while S04-1 is scheduled, and go
		// with it.
		tap(s04, "schedule://subject/S04-1");
		assertEquals(2, calendar.events.size());
		tap(s04, "schedule://subject/S04-2");
		assertEquals(2, calendar.events.size());
		assertNotNull(properties.findByKey("cal_event_session_S04"));
		tap(s04, "schedule://subject/S04-1");
		assertTrue(calendar.events.isEmpty());
		assertNull(properties.findByKey("cal_event_session_S04"));
		// A session whose place row is missing goes in the calendar without a place.
		Session placeless = new SessionDao(_app).findByCode("S02");
		// A place id with no row, so the place lookup finds nothing and the location is written as
		// an empty string.
		placeless.setPlaceId(99L);
		SessionActivity s02 = Robolectric.buildActivity(SessionActivity.class,
				new Intent(_app, SessionActivity.class).putExtra("SESSION", placeless)).setup().get();
		tap(s02, "schedule://subject/S02-1");
		assertEquals(_app.getString(R.string.msg_schedule_added), toast());
		assertEquals("", calendar.events.values().iterator().next().getAsString(Events.EVENT_LOCATION));
	}

	@Test
	public void job23_goodAndScheduleWholeSession() {
		login();
		SessionActivity session = openSession("S01");
		// One tap on the session link marks every talk of the session except the break.
		tap(session, "bookmark://session");
		assertEquals(_app.getString(R.string.msg_bookmark_added), toast());
		assertEquals(Arrays.asList("S01-1", "S01-2", "S01-4"), _subjects.findBookmarkCodeListBySessionCode("S01")); // not the break
		SessionStatusDao sessions = new SessionStatusDao(_app, DbType.UserDb);
		assertEquals(SessionStatus.TRUE, sessions.find_by_code("S01").getBookmarkFlg());

		tap(session, "schedule://session");
		assertEquals(_app.getString(R.string.msg_schedule_added), toast());
		// The page is told through this JavaScript URL to tick all its schedule marks, instead of
		// being reloaded.
		assertEquals("javascript:setAllSchedule(true)", shadowOf(page(session)).getLastLoadedUrl());
		assertEquals(Arrays.asList("S01-1", "S01-2", "S01-4"), _subjects.findScheduleCodeListBySessionCode("S01"));
		// ALL_SUBJECTS records that the session schedule stands for its talks; a session with no
		// talks gets SELF below.
		assertEquals(SessionStatus.ALL_SUBJECTS, sessions.find_by_code("S01").getType());
		waitSynced("S01-4");
		// A count of 1 for each shows that both whole-session changes reached the server for
		// S01-4.
		assertEquals(1, new ConfitSocialManager().getSocialCount(SocialType.Schedule, "S01-4", EVENT));
		assertEquals(1, new ConfitSocialManager().getSocialCount(SocialType.Bookmark, "S01-4", EVENT));

		// A second tap on the session link removes the schedule of every talk.
		tap(session, "schedule://session");
		assertEquals(_app.getString(R.string.msg_schedule_deleted), toast());
		assertTrue(_subjects.findScheduleCodeListBySessionCode("S01").isEmpty());

		SessionActivity s03 = openSession("S03"); // a session without subjects is scheduled itself
		tap(s03, "schedule://session");
		assertEquals(SessionStatus.SELF, sessions.find_by_code("S03").getType());
		assertEquals(Arrays.asList("S03"), sessions.findScheduleCodeList());
	}

	private static String code(Subject subject) {
		// Null-safe, so an absent neighbour can be asserted as a null code.
		return subject == null ? null : subject.getCode();
	}

	@Test
	public void rules_subjectPreviousNextInSessionAndSearchOrder() {
		SubjectDao dao = new SubjectDao(_app);
		// Within a session, previous and next follow the talk order, skip breaks and withdrawn
		// talks, and return null past either end.
		assertNull(dao.findPreviousSeminarDetail(dao.findByCode("S01-1")));
		assertEquals("S01-2", code(dao.findNextSeminarDetail(dao.findByCode("S01-1"))));
		assertEquals("S01-2", code(dao.findPreviousSeminarDetail(dao.findByCode("S01-4")))); // over the break
		assertNull(dao.findNextSeminarDetail(dao.findByCode("S01-4")));
		assertNull(dao.findNextSeminarDetail(dao.findByCode("S02-1"))); // S02-2 is withdrawn

		SearchCondition day = new SearchCondition();
		day.setDate("2014/03/17"); // S01-1, S01-2, S01-4, S02-1: no break, nothing withdrawn
		// With a search condition the order runs over all the results, crossing from one session
		// into the next.
		Subject next = dao.findSearchNextSeminarDetail(dao.findByCode("S01-4"), day);
		assertEquals("S02-1", code(next)); // on into the next session
		assertEquals("S01-4", code(dao.findSearchPreviousSeminarDetail(dao.findByCode("S02-1"), day)));
		assertNull(dao.findSearchNextSeminarDetail(dao.findByCode("S02-1"), day));
		assertNull(dao.findSearchPreviousSeminarDetail(dao.findByCode("S01-1"), day));
		assertNull(dao.findSearchNextSeminarDetail(dao.findByCode("S04-1"), day)); // not among the results
		assertEquals("09:20", dao.findSearchNextSeminarDetail(dao.findByCode("S01-1"), day).getStartTime()); // S01-2's own time
	}

	@Test
	public void rules_sessionWithoutSubjectsKeepsItsOwnStatus() {
		SessionStatusDao sessions = new SessionStatusDao(_app, DbType.UserDb);
		// find_by_code_or_create returns an unsaved row: find_by_code finds nothing until save is
		// called.
		SessionStatus s03 = sessions.find_by_code_or_create("S03");
		assertNull(sessions.find_by_code("S03"));
		assertEquals(3L, (long) s03.getId()); // the session's own key
		// For a session with no talks, getSessionSchedule reads the session's own flag: FALSE
		// before the save, TRUE after.
		assertEquals(SessionStatus.FALSE, _subjects.getSessionSchedule("S03"));
		s03.setScheduleFlg(SessionStatus.TRUE);
		sessions.save(s03);
		assertEquals(SessionStatus.TRUE, _subjects.getSessionSchedule("S03")); // a session without subjects
		assertEquals(SessionStatus.FALSE, _subjects.getSessionBookmark("S03"));
		assertEquals(Arrays.asList("S03"), sessions.findScheduleCodeList());
		assertTrue(sessions.findBookmarkCodeList().isEmpty());
	}

	/**
	 * The device's calendar provider, as the host provides it: events and reminders, and an owned, a
	 * read-only and a contributed calendar.
	 */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * Rows the app inserts, keyed by id; insertion order is kept so a test can take the first
		 * one.
		 */
		final Map<Long, ContentValues> events = new LinkedHashMap<Long, ContentValues>();
		final Map<Long, ContentValues> reminders = new LinkedHashMap<Long, ContentValues>();
		/**
		 * One counter for both maps, so an event and a reminder never share an id.
		 */
		private long _nextId = 1;
		/**
		 * In-memory database holding only the Calendars table that the app queries.
		 */
		private SQLiteDatabase _calendars;

		private Map<Long, ContentValues> table(Uri uri) {
			// Routes by the first path segment: reminders URIs go to the reminder map, everything
			// else, events included, to the event map.
			return "reminders".equals(uri.getPathSegments().get(0)) ? reminders : events;
		}

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database that lasts as long as this provider.
			_calendars = SQLiteDatabase.create(null);
			_calendars.execSQL("create table Calendars (_id integer primary key, calendar_displayName text,"
					+ " calendar_access_level integer)");
			// Calendars 3, 5 and 7 with the CalendarContract owner, read and contributor access
			// levels; the calendar test picks 3.
			_calendars.execSQL("insert into Calendars values (3, 'Work', 700), (5, 'Holidays', 200), (7, 'Family', 500)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = _nextId++;
			// A copy is stored, so later changes to the caller's values do not alter what the test
			// reads; the returned URI carries the id the app deletes by later.
			table(uri).put(id, new ContentValues(values));
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Deletes by the id at the end of the URI and reports 1 or 0 rows; the selection is
			// ignored.
			return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query goes to Calendars whatever the URI, passing the projection, selection
			// and order straight through.
			return _calendars.query("Calendars", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
