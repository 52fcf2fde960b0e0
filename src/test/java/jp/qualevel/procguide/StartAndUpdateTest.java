/*
 * Tests launch and data update end to end. StartingActivity must build the content and user
 * databases and move on to TopMenuActivity with an UpdateStatus extra. The update prompt then
 * leads either to XML changes applied row by row or to the whole SQLite file being replaced. A
 * refused bookmark must raise a flag that asks for an update once. The top menu's rows, badges,
 * sync footer, first-launch login and about link are also checked. setUp only calls Host.start;
 * tests that need data already in place call Host.startWithData themselves. Results are read
 * straight from the content database file with content, and from PropertyDao and
 * GlobalPreferences.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.readystatesoftware.viewbadger.BadgeView;

import confitstub.ConfitStubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.model.UpdateStatus;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.NewsInfoDao;
import jp.qualevel.procguide.dao.NoteDao;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.LoginActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.StartingActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.jsap2014s.WithdrawListActivity;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.News;
import jp.qualevel.procguide.model.Note;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.model.TopMenuListItem;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndUpdateTest {

	/**
	 * Application returned by Host.start, shared by the instance tests.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception {
		// Only Host.start and not startWithData is called here, so that the job1 tests can watch
		// StartingActivity create the databases.
		_app = Host.start();
	}

	// ---- helpers shared with UpdateRulesTest ----

	/** Launches StartingActivity and follows it to the top menu. */
	static TopMenuActivity launch() throws Exception {
		StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
		// Both assertions run before following, so a launch that never moves on, or that moves on
		// without closing the starting screen, fails here and not at a later step.
		assertTrue(Host.waitFor(() -> shadowOf(starting).peekNextStartedActivity() != null));
		assertTrue(starting.isFinishing());
		TopMenuActivity top = Host.follow(starting);
		Host.settle();
		return top;
	}

	/**
	 * Returns null both when no alert dialog has been shown and when the latest one is no longer
	 * showing. Callers can therefore wait with != null and check that nothing is open with
	 * assertNull.
	 */
	static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the CharSequence message into a String so it can be compared with
		// getString.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * which is an AlertDialog button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	static void clickLatestDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Host.idle runs after the click so that callers can check the effects on the next line.
		Host.idle();
	}

	/**
	 * Returns the text of the latest toast, or null if none appears within the wait, because the
	 * result of waitFor is not checked. A toast from earlier in the test satisfies the wait at
	 * once, so callers reset ShadowToast before waiting for a second one.
	 */
	static String waitForToast() {
		// Host.settle then runs after the toast has appeared.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Host.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** First column of the first row of a query on the content database (null when no row). */
	static String content(String sql, String... args) {
		// Opens the file at AppSetting.FILE_PATH + AppSetting.DB_NAME read-only on every call. The
		// cursor is closed by try-with-resources and the database in finally, even when the query
		// throws. count(*) comes back through getString, for example "6".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppSetting.FILE_PATH + AppSetting.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/**
	 * The property is looked up twice, once for the null check and once for its value. The result
	 * is null while no update has been applied, and afterwards it is the UpdateStatus time.
	 */
	static String webUpdateDate(Application app) {
		return new PropertyDao(app).findByKey("web_update_date") == null ? null
				: new PropertyDao(app).findByKey("web_update_date").getValue();
	}

	/** The top menu's rows as the user sees them: "name" or "name (badge)". */
	static List<String> menuRows(TopMenuActivity top) {
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		ListAdapter rows = list.getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof TopMenuListItem) {
				TopMenuListItem item = (TopMenuListItem) rows.getItem(i);
				// Each row view is built again from the adapter with no view to reuse. Its badge
				// text is added only when the badge is visible, so a row with badge "5" reads
				// "name (5)" and a row whose badge is hidden reads just "name".
				BadgeView badge = findBadge(rows.getView(i, null, list));
				shown.add(top.getString(item.getMenuName())
						+ (badge != null && badge.getVisibility() == View.VISIBLE ? " (" + badge.getText() + ")" : ""));
			}
		}
		return shown;
	}

	/** A data folder for the stand-in with its accounts and notifications, and an empty update folder. */
	static Path stubData() throws IOException {
		// The temporary folder is not deleted afterwards.
		Path data = Files.createTempDirectory("confit-data");
		for (String name : new String[] { "accounts.json", "notifications.json" }) {
			// Copied from stubs/confit/data relative to the working folder, so the tests must run
			// from the project root.
			Files.copy(Paths.get("stubs/confit/data", name), data.resolve(name));
		}
		// The update folder starts empty; a test puts its update file there before passing the
		// folder to ConfitStubServer.start.
		Files.createDirectories(data.resolve("update"));
		return data;
	}

	/** The update button of the top menu's header. */
	static void clickUpdateButton(TopMenuActivity top) {
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		// Adapter position 0 is the header.
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		// The button is taken as the header's last child. The click works on this newly built copy
		// only if the adapter sets the listener when it builds the view.
		header.getChildAt(header.getChildCount() - 1).performClick();
	}

	/**
	 * Depth-first search that returns the first BadgeView, which may be the view itself, or null
	 * if the tree contains none.
	 */
	private static BadgeView findBadge(View view) {
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView found = findBadge(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---- start and data update ----

	@Test
	public void job1_startBuildsDatabasesAndOpensTopMenu() throws Exception {
		// A full launch on an empty device: StartingActivity must start TopMenuActivity with an
		// UPDATE_STATUS extra and finish itself. Both the content database, with six sessions, and
		// user_data.db must exist afterwards.
		StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> shadowOf(starting).peekNextStartedActivity() != null));
		Intent next = shadowOf(starting).getNextStartedActivity();
		assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("UPDATE_STATUS"));
		assertTrue(starting.isFinishing());
		assertEquals("窒化物半導体の最前線", content("select ZTITLE_JA from ZSESSIONS where ZCODE = ?", "S01"));
		assertEquals("6", content("select count(*) from ZSESSIONS"));
		assertTrue(_app.getDatabasePath("user_data.db").isFile());
	}

	/**
	 * When the app's files folder is not the path named by AppSetting, the content database must
	 * be created in getFilesDir and nothing may appear at AppSetting.FILE_PATH.
	 */
	@Test
	public void job1_databasesGoToTheAppsOwnFilesFolder() throws Exception {
		// Another device user: the app's files folder is not the device path AppSetting names.
		File files = _app.getFilesDir();
		// Deleting and recreating the folder leaves it empty, so the database found afterwards can
		// only have come from this launch.
		Files.delete(files.toPath());
		files.mkdirs();
		StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> shadowOf(starting).peekNextStartedActivity() != null));
		assertEquals(TopMenuActivity.class.getName(), shadowOf(starting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(files, AppSetting.DB_NAME).isFile());
		assertFalse(new File(AppSetting.FILE_PATH + AppSetting.DB_NAME).exists());
	}

	/**
	 * A folder already sits where the content database file must go, so it cannot be created. The
	 * launch must show the dbinit error dialog and start nothing. OK then only closes the starting
	 * screen.
	 */
	@Test
	public void job1_setupFailureShowsDbInitDialog() throws Exception {
		// A folder where the content database file must go: the database cannot be made.
		new File(AppSetting.FILE_PATH + AppSetting.DB_NAME).mkdirs();
		StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
		// The error is reported asynchronously, so the test waits for a showing dialog.
		assertTrue(Host.waitFor(() -> latestDialogMessage() != null));
		assertEquals(_app.getString(R.string.msg_error_dbinit), latestDialogMessage());
		assertEquals(_app.getString(R.string.label_error_dbinit),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(shadowOf(starting).getNextStartedActivity());
		// After OK the started-activity queue stays empty, so the app is not continued in a
		// half-built state.
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(starting.isFinishing());
		assertNull(shadowOf(starting).getNextStartedActivity());
	}

	/**
	 * The first launch finds an update on the server. UpdateStatus carries the flag, the type
	 * "update" and a time as a four-digit year, two-digit month and day, then hour:minute. The
	 * prompt shows msg_dataupdate.
	 */
	@Test
	public void job2_updateCheckAsksForUpdate() throws Exception {
		TopMenuActivity top = launch();
		UpdateStatus status = (UpdateStatus) top.getIntent().getSerializableExtra("UPDATE_STATUS");
		assertTrue(status.isUpdateFlg());
		assertEquals("update", status.getType());
		assertTrue(status.getUpdateTime().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertEquals(_app.getString(R.string.msg_dataupdate), latestDialogMessage());
		// Cancel: nothing is downloaded or applied.
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling changes nothing: there is no toast and no stored update time, and E04, which
		// the update would delete, is still present.
		Host.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(webUpdateDate(_app));
		assertEquals("E04", content("select ZCODE from ZEXHIBITORS where ZCODE = ?", "E04"));
	}

	/**
	 * Accepting applies the server's XML files. Sessions and subjects are changed, exhibitor E04
	 * is deleted, and the UpdateStatus time is stored as web_update_date.
	 */
	@Test
	public void job3_xmlUpdateAppliedAndStored() throws Exception {
		TopMenuActivity top = launch();
		String updatedAt = ((UpdateStatus) top.getIntent().getSerializableExtra("UPDATE_STATUS")).getUpdateTime();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(_app.getString(R.string.msg_success_dataupdate), waitForToast());
		// update_sessions.xml, update_subjects.xml and delete_exhibitors.xml of the stand-in's update folder
		assertEquals("講演順変更あり", content("select ZLIST_OTHER_JA from ZSESSIONS where ZCODE = ?", "S02"));
		assertEquals("酸化物薄膜", content("select ZTITLE_JA from ZSESSIONS where ZCODE = ?", "S02"));
		assertEquals("シリコンフォトニクス変調器", content("select ZTITLE_JA from ZSUBJECTS where ZCODE = ?", "S06-2"));
		assertEquals("6", content("select ZSESSION from ZSUBJECTS where ZCODE = ?", "S06-2"));
		assertNull(content("select ZCODE from ZEXHIBITORS where ZCODE = ?", "E04"));
		assertEquals(updatedAt, webUpdateDate(_app));
		// The header's update button: the same data again is already the latest.
		ShadowToast.reset();
		// The server still offers the same data, so the header's update button reports
		// msg_latest_dataupdate and not another success.
		clickUpdateButton(top);
		assertEquals(_app.getString(R.string.msg_latest_dataupdate), waitForToast());
	}

	@Test
	public void job3_otherTypeReplacesSQLiteDatabase() throws Exception {
		// Data is loaded first because the existing content database file is copied to become the
		// replacement.
		Host.startWithData();
		// The stand-in serves type "sqlite" while its update folder holds a content database file.
		Path data = stubData();
		// Putting a file named AppSetting.UPDATE_SQLITE_FILE_NAME in the update folder makes the
		// server report type "sqlite".
		Path sqlite = data.resolve("update").resolve(AppSetting.UPDATE_SQLITE_FILE_NAME);
		Files.copy(Paths.get(AppSetting.FILE_PATH + AppSetting.DB_NAME), sqlite);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sqlite.toString(), null, SQLiteDatabase.OPEN_READWRITE);
		// One title is changed in the copy; finding it after the update shows that the whole file
		// replaced the database.
		db.execSQL("update ZSESSIONS set ZTITLE_JA = '差し替え後' where ZCODE = 'S01'");
		db.close();
		ConfitStubServer.stop();
		// The server is restarted on the prepared folder so the next launch sees it.
		ConfitStubServer.start(data.toFile());
		TopMenuActivity top = launch();
		UpdateStatus status = (UpdateStatus) top.getIntent().getSerializableExtra("UPDATE_STATUS");
		assertEquals("sqlite", status.getType());
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(_app.getString(R.string.msg_success_dataupdate), waitForToast());
		assertEquals("差し替え後", content("select ZTITLE_JA from ZSESSIONS where ZCODE = ?", "S01"));
		assertEquals(status.getUpdateTime(), webUpdateDate(_app));
	}

	@Test
	public void job4_updateAskedAgainWhenServerLacksOurData() throws Exception {
		Host.startWithData();
		// first_login is set so that the top menu does not open LoginActivity (see
		// job5_firstLaunchOpensLoginOnce).
		GlobalPreferences.getInstance(_app).setAttribute("first_login", "true");
		assertTrue(new ConfitAccountManager(_app).login("taro@example.com", "taro1234"));
		// The top menu is created and then stopped, as when the user goes on to another screen, so
		// that restarting it later runs its resume check.
		ActivityController<TopMenuActivity> top = Robolectric.buildActivity(TopMenuActivity.class).setup();
		Host.settle();
		top.pause().stop();
		// E04 is still in the app's data but the server's update deletes it: bookmarking it gets a 400.
		Intent detail = new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR",
				new ExhibitorDao(_app).findByCode("E04"));
		ExhibitorActivity exhibitor = Robolectric.buildActivity(ExhibitorActivity.class, detail).setup().get();
		((CheckBox) exhibitor.findViewById(R.id.bookmark_checkbox)).performClick();
		// The server refuses the bookmark for E04 because its pending update deletes that
		// exhibitor. The refusal sets DATA_UPDATE_NEEDED to the string "1". Sending happens in the
		// background, hence the wait.
		assertTrue(Host.waitFor(() -> "1".equals(GlobalPreferences.getInstance(_app).getAttribute(AppSetting.DATA_UPDATE_NEEDED))));
		// Back on the top menu the update is asked for; OK restarts from StartingActivity.
		top.restart().resume();
		// On the restarted top menu the flag raises the update prompt. OK restarts the app from
		// StartingActivity and sets the flag back to "0".
		assertEquals(_app.getString(R.string.msg_dataupdate), latestDialogMessage());
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		Intent restart = shadowOf(top.get()).getNextStartedActivity();
		assertEquals(StartingActivity.class.getName(), restart.getComponent().getClassName());
		// A bit test, so other flags may be set along with FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("0", GlobalPreferences.getInstance(_app).getAttribute(AppSetting.DATA_UPDATE_NEEDED));
		// Asked once: the next screen start does not ask again.
		ShadowAlertDialog.reset();
		top.pause().stop().restart().resume();
		assertNull(latestDialogMessage());
		// The refused bookmark is not sent again: a later pass, that of E01's bookmark, asks for nothing.
		detail.putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode("E01"));
		// The same intent is reused with E01. A successful send sets the bookmark's send flag to
		// TRUE and leaves DATA_UPDATE_NEEDED at "0", so the refused E04 bookmark is not sent again
		// with it.
		exhibitor = Robolectric.buildActivity(ExhibitorActivity.class, detail).setup().get();
		((CheckBox) exhibitor.findViewById(R.id.bookmark_checkbox)).performClick();
		ExhibitorStatusDao statuses = new ExhibitorStatusDao(_app);
		// The DAO is read again on every poll until the background send has stored the flag.
		assertTrue(Host.waitFor(() -> ExhibitorStatus.TRUE.equals(statuses.findByCode("E01").getBookmarkSendFlg())));
		assertEquals("0", GlobalPreferences.getInstance(_app).getAttribute(AppSetting.DATA_UPDATE_NEEDED));
		// The new start sends its view on an open tracker, not on the one closed at the stop.
		assertSame(GoogleAnalytics.getInstance(_app).getTracker(_app.getString(R.string.ga_trackingId)), top.get().getTracker());
	}

	@Test
	public void job5_menuRowsAndBadges() throws Exception {
		Host.startWithData();
		GlobalPreferences.getInstance(_app).setAttribute("first_login", "true");
		NewsInfoDao news = new NewsInfoDao(_app);
		// Three news entries are saved; the second argument to save is 0 for the first two and 1
		// for the exhibitor one, which feeds a different row. The badge of 5 for the organizer row
		// includes news already in the loaded data.
		news.save(News.valueOf(new JSONObject("{\"code\": \"n1\", \"message\": \"m\"}")), 0, true);
		news.save(News.valueOf(new JSONObject("{\"code\": \"n3\", \"message\": \"m\"}")), 0, true);
		news.save(News.exhibitorValueOf(new JSONObject("{\"code\": \"e1\", \"message\": \"m\"}")), 1, true);
		SubjectStatusDao subjects = new SubjectStatusDao(_app, DbType.UserDb);
		// Both subjects are bookmarked and only S01-1 is scheduled, which gives the badges (2) for
		// the Good list and (1) for the schedule.
		for (String code : new String[] { "S01-1", "S01-2" }) {
			SubjectStatus status = subjects.findByCodeOrCreate(code);
			status.setSessionCode("S01");
			status.setBookmarkFlg(SubjectStatus.TRUE);
			status.setScheduleFlg(code.equals("S01-1") ? SubjectStatus.TRUE : SubjectStatus.FALSE);
			subjects.save(status);
		}
		// A single bookmarked exhibitor gives the exhibitor bookmark row its (1).
		ExhibitorStatus exhibitor = new ExhibitorStatus();
		exhibitor.setExhibitorCode("E01");
		exhibitor.setBookmarkFlg(ExhibitorStatus.TRUE);
		new ExhibitorStatusDao(_app).save(exhibitor);
		NoteDao notes = new NoteDao(_app);
		// Notes with targets 0 and 2 are counted in the program's memo row (2); the note with
		// target 1 is counted in the exhibitor memo row (1).
		for (Object[] n : new Object[][] { { 0, "S01" }, { 2, "S01-1" }, { 1, "E01" } }) {
			Note note = new Note();
			note.setTarget((Integer) n[0]);
			note.setTargetCode((String) n[1]);
			note.setDetail("memo");
			notes.save(note);
		}
		// The expected list holds section labels and menu rows in screen order, with badges
		// written as in menuRows.
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		Host.settle();
		assertEquals(Arrays.asList("大会情報", "大会概要", "アクセスマップ", "総合案内", "主催者からのお知らせ (5)", "アンケート",
				"プログラム", "セッション一覧", "タイムテーブル", "プログラム検索", "会場マップ", "マイスケジュール (1)",
				"Good一覧 (2)", "講演取り消し一覧 (2)", "メモ一覧 (2)", "展示会", "出展者一覧", "展示会場マップ", "出展者検索",
				"出展者ブックマーク (1)", "メモ一覧 (1)", "出展者からのお知らせ (1)", "その他", "設定", "使い方"), menuRows(top));
		// A row opens its screen; a section label opens nothing.
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		// Positions count the header at 0. Position 14 is therefore the 14th entry of the list
		// above, the withdrawal list, and position 7 is the program section label, which starts
		// nothing.
		list.performItemClick(null, 14, 0);
		assertEquals(WithdrawListActivity.class.getName(),
				shadowOf(top).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 7, 0);
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void job5_syncFooterOnlyWhenLoggedIn() throws Exception {
		Host.startWithData();
		GlobalPreferences.getInstance(_app).setAttribute("first_login", "true");
		ActivityController<TopMenuActivity> controller = Robolectric.buildActivity(TopMenuActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.topmenu_list);
		// Logged out: no footer. After logging in, a pause and resume add the footer with
		// sync_button. After logging out, another pause and resume remove it again.
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(new ConfitAccountManager(_app).login("hanako@example.com", "hanako1234"));
		controller.pause().resume();
		assertEquals(1, list.getFooterViewsCount());
		// The footer is the adapter's last item.
		assertNotNull(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.sync_button));
		new ConfitAccountManager(_app).logout();
		controller.pause().resume();
		assertEquals(0, list.getFooterViewsCount());
		Host.settle();
	}

	@Test
	public void job5_firstLaunchOpensLoginOnce() throws Exception {
		Host.startWithData();
		TopMenuActivity first = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		// Without first_login the first top menu starts LoginActivity and stores "true". A second
		// top menu therefore starts nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", GlobalPreferences.getInstance(_app).getAttribute("first_login"));
		TopMenuActivity second = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
		Host.settle();
	}

	@Test
	public void job5_aboutOpensBrowser() throws Exception {
		Host.startWithData();
		GlobalPreferences.getInstance(_app).setAttribute("first_login", "true");
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		// The about menu item opens the browser with the app name added as the n parameter of the
		// address.
		shadowOf(top).clickMenuItem(R.id.about);
		Intent browser = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://apps.vendor.example/?f=aa&n=" + top.getString(R.string.app_name), browser.getData().toString());
		Host.settle();
	}
}
