/*
 * Shows one conference session as an HTML page in a WebView, built by filling placeholders in a
 * bundled template with the session's fields, its place and a list of its subjects. The session
 * comes from the launching Intent. onStart loads the subjects and binds the sync service, and the
 * page is rendered only once that binding completes. Clicks on the page come back through the
 * SessionActivityHandler methods. These flip bookmark and schedule flags in the user database,
 * keep the session's flag in line with its subjects' flags, mirror schedules into the device
 * calendar, and start the sync service. When a sync finishes, reloadStatus pushes the stored flags
 * back into the page through JavaScript calls.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSyncCallbackHandler;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.handler.SessionActivityHandler;
import jp.qualevel.procguide.handler.SessionActivityWebViewClient;
import jp.qualevel.procguide.model.DeviceCalendarInfo;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.DeviceCalendarUtils;
import jp.qualevel.procguide.util.DeviceUtils;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * JavaScript is enabled on the WebView in onCreate because the page's bookmark and schedule
 * markers are driven by javascript: URLs from reloadStatus and the schedule handlers.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class SessionActivity extends CommonMenuActivity implements
		SessionActivityHandler, ConfitSyncCallbackHandler.OnConfitSyncFinishListener {

	/**
	 * Set once in onCreate and read by nearly every other method without a null check, so the
	 * activity expects to be started with a SESSION extra or with a session code that findByCode
	 * resolves.
	 */
	private Session _session;
	private WebView _webView;

	/**
	 * Set from bindService's return value in onStart and again by the connection callbacks; onStop
	 * unbinds only while it is true.
	 */
	private boolean _bound;

	/**
	 * Reloaded on every onStart, before binding, so the HTML built after the connection always
	 * lists the current subjects. onClickSessionSchedule also uses its size to pick the session
	 * type.
	 */
	private ArrayList<Subject> _subjects;

	/**
	 * Assigned only when app_use_confitweb is "1"; in every other configuration it stays null.
	 */
	private ConfitSyncService _service = null;

	/**
	 * Rendering waits for onServiceConnected, so the page appears only after binding succeeds.
	 * Since onStart binds again after every onStop, the page is rebuilt and reflects the latest
	 * stored flags each time the activity returns to the foreground.
	 */
	private ServiceConnection _syncConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			if ("1".equals(getString(R.string.app_use_confitweb))) {
				_service = ((ConfitSyncService.ConfitSyncBinder) binder).getService();
				// Registering the handler is what lets a finished sync reach onConfitSyncFinish in
				// this activity.
				_service.setCallbackHandler(new ConfitSyncCallbackHandler(SessionActivity.this));
			}
			_bound = true;

			loadWebViewContent();
		}

		public void onServiceDisconnected(ComponentName className) {
			if ("1".equals(getString(R.string.app_use_confitweb))) {
				// Clearing the handler stops the service from calling back into an activity it is
				// no longer connected to.
				_service.setCallbackHandler(null);
			}
			_bound = false;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and setFeatureInt must come after
		// it; swapping either step breaks the custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.session);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.drawable.seminar_window_title);

		_webView = (WebView) findViewById(R.id.seminar_webview);
		_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setBuiltInZoomControls(true);
		_webView.getSettings().setSupportZoom(true);
		// The client receives this activity, which implements SessionActivityHandler, so events
		// from the page can reach the onClick handlers below.
		_webView.setWebViewClient(new SessionActivityWebViewClient(this));

		Intent intent = getIntent();
		if (intent != null) {
			// A serialized SESSION extra takes precedence over strSESSION_CODE. If neither is
			// present, or the code matches no row, _session stays null and the screen name is left
			// unchanged.
			if (intent.hasExtra("SESSION")) {
				_session = (Session) intent.getSerializableExtra("SESSION");
			} else {
				if (intent.hasExtra("strSESSION_CODE")) {
					String intentSessionCode = intent.getStringExtra("strSESSION_CODE");
					SessionDao dao = new SessionDao(this);
					_session = dao.findByCode(intentSessionCode);
				}
			}
		}

		if (_session != null) {
			// Appends the code after a space, so a screen named "Program" with session code "A1"
			// becomes "Program A1".
			setScreenName(getScreenName() + " " + _session.getCode());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		SubjectDao dao = new SubjectDao(this);
		if (_session != null) {
			_subjects = dao.listBySeminarId(_session.getId());
		}

		Intent intent = new Intent(this, ConfitSyncService.class);
		// BIND_AUTO_CREATE creates the service if it isn't running. Storing the return value means
		// a failed bind leaves _bound false, and onStop then skips unbinding.
		_bound = bindService(intent, _syncConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (_bound) {
			// Pairs with the bind in onStart. Resetting the flag keeps a later onStop from
			// unbinding a second time.
			unbindService(_syncConnection);
			_bound = false;
		}
	}

	@Override
	public void onConfitSyncFinish(boolean isFinished) {
		// The isFinished argument is ignored; the page is refreshed from the database after every
		// sync callback.
		reloadStatus();
	}

	/**
	 * The session-level markers come from getSessionBookmark and getSessionSchedule, and only a
	 * value equal to SessionStatus.TRUE turns a marker on; null or any other value turns it off.
	 * Each subject is then set through SubjectStatus.isBookmark and isSchedule, which also take
	 * the login state. Every call runs in the page that is already loaded, so this assumes
	 * loadWebViewContent has finished.
	 */
	private void reloadStatus() {
		SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		Integer bookmarkFlg = subjectStatusDao.getSessionBookmark(_session.getCode());
		if (SessionStatus.TRUE.equals(bookmarkFlg)) {
			_webView.loadUrl("javascript:setBookmark('session', true)");
		} else {
			_webView.loadUrl("javascript:setBookmark('session', false)");
		}
		Integer scheduleFlg = subjectStatusDao.getSessionSchedule(_session.getCode());
		if (SessionStatus.TRUE.equals(scheduleFlg)) {
			_webView.loadUrl("javascript:setSchedule('session', true)");
		} else {
			_webView.loadUrl("javascript:setSchedule('session', false)");
		}

		ArrayList<SubjectStatus> bookmarkSubjectStatuses = subjectStatusDao.bookmarkListBySessionCode(_session.getCode());
		ArrayList<SubjectStatus> scheduleSubjectStatuses = subjectStatusDao.scheduleListBySessionCode(_session.getCode());

		boolean isLogin = (new ConfitAccountManager(this)).isLogin();
		// Only subjects that have a status row for this session are touched. Subjects with no row
		// keep whatever state the page was built with.
		for (SubjectStatus subjectStatus : bookmarkSubjectStatuses) {
			if (SubjectStatus.isBookmark(isLogin, subjectStatus)) {
				_webView.loadUrl("javascript:setBookmark('" + subjectStatus.getSubjectCode() + "', true)");
			} else {
				_webView.loadUrl("javascript:setBookmark('" + subjectStatus.getSubjectCode() + "', false)");
			}
		}
		for (SubjectStatus subjectStatus : scheduleSubjectStatuses) {
			if (SubjectStatus.isSchedule(isLogin, subjectStatus)) {
				_webView.loadUrl("javascript:setSchedule('" + subjectStatus.getSubjectCode() + "', true)");
			} else {
				_webView.loadUrl("javascript:setSchedule('" + subjectStatus.getSubjectCode() + "', false)");
			}
		}
	}

	private void loadWebViewContent() {
		String html = buildSeminarHTML();
		// The asset base URL lets relative links in the template, such as stylesheets and scripts,
		// resolve against the bundled html_files folder even though the page is loaded from a
		// string.
		_webView.loadDataWithBaseURL("file:///android_asset/html_files/", html,
				"text/html", "utf-8", null);
	}

	/**
	 * Reads the template line by line and appends "\n" after each line. If opening or reading the
	 * asset fails, the error is only logged and the placeholders are replaced in whatever text was
	 * read, possibly none.
	 */
	private String buildSeminarHTML() {
		AssetManager assetManager = getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;

		StringBuilder sb = new StringBuilder();
		try {
			is = assetManager.open("html_files/session.html");
			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Logger.error(e.getMessage());
		} finally {
			StreamUtils.close(reader);
			StreamUtils.close(is);
		}

		SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		// One list of bookmarked and one of scheduled subject codes serve both the session's CSS
		// state and each subject's state in the loop below. A non-empty list marks the whole
		// session active.
		ArrayList<String> bookmarkCodeList = subjectStatusDao.findBookmarkCodeListBySessionCode(_session.getCode());
		ArrayList<String> scheduleCodeList = subjectStatusDao.findScheduleCodeListBySessionCode(_session.getCode());

		String sessionBookmarkState = "";
		if (bookmarkCodeList.size() > 0) {
			sessionBookmarkState = "bkmactive";
		}

		String sessionScheduleState = "";
		if (scheduleCodeList.size() > 0) {
			sessionScheduleState = "schactive";
		}

		/* initial-scale設定 */
		String strInitScale = "";
		// Maps the font-size preference to a viewport scale: small gives 1.0, medium 1.5 and large
		// 2.0. An unset preference gives 1.0. A set value matching none of the three gives an
		// empty string, so the viewport then carries no initial-scale at all.
		String val = GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_FONT_SIZE,
				null);
		if (val != null) {
			if (val.compareTo(AppSetting.FONT_SIZE_SMALL) == 0) {
				strInitScale = "initial-scale=1.0,";
			} else if (val.compareTo(AppSetting.FONT_SIZE_MEDIUM) == 0) {
				strInitScale = "initial-scale=1.5,";
			} else if (val.compareTo(AppSetting.FONT_SIZE_LARGE) == 0) {
				strInitScale = "initial-scale=2.0,";
			}
		} else {
			strInitScale = "initial-scale=1.0,";
		}

		String html = sb.toString();
		// replaceAll treats the first argument as a regex, so the dollar signs are escaped. Values
		// taken from data go through Matcher.quoteReplacement because "$" and "\" in a replacement
		// are read as group references; a title such as "Cost $1" would otherwise refer to a group
		// that doesn't exist.
		html = html.replaceAll("\\$_INITIAL_SCALE_\\$", strInitScale);
		html = html.replaceAll("\\$_BOOKMARK_STATUS_\\$", sessionBookmarkState);
		html = html.replaceAll("\\$_SESSION_ENTRY_\\$", sessionScheduleState);
		html = html.replaceAll("\\$_ALL_ENTRY_\\$",
				getString(R.string.program_list_all_schedule));
		// The session code is shown only when session_id_display is "1"; otherwise the placeholder
		// is blanked.
		if ("1".equals(getString(R.string.session_id_display))) {
			html = html.replaceAll("\\$_CDSESSION_\\$", Matcher.quoteReplacement(_session.getCode()));
		} else {
			html = html.replaceAll("\\$_CDSESSION_\\$", "");
		}
		html = html.replaceAll("\\$_CDCATEGORY_\\$", Matcher.quoteReplacement(_session.getCategoryCode()));
		html = html.replaceAll("\\$_SESSION_TITLE_\\$", Matcher.quoteReplacement(_session.getTitle()));
		html = html.replaceAll("\\$_SESSION_SUB_TITLE_\\$", Matcher.quoteReplacement(_session.getSubTitle()));

		// The stored date has the form "2014/09/10". It is reformatted for the screen and joined
		// with the times, giving "<screen date> 10:00 - 12:00".
		Date date = DateUtils.string2Date(_session.getDate(), "yyyy/MM/dd");
		html = html.replaceAll("\\$_SESSION_SCHEDULE_\\$", Matcher.quoteReplacement(DateUtils.getScreenDate(date) + " "
				+ _session.getScreenStartTime() + " - " + _session.getScreenEndTime()));

		PlaceDao placeDao = new PlaceDao(this);
		Place place = placeDao.findById(_session.getPlaceId());

		// With no place row, both hall placeholders are blanked rather than left in the page.
		if (place != null) {
			html = html.replaceAll("\\$_SESSION_HALL_\\$", Matcher.quoteReplacement(place.getHall()));
			html = html.replaceAll("\\$_SESSION_HALLNAME_\\$", Matcher.quoteReplacement(place.getPlace()));
		} else {
			html = html.replaceAll("\\$_SESSION_HALL_\\$", "");
			html = html.replaceAll("\\$_SESSION_HALLNAME_\\$", "");
		}

		html = html.replaceAll("\\$_SESSION_ORGANIZER_\\$", Matcher.quoteReplacement(_session.getPresenter()));
		html = html.replaceAll("\\$_SESSION_LIST_OTHER_\\$", Matcher.quoteReplacement(_session.getListOther()));
		html = html.replaceAll("\\$_SESSION_OTHER1_\\$", Matcher.quoteReplacement(_session.getOther()));
		html = html.replaceAll("\\$_Q_TOKEN_\\$", AppSetting.QUESTIONNAIRE_TOKEN);
		html = html.replaceAll("\\$_Q_EVENT_\\$", AppSetting.QUESTIONNAIRE_EVENT_ID);
		// Gives "[A1] Session title" for code A1.
		html = html.replaceAll("\\$_Q_SESSION_\\$", Matcher.quoteReplacement("[" + _session.getCode() + "] "
				+ _session.getTitle()));
		html = html.replaceAll("\\$_QUESTIONNAIRE_\\$",
				getString(R.string.program_list_questionnaire));

		// Null sections and category become empty strings before quoting, because quoteReplacement
		// cannot take null.
		String section1 = _session.getSection1();
		if (section1 == null) {
			section1 = "";
		}
		html = html.replaceAll("\\$_SESSION_LARGE_SECTION_\\$", Matcher.quoteReplacement(section1));

		String section2 = _session.getSection2();
		if (section2 == null) {
			section2 = "";
		}
		html = html.replaceAll("\\$_SESSION_SMALL_SECTION_\\$", Matcher.quoteReplacement(section2));

		String category = _session.getCategory();
		if (category == null) {
			category = "";
		}
		html = html.replaceAll("\\$_SESSION_CATEGORY_\\$", Matcher.quoteReplacement(category));

		String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
		// A missing device id leaves the questionnaire device-code placeholder empty.
		if (deviceId == null) {
			deviceId = "";
		}
		html = html.replaceAll("\\$_Q_DEVICECODE_\\$", Matcher.quoteReplacement(deviceId));

		String detailsList = "";
		// Subjects of classification SUBJECT_CLASS9 render as a plain break row with only a label
		// and a time, with no link, id or toggle buttons. All other subjects get a full item.
		for (int i = 0; i < _subjects.size(); i++) {
			Subject seminarDetail = _subjects.get(i);
			// classification 9 is a break
			if (AppSetting.SUBJECT_CLASS9 == seminarDetail
					.getClassification()) {
				String details = "<li class='fldli'><div class='finr'>";
				details += "<p class='break'>"
						+ getString(R.string.program_subject_classification9);
				details += "  " + seminarDetail.getScreenStartEndTime() + "</p>";
				details += "</div></li>";
				detailsList += details;
			} else {
				String subjectBookmarkState = "";
				// Each subject's active classes come from membership of its code in the two lists
				// read above.
				if(bookmarkCodeList.contains(seminarDetail.getCode())){
					subjectBookmarkState = "bkmactive";
				}
				String subjectScheduleState = "";
				if(scheduleCodeList.contains(seminarDetail.getCode())){
					subjectScheduleState = "schactive";
				}
				
				String details = "";
				details += "<li id='" + seminarDetail.getCode()
						+ "' class='fldli'>";
				details += "<div class='finr'>";
				// The bare subject code as href is what onClickSeminarDetail later receives and
				// URL-decodes.
				details += "<a href='" + seminarDetail.getCode()
						+ "' class='arrow'></a>";
				details += "<p class='htitle'>" + seminarDetail.getCode()
						+ "</p>";
				details += "<p style='padding: 6px 5px 0 5px;'>";
				// Classifications 1 to 3 get a label before the title; any other non-break
				// classification shows the title alone.
				if (AppSetting.SUBJECT_CLASS1 == seminarDetail.getClassification()) {
					details += getString(R.string.program_subject_classification1);
				} else if (AppSetting.SUBJECT_CLASS2 == seminarDetail.getClassification()) {
					details += getString(R.string.program_subject_classification2);
				} else if (AppSetting.SUBJECT_CLASS3 == seminarDetail.getClassification()) {
					details += getString(R.string.program_subject_classification3);
				}
				details += seminarDetail.getTitle() + "</p>";
				details += "<p class='hssche'>"
						+ seminarDetail.getScreenStartEndTime() + "</p>";
				details += "<p class='hauthor'>" + seminarDetail.getSpeaker()
						+ "</p>";
				details += "<p class='haffi'>" + seminarDetail.getAffiliation()
						+ "</p>";
				details += "<p class=''>" + seminarDetail.getOther() + "</p>";
				details += "</div>";
				details += "<div class='fldtool'>";
				// The schedule button is always added. The bookmark button is added only when
				// app_use_goodlist is anything other than "0".
				details += "<a class='nava sch " + subjectScheduleState + "' href='schedule://subject/" + seminarDetail.getCode() + "'>"
						+ getString(R.string.program_list_schedule) + "</a> ";
				if (!"0".equals(getString(R.string.app_use_goodlist))) {
					details += "<a class='nava bkm " + subjectBookmarkState + "' href='bookmark://subject/" + seminarDetail.getCode() + "'>"
							+ getString(R.string.label_good) + "</a>";

				}
				details += "</div>";
				details += "</li>";
				detailsList += details;
			}
		}
		// The entire generated list replaces one placeholder and is quoted because it contains
		// subject data.
		html = html.replaceAll("\\$_CONTENTS_\\$", Matcher.quoteReplacement(detailsList));

		return html;
	}

	public void onShareBtnClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Html.fromHtml strips markup from the title and hashtag before they are appended. The
		// text is the Facebook URL, a space, the app's full name, " / ", then that text.
		String shareText = getString(R.string.app_fb_url) + " " + getString(R.string.app_full_name) + " / "
				+ Html.fromHtml(_session.getTitle() + " " + getString(R.string.twitter_hashtag));
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, getString(R.string.label_share)));
	}

	public void onBoothBtnClick(View v) {
		Intent boothIntent = new Intent(this, SessionBoothActivity.class);
		// Both the booth and note screens receive the same serialized session object, not just its
		// code.
		boothIntent.putExtra("SESSION", _session);
		boothIntent.setAction(Intent.ACTION_VIEW);
		startActivity(boothIntent);
	}

	public void onNoteBtnClick(View v) {
		Intent noteIntent = new Intent(this, NoteActivity.class);
		noteIntent.putExtra("SESSION", _session);
		noteIntent.setAction(Intent.ACTION_VIEW);
		startActivity(noteIntent);
	}

	@Override
	public void onClickSeminarDetail(String seminarDetailCode) {
		SubjectDao dao = new SubjectDao(this);
		// The code arrives from a page link and is URL-decoded before lookup, so codes with
		// escaped characters still match.
		Subject seminarDetail = dao
				.findByCode(URLDecoder.decode(seminarDetailCode));

		Intent intent = new Intent(this, SubjectActivity.class);
		intent.putExtra("SUBJECT", seminarDetail);
		startActivity(intent);
	}

	@Override
	public void onClickQuestionnaire() {
		// アクティビティの再起動
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("SESSION", _session);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);

		// With a network connection, two thank-you toasts are queued; without one, a single
		// not-connected message is shown.
		if (DeviceUtils.isNetWorkConnected(this)) {
			Toast.makeText(SessionActivity.this, getString(R.string.msg_questionnaire_thanks1),
					Toast.LENGTH_SHORT).show();
			Toast.makeText(SessionActivity.this, getString(R.string.msg_questionnaire_thanks2),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(SessionActivity.this, getString(R.string.msg_not_connected),
					Toast.LENGTH_SHORT).show();
		}
	}

	// ----------------------------------------------------------------
	// ブックマーク関連
	// ----------------------------------------------------------------

	/**
	 * Session ブックマーククリック時アクション
	 */
	@Override
	public void onClickSessionBookmark() {
		SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		// The row is loaded or created so the toggle can be saved even for a session never
		// bookmarked before.
		SessionStatus sessionStatus = sessionStatusDao.find_by_code_or_create(_session.getCode());

		SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		// The current state is taken from getSessionBookmark, not from the session row. The click
		// therefore flips whatever state the page shows as the session's state.
		Integer bookmarkFlg = subjectStatusDao.getSessionBookmark(_session.getCode());

		if (SessionStatus.TRUE.equals(bookmarkFlg)) {
			sessionStatus.setBookmarkFlg(SessionStatus.FALSE);
			Toast.makeText(this, getString(R.string.msg_bookmark_deleted), Toast.LENGTH_SHORT).show();
		} else {
			sessionStatus.setBookmarkFlg(SessionStatus.TRUE);
			Toast.makeText(this, getString(R.string.msg_bookmark_added), Toast.LENGTH_SHORT).show();
		}

		// The time in epoch milliseconds is taken once and shared by the session row and every
		// subject row, so all of them carry the same save time.
		String now = String.valueOf((new Date()).getTime());
		sessionStatus.setBookmarkSendFlg(SessionStatus.FALSE);
		sessionStatus.setBookmarkLastSave(now);
		sessionStatusDao.save(sessionStatus);

		SubjectDao subjectDao = new SubjectDao(this);
		ArrayList<Subject> subjects = subjectDao.listBySeminarId(_session.getId());
		// Cascades the new session flag to every non-break subject, creating rows where needed. A
		// blank session code is filled in, and the subject's send flag is reset to null.
		for (Subject subject : subjects) {
			if(subject.getClassification() != AppSetting.SUBJECT_CLASS9) {
				SubjectStatus subjectStatus = subjectStatusDao.findByCodeOrCreate(subject.getCode());
				if(StringUtils.isBlank(subjectStatus.getSessionCode())){
					subjectStatus.setSessionCode(_session.getCode());
				}

				subjectStatus.setBookmarkFlg(sessionStatus.getBookmarkFlg());
				subjectStatus.setBookmarkSendFlg(null);
				subjectStatus.setBookmarkLastSave(now);
				subjectStatusDao.save(subjectStatus);
			}
		}

		// Starting the service triggers a sync of the changed rows; its completion comes back
		// through onConfitSyncFinish.
		startService(new Intent(this, ConfitSyncService.class));
	}

	// ----------------------------------------------------------------
	// タイムテーブル関連
	// ----------------------------------------------------------------

	/**
	 * セッションスケジュールクリック時アクション
	 */
	@Override
	public void onClickSessionSchedule() {
		// When the app uses the web sync and nobody is logged in, the LoginActivity opens and no
		// flag changes; this same gate guards both subject handlers below.
		if (!isLogin() && "1".equals(getString(R.string.app_use_confitweb))) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("strLOGIN_OPARATION", true);
			startActivity(intent);
		} else {
			SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			SessionStatus sessionStatus = sessionStatusDao.find_by_code_or_create(_session.getCode());

			SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			Integer scheduleFlg = subjectStatusDao.getSessionSchedule(_session.getCode());

			boolean calOnOffFlg = false;
			// The page is updated through setAllSchedule before anything is saved, so the buttons
			// change at once.
			if (SessionStatus.TRUE.equals(scheduleFlg)) {
				sessionStatus.setScheduleFlg(SessionStatus.FALSE);
				calOnOffFlg = false;

				_webView.loadUrl("javascript:setAllSchedule(false)");
				Toast.makeText(this, getString(R.string.msg_schedule_deleted), Toast.LENGTH_LONG).show();
			} else {
				sessionStatus.setScheduleFlg(SessionStatus.TRUE);
				calOnOffFlg = true;

				_webView.loadUrl("javascript:setAllSchedule(true)");
				Toast.makeText(this, getString(R.string.msg_schedule_added), Toast.LENGTH_LONG).show();
			}

			String now = String.valueOf((new Date()).getTime());

			// A session without subjects is recorded as SELF and one with subjects as
			// ALL_SUBJECTS. This count uses _subjects from onStart, while the loop below reads a
			// fresh list.
			if (_subjects.size() == 0) {
				sessionStatus.setType(SessionStatus.SELF);
			} else {
				sessionStatus.setType(SessionStatus.ALL_SUBJECTS);
			}
			sessionStatus.setScheduleSendFlg(SessionStatus.FALSE);
			sessionStatus.setScheduleLastSave(now);
			sessionStatusDao.save(sessionStatus);

			//端末のカレンダーに登録
			String calID = GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_REGIST_CALENDAR);

			SubjectDao subjectDao = new SubjectDao(this);
			ArrayList<Subject> subjects = subjectDao.listBySeminarId(_session.getId());

			for (Subject subject : subjects) {
				if(subject.getClassification() != AppSetting.SUBJECT_CLASS9) {
					SubjectStatus subjectStatus = subjectStatusDao.findByCodeOrCreate(subject.getCode());
					// Unlike the other handlers, only a null session code is filled here, not a
					// blank one.
					if(subjectStatus.getSessionCode() == null){
						subjectStatus.setSessionCode(_session.getCode());
					}

					subjectStatus.setScheduleFlg(sessionStatus.getScheduleFlg());
					subjectStatus.setScheduleSendFlg(null);
					subjectStatus.setScheduleLastSave(now);
					subjectStatusDao.save(subjectStatus);

					// The device calendar changes only when a calendar preference is set. Each
					// subject is saved before deleteCalendar runs, so the last removal sees no
					// scheduled subject left and also drops the session-level event.
					if (!StringUtils.isBlank(calID)) {
						if (calOnOffFlg) {
							// スケジュール保存：端末にも入れる
							saveCalendar(calID, subject.getCode());
						} else {
							deleteCalendar(calID, subject.getCode());
						}
					}
				}
			}

			startService(new Intent(this, ConfitSyncService.class));
		}
	}

	/**
	 * 成果ブックマーククリック時アクション
	 */
	@Override
	public void onClickSeminarDetailBookmark(String seminarDetailCode) {
		if (!isLogin() && "1".equals(getString(R.string.app_use_confitweb))) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("strLOGIN_OPARATION", true);
			startActivity(intent);
		} else {
			SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			// Uses the subject code exactly as received from the page.
			SubjectStatus subjectStatus = subjectStatusDao.findByCodeOrCreate(seminarDetailCode);
			if(subjectStatus.getSessionCode() == null){
				subjectStatus.setSessionCode(_session.getCode());
			}

			boolean isLogin = (new ConfitAccountManager(this)).isLogin();

			// The toggle reads the state through isBookmark, which takes login into account, so it
			// matches what reloadStatus displays.
			if (SubjectStatus.isBookmark(isLogin, subjectStatus)) {
				subjectStatus.setBookmarkFlg(SubjectStatus.FALSE);
				Toast.makeText(this, getString(R.string.msg_bookmark_deleted), Toast.LENGTH_SHORT).show();
			} else {
				subjectStatus.setBookmarkFlg(SubjectStatus.TRUE);
				Toast.makeText(this, getString(R.string.msg_bookmark_added), Toast.LENGTH_SHORT).show();
			}

			String now = String.valueOf((new Date()).getTime());
			subjectStatus.setBookmarkSendFlg(SubjectStatus.FALSE);
			subjectStatus.setBookmarkLastSave(now);
			subjectStatusDao.save(subjectStatus);

			// The session flag is recomputed from its subjects: TRUE if any one is still
			// bookmarked. Example: with A and B in a session and only A bookmarked, un-bookmarking
			// A leaves the session FALSE.
			ArrayList<SubjectStatus> subjectStatuses = subjectStatusDao.bookmarkListBySessionCode(_session.getCode());
			Integer sessionBookmarkFlg = SessionStatus.FALSE;
			for (SubjectStatus dbSubjectStatus : subjectStatuses) {
				if (SubjectStatus.isBookmark(isLogin, dbSubjectStatus)) {
					sessionBookmarkFlg = SessionStatus.TRUE;
					break;
				}
			}

			SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			SessionStatus sessionStatus = sessionStatusDao.find_by_code_or_create(_session.getCode());
			// sessionBookmarkFlg is never null, so this comparison holds even when the stored flag
			// is null, which counts as a change. The session row is saved only when the derived
			// value differs, with its send flag set to TRUE.
			if (!sessionBookmarkFlg.equals(sessionStatus.getBookmarkFlg())) {
				sessionStatus.setBookmarkFlg(sessionBookmarkFlg);
				sessionStatus.setBookmarkSendFlg(SessionStatus.TRUE);
				sessionStatus.setBookmarkLastSave(now);
				sessionStatusDao.save(sessionStatus);
			}

			startService(new Intent(this, ConfitSyncService.class));
		}
	}

	@Override
	public void onClickSeminarDetailSchedule(String seminarDetailCode) {
		if (!isLogin() && "1".equals(getString(R.string.app_use_confitweb))) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("strLOGIN_OPARATION", true);
			startActivity(intent);
		} else {
			SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			SubjectStatus subjectStatus = subjectStatusDao.findByCodeOrCreate(seminarDetailCode);
			if(StringUtils.isBlank(subjectStatus.getSessionCode())){
				subjectStatus.setSessionCode(_session.getCode());
			}

			boolean isLogin = (new ConfitAccountManager(this)).isLogin();

			boolean calOnOffFlg = false;
			if (SubjectStatus.isSchedule(isLogin, subjectStatus)) {
				subjectStatus.setScheduleFlg(SubjectStatus.FALSE);
				Toast.makeText(this, getString(R.string.msg_schedule_deleted), Toast.LENGTH_SHORT).show();
				calOnOffFlg = false;
			} else {
				subjectStatus.setScheduleFlg(SubjectStatus.TRUE);
				Toast.makeText(this, getString(R.string.msg_schedule_added), Toast.LENGTH_SHORT).show();
				calOnOffFlg = true;
			}

			String now = String.valueOf((new Date()).getTime());
			subjectStatus.setScheduleSendFlg(SubjectStatus.FALSE);
			subjectStatus.setScheduleLastSave(now);
			subjectStatusDao.save(subjectStatus);

			// Same derivation as for bookmarks: the session counts as scheduled while at least one
			// of its subjects is scheduled.
			ArrayList<SubjectStatus> subjectStatuses = subjectStatusDao.scheduleListBySessionCode(_session.getCode());
			Integer sessionScheduleFlg = SessionStatus.FALSE;
			for (SubjectStatus dbSubjectStatus : subjectStatuses) {
				if (SubjectStatus.isSchedule(isLogin, dbSubjectStatus)) {
					sessionScheduleFlg = SessionStatus.TRUE;
					break;
				}
			}

			SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			SessionStatus sessionStatus = sessionStatusDao.find_by_code_or_create(_session.getCode());
			if (!sessionScheduleFlg.equals(sessionStatus.getScheduleFlg())) {
				sessionStatus.setScheduleFlg(sessionScheduleFlg);
				// On a change, the session's schedule send flag is reset to null, unlike the
				// bookmark path above, which sets TRUE.
				sessionStatus.setScheduleSendFlg(null);
				sessionStatus.setScheduleLastSave(now);
				sessionStatusDao.save(sessionStatus);
			}

			// The session button follows the stored flag after the update. If the row was left
			// unchanged, it shows the value that was already saved.
			if (SessionStatus.TRUE.equals(sessionStatus.getScheduleFlg())) {
				_webView.loadUrl("javascript:setSessionSchedule(true)");
			} else {
				_webView.loadUrl("javascript:setSessionSchedule(false)");
			}

			//端末のカレンダーに登録
			String calID = GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_REGIST_CALENDAR);

			// Only the clicked subject is added to or removed from the device calendar, and only
			// when a calendar is configured.
			if (!StringUtils.isBlank(calID)) {
				if (calOnOffFlg) {
					// スケジュール保存：端末にも入れる
					saveCalendar(calID, seminarDetailCode);
				} else {
					deleteCalendar(calID, seminarDetailCode);
				}
			}

			startService(new Intent(this, ConfitSyncService.class));
		}
	}

	private void saveCalendar(String calID, String subCode) {

		// 設定値取得
		SubjectDao subDao = new SubjectDao(getApplicationContext());

		Subject subject = subDao.findByCode(subCode);

		// The alarm preference defaults to "-1". A negative value clears the alarm flag, and any
		// value of 0 or more sets it; for example "15" gives 1. A non-numeric value makes parseInt
		// throw.
		String str_alarm_time = GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_ALARM_TIME, "-1");
		int intAlarmTime = Integer.parseInt(str_alarm_time);

		int alarmFlg;
		if (intAlarmTime < 0) {
			alarmFlg = 0;
		} else {
			alarmFlg = 1;
		}

		// 端末カレンダーに登録

		DeviceCalendarInfo calInfo = new DeviceCalendarInfo();
		PropertyDao propDao = new PropertyDao(getApplicationContext());
		Property prop = new Property();

		//登録するデータにsubjectの開始・終了の時刻が存在していれば、そのデータを設定する
		if (!StringUtils.isBlank(subject.getStartTime())
				&& !StringUtils.isBlank(subject.getEndTime())) {
			calInfo.setTitle(StringUtils.stripHtmlTag(subject.getTitle()));
			calInfo.setStartTime(subject.getStartTime());
			calInfo.setEndTime(subject.getEndTime());
			prop.setKey("cal_event_subject_" + subject.getCode());

		} else {
			if (propDao.findByKey("cal_event_session_" + _session.getCode()) != null) {
				return;
			}

			calInfo.setTitle(StringUtils.stripHtmlTag(_session.getTitle()));
			calInfo.setStartTime(_session.getStartTime());
			calInfo.setEndTime(_session.getEndTime());
			prop.setKey("cal_event_session_" + _session.getCode());

		}

		// 場所
		PlaceDao placeDao = new PlaceDao(getApplicationContext());
		// The location comes from the session's place, whichever of the two event kinds is
		// created.
		Place place = placeDao.findById(_session.getPlaceId());

		// 抽出した登録情報をCalendarInfoに設定する
		calInfo.setEventDate(DateUtils.string2Date(_session.getDate(), "yyyy/MM/dd"));
		// The calendar preference must hold a numeric id, since it is parsed here.
		calInfo.setCalID(Integer.parseInt(calID));
		calInfo.setHasAlarm(alarmFlg);
		// A session whose place row is missing gets no location, as its page shows no place.
		calInfo.setEventLocation(place == null ? "" : place.getScreenPlace());
		calInfo.setDescription(getString(R.string.app_full_name));

		// イベント登録
		long eventId = DeviceCalendarUtils.insertEvent(getApplicationContext(), calInfo);
		// An alarm is inserted with the raw preference value whether or not the alarm flag was
		// set.
		String rmID = DeviceCalendarUtils.insertAlarm(getApplicationContext(), eventId, intAlarmTime);
		// Stored as "eventId,alarmId", for example "42,7". deleteCalendar splits this value in two
		// to remove both entries.
		prop.setValue(Long.toString(eventId) + "," + rmID);
		propDao.save(prop);
	}

	/**
	 * First removes the subject's own event and alarm, if any were recorded. Then, once no subject
	 * of the session remains scheduled, it also removes the shared session-level event. Callers
	 * save the subject's new flag before calling, so the scheduled-code list already reflects the
	 * removal.
	 */
	private void deleteCalendar(String calID, String subCode) {

		SubjectDao subDao = new SubjectDao(getApplicationContext());
		Subject subject = subDao.findByCode(subCode);

		PropertyDao propDao = new PropertyDao(getApplicationContext());
		Property prop = propDao.findByKey("cal_event_subject_" + subject.getCode());
		if (prop != null) {
			String[] vals = StringUtils.splitAndTrim(prop.getValue(), ",", 2);
			// The second field is the alarm id and the first the event id. The alarm is deleted
			// before its event, and the property row only after both.
			DeviceCalendarUtils.deleteAlarm(getApplicationContext(), vals[1]);
			DeviceCalendarUtils.deleteEvent(getApplicationContext(), Long.parseLong(vals[0]));
			propDao.delete(prop);
		}

		SubjectStatusDao statusDao = new SubjectStatusDao(getApplicationContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
		ArrayList<String> scheduleCodeList = statusDao.findScheduleCodeListBySessionCode(_session.getCode());
		// The session event is kept while any subject of the session is still scheduled, because
		// it may stand for those subjects too.
		if (scheduleCodeList.size() == 0) {

			prop = propDao.findByKey("cal_event_session_" + _session.getCode());
			if (prop != null) {
				String[] vals = StringUtils.splitAndTrim(prop.getValue(), ",", 2);
				DeviceCalendarUtils.deleteAlarm(getApplicationContext(), vals[1]);
				DeviceCalendarUtils.deleteEvent(getApplicationContext(), Long.parseLong(vals[0]));
				propDao.delete(prop);
			}
		}
	}
}
