/*
 * Screen-level tests of the program area: session lists by section, category and date; the day
 * timetable and its blocks; program search; the session page's HTML and link handling; the
 * questionnaire form; and the room maps. The static helpers are shared with the other test
 * classes. mark writes bookmark and schedule flags into the user database, next pops the activity
 * an action started, and rows, blocks, title and page read what a screen shows. Each test begins
 * from Host.startWithData, then navigates by clicking real views and builds each started intent
 * with build or timetable.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.AccountTest.enc;
import static jp.qualevel.procguide.AccountTest.http;
import static jp.qualevel.procguide.EventInfoTest.assertImagesInAssets;
import static jp.qualevel.procguide.EventInfoTest.build;
import static jp.qualevel.procguide.EventInfoTest.topRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.handler.SessionActivityWebViewClient;
import jp.qualevel.procguide.jsap2014s.LoginActivity;
import jp.qualevel.procguide.jsap2014s.NoteActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SearchActivity;
import jp.qualevel.procguide.jsap2014s.SearchResultActivity;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.SessionBoothActivity;
import jp.qualevel.procguide.jsap2014s.SessionBoothRefineActivity;
import jp.qualevel.procguide.jsap2014s.SessionCategoryActivity;
import jp.qualevel.procguide.jsap2014s.SessionListActivity;
import jp.qualevel.procguide.jsap2014s.SessionTabRefineActivity;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.jsap2014s.TimeTableActivity;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.SessionListItem;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.util.AppSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	@Before
	public void setUp() throws Exception {
		Host.startWithData();
	}

	/**
	 * find_by_code_or_create means repeated calls rewrite the same status row. Both flags are
	 * always set, so a call can also clear one.
	 */
	static void mark(String sessionCode, boolean bookmark, boolean schedule) {
		SessionStatusDao dao = new SessionStatusDao(RuntimeEnvironment.getApplication(),
				ConfitDatabaseOpenHelper.DbType.UserDb);
		SessionStatus status = dao.find_by_code_or_create(sessionCode);
		status.setBookmarkFlg(bookmark ? SessionStatus.TRUE : SessionStatus.FALSE);
		status.setScheduleFlg(schedule ? SessionStatus.TRUE : SessionStatus.FALSE);
		dao.save(status);
	}

	/**
	 * Pops the next started intent, so each call consumes one; it gives null when nothing was
	 * started.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Session codes of the list rows; with marks, each as CODE[B][S] for the visible icons. */
	static List<String> rows(SessionListActivity screen, boolean marks) {
		ListView list = (ListView) screen.findViewById(R.id.seminar_list);
		ListAdapter adapter = list.getAdapter();
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Session session = ((SessionListItem) adapter.getItem(i)).getSession();
			if (session == null) {
				continue;
			}
			View row = adapter.getView(i, null, list);
			String code = session.getCode();
			if (marks) {
				code += (row.findViewById(R.id.bookmark_icon).getVisibility() == View.VISIBLE ? "B" : "")
						+ (row.findViewById(R.id.schedule_icon).getVisibility() == View.VISIBLE ? "S" : "");
			}
			codes.add(code);
		}
		return codes;
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.window_title)).getText().toString();
	}

	/**
	 * Reads the data of the last loadDataWithBaseURL call, which is how these screens fill their
	 * WebViews.
	 */
	static String page(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Returns the tab's content intent rather than a live activity; callers build it themselves.
	 */
	private static Intent tab(SessionTabRefineActivity tabs, String tag) {
		TabHost host = tabs.getTabHost();
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	private static Intent clickRow(Activity activity, int row) {
		shadowOf((ListView) activity.findViewById(R.id.seminar_list)).performItemClick(row);
		return next(activity);
	}

	@Test
	public void job12_sessionsBySectionCategoryDate() throws Exception {
		mark("S01", true, false);
		mark("S05", false, true);
		SessionCategoryActivity start = build(topRow(R.string.dashboard_menu_sessionlist));
		start.findViewById(R.id.seminar_program_refine).performClick();
		SessionTabRefineActivity tabs = build(next(start));
		assertEquals(1, tabs.getTabHost().getCurrentTab());

		Activity sections = build(tab(tabs, "TAB_3"));
		ListView sectionList = (ListView) sections.findViewById(R.id.seminar_list);
		assertEquals(6, sectionList.getAdapter().getCount());
		SessionListActivity bySection = build(clickRow(sections, 1));
		assertEquals("Crystal Engineering", title(bySection));
		assertEquals(Arrays.asList("S01B", "S05S"), rows(bySection, true));

		Activity categories = build(tab(tabs, "TAB_1"));
		SessionListActivity byCategory = build(clickRow(categories, 3));
		assertEquals("Tutorial", title(byCategory));
		assertEquals(Arrays.asList("S04"), rows(byCategory, true));

		Activity dates = build(tab(tabs, "TAB_2"));
		assertEquals(2, ((ListView) dates.findViewById(R.id.seminar_list)).getAdapter().getCount());
		SessionListActivity byDate = build(clickRow(dates, 1));
		assertEquals(Arrays.asList("S05S", "S04", "S06"), rows(byDate, true));
		assertEquals(SessionActivity.class.getName(), screen(clickRow(byDate, 1)));
	}

	/**
	 * Collects timetable block codes in child order, skipping every frame child that is not a
	 * block.
	 */
	private static List<String> blocks(TimeTableActivity table) {
		RelativeLayout frame = (RelativeLayout) table.findViewById(R.id.btn_frame);
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getId() == R.id.timetable_item_layout) {
				codes.add(((TextView) frame.getChildAt(i).findViewById(R.id.timetable_item_code)).getText().toString());
			}
		}
		return codes;
	}

	private static View block(TimeTableActivity table, String code) {
		RelativeLayout frame = (RelativeLayout) table.findViewById(R.id.btn_frame);
		return frame.getChildAt(blockIndex(frame, code));
	}

	/**
	 * Checks every child for a code label and throws AssertionError when none matches, so a
	 * missing block fails the test with its code.
	 */
	private static int blockIndex(RelativeLayout frame, String code) {
		for (int i = 0; i < frame.getChildCount(); i++) {
			TextView text = (TextView) frame.getChildAt(i).findViewById(R.id.timetable_item_code);
			if (text != null && code.contentEquals(text.getText())) {
				return i;
			}
		}
		throw new AssertionError("no block " + code);
	}

	/**
	 * settle lets the timetable finish the work it queued before callers read its layout.
	 */
	static TimeTableActivity timetable(Intent intent) throws Exception {
		TimeTableActivity table = build(intent);
		Host.settle();
		return table;
	}

	@Test
	public void job13_timetableByDay() throws Exception {
		// The login comes first, and the schedule checkbox is later checked as visible under it.
		assertTrue(new ConfitAccountManager(RuntimeEnvironment.getApplication()).login("taro@example.com", "taro1234"));
		mark("S02", false, true);
		TimeTableActivity day1 = timetable(topRow(R.string.dashboard_menu_timetable));
		assertEquals(View.INVISIBLE, day1.findViewById(R.id.pre_btn).getVisibility());
		assertEquals(View.VISIBLE, day1.findViewById(R.id.next_btn).getVisibility());
		assertEquals(Arrays.asList("S01", "S03", "S02"), blocks(day1));
		RelativeLayout.LayoutParams s01 = (RelativeLayout.LayoutParams) block(day1, "S01").getLayoutParams();
		// S01 runs 09:00 to 10:30, so by the timetable's 2 px per minute from minute 360 its top
		// is (540 - 360) * 2 = 360 and its height is 90 * 2 = 180.
		assertEquals(360, s01.topMargin);
		assertEquals(180, s01.height);
		View s02 = block(day1, "S02"), mySchedule = s02.findViewById(R.id.schedule_icon);
		// The schedule icon's right edge must line up with the block's inner right edge, after
		// padding.
		assertEquals(s02.getWidth() - s02.getPaddingRight(), ((View) mySchedule.getParent()).getLeft() + mySchedule.getRight());

		block(day1, "S03").performClick();
		Intent session = next(day1);
		assertEquals(SessionActivity.class.getName(), screen(session));
		// The timetable passes only the session code as a string, unlike lists that pass a Session
		// object.
		assertEquals("S03", session.getStringExtra("strSESSION_CODE"));

		LinearLayout headers = (LinearLayout) day1.findViewById(R.id.header_layout);
		// One header per room that has sessions on the day; each header opens that room's session
		// list.
		assertEquals(2, headers.getChildCount());
		headers.getChildAt(0).findViewById(R.id.timetable_header).performClick();
		SessionListActivity atPlace = build(next(day1));
		assertEquals("Room A Lecture Bldg. A101", title(atPlace));
		assertEquals(Arrays.asList("S01", "S03"), rows(atPlace, false));

		// Moving to the next day finishes this screen and starts a new one for the next date.
		day1.findViewById(R.id.next_btn).performClick();
		assertTrue(day1.isFinishing());
		TimeTableActivity day2 = timetable(next(day1));
		assertEquals(View.VISIBLE, day2.findViewById(R.id.pre_btn).getVisibility());
		assertEquals(View.INVISIBLE, day2.findViewById(R.id.next_btn).getVisibility());
		assertEquals(Arrays.asList("S04", "S05"), blocks(day2));

		day2.findViewById(R.id.date_change_btn).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		// The date dialog offers two days; choosing item 0 restarts the timetable with that date.
		assertEquals(2, shadowOf(dates).getItems().length);
		shadowOf(dates).clickOnItem(0);
		Intent back = next(day2);
		assertEquals("2014/03/17", back.getStringExtra("strDATE"));
		TimeTableActivity day1Again = timetable(back);

		CheckBox mine = (CheckBox) day1Again.findViewById(R.id.schedule_checkbox);
		assertEquals(View.VISIBLE, mine.getVisibility());
		// Ticking the checkbox shows a toast and restarts the timetable filtered to scheduled
		// sessions, which leaves only S02 and its one room header.
		mine.performClick();
		assertEquals(day1Again.getString(R.string.program_timetable_schedule), ShadowToast.getTextOfLatestToast());
		TimeTableActivity onlyMine = timetable(next(day1Again));
		assertTrue(((CheckBox) onlyMine.findViewById(R.id.schedule_checkbox)).isChecked());
		assertEquals(Arrays.asList("S02"), blocks(onlyMine));
		assertEquals(1, ((LinearLayout) onlyMine.findViewById(R.id.header_layout)).getChildCount());
	}

	@Test
	public void job14_programSearch() throws Exception {
		SearchActivity search = build(topRow(R.string.dashboard_menu_programsearch));
		// A search with every field empty is refused with a dialog and starts nothing.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(search.getString(R.string.msg_keyword_blank),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(next(search));

		((EditText) search.findViewById(R.id.search_author)).setText("Sato");
		((Spinner) search.findViewById(R.id.search_date)).setSelection(1);
		search.findViewById(R.id.search_btn).performClick();
		Intent found = next(search);
		SearchCondition condition = (SearchCondition) found.getSerializableExtra("SEARCH_CONDITION");
		assertEquals("2014/03/17", condition.getDate());
		SearchResultActivity results = build(found);
		Host.settle();
		// The hit toast is the count followed by the message text.
		assertEquals("1" + results.getString(R.string.msg_hitcount), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) results.findViewById(R.id.seminar_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("S01-2", ((SessionDetailItem) list.getAdapter().getItem(0)).getSubjectItem().getSeminarDetail().getCode());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.subject_title)).getCurrentTextColor());

		shadowOf(list).performItemClick(0);
		Intent detail = next(results);
		assertEquals(SubjectActivity.class.getName(), screen(detail));
		// The subject screen is told it came from search and gets the condition, carrying the
		// author that was typed.
		assertEquals("SEARCH", detail.getStringExtra("strPREVIOUS"));
		assertEquals("S01-2", ((Subject) detail.getSerializableExtra("SUBJECT")).getCode());
		assertEquals("Sato", ((SearchCondition) detail.getSerializableExtra("SEARCH_CONDITION")).getAuthor());
	}

	static SessionActivity sessionPage(String code) throws Exception {
		return build(new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("strSESSION_CODE", code));
	}

	/**
	 * Buttons are the children of the second child of the WebView's parent; the tests use index 0
	 * to share, 1 for the room map and 2 for the note.
	 */
	private static View button(SessionActivity page, int index) {
		ViewGroup root = (ViewGroup) page.findViewById(R.id.seminar_webview).getParent();
		return ((ViewGroup) root.getChildAt(1)).getChildAt(index);
	}

	@Test
	public void job15_sessionDetail() throws Exception {
		SessionActivity page = sessionPage("S01");
		String html = page(page, R.id.seminar_webview);
		assertTrue(html.contains("Frontiers of Nitride Semiconductors"));
		// Subjects appear as list items keyed by their codes, with a break line between them;
		// S01-3 is absent from the page.
		assertTrue(html.contains("<li id='S01-1' class='fldli'>"));
		assertTrue(html.contains(page.getString(R.string.program_subject_classification1) + "Progress in GaN Crystal Growth"));
		assertTrue(html.contains(page.getString(R.string.program_subject_classification3) + "Outlook for GaN Power Devices"));
		assertTrue(html.contains("<p class='break'>" + page.getString(R.string.program_subject_classification9) + "  09:40-09:50</p>"));
		assertFalse(html.contains("S01-3'"));

		WebView web = (WebView) page.findViewById(R.id.seminar_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client instanceof SessionActivityWebViewClient);
		// An asset link to a subject opens SubjectActivity. With no login, a schedule link opens
		// LoginActivity. A bookmark link shows a toast, and an outside http link is handed on as
		// its data URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/html_files/S01-4"));
		Intent subject = next(page);
		assertEquals(SubjectActivity.class.getName(), screen(subject));
		assertEquals("S01-4", ((Subject) subject.getSerializableExtra("SUBJECT")).getCode());
		assertTrue(client.shouldOverrideUrlLoading(web, "schedule://subject/S01-1"));
		assertEquals(LoginActivity.class.getName(), screen(next(page)));
		assertTrue(client.shouldOverrideUrlLoading(web, "bookmark://session"));
		assertEquals(page.getString(R.string.msg_bookmark_added), ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.vendor.example/"));
		assertEquals("http://www.vendor.example/", next(page).getDataString());

		button(page, 0).performClick();
		Intent share = next(page);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Frontiers of Nitride Semiconductors"));
		button(page, 1).performClick();
		Intent booth = next(page);
		assertEquals(SessionBoothActivity.class.getName(), screen(booth));
		assertEquals("S01", ((Session) booth.getSerializableExtra("SESSION")).getCode());
		button(page, 2).performClick();
		Intent note = next(page);
		assertEquals(NoteActivity.class.getName(), screen(note));
		assertEquals("S01", ((Session) note.getSerializableExtra("SESSION")).getCode());
		// A price or a backslash in the session's text is shown as it is.
		Session priced = new SessionDao(RuntimeEnvironment.getApplication()).findByCode("S02");
		priced.setTitleJa("参加費 $5 \\ 1日");
		priced.setTitleEn("Fee $5 \\ day");
		priced.setSubtitleJa("$1");
		priced.setSubtitleEn("$1");
		String pricedPage = page(build(new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
				.putExtra("SESSION", priced)), R.id.seminar_webview);
		assertTrue(pricedPage.contains(priced.getTitle()));
		// The title comes through unchanged even with the dollar sign and backslash, and it is
		// shown after the bracketed session code.
		assertTrue(pricedPage.contains("[S02] " + priced.getTitle()));
	}

	@Test
	public void job16_sessionQuestionnaire() throws Exception {
		SessionActivity page = sessionPage("S02");
		String html = page(page, R.id.seminar_webview);
		// The page posts to the questionnaire URL, and a hidden field names the session as code
		// plus title.
		assertTrue(html.contains("action=\"" + AppSetting.QUESTIONNAIRE_URL + "\""));
		assertTrue(html.contains("value=\"[S02] Oxide Thin Films\""));
		// The page posts its form as the device's WebView would; the stand-in keeps the answer.
		Matcher field = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		String form = "rating=2&comment=" + enc("とても参考になりました");
		while (field.find()) {
			form += "&" + field.group(1) + "=" + enc(field.group(2));
		}
		// The first element of the result is the response body that holds the kept answer.
		String kept = http(AppSetting.QUESTIONNAIRE_URL, form)[0];
		assertTrue(kept.contains("Answer 1 kept:"));
		assertTrue(kept.contains("<li>session: [S02] Oxide Thin Films</li>"));
		assertTrue(kept.contains("<li>rating: 2</li><li>comment: とても参考になりました</li>"));
		WebView web = (WebView) page.findViewById(R.id.seminar_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The questionnaire URL is left to the WebView. When it finishes, the page closes, reopens
		// for the same session and shows both thanks toasts.
		assertFalse(client.shouldOverrideUrlLoading(web, AppSetting.QUESTIONNAIRE_URL));
		client.onPageFinished(web, AppSetting.QUESTIONNAIRE_URL);
		assertTrue(page.isFinishing());
		Intent again = next(page);
		assertEquals("S02", ((Session) again.getSerializableExtra("SESSION")).getCode());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.msg_questionnaire_thanks1)));
		assertTrue(ShadowToast.showedToast(page.getString(R.string.msg_questionnaire_thanks2)));
	}

	@Test
	public void job17_programMapWithRoomMarker() throws Exception {
		SessionActivity page = sessionPage("S02");
		button(page, 1).performClick();
		SessionBoothActivity map = build(next(page));
		String html = page(map, R.id.booth_map);
		// The marker is placed by absolute style at the position shown; assertImagesInAssets
		// returns a count that is pinned here.
		assertTrue(html.contains("id=\"marker\" style=\"position:absolute;top:395px;left:666px\""));
		assertEquals(43, assertImagesInAssets(html));
	}

	@Test
	public void job18_roomMarkerMapToSessions() throws Exception {
		SessionBoothRefineActivity map = build(new Intent(RuntimeEnvironment.getApplication(), SessionBoothRefineActivity.class));
		WebView web = (WebView) map.findViewById(R.id.booth_map);
		String html = page(map, R.id.booth_map);
		assertTrue(html.contains("onclick=\"onMarkerClick('1');\""));
		assertTrue(html.contains("onclick=\"onMarkerClick('2');\""));
		assertEquals(27, assertImagesInAssets(html));

		((SessionBoothRefineActivity.JavascriptObj) shadowOf(web).getJavascriptInterface("Android")).onMarkerClick("2");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lecture Bldg. B201", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(0);
		Intent list = next(map);
		// The picked marker's x position travels to the list screen as intPOINTX.
		assertEquals(700, list.getIntExtra("intPOINTX", 0));
		SessionListActivity sessions = build(list);
		assertEquals("Lecture Bldg. B201", title(sessions));
		assertEquals(Arrays.asList("S02", "S05", "S06"), rows(sessions, false));
	}
}
