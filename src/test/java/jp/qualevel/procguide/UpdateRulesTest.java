/*
 * Robolectric tests for the app's data-update rules. They check how the server's update time is
 * compared with the stored web_update_date property, what happens when an update fails or its
 * status has no time, and how XmlUpdateHelper applies the delete_*.xml and update_*.xml files
 * placed in AppSetting.FILE_PATH. Each test starts from a fresh Host.startWithData() application.
 * The private helpers write the stored date, write XML files and read single values from
 * user_data.db. Content tables are read through content() and the UI is driven through the
 * StartAndUpdateTest helpers.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.StartAndUpdateTest.clickLatestDialog;
import static jp.qualevel.procguide.StartAndUpdateTest.clickUpdateButton;
import static jp.qualevel.procguide.StartAndUpdateTest.content;
import static jp.qualevel.procguide.StartAndUpdateTest.latestDialogMessage;
import static jp.qualevel.procguide.StartAndUpdateTest.launch;
import static jp.qualevel.procguide.StartAndUpdateTest.waitForToast;
import static jp.qualevel.procguide.StartAndUpdateTest.webUpdateDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import jp.qualevel.procguide.confit.ConfitUpdateHelper;
import jp.qualevel.procguide.confit.model.UpdateStatus;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.db.XmlUpdateHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import confitstub.ConfitStubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

	/**
	 * Application returned by Host.startWithData() before every test; every DAO and database path
	 * below is built from it.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	/**
	 * Loads the web_update_date property, or makes a new one with that key when there is none, so
	 * the value can be set either way and then saved through a second PropertyDao on the same
	 * application.
	 */
	private void storeWebUpdateDate(String value) {
		Property property = new PropertyDao(_app).findByKey("web_update_date");
		if (property == null) {
			property = new Property();
			property.setKey("web_update_date");
		}
		property.setValue(value);
		new PropertyDao(_app).save(property);
	}

	/**
	 * Writes one update file under AppSetting.FILE_PATH with a UTF-8 declaration that matches the
	 * bytes, which the Japanese text needs. Files.write with no options creates the file or
	 * truncates an existing one.
	 */
	private static void file(String name, String xml) throws Exception {
		Files.write(new File(AppSetting.FILE_PATH, name).toPath(),
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Opens user_data.db read-only and returns the first column of the first row as a string, or
	 * null when the query finds no row. For example, bookmark_flg comes back as "1" or "0".
	 */
	private String user(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(_app.getDatabasePath("user_data.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Runs after try-with-resources has closed the cursor, so the cursor is always closed
			// before its database.
			db.close();
		}
	}

	/**
	 * The API answer and the static JSON must agree. They are both null only when the stored date
	 * equals updatedAt, so a stored date that differs in either direction triggers an update.
	 */
	@Test
	public void updateComparisonWithStoredWebUpdateDate() throws Exception {
		ConfitUpdateHelper helper = new ConfitUpdateHelper(_app);
		JSONObject web = helper.getUpdateStatusData();
		JSONObject fixed = helper.getStaticUpdateStatusData();
		assertEquals("update", web.getString("type"));
		// Compares the serialized forms, so every key and value must match, not only the type.
		assertEquals(web.toString(), fixed.toString());
		String updatedAt = web.getString("updatedAt");
		// Same date as stored: no update, from the API and from the static JSON.
		storeWebUpdateDate(updatedAt);
		assertNull(helper.getUpdateStatusData());
		assertNull(helper.getStaticUpdateStatusData());
		// The status reaches TopMenuActivity as the UPDATE_STATUS intent extra. A false flag must
		// also mean that no update dialog is shown.
		TopMenuActivity top = launch();
		assertFalse(((UpdateStatus) top.getIntent().getSerializableExtra("UPDATE_STATUS")).isUpdateFlg());
		assertNull(latestDialogMessage());
		// Any other date, even an older one, is an update.
		storeWebUpdateDate("2000/01/01 00:00");
		assertEquals(updatedAt, helper.getUpdateStatusData().getString("updatedAt"));
		assertEquals(updatedAt, helper.getStaticUpdateStatusData().getString("updatedAt"));
	}

	/**
	 * Stopping the stub server before the update dialog is accepted makes the download fail. The
	 * app must then show the error toast, leave web_update_date unset so the update is offered
	 * again, and keep the existing content, as the E04 exhibitor shows.
	 */
	@Test
	public void updateFailureAndMissingStatus() throws Exception {
		TopMenuActivity top = launch();
		ConfitStubServer.stop();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(_app.getString(R.string.msg_error_dataupdate), waitForToast());
		assertNull(webUpdateDate(_app));
		assertEquals("E04", content("select ZCODE from ZEXHIBITORS where ZCODE = ?", "E04"));
		// A status without an update time, and a top menu reached without one (Home): the button does nothing.
		ShadowToast.reset();
		AtomicReference<Throwable> crash = new AtomicReference<>();
		// A throw on a background thread would not fail the test by itself, so it is captured here
		// and checked after Host.settle() has let the pending work run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		UpdateStatus noTime = new UpdateStatus();
		noTime.setUpdateFlg(true);
		Intent intent = new Intent(_app, TopMenuActivity.class).putExtra("UPDATE_STATUS", noTime);
		// The first activity gets a status whose flag is set but whose time is missing. The second
		// gets no extras at all, as when it is reached from Home.
		clickLatestDialogOf(Robolectric.buildActivity(TopMenuActivity.class, intent).setup().get());
		clickUpdateButton(Robolectric.buildActivity(TopMenuActivity.class).setup().get());
		Host.settle();
		// Cleared before the assertions, so a failing assertion cannot leave the handler installed
		// for later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash.get());
		// Null only because ShadowToast.reset() cleared the earlier error toast; a toast from
		// either click would show here.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(webUpdateDate(_app));
	}

	/**
	 * Checks that the latest dialog is the update prompt, using the activity's own resources,
	 * before pressing OK, so the click cannot land on some other dialog.
	 */
	private static void clickLatestDialogOf(TopMenuActivity top) {
		assertEquals(top.getString(R.string.msg_dataupdate), latestDialogMessage());
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void xmlDeleteFilesCleanStatuses() throws Exception {
		SubjectStatusDao subjects = new SubjectStatusDao(_app, DbType.UserDb);
		SessionStatusDao sessions = new SessionStatusDao(_app, DbType.UserDb);
		// Each subject's session is its first three characters, for example "S02-1" → "S02", and
		// all five subjects start bookmarked.
		for (String code : new String[] { "S01-1", "S01-2", "S02-1", "S02-2", "S04-1" }) {
			SubjectStatus status = subjects.findByCodeOrCreate(code);
			status.setSessionCode(code.substring(0, 3));
			status.setBookmarkFlg(SubjectStatus.TRUE);
			subjects.save(status);
		}
		// S04-2 is scheduled but not bookmarked, so once S04-1 is deleted, S04 has no bookmarked
		// subject left.
		SubjectStatus scheduled = subjects.findByCodeOrCreate("S04-2");
		scheduled.setSessionCode("S04");
		scheduled.setScheduleFlg(SubjectStatus.TRUE);
		subjects.save(scheduled);
		for (String code : new String[] { "S01", "S02", "S04" }) {
			SessionStatus status = sessions.find_by_code_or_create(code);
			status.setBookmarkFlg(SessionStatus.TRUE);
			sessions.save(status);
		}
		file("delete_sessions.xml", "<sessions><code>S01</code></sessions>");
		file("delete_subjects.xml", "<subjects><code>S02-1</code><code>S04-1</code></subjects>");
		// Applies the two delete files just written. The checks below read both the content tables
		// and user_data.db, which must agree afterwards.
		new XmlUpdateHelper(_app).updateData();
		// The session goes with its subjects and every status of them.
		assertNull(content("select ZCODE from ZSESSIONS where ZCODE = ?", "S01"));
		assertEquals("0", content("select count(*) from ZSUBJECTS where ZCODE like 'S01-%'"));
		assertNull(subjects.findByCode("S01-1"));
		assertNull(subjects.findByCode("S01-2"));
		assertNull(sessions.find_by_code("S01"));
		// The subject goes with its status; its session stays Good while another of its subjects is.
		assertNull(content("select ZCODE from ZSUBJECTS where ZCODE = ?", "S02-1"));
		assertNull(subjects.findByCode("S02-1"));
		// Read straight from seminar_statuses rather than through the DAO, so the stored flag
		// itself is checked. S02 keeps "1" because S02-2 is still bookmarked.
		assertEquals("1", user("select bookmark_flg from seminar_statuses where seminar_code = ?", "S02"));
		assertEquals("0", user("select bookmark_flg from seminar_statuses where seminar_code = ?", "S04")); // S04-2 only scheduled
		// Everything else stays.
		assertEquals("S02-2", content("select ZCODE from ZSUBJECTS where ZCODE = ?", "S02-2"));
		assertEquals(SubjectStatus.TRUE, subjects.findByCode("S02-2").getBookmarkFlg());
		assertEquals(SubjectStatus.TRUE, subjects.findByCode("S04-2").getScheduleFlg());
		assertEquals("5", content("select count(*) from ZSESSIONS"));
	}

	/**
	 * Update records are matched by their code. New codes are inserted and known ones are changed
	 * in place. A session's place_code and a subject's session_code are stored as the Z_PK of the
	 * referenced row.
	 */
	@Test
	public void xmlUpdateFilesUpsertByCode() throws Exception {
		file("update_places.xml", "<places><place><code>C</code><hall_sort>3</hall_sort><hall_ja>C会場</hall_ja>"
				+ "<lx>100</lx><ly>120</ly></place><place><code>B</code><hall_ja>B会場(変更)</hall_ja></place></places>");
		file("update_sessions.xml", "<sessions><session><code>S07</code><place_code>C</place_code>"
				+ "<title_ja>追加セッション</title_ja><date>2014/03/19</date></session>"
				+ "<session><code>S01</code><section2_ja>結晶成長</section2_ja></session></sessions>");
		file("update_subjects.xml", "<subjects><subject><code>S07-1</code><session_code>S07</session_code>"
				+ "<title_ja>追加演題</title_ja></subject></subjects>");
		file("update_sections.xml", "<sections><section><code>C4</code><sort>4</sort><name_ja>ソフトウェア</name_ja>"
				+ "</section></sections>");
		file("delete_sections.xml", "<sections><code>C3</code></sections>");
		// A field before any record: this file is rolled back, the others still apply.
		file("update_exhibitors.xml", "<exhibitors><name_ja>x</name_ja><exhibitor><code>E09</code></exhibitor></exhibitors>");
		new XmlUpdateHelper(_app).updateData();
		String placeC = content("select Z_PK from ZPLACES where ZPLACE_CODE = ?", "C");
		assertNotNull(placeC);
		assertEquals("120", content("select ZLY from ZPLACES where ZPLACE_CODE = ?", "C"));
		assertEquals("B会場(変更)", content("select ZHALL_JA from ZPLACES where ZPLACE_CODE = ?", "B"));
		// Only hall_ja was given for B, so ZPLACE_JA keeps the value it had before the update.
		assertEquals("講義棟 B201", content("select ZPLACE_JA from ZPLACES where ZPLACE_CODE = ?", "B"));
		assertEquals(placeC, content("select ZPLACE from ZSESSIONS where ZCODE = ?", "S07"));
		assertEquals(content("select Z_PK from ZSESSIONS where ZCODE = ?", "S07"),
				content("select ZSESSION from ZSUBJECTS where ZCODE = ?", "S07-1"));
		// Only the tags given are written.
		assertEquals("結晶成長", content("select ZSECTION2_JA from ZSESSIONS where ZCODE = ?", "S01"));
		assertEquals("1", content("select ZSECTION2_SORT from ZSESSIONS where ZCODE = ?", "S01"));
		assertEquals("窒化物半導体の最前線", content("select ZTITLE_JA from ZSESSIONS where ZCODE = ?", "S01"));
		assertEquals("ソフトウェア", content("select ZNAME_JA from ZSECTIONS where ZSECTION_CODE = ?", "C4"));
		assertNull(content("select Z_PK from ZSECTIONS where ZSECTION_CODE = ?", "C3"));
		// E09 is missing although its own record is well formed. This shows that the whole
		// exhibitors file was dropped, not just the stray field.
		assertNull(content("select Z_PK from ZEXHIBITORS where ZCODE = ?", "E09"));
	}
}
