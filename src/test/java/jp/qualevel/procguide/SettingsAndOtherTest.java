/*
 * Checks, under Robolectric, the settings screen and several smaller screens. It covers how the
 * font-size choice sets the zoom of generated WebView pages, the device calendar and reminder
 * preferences, outbound links and the locale-dependent user guide, the home menu item, share
 * intents, handing a bundled PDF to a viewer through a content provider, and the custom time
 * picker's wheels. Every test starts from Host.startWithData, so session S01 and exhibitors E01
 * and E02 exist. Results are read back from GlobalPreferences through pref, or from the intents,
 * toasts and WebView loads the Robolectric shadows record.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.MyListsTest.open;
import static jp.qualevel.procguide.MyListsTest.topRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.InputStream;
import java.util.Locale;

import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.PDFTestActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.ScheduleListActivity;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.SettingActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.jsap2014s.UserGuideActivity;
import jp.qualevel.procguide.ui.CustomTimePickerDialog;
import jp.qualevel.procguide.ui.wheel.WheelView;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndOtherTest {

	/**
	 * Application returned by Host.startWithData before every test; it is the context for DAOs,
	 * preferences, intents and string lookups.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	/**
	 * Reads the GlobalPreferences singleton directly, so a test sees what a screen stored at the
	 * moment of the click without reopening anything.
	 */
	private String pref(String key) {
		return GlobalPreferences.getInstance(_app).getAttribute(key);
	}

	/**
	 * Returns the HTML last passed to the WebView through loadDataWithBaseURL, as its shadow
	 * records it; the id must belong to a WebView that has loaded data that way.
	 */
	private static String page(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Opens a new SessionActivity for S01 on every call, so the page is built from the font
	 * setting as it is now and not from an earlier screen.
	 */
	private String sessionPage() throws Exception {
		return page(open(new Intent(_app, SessionActivity.class)
				.putExtra("SESSION", new SessionDao(_app).findByCode("S01"))), R.id.seminar_webview);
	}

	/**
	 * The zoom is written into each page's viewport: small gives initial-scale=1.0, medium 1.5 and
	 * large 2.0. The button of the current size is disabled and the other buttons stay enabled.
	 */
	@Test
	public void job50_fontSizeScalesThePages() throws Exception {
		SettingActivity settings = open(new Intent(_app, SettingActivity.class));
		assertFalse(settings.findViewById(R.id.btn_font_size_small).isEnabled());
		// Small is disabled before any click, so it is the starting size and the session page is
		// at scale 1.0. The trailing comma in the searched text matches the value exactly.
		assertTrue(sessionPage().contains("initial-scale=1.0,"));

		// The settings screen stays open while other screens are opened, so its buttons are
		// clicked again later without reopening it.
		settings.findViewById(R.id.btn_font_size_large).performClick();
		assertEquals(AppSetting.FONT_SIZE_LARGE, pref(AppSetting.PREF_FONT_SIZE));
		assertFalse(settings.findViewById(R.id.btn_font_size_large).isEnabled());
		assertTrue(settings.findViewById(R.id.btn_font_size_small).isEnabled());
		assertTrue(sessionPage().contains("initial-scale=2.0,"));
		// The exhibitor page E01 also shows 2.0, so both kinds of page read the same stored
		// preference.
		assertTrue(page(open(new Intent(_app, ExhibitorActivity.class)
				.putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode("E01"))), R.id.exhibitor)
				.contains("initial-scale=2.0,"));

		// Switching to medium changes only the next page that is built; sessionPage opens a new
		// screen to pick up 1.5.
		settings.findViewById(R.id.btn_font_size_medium).performClick();
		assertTrue(sessionPage().contains("initial-scale=1.5,"));
	}

	/**
	 * The DeviceCalendar provider from SubjectTest is registered under the CalendarContract
	 * authority, so the spinner is filled from its two calendars.
	 */
	@Test
	public void job51_deviceCalendarAndReminder() throws Exception {
		Robolectric.setupContentProvider(SubjectTest.DeviceCalendar.class, CalendarContract.AUTHORITY);
		SettingActivity settings = open(topRow(SettingActivity.class));
		Spinner calendars = (Spinner) settings.findViewById(R.id.cal_spinner);
		// Three entries: the "not selected" label at position 0, then the provider's calendars in
		// order.
		assertEquals(3, calendars.getCount());
		assertEquals(_app.getString(R.string.label_calendar_unselect), calendars.getItemAtPosition(0));
		assertEquals("Work", calendars.getItemAtPosition(1));
		assertEquals("Family", calendars.getItemAtPosition(2));
		// The reminder choices stay hidden until a calendar is chosen.
		assertEquals(View.GONE, settings.findViewById(R.id.notification_frame).getVisibility());

		// Choosing position 2, "Family", stores "7", the id the provider reports for that
		// calendar, and not its position or its name. The test relies on the selection listener
		// having run once Host.idle returns.
		calendars.setSelection(2);
		Host.idle();
		assertEquals("7", pref(AppSetting.PREF_REGIST_CALENDAR));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.notification_frame).getVisibility());
		((RadioGroup) settings.findViewById(R.id.notification_radiogroup)).check(R.id.notification_radio_before15);
		// Checking the radio button stores "15" immediately; no separate save step exists.
		assertEquals("15", pref(AppSetting.PREF_ALARM_TIME));

		// A second SettingActivity reads both stored values back: the spinner returns to position
		// 2 and the same radio button is checked.
		SettingActivity again = open(new Intent(_app, SettingActivity.class));
		assertEquals(2, ((Spinner) again.findViewById(R.id.cal_spinner)).getSelectedItemPosition());
		assertEquals(R.id.notification_radio_before15,
				((RadioGroup) again.findViewById(R.id.notification_radiogroup)).getCheckedRadioButtonId());
		((Spinner) again.findViewById(R.id.cal_spinner)).setSelection(0);
		// Going back to position 0 clears the stored calendar to an empty string and hides the
		// reminder frame again.
		Host.idle();
		assertEquals("", pref(AppSetting.PREF_REGIST_CALENDAR));
		assertEquals(View.GONE, again.findViewById(R.id.notification_frame).getVisibility());
	}

	/**
	 * Each of the three links must start ACTION_VIEW with its own address.
	 */
	@Test
	public void job52_termsAboutAndDeveloperLinks() throws Exception {
		SettingActivity settings = open(topRow(SettingActivity.class));
		// links and urls are paired by index, so the two arrays must keep the same length and
		// order.
		int[] links = { R.id.terms_link, R.id.about_link, R.id.homepage_link };
		String[] urls = { "http://guide-apps.vendor.example/terms/", "http://guide-apps.vendor.example/",
				"http://www.vendor.example/" };
		for (int i = 0; i < links.length; i++) {
			settings.findViewById(links[i]).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so each pass
			// checks only the intent its own click started.
			Intent browser = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
		}
	}

	/**
	 * The guide page is picked from the default locale. The test's default locale loads the
	 * English page, and Locale.JAPAN loads the Japanese one when the same intent is opened again.
	 */
	@Test
	public void job53_userGuidePage() throws Exception {
		Intent intent = topRow(UserGuideActivity.class);
		WebView web = (WebView) open(intent).findViewById(R.id.webview);
		assertEquals("http://guide-apps.vendor.example/guide-201/guide-en.html", shadowOf(web).getLastLoadedUrl());
		// The JVM-wide default is saved here and restored in finally, so later tests do not run
		// under the Japanese locale even if an assertion fails.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			web = (WebView) open(intent).findViewById(R.id.webview);
			assertEquals("http://guide-apps.vendor.example/guide-201/guide-ja.html", shadowOf(web).getLastLoadedUrl());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Both screens must add R.id.home to their options menu. Clicking it must start
	 * TopMenuActivity with FLAG_ACTIVITY_CLEAR_TOP as the only flag, because the check is an
	 * equality and not a bit test.
	 */
	@Test
	public void job54_homeItemReturnsToTopMenu() throws Exception {
		Activity[] screens = { open(new Intent(_app, SettingActivity.class)),
				open(new Intent(_app, ScheduleListActivity.class)) };
		for (Activity screen : screens) {
			// A RoboMenu is filled by calling onCreateOptionsMenu directly, so the test can
			// confirm the item exists before clicking it.
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			assertNotNull(menu.findItem(R.id.home));
			shadowOf(screen).clickMenuItem(R.id.home);
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(TopMenuActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		}
	}

	/**
	 * Takes the next started intent and expects a chooser with the fixed Japanese title wrapping
	 * an ACTION_SEND of type text/plain. It returns the shared text. The intent is consumed from
	 * the queue, so call this once per share.
	 */
	private static String shared(Activity screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("共有", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * The shared text is a fixed prefix made of the event address and event name, then the item's
	 * English title or name, then the event hashtag.
	 */
	@Test
	public void job55_shareSessionAndExhibitor() throws Exception {
		// The same prefix is expected from the session screen and the exhibitor screen.
		String prefix = "http://apps.eventreg.example/jsap2014s/ 2014年春季学術講演会 / ";
		SessionActivity session = open(new Intent(_app, SessionActivity.class)
				.putExtra("SESSION", new SessionDao(_app).findByCode("S01")));
		// The share handler is called directly with a null view in place of a real button click.
		session.onShareBtnClick(null);
		assertEquals(prefix + "Frontiers of Nitride Semiconductors #jsap2014s", shared(session));

		ExhibitorActivity exhibitor = open(new Intent(_app, ExhibitorActivity.class)
				.putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode("E02")));
		exhibitor.onShareBtnClick(null);
		assertEquals(prefix + "Kawasaki Laser Inc. #jsap2014s", shared(exhibitor));
	}

	/**
	 * PDFTestActivity has only a button, found as the first child of the content frame. Clicking
	 * it with no PDF viewer installed must show a toast and start nothing. Clicking again after a
	 * viewer is registered must start ACTION_VIEW on a content URI.
	 */
	@Test
	public void job56_pdfTestOpensAssetThroughProvider() throws Exception {
		PDFTestActivity screen = Robolectric.buildActivity(PDFTestActivity.class).setup().get();
		// Only one child is expected under android.R.id.content, so getChildAt(0) is the button.
		View button = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		button.performClick();
		// With no activity matching the view intent, only the toast appears and the
		// started-activity queue stays empty.
		assertEquals(_app.getString(R.string.msg_pdf_viewer_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The package manager is given an activity whose filter accepts ACTION_VIEW with the
		// DEFAULT category and application/pdf, which is the intent the button builds.
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		shadowOf(_app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		shadowOf(_app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		// The same button reference is clicked a second time; the activity is not recreated.
		button.performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		// The URI is built from AppSetting.AUTHORITY and the asset path html_files/test.pdf, and
		// the type is stated explicitly on the intent.
		assertEquals("content://" + AppSetting.AUTHORITY + "/html_files/test.pdf", view.getDataString());
		assertEquals("application/pdf", view.getType());

		// what the viewer reads
		assertEquals("application/pdf", _app.getContentResolver().getType(view.getData()));
		// The bytes read through the content resolver must match the asset at the same path byte
		// for byte, so the provider streams the asset unchanged.
		InputStream in = _app.getContentResolver().openInputStream(view.getData());
		InputStream asset = _app.getAssets().open("html_files/test.pdf");
		byte[] expected = asset.readAllBytes();
		assertArrayEquals(expected, in.readAllBytes());
		in.close();
		asset.close();
	}

	/** Taps the wheel rows rows below (above, if negative) its middle. */
	private static void tap(WheelView wheel, int rows) {
		// One row is taken as a fifth of the wheel's height, measured from its middle. For a
		// height of 500, tap(wheel, 1) touches y=350 and tap(wheel, -2) touches y=50. rows*height
		// is computed in int before the float division.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		// A down event and an up event at the same point, 10 ms apart and with no move between
		// them, so the wheel receives a tap rather than a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/**
	 * The picker is shown over a PDFTestActivity, which only provides a window for the dialog.
	 */
	@Test
	public void job57_timePickerHoursAndFiveMinuteSteps() throws Exception {
		Activity screen = Robolectric.buildActivity(PDFTestActivity.class).setup().get();
		// Opened at 9:37, the picker shows 9:35: the minute wheel has only five-minute steps, so
		// 37 lands on 35.
		CustomTimePickerDialog picker = new CustomTimePickerDialog(screen, 9, 37);
		picker.show();
		Host.idle();
		assertEquals(9, picker.getHours());
		assertEquals(35, picker.getMins());

		WheelView hours = (WheelView) picker.findViewById(R.id.hour);
		WheelView mins = (WheelView) picker.findViewById(R.id.mins);
		// tap computes positions from the height, so the wheels must have been laid out first;
		// otherwise every tap would hit y=0.
		assertTrue(hours.getHeight() > 0);
		// One row down on hours gives 9+1=10. Two rows up on minutes gives 35-2×5=25.
		tap(hours, 1);
		tap(mins, -2);
		assertEquals(10, picker.getHours());
		assertEquals(25, picker.getMins());

		// minutes go round, hours stop at 6 and 23
		mins.setCurrentItem(11);
		// Index 11 on the minute wheel is 55 (11×5). One row further wraps round to 0, and one row
		// back returns to 55.
		tap(mins, 1);
		assertEquals(0, picker.getMins());
		tap(mins, -1);
		assertEquals(55, picker.getMins());
		// Hours start at 6 at index 0, so index 17 is 23. Two rows further still give 23 because
		// the hour wheel does not wrap.
		hours.setCurrentItem(17);
		tap(hours, 2);
		assertEquals(23, picker.getHours());
		// At index 0, one row up stays at 6, the lower end of the hour wheel.
		hours.setCurrentItem(0);
		tap(hours, -1);
		assertEquals(6, picker.getHours());
	}
}
