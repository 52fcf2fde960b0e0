/*
 * Rule-level checks on program data and screens: the filters of SubjectDao.search, the section
 * lists of SessionDao, the keys of schedule rows, the search screen's blank check and clear
 * button, the questionnaire's offline message and the timetable's current-time line. Most tests
 * call the DAOs directly on the fixture loaded by Host.startWithData and compare code lists with
 * assertEquals. Because of that, each expected list fixes both which rows come back and their
 * order.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.EventInfoTest.build;
import static jp.qualevel.procguide.ProgramTest.next;
import static jp.qualevel.procguide.ProgramTest.sessionPage;
import static jp.qualevel.procguide.ProgramTest.timetable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SearchActivity;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.TimeTableActivity;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.util.AppSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {

	/**
	 * Reset in setUp for every test, along with the two DAOs that are built from it.
	 */
	private Application _app;

	private SessionDao _sessions;

	private SubjectDao _subjects;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
		_sessions = new SessionDao(_app);
		_subjects = new SubjectDao(_app);
	}

	/**
	 * Keeps the DAO's order, so assertions on the result also check sorting.
	 */
	private static List<String> codes(List<Session> sessions) {
		List<String> codes = new ArrayList<>();
		for (Session session : sessions) {
			codes.add(session.getCode());
		}
		return codes;
	}

	/**
	 * Builds an empty condition, lets the lambda set only the fields under test, and returns the
	 * matched subject codes in result order.
	 */
	private List<String> search(Consumer<SearchCondition> set) {
		SearchCondition condition = new SearchCondition();
		set.accept(condition);
		List<String> codes = new ArrayList<>();
		for (SessionDetailItem item : _subjects.search(condition)) {
			codes.add(item.getSubject().getCode());
		}
		return codes;
	}

	@Test
	public void searchConditionsEachNarrowTheResult() {
		// An empty condition returns every subject the search covers; each narrower case below is
		// a subset of this list.
		assertEquals(Arrays.asList("S01-1", "S01-2", "S01-4", "S02-1", "S04-1", "S04-2", "S06-1"), search(c -> { }));
		assertEquals(Arrays.asList("S01-1"), search(c -> c.setAuthor("Yamada")));
		// The same author is found by its name in either language, so matching covers both
		// language fields.
		assertEquals(Arrays.asList("S01-1"), search(c -> c.setAuthor("山田")));
		assertEquals(Arrays.asList("S04-1"), search(c -> c.setAffiliation("Tohoku")));
		assertEquals(Arrays.asList("S01-1", "S01-4"), search(c -> c.setSemiarDetailTitle("GaN")));
		assertEquals(Arrays.asList("S04-1", "S04-2"), search(c -> c.setCategory("D")));
		assertEquals(Arrays.asList("S04-1", "S04-2", "S06-1"), search(c -> c.setDate("2014/03/18")));
		assertEquals(Arrays.asList("S02-1"), search(c -> c.setPresenter("佐藤")));
		assertEquals(Arrays.asList("S02-1", "S06-1"), search(c -> c.setPlaceId(2L)));
		assertEquals(Arrays.asList("S01-1", "S01-2", "S01-4", "S02-1"),
				search(c -> c.setLargeSection("Applied Materials Science")));
		assertEquals(Arrays.asList("S04-1", "S04-2"), search(c -> c.setSmallSection("レーザー")));
		// Conditions combine with AND: the title term alone gives S01-1 and S01-4, and adding an
		// author leaves only S01-4.
		assertEquals(Arrays.asList("S01-4"), search(c -> {
			c.setSemiarDetailTitle("GaN");
			c.setAuthor("Suzuki");
		}));
		// Two conditions that no subject meets together give an empty list, not an error.
		assertEquals(Arrays.asList(), search(c -> {
			c.setCategory("A");
			c.setDate("2014/03/18");
		}));
	}

	@Test
	public void searchResultCarriesSubjectSessionAndPlace() {
		SearchCondition condition = new SearchCondition();
		condition.setAuthor("Hanako");
		SessionDetailItem item = _subjects.search(condition).get(0);
		// One result item joins the subject's own times, its session's times and title, and the
		// room.
		assertEquals("09:20", item.getSubject().getStartTime());
		assertEquals("09:40", item.getSubject().getEndTime());
		assertEquals("09:00", item.getSession().getStartTime());
		assertEquals("10:30", item.getSession().getEndTime());
		assertEquals("Frontiers of Nitride Semiconductors", item.getSession().getTitle());
		assertEquals("Physics of High-Efficiency LEDs", item.getSubject().getTitle());
		assertEquals("Room A", item.getPlace().getHall());
		SearchCondition gan = new SearchCondition();
		gan.setSemiarDetailTitle("GaN");
		// Looks for the next subject after S01-1 that meets the same condition; S01-2 is skipped
		// because it lacks the title term, so S01-4 comes back.
		Subject next = _subjects.findSearchNextSeminarDetail(_subjects.findByCode("S01-1"), gan);
		assertEquals("S01-4 09:50", next.getCode() + " " + next.getStartTime());
	}

	@Test
	public void timetableScheduleRowsKeepTheirSessionKeys() {
		ProgramTest.mark("S03", false, true);
		// This query reads places as well; the row must still carry the session's id, as the next
		// assertion checks.
		Session s03 = _sessions.scheduleListByDateSortPlace("2014/03/17").get(0);
		assertEquals("S03", s03.getCode());
		assertEquals(3L, s03.getId().longValue()); // not its place's key, 1
	}

	@Test
	public void withdrawFlags() {
		// Only S02-1 comes back for S02; the test name ties this to the fixture's withdraw flags.
		List<Subject> s02 = _subjects.listBySeminarId(_sessions.findByCode("S02").getId());
		assertEquals(1, s02.size());
		assertEquals("S02-1", s02.get(0).getCode());
	}

	@Test
	public void sectionFilters() {
		// A section is found by its full name in either language; a prefix such as "Crystal"
		// matches nothing.
		assertEquals(Arrays.asList("S01", "S05"), codes(_sessions.listBySmallDep("Crystal Engineering")));
		assertEquals(Arrays.asList("S01", "S05"), codes(_sessions.listBySmallDep("結晶工学")));
		assertEquals(Arrays.asList(), codes(_sessions.listBySmallDep("Crystal")));
		assertEquals(Arrays.asList("S03", "S06"), codes(_sessions.listBySmallDep("Optical Physics")));
		// Unique names come back once each, in the fixed order shown.
		assertEquals(Arrays.asList("Crystal Engineering", "Thin Films and Surfaces", "Optical Physics", "Lasers"),
				_sessions.uniqueStringSmallDeps());
		assertEquals(Arrays.asList("Applied Materials Science", "Optics and Photonics"), _sessions.uniqueLargeDeps());
	}

	@Test
	public void searchBlankConditionAndClear() throws Exception {
		SearchActivity search = build(new Intent(_app, SearchActivity.class));
		EditText title = (EditText) search.findViewById(R.id.search_seminardetail_title);
		// Whitespace only counts as blank: the screen shows the keyword-blank dialog and starts no
		// result screen.
		title.setText("   ");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(search.getString(R.string.msg_keyword_blank),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(next(search));

		Spinner place = (Spinner) search.findViewById(R.id.search_place);
		// A place choice alone is enough to search; the date and category left unchosen come
		// through as null.
		place.setSelection(2);
		search.findViewById(R.id.search_btn).performClick();
		SearchCondition condition = (SearchCondition) next(search).getSerializableExtra("SEARCH_CONDITION");
		assertEquals(Long.valueOf(2), condition.getPlaceId());
		assertNull(condition.getDate());
		assertNull(condition.getCategory());

		// Clear resets the spinner to position 0 and empties the text, so the next search is blank
		// again and is refused.
		search.findViewById(R.id.clear_btn).performClick();
		assertEquals(0, place.getSelectedItemPosition());
		assertEquals("", title.getText().toString());
		search.findViewById(R.id.search_btn).performClick();
		assertNull(next(search));
	}

	@Test
	public void questionnaireWithoutNetworkSaysNotConnected() throws Exception {
		// With no active network, finishing the questionnaire page shows the not-connected toast
		// exactly once.
		shadowOf((ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SessionActivity page = sessionPage("S01");
		WebView web = (WebView) page.findViewById(R.id.seminar_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, AppSetting.QUESTIONNAIRE_URL);
		assertEquals(page.getString(R.string.msg_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void timetableNowLineOnlyOnToday() throws Exception {
		// The default timetable date is not today, so the now line stays hidden.
		TimeTableActivity first = timetable(new Intent(_app, TimeTableActivity.class));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.nowbar_separator).getVisibility());
		// Uses the same yyyy/MM/dd form as the strDATE extra, so the screen sees today's date.
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
		ActivityController<TimeTableActivity> controller = Robolectric.buildActivity(TimeTableActivity.class,
				new Intent(_app, TimeTableActivity.class).putExtra("strDATE", today)).setup();
		Host.settle();
		View line = controller.get().findViewById(R.id.nowbar_separator);
		assertEquals(View.VISIBLE, line.getVisibility());
		// The line sits 2 px per minute from minute 360; at 09:30, (570 - 360) * 2 = 420. waitFor
		// polls until the line has moved into place, which also copes with the clock ticking over
		// a minute.
		assertTrue(Host.waitFor(() -> {
			Calendar c = Calendar.getInstance();
			int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			return ((RelativeLayout.LayoutParams) line.getLayoutParams()).topMargin == (minutes - 360) * 2;
		}));
		// A pause is a pause: the screen is not reported destroyed.
		List<String> events = new ArrayList<>();
		// A proxy records the name of every lifecycle callback. It is registered after setup, so
		// only later events are seen.
		_app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> {
					events.add(method.getName());
					return null;
				}));
		controller.pause();
		assertTrue(events.contains("onActivityPaused"));
		assertFalse(events.contains("onActivityDestroyed"));
		// Stops and destroys the screen so it does not outlive the test.
		controller.stop().destroy();
	}
}
