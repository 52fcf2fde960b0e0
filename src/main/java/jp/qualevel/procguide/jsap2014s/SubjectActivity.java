/*
 * Shows one subject of a conference session as an HTML page in a WebView, with previous and next
 * navigation, bookmark and schedule toggles, and social counts. onCreate reads the Subject from
 * the intent and loads its Session and neighbour subjects; onStart binds ConfitSyncService once
 * the summary password check passes, and the connection callback makes the first call to
 * loadWebViewContent, which loads the SubjectStatus and fills an asset template. Links with custom
 * schemes in that page come back through SubjectWebViewClient to the toggle handlers. These save
 * the subject status and the session-level flag to the user database, update the device calendar
 * and start the sync service. The sync finish callback rebuilds the page, and each finished page
 * load starts background tasks that push counts into it through JavaScript.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

import jp.qualevel.procguide.confit.ConfitSocialManager;
import jp.qualevel.procguide.confit.ConfitSocialManager.SocialType;
import jp.qualevel.procguide.confit.ConfitSyncCallbackHandler;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.DeviceCalendarInfo;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.DeviceCalendarUtils;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * Subject Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public final class SubjectActivity extends CommonMenuActivity implements ConfitSyncCallbackHandler.OnConfitSyncFinishListener {
	
	// Private Member
	private Intent _intent;
	/**
	 * Session of the shown subject, looked up by the subject's session id; its code keys the
	 * session-level status rows and the session calendar entry.
	 */
	private Session _session;
	private Subject _subject;
	/**
	 * Neighbour subjects, null when there is none; they follow search order when the screen was
	 * opened from a search.
	 */
	private Subject _previousSubject;
	private Subject _nextSubject;

	/**
	 * Per-user status row of the subject, set in loadWebViewContent before the page with the
	 * toggle links exists, and replaced by the result of each save.
	 */
	private SubjectStatus _subjectStatus;
	
	/**
	 * Shows the generated HTML; also the target of the javascript: calls made by
	 * GetSocialCountTask.
	 */
	private WebView _webView;
	
	/**
	 * Previous and next buttons, disabled in onCreate when the matching neighbour is null.
	 */
	private LinearLayout _previousBtn;
	private LinearLayout _nextBtn;
	
	/** Bookmark / Schedule サービス */
	private ConfitSyncService _service = null;
	/** バインドされた場合 */
	private boolean _bound;
	/** サービスとの接続 */
	private ServiceConnection _connection = new ServiceConnection() {
		// The first page load happens here, so nothing is shown until the service binding
		// completes.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// get service instance
			if ("1".equals(getString(R.string.app_use_confitweb))) {
				// The service instance and its callback handler are only used when the confit web
				// setting is "1".
				_service = ((ConfitSyncService.ConfitSyncBinder)binder).getService();
				// The handler is given this activity as its listener, so each finished sync
				// reaches onConfitSyncFinish and reloads the page.
				_service.setCallbackHandler(new ConfitSyncCallbackHandler(SubjectActivity.this));
			}
			_bound = true;
			loadWebViewContent();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Detaches the callback so the service no longer calls back into this activity.
			if ("1".equals(getString(R.string.app_use_confitweb))) {
				_service.setCallbackHandler(null);
			}
			_bound = false;
		}
	};

	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		// Window features must be requested before the content view is set; setFeatureInt then
		// installs the custom title layout.
		setContentView(R.layout.seminar_detail);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.subject_window_title);

		// Intent
		_intent = getIntent();
		if(_intent != null){
			// The SUBJECT extra is required: its session id is read on the next lines.
			_subject = (Subject) _intent.getSerializableExtra("SUBJECT");

			SessionDao sessionDao = new SessionDao(this);
			_session = sessionDao.findById(_subject.getSessionId());
			
			// WebView
			_webView = (WebView) findViewById(R.id.seminar_detail);
			_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// JavaScript is needed because the count tasks call setBookmarkCount and related page
			// functions through javascript: URLs.
			_webView.getSettings().setJavaScriptEnabled(true);
			_webView.getSettings().setBuiltInZoomControls(true);
			_webView.getSettings().setSupportZoom(true);
			// The custom client routes link clicks back into this activity and starts the count
			// tasks when a page finishes.
			_webView.setWebViewClient(new SubjectWebViewClient());

			// Previous / Next
			SubjectDao subjectDao = new SubjectDao(this);
			// Search order is used only when strPREVIOUS is "SEARCH" and a SEARCH_CONDITION extra
			// exists; otherwise the neighbours come from the default order.
			if (_intent.hasExtra("strPREVIOUS") 
					&& _intent.getSerializableExtra("strPREVIOUS").equals("SEARCH")
					&& (_intent.hasExtra("SEARCH_CONDITION"))) {
				SearchCondition condition = (SearchCondition) _intent.getSerializableExtra("SEARCH_CONDITION");
				_previousSubject = subjectDao.findSearchPreviousSeminarDetail(_subject, condition);
				_nextSubject = subjectDao.findSearchNextSeminarDetail(_subject, condition);
			} else {
				_previousSubject = subjectDao.findPreviousSeminarDetail(_subject);
				_nextSubject = subjectDao.findNextSeminarDetail(_subject);
			}
			_previousBtn = (LinearLayout) findViewById(R.id.previous_btn);
			_nextBtn = (LinearLayout) findViewById(R.id.next_btn);
			
			// With no neighbour the button is disabled and its label greyed, so its click handler
			// never receives a null subject.
			if(_previousSubject == null){
				_previousBtn.setEnabled(false);
				TextView preText = (TextView) findViewById(R.id.previous_btn_text);
				preText.setTextColor(Color.GRAY);
			}
			if(_nextSubject == null){
				_nextBtn.setEnabled(false);
				TextView nextText = (TextView) findViewById(R.id.next_btn_text);
				nextText.setTextColor(Color.GRAY);
			}
			
			// 一覧に戻るボタン
			ImageView detailListBtnSep = (ImageView) findViewById(R.id.detail_list_btn_sep);
			ImageButton detailListBtn = (ImageButton) findViewById(R.id.detail_list_btn);
			// The back-to-list button and its separator are made visible only for screens opened
			// from a search.
			if (_intent.hasExtra("strPREVIOUS")
					&& _intent.getSerializableExtra("strPREVIOUS").equals("SEARCH")) {
				detailListBtnSep.setVisibility(View.VISIBLE);
				detailListBtn.setVisibility(View.VISIBLE);
			}
		}

		if (_subject != null) {
			// The subject code is appended to the base screen name, e.g. base name + " " + code.
			setScreenName(getScreenName() + " " + _subject.getCode());
		}
	}

	/**
	 * アクティビティ開始ライフサイクル：serviceとの接続
	 *
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// サマリーパスワードのチェックが済んでいる場合のみ接続
		if (checkSummaryPassword()) {
			// Binding is asked for only after the password check passes. When the dialog is shown
			// instead, the page stays empty until the dialog restarts or closes the activity.
			_bound = bindService(new Intent(this, ConfitSyncService.class),
					_connection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * アクティビティ停止ライフサイクル：serviceとの切断
	 *
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// _bound is set when the binding is asked for, so a binding not yet connected is released too.
		if (_bound) {
			// Unbinding here pairs with the bind in onStart, so each start and stop cycle binds
			// once.
			unbindService(_connection);
			_bound = false;
		}
	}

	/**
	 * コンテンツのブックマーククリックのイベント処理
	 */
	private void onClickSubjectBookmark() {
		// Toggling is allowed when logged in or when the confit web setting is not "1"; otherwise
		// LoginActivity is opened.
		if (isLogin() || !"1".equals(getString(R.string.app_use_confitweb))) {
			// TRUE flips to FALSE, and any other value, including null, becomes TRUE.
			if (SubjectStatus.TRUE.equals(_subjectStatus.getBookmarkFlg())) {
				_subjectStatus.setBookmarkFlg(SubjectStatus.FALSE);
				Toast.makeText(this, getString(R.string.msg_bookmark_deleted), Toast.LENGTH_SHORT).show();
			} else {
				_subjectStatus.setBookmarkFlg(SubjectStatus.TRUE);
				Toast.makeText(this, getString(R.string.msg_bookmark_added), Toast.LENGTH_SHORT).show();
			}
			// Epoch milliseconds as a string, shared by the subject and session rows so both carry
			// the same save time.
			String now = String.valueOf(new Date().getTime());
			
			SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			// The send flag is reset to FALSE together with the new value and its save time.
			_subjectStatus.setBookmarkSendFlg(SubjectStatus.FALSE);
			_subjectStatus.setBookmarkLastSave(now);
			// The saved row replaces the field so the next toggle works on the stored state.
			_subjectStatus = subjectStatusDao.save(_subjectStatus);
    		// 同一セッションのコンテンツ一覧を取得し、異なるブックマークの設定状態を取得
    		ArrayList<SubjectStatus> subjectStatuses = subjectStatusDao.bookmarkListBySessionCode(_session.getCode());
    		// The session flag is TRUE if any subject of the session is bookmarked, and FALSE for
    		// an empty list. Example: subjects A and B bookmarked; removing A leaves the session
    		// TRUE because of B.
    		Integer sessionBookmarkFlg = SessionStatus.FALSE;
    		for (SubjectStatus ss : subjectStatuses) {
    			if (SubjectStatus.TRUE.equals(ss.getBookmarkFlg())) {
    				sessionBookmarkFlg = SessionStatus.TRUE;
    				break;
    			}
			}
    		// 変更があればセッションのSessionStatusを書き換え
    		SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
    		SessionStatus sessionStatus = sessionStatusDao.find_by_code_or_create(_session.getCode());
    		// The session row is saved only when its flag actually changes, so its save time is
    		// kept otherwise.
    		if (!sessionBookmarkFlg.equals(sessionStatus.getBookmarkFlg())) {
    			sessionStatus.setBookmarkFlg(sessionBookmarkFlg);
    			sessionStatus.setBookmarkLastSave(now);
    			sessionStatusDao.save(sessionStatus);
    		}

    		// ConfitSyncServiceを起動、クラウドとの同期処理開始
    		startService(new Intent(this, ConfitSyncService.class));
		} else {
			// Not logged in while confit web is in use: the login screen opens with
			// strLOGIN_OPARATION set.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("strLOGIN_OPARATION", true);
			startActivity(intent);
		}
	}

	/**
	 * コンテンツのスケジュールクリックのイベント処理
	 */
	private void onClickSubjectSchedule() {
		if (isLogin() || !"1".equals(getString(R.string.app_use_confitweb))) {
			// Records which way the schedule flag moved, for the device calendar step below.
			boolean calOnOffFlg = false;
			if (SubjectStatus.TRUE.equals(_subjectStatus.getScheduleFlg())) {
				calOnOffFlg = false;
				_subjectStatus.setScheduleFlg(SubjectStatus.FALSE);
				Toast.makeText(this, getString(R.string.msg_schedule_deleted), Toast.LENGTH_SHORT).show();
			} else {
				calOnOffFlg = true;
				_subjectStatus.setScheduleFlg(SubjectStatus.TRUE);
				Toast.makeText(this, getString(R.string.msg_schedule_added), Toast.LENGTH_SHORT).show();
			}
			String now = String.valueOf(new Date().getTime());

			SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
			_subjectStatus.setScheduleSendFlg(SubjectStatus.FALSE);
			_subjectStatus.setScheduleLastSave(now);
			// The saved status must exist before deleteCalendar runs, because that method counts
			// the scheduled subjects of the session.
			_subjectStatus = subjectStatusDao.save(_subjectStatus);
    		// 同一セッションのコンテンツ一覧を取得し、異なるスケジュールの設定状態を取得
    		ArrayList<SubjectStatus> subjectStatuses = subjectStatusDao.scheduleListBySessionCode(_session.getCode());
    		// TRUE if any subject of the session is scheduled, mirroring the bookmark logic above.
    		Integer sessionScheduleFlg = SessionStatus.FALSE;
    		for (SubjectStatus ss : subjectStatuses) {
    			if (SubjectStatus.TRUE.equals(ss.getScheduleFlg())) {
    				sessionScheduleFlg = SessionStatus.TRUE;
    				break;
    			}
			}
    		// 変更があればセッションのSessionStatusを書き換え
    		SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
    		SessionStatus sessionStatus = sessionStatusDao.find_by_code_or_create(_session.getCode());
    		if (!sessionScheduleFlg.equals(sessionStatus.getScheduleFlg())) {
    			sessionStatus.setScheduleFlg(sessionScheduleFlg);
    			sessionStatus.setScheduleLastSave(now);
    			sessionStatusDao.save(sessionStatus);
    		}

			// スケジュールの設定状態を端末カレンダーにOn/Off
			String calID = GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_REGIST_CALENDAR);
			// The device calendar is only touched when a calendar id is stored in the preferences;
			// a blank id skips this step.
			if (!StringUtils.isBlank(calID)) {
				if (calOnOffFlg) {
					saveCalendar(calID);
				} else {
					deleteCalendar(calID);
				}
			}
			
    		// ConfitSyncServiceを起動、クラウドとの同期処理開始
    		startService(new Intent(this, ConfitSyncService.class));
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("strLOGIN_OPARATION", true);
			startActivity(intent);
		}
	}

	/**
	 * コンテンツのスケジュールユーザリストクリックのイベント処理
	 */
	private void onClickScheduleUserList() {
		// Each list handler passes a social type string that ConfitSocialActivity receives as
		// strCONFIT_SOCIAL_TYPE.
		startConfitSocialActivity("entries");
	}

	/**
	 * コンテンツのブックマークユーザリストクリックのイベント処理
	 */
	private void onClickBookmarkUserList() {
		startConfitSocialActivity("bookmarks");
	}

	/**
	 * コンテンツのコメントリストクリックのイベント処理
	 */
	private void onClickCommentList() {
		startConfitSocialActivity("comment");
	}

	/**
	 * コンテンツの他クリックイベント処理
	 */
	private void onClickUrl (String url) {
		// Any link without a handled scheme is passed to ACTION_VIEW and opens outside the
		// WebView.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * ConfitSocialActivityを開く。
	 */
	private void startConfitSocialActivity(String socialType) {
		Intent intent = null;
		// Unlike the toggles, the social lists always require login, whatever the confit web
		// setting.
		if (isLogin()) {
			intent = new Intent(this, ConfitSocialActivity.class);
			intent.putExtra("strCONFIT_SOCIAL_TYPE", socialType);
			intent.putExtra("strSubjectCode", _subject.getCode());
		} else {
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("strLOGIN_OPARATION", true);
		}
		startActivity(intent);
	}

	/**
	 * ConfitSyncServiceのコールバック(同期処理終了)
	 */
	@Override
	public void onConfitSyncFinish(boolean isFinished) {
		// The flag is ignored. The page is rebuilt from the database each time, so it shows any
		// status the sync changed.
		loadWebViewContent();
	}
	
	/**
	 * Webviewにコンテンツをロードする。
	 */
	private void loadWebViewContent() {
		// SubjectStatus
		SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		// findByCodeOrCreate leaves a non-null status, which buildSeminarDetailHTML and the toggle
		// handlers use.
		_subjectStatus = subjectStatusDao.findByCodeOrCreate(_subject.getCode());

		// A newly created row gets the session code before it is ever saved.
		if (StringUtils.isBlank(_subjectStatus.getSessionCode())) {
			_subjectStatus.setSessionCode(_session.getCode());
		}

		// テンプレートHTMLファイルの読み込み
		String html = buildSeminarDetailHTML(_subject);
		// The asset folder as base URL lets relative stylesheet, script and image paths in the
		// template resolve; the HTML is passed as UTF-8 data.
		_webView.loadDataWithBaseURL("file:///android_asset/html_files/", html, "text/html", "utf-8", null);
	}
	
	/**
	 * テンプレートHTMLファイルの読み込み
	 */
	private String buildSeminarDetailHTML(Subject subject) {
		// The template is read line by line with "\n" re-added. On IOException only the message is
		// logged and the placeholders are replaced in whatever text was read.
		AssetManager assetManager = getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			is = assetManager.open("html_files/session_details.html");
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Logger.error(e.getMessage());
		} finally {
			// Both readers are closed in finally, whether or not reading succeeded.
			StreamUtils.close(reader);
			StreamUtils.close(is);
		} 
		
		// Template Data Set
		// Font Setting
		String scale = "";
		// Font size maps to the viewport initial scale: small 1.0, medium 1.5, large 2.0, unset
		// 1.0. Any other stored value leaves the scale empty, so the placeholder is removed. The
		// trailing comma suits a comma-separated viewport list.
		String fontSize = GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_FONT_SIZE, null);
		if (fontSize != null) {
			if (fontSize.compareTo(AppSetting.FONT_SIZE_SMALL) == 0) scale = "initial-scale=1.0,";
			else if (fontSize.compareTo(AppSetting.FONT_SIZE_MEDIUM) == 0) scale = "initial-scale=1.5,";
			else if (fontSize.compareTo(AppSetting.FONT_SIZE_LARGE) == 0) scale = "initial-scale=2.0,";
		} else {
			scale = "initial-scale=1.0,";
		}
		// HTML
		String html = sb.toString();
		// Initial Scale
		html = html.replaceAll("\\$_INITIAL_SCALE_\\$",scale);
		// Session Information
		if("1".equals(getString(R.string.session_id_display))) {
			// replaceAll reads its first argument as a regex, so the dollar signs are escaped.
			// quoteReplacement keeps a "$" or "\" in the data literal; a title like "Cost $5"
			// would otherwise be read as a group reference.
			html = html.replaceAll("\\$_CDSESSION_\\$",Matcher.quoteReplacement(_session.getCode()));
		} else {
			// 1以外の場合は表示しない
			html = html.replaceAll("\\$_CDSESSION_\\$","");
		}
		html = html.replaceAll("\\$_SESSION_TITLE_\\$",Matcher.quoteReplacement(_session.getTitle()));
		html = html.replaceAll("\\$_SESSION_SUB_TITLE_\\$",Matcher.quoteReplacement(_session.getSubTitle()));
		// The date is parsed as yyyy/MM/dd and reformatted for display. Example: date
		// "2014/05/20", start "10:00", end "11:30" gives the display date, " 10:00", the tilde
		// string and "11:30".
		Date date = DateUtils.string2Date(_session.getDate(), "yyyy/MM/dd");
		String sessionDate = DateUtils.getScreenDate(date);
		html = html.replaceAll("\\$_SESSION_SCHEDULE_\\$", Matcher.quoteReplacement(sessionDate + " " + _session.getScreenStartTime() + getString(R.string.tilde) + _session.getScreenEndTime()));

		// Place Information
		PlaceDao placeDao = new PlaceDao(this);
		Place place = placeDao.findById(_session.getPlaceId());
		// Without a place row both hall placeholders are cleared.
		if(place != null) {
			html = html.replaceAll("\\$_SESSION_HALL_\\$",Matcher.quoteReplacement(place.getHall()));
			html = html.replaceAll("\\$_SESSION_HALLNAME_\\$",Matcher.quoteReplacement(place.getPlace()));
		} else {
			html = html.replaceAll("\\$_SESSION_HALL_\\$","");
			html = html.replaceAll("\\$_SESSION_HALLNAME_\\$","");
		}

		// Session
		html = html.replaceAll("\\$_SESSION_ORGANIZER_\\$",Matcher.quoteReplacement(_session.getPresenter()));
		html = html.replaceAll("\\$_SESSION_LIST_OTHER_\\$", Matcher.quoteReplacement(_session.getListOther()));
		html = html.replaceAll("\\$_SESSION_OTHER1_\\$",Matcher.quoteReplacement(_session.getOther()));

		// Matcher.quoteReplacement throws on null, so null section, category and keyword values
		// become empty strings first.
		String wkSection = _session.getSection1();
		if (wkSection == null) {
			wkSection = "";
		}
		html = html.replaceAll("\\$_SESSION_LARGE_SECTION_\\$",Matcher.quoteReplacement(wkSection));
		wkSection = _session.getSection2();
		if (wkSection == null) {
			wkSection = "";
		}
		html = html.replaceAll("\\$_SESSION_SMALL_SECTION_\\$",Matcher.quoteReplacement(wkSection));
		wkSection = _session.getCategory();
		if (wkSection == null) {
			wkSection = "";
		}
		html = html.replaceAll("\\$_SESSION_CATEGORY_\\$",Matcher.quoteReplacement(wkSection));
		wkSection = subject.getKeyword();
		if (wkSection == null) {
			wkSection = "";
		}
		html = html.replaceAll("\\$_CONTENS_KEYWORD_\\$",Matcher.quoteReplacement(wkSection));

		// Toolbar
		StringBuilder detailBuilder = new StringBuilder();

		// Bookmark / Schedule Button State
		String subjectBookmarkState = "";
		// The active state is expressed by an extra CSS class, "bkmactive" or "schactive",
		// appended to the toolbar link class.
		if (_subjectStatus != null) {
			if (SubjectStatus.TRUE.equals(_subjectStatus.getBookmarkFlg())) {
				subjectBookmarkState = "bkmactive";
			}
		}
		String subjectScheduleState = "";
		if (_subjectStatus != null) {
			if (SubjectStatus.TRUE.equals(_subjectStatus.getScheduleFlg())) {
				subjectScheduleState = "schactive";
			}
		}

		// Social rows appear only when confit web is "1". For the schedule and bookmark lists "1"
		// adds a count and a link, "2" adds the count only, and other values add no row. The
		// comment row exists only for "1".
		if ("1".equals(getString(R.string.app_use_confitweb))) {
			// Schedule User List Display
			if ("1".equals(getString(R.string.app_use_schedulelist))) {
				// 表示
				detailBuilder.append("<li class='fldusl'>");
				detailBuilder.append("<p id='schus'>");
				detailBuilder.append(getString(R.string.label_schedule_user));
				// The empty count span is filled later by the page script when GetSocialCountTask
				// calls it.
				detailBuilder.append("<span class='uscnt' id='sc_count'></span>");
				detailBuilder.append("</p>");
				// The custom-scheme href is caught by shouldOverrideUrlLoading and never loaded.
				detailBuilder.append("<a href='schedule-user-list://schedule.userlist' class='arrow'></a>");
				detailBuilder.append("</li>");
			} else if ("2".equals(getString(R.string.app_use_schedulelist))) {
				// カウントのみ表示
				detailBuilder.append("<li class='fldusl'>");
				detailBuilder.append("<p id='schus'>");
				detailBuilder.append(getString(R.string.label_schedule_user));
				detailBuilder.append("<span class='uscnt' id='sc_count'></span>");
				detailBuilder.append("</p>");
				detailBuilder.append("</li>");
			}
			// Bookmark User List Display
			if ("1".equals(getString(R.string.app_use_goodlist))) {
				// 表示
				detailBuilder.append("<li class='fldusl'>");
				detailBuilder.append("<p id='bkmus'>");
				detailBuilder.append(getString(R.string.label_bookmark_user));
				detailBuilder.append("<span class='uscnt' id='bk_count'></span>");
				detailBuilder.append("</p>");
				detailBuilder.append("<a href='bookmark-user-list://bookmark.userlist' class='arrow'></a>");
				detailBuilder.append("</li>");
			} else if ("2".equals(getString(R.string.app_use_goodlist))) {
				// カウントのみ表示
				detailBuilder.append("<li class='fldusl'>");
				detailBuilder.append("<p id='bkmus'>");
				detailBuilder.append(getString(R.string.label_bookmark_user));
				detailBuilder.append("<span class='uscnt' id='bk_count'></span>");
				detailBuilder.append("</p>");
				detailBuilder.append("</li>");
			}
			// Comment List Display
			if ("1".equals(getString(R.string.app_use_commentlist))) {
				// 表示
				detailBuilder.append("<li class='fldusl'>");
				detailBuilder.append("<p id='cmtus'>");
				detailBuilder.append(getString(R.string.label_comment));
				detailBuilder.append("<span class='uscnt' id='cm_count'></span>");
				detailBuilder.append("</p>");
				detailBuilder.append("<a href='comment-list://comment.list' class='arrow'></a>");
				detailBuilder.append("</li>");
			}
		}
		// The toolbar always holds the schedule link. The bookmark link is left out when the
		// good-list setting is "0".
		detailBuilder.append("<li class='fldtool'>");
		detailBuilder.append("<a class='nava sch ");
		detailBuilder.append(subjectScheduleState).append("' href='schedule://subject'><span>");
		detailBuilder.append(getString(R.string.program_list_schedule)).append("</span></a>");
		if (!"0".equals(getString(R.string.app_use_goodlist))) {
			detailBuilder.append("<a class='nava bkm ");
			detailBuilder.append(subjectBookmarkState).append("' href='bookmark://subject/'><span>");
			detailBuilder.append(getString(R.string.label_good)).append("</span></a>");
		}
		detailBuilder.append("</li>");

		// Subject Information
		// コード&タイトル
		detailBuilder.append("<li class='fldli'>");
		detailBuilder.append("<h3 class='htitle'>");
		detailBuilder.append(getString(R.string.program_subject_title));
		detailBuilder.append("</h3>");
		detailBuilder.append("<div class='finr'>");
		// Subject fields are appended as they are, so any markup in them is rendered as HTML.
		detailBuilder.append("<p>").append(subject.getCode()).append("</p>");
		detailBuilder.append("<p class='finr_sub_title'>");
		// The classification picks a prefix label for the title; other classifications get no
		// prefix.
		if (AppSetting.SUBJECT_CLASS1 == subject.getClassification()) {
			detailBuilder.append(getString(R.string.program_subject_classification1));
		} else if (AppSetting.SUBJECT_CLASS2 == subject.getClassification()) {
			detailBuilder.append(getString(R.string.program_subject_classification2));
		} else if (AppSetting.SUBJECT_CLASS3 == subject.getClassification()) {
			detailBuilder.append(getString(R.string.program_subject_classification3));
		}
		detailBuilder.append(subject.getTitle()).append("</p>");
		detailBuilder.append("</div>");
		detailBuilder.append("</li>");

		// サブタイトル
		if (!StringUtils.isBlank(subject.getSubtitle())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<p class='finr'>").append(subject.getSubtitle()).append("</p>");
			detailBuilder.append("</li>");
		}

		// 時間
		if (!(StringUtils.isBlank(subject.getStartTime())
				&& StringUtils.isBlank(subject.getEndTime()))) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<h3 class='hssche'>");
			detailBuilder.append(getString(R.string.program_subject_time));
			detailBuilder.append("</h3>");
			detailBuilder.append("<p class='finr'>").append(subject.getScreenStartEndTime()).append("</p>");
			detailBuilder.append("</li>");
		}

		// 講演者
		if (!StringUtils.isBlank(subject.getSpeaker())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<h3 class='hauthor'>");
			detailBuilder.append(getString(R.string.program_subject_speaker));
			detailBuilder.append("</h3>");
			detailBuilder.append("<p class='finr'>").append(subject.getSpeaker()).append("</p>");
			detailBuilder.append("</li>");
		}

		// 所属
		if (!StringUtils.isBlank(subject.getAffiliation())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<h3 class='haffi'>");
			detailBuilder.append(getString(R.string.program_subject_affiliation));
			detailBuilder.append("</h3>");
			detailBuilder.append("<p class='finr'>").append(subject.getAffiliation()).append("</p>");
			detailBuilder.append("</li>");
		}

		// キーワード
		if (!StringUtils.isBlank(subject.getKeyword())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<h3 class='hkey'>");
			detailBuilder.append(getString(R.string.program_subject_keyword));
			detailBuilder.append("</h3>");
			detailBuilder.append("<p class='finr'>").append(subject.getKeyword()).append("</p>");
			detailBuilder.append("</li>");
		}

		// その他
		if (!StringUtils.isBlank(subject.getOther())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<p class='finr'>").append(subject.getOther()).append("</p>");
			detailBuilder.append("</li>");
		}

		// 概要
		if (!StringUtils.isBlank(subject.getOutline())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<p class='finr'>").append(subject.getOutline()).append("</p>");
			detailBuilder.append("</li>");
		}

		// 抄録
		if (!StringUtils.isBlank(subject.getSummary())) {
			detailBuilder.append("<li class='fldli'>");
			detailBuilder.append("<h3 class='hsumry'>");
			detailBuilder.append(getString(R.string.program_subject_summary));
			detailBuilder.append("</h3>");
			detailBuilder.append("<p class='finr'>").append(subject.getSummary()).append("</p>");
			detailBuilder.append("</li>");
		}

		// The built list fills the single $_CONTENTS_$ placeholder, again with quoteReplacement so
		// dollar signs in the content stay literal.
		return html.replaceAll("\\$_CONTENTS_\\$", Matcher.quoteReplacement(detailBuilder.toString()));
	}
	
	/**
	 * Private class SubjectWebViewClient
	 */
	private class SubjectWebViewClient extends WebViewClient {
		/**
		 * Counts are fetched after every page finish, including reloads after each sync. Each type
		 * uses its own task instance, because an AsyncTask runs only once.
		 */
		@Override public void onPageFinished( WebView view, String url ) {
			super.onPageFinished(view, url);
			if ("1".equals(getString(R.string.app_use_confitweb))) {
				// ソーシャル数取得(ブックマーク)
				new GetSocialCountTask().execute(SocialType.Bookmark);
				// ソーシャル数取得(スケジュール)
				new GetSocialCountTask().execute(SocialType.Schedule);
				// ソーシャル数取得(コメント)
				new GetSocialCountTask().execute(SocialType.Comment);
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// All navigation is handled here and true is returned, so the WebView never navigates
			// by itself.
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("bookmark")) {
				onClickSubjectBookmark();
			} else if (uri.getScheme().equals("schedule")) {
				onClickSubjectSchedule();
			} else if (uri.getScheme().equals("schedule-user-list")) {
				onClickScheduleUserList();
			} else if (uri.getScheme().equals("bookmark-user-list")) {
				onClickBookmarkUserList();
			} else if (uri.getScheme().equals("comment-list")) {
				onClickCommentList();
			} else {
				// Links without a handled scheme go to an external viewer.
				onClickUrl(url);
			}
			return true;
		}
	}

	/**
	 * ソーシャル数取得のタスク
	 */
	private class GetSocialCountTask extends AsyncTask<SocialType, Void, Integer> {
		/**
		 * The type is kept from doInBackground so onPostExecute knows which page function to call.
		 */
		private SocialType _type;
		@Override
		protected Integer doInBackground(SocialType... params) {
			_type = params[0];
			// Runs off the main thread; the count is asked for by subject code and the event code
			// from resources.
			return new ConfitSocialManager().getSocialCount(_type, _subject.getCode(), getString(R.string.confit_event_code));
		}
		@Override
		protected void onPostExecute(Integer result) {
			switch (_type) {
			case Bookmark:
				// The list setting is passed as the second argument so the page script can match
				// the display mode chosen when the row was built.
				_webView.loadUrl("javascript:setBookmarkCount("+result+","+getString(R.string.app_use_goodlist)+")");
				break;
			case Schedule:
				_webView.loadUrl("javascript:setScheduleCount("+result+","+getString(R.string.app_use_schedulelist)+")");
				break;
			case Comment:
				_webView.loadUrl("javascript:setCommentCount("+result+ ")");
				break;
			default:
				break;
			}
		}
	}
	
	// ================================================================================
	// View Button Click Event
	// ================================================================================
	/**
	 * 前のコンテンツ 表示処理
	 * @param v
	 */
	public void onPreviousBtnClick(View v) {
		// The neighbour opens in a new instance that carries the search marker and condition, so
		// its own neighbours keep the same order.
		Intent intent = new Intent(this, SubjectActivity.class);
		intent.putExtra("SUBJECT", _previousSubject);
		if (_intent.hasExtra("strPREVIOUS")
				&& _intent.getSerializableExtra("strPREVIOUS").equals("SEARCH")) {
			intent.putExtra("strPREVIOUS", "SEARCH");
		}
		// The condition is copied whenever it is present, even without the SEARCH marker.
		if (_intent.hasExtra("SEARCH_CONDITION")) {
			SearchCondition condition = (SearchCondition) _intent.getSerializableExtra("SEARCH_CONDITION");
			intent.putExtra("SEARCH_CONDITION", condition);
		}
		startActivity(intent);
		// Finishing keeps the back stack from growing with each step; the transition is set after
		// finish, as Android expects.
		finish();
		// Up-slide animations are used for previous and down-slide for next.
		overridePendingTransition(R.anim.upslide_exit, R.anim.upslide_enter);
	}

	/**
	 * 次のコンテンツ 表示処理
	 * @param v
	 */
	public void onNextBtnClick(View v) {
		Intent intent = new Intent(this, SubjectActivity.class);
		intent.putExtra("SUBJECT", _nextSubject);
		if (_intent.hasExtra("strPREVIOUS")
				&& _intent.getSerializableExtra("strPREVIOUS").equals("SEARCH")) {
			intent.putExtra("strPREVIOUS", "SEARCH");
		}
		if (_intent.hasExtra("SEARCH_CONDITION")) {
			SearchCondition condition = (SearchCondition) _intent.getSerializableExtra("SEARCH_CONDITION");
			intent.putExtra("SEARCH_CONDITION", condition);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.downslide_exit, R.anim.downslide_enter);
	}

	/**
	 * 共有ボタン クリック処理
	 * @param v
	 */
	public void onShareBtnClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain"); 
		// Html.fromHtml turns the title and hashtag into plain text, dropping tags. The share text
		// is the URL, the app name, " / ", then that text.
		String shareText = getString(R.string.app_fb_url) + " " + getString(R.string.app_full_name) + " / "+ Html.fromHtml(_subject.getTitle()+" "+getString(R.string.twitter_hashtag));
		intent.putExtra(Intent.EXTRA_TEXT, shareText); 
		startActivity(Intent.createChooser(intent, getString(R.string.label_share)));
	}

	/**
	 * ノート クリック処理
	 * @param v
	 */
	public void onNoteBtnClick(View v) {
		// NoteActivity
		Intent noteIntent = new Intent(this, NoteActivity.class);
		// The note screen receives the same Subject object that this screen shows.
		noteIntent.putExtra("SUBJECT", _subject);
		noteIntent.setAction(Intent.ACTION_VIEW);
		startActivity(noteIntent);

	}
	
	/**
	 * 出展一覧 クリック処理
	 * @param v
	 */
	public void onBoothBtnClick(View v) {
		// SessionBoothActivity
		Intent boothIntent = new Intent(this, SessionBoothActivity.class);
		// The booth list is scoped to the session of the shown subject.
		boothIntent.putExtra("SESSION", _session);
		boothIntent.setAction(Intent.ACTION_VIEW);
		startActivity(boothIntent);
	}
	
	/**
	 * セミナー クリック処理
	 * @param v
	 */
	public void onSeminarBtnClick(View v) {
		// SessionActivity
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("SESSION", _session);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	/**
	 * サマリーパスワードのチェック
	 * @return
	 */
	private boolean checkSummaryPassword() {
		// Returns true only when certification is off or was already passed. Otherwise it shows a
		// password dialog that cannot be cancelled and returns false, so onStart skips binding.
		boolean isOK = false;
		if ("1".equals(getString(R.string.app_abstract_certification))) {
			if (StringUtils.isBlank(GlobalPreferences.getInstance(this).getAttribute("detail_password_configured"))) {
				AlertDialog.Builder ab = null;
				ab = new AlertDialog.Builder(this);
				final EditText passwordEditText = new EditText(this);
				passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ab.setTitle(getString(R.string.msg_inputpw));
				ab.setView(passwordEditText);
	            ab.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// A correct password stores "true" and restarts the activity. The restart
		            	// carries only the SUBJECT extra, so its neighbours use the default order.
		            	if (getString(R.string.abstract_password).equals(passwordEditText.getText().toString())) {
		                	// プロパティ登録
		            		GlobalPreferences.getInstance(SubjectActivity.this).setAttribute("detail_password_configured", "true");
		            		// インテントセット
		                	Intent intent = new Intent(SubjectActivity.this, SubjectActivity.class);
		                	intent.putExtra("SUBJECT", _subject);
		                	// アクティビティ起動
		                	startActivity(intent);
		                	finish();
		            	} else {
		        			// A wrong password shows an error and closes the screen; the dialog
		        			// has no other way out.
		        			Toast.makeText(SubjectActivity.this, getString(R.string.msg_errorpw), Toast.LENGTH_SHORT).show();
		    				// ActivityFinish
		        			finish();
		            	}
		            }
		        });
				ab.setCancelable(false);
				ab.create().show();
			} else {
				isOK = true;
			}
		} else {
			isOK = true;
		}
		
		return isOK;
	}
	
	/**
	 * コンテンツをカレンダーに保存する。
	 */
	private void saveCalendar(String calID) {
		int alarmFlg;
		// The alarm preference defaults to "-1": a negative value sets hasAlarm to 0, and any
		// other value sets it to 1. Example: "-1" gives 0, "10" gives 1.
		int alarmTime = Integer.parseInt(GlobalPreferences.getInstance(getApplicationContext()).getAttribute(AppSetting.PREF_ALARM_TIME, "-1"));
		if (alarmTime < 0) {
			alarmFlg = 0;
		} else {
			alarmFlg = 1;
		}
		DeviceCalendarInfo calInfo = new DeviceCalendarInfo();
		PropertyDao propDao = new PropertyDao(getApplicationContext());
		Property prop = new Property();
		// 時間指定がない場合は、セッション
		if (StringUtils.isBlank(_subject.getStartTime())
				|| StringUtils.isBlank(_subject.getEndTime())) {
			// セッションの端末カレンダーへの登録有無を検索
			if (propDao.findByKey("cal_event_session_" + _session.getCode()) != null) {
				// 当該セッションがすでに端末カレンダーへ登録済みの場合は何もしない
				return;
			}
			
			// A subject without both times is stored as its session's event. That event is keyed
			// by the session code and shared by all such subjects, so once it exists nothing more
			// is added.
			calInfo.setTitle(StringUtils.stripHtmlTag(_session.getTitle()));
			calInfo.setStartTime(_session.getStartTime());
			calInfo.setEndTime(_session.getEndTime());
			
			prop.setKey("cal_event_session_" + _session.getCode());
		} else {
			// A timed subject gets its own event, keyed by its subject code.
			calInfo.setTitle(StringUtils.stripHtmlTag(_subject.getTitle()));
			calInfo.setStartTime(_subject.getStartTime());
			calInfo.setEndTime(_subject.getEndTime());
			
			prop.setKey("cal_event_subject_" + _subject.getCode());
		}
		PlaceDao placeDao = new PlaceDao(getApplicationContext());
		Place place = placeDao.findById(_session.getPlaceId());

		// The event day always comes from the session date, even for subject-level events.
		calInfo.setEventDate(DateUtils.string2Date(_session.getDate(),"yyyy/MM/dd"));
		calInfo.setCalID(Integer.parseInt(calID));
		calInfo.setHasAlarm(alarmFlg);
		// A session whose place row is missing gets no location, as its page shows no place.
		calInfo.setEventLocation(place == null ? "" : place.getScreenPlace());
		calInfo.setDescription(getString(R.string.app_full_name));
		
		// The alarm is inserted with the stored alarm time even when it is negative; both ids are
		// kept for later deletion.
		long eventId = DeviceCalendarUtils.insertEvent(getApplicationContext(), calInfo);
		String rmID = DeviceCalendarUtils.insertAlarm(getApplicationContext(), eventId, alarmTime);
		
		// Stored as "eventId,reminderId", e.g. "123,45", which deleteCalendar splits back apart.
		prop.setValue(Long.toString(eventId) + "," + rmID);
		propDao.save(prop);
	}

	/**
	 * コンテンツをカレンダーから削除する。
	 */
	private void deleteCalendar(String calID) {
		PropertyDao propDao = new PropertyDao(getApplicationContext());
		// A subject-level entry is removed first. The shared session entry then goes once no
		// subject of the session is still scheduled. The status save above has already
		// cleared this subject, so it is not counted.
		Property prop = propDao.findByKey("cal_event_subject_" + _subject.getCode());
		if (prop != null) {
			// The value splits into at most two parts: the event id first, then the reminder id.
			// The alarm is removed before its event.
			String[] ids = StringUtils.splitAndTrim(prop.getValue(), ",", 2);
			DeviceCalendarUtils.deleteAlarm(getApplicationContext(), ids[1]);
			DeviceCalendarUtils.deleteEvent(getApplicationContext(), Long.parseLong(ids[0]));
			// プロパティ情報削除
			propDao.delete(prop);
		}

		SubjectStatusDao statusDao = new SubjectStatusDao(getApplicationContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
		// 同じセッションの他のコンテンツのスケジュールが設定されていないか確認
		if (statusDao.findScheduleCodeListBySessionCode(_session.getCode()).size() == 0) {
			// セッション情報削除
			prop = propDao.findByKey("cal_event_session_" + _session.getCode());
			if (prop != null) {
				String[] ids = StringUtils.splitAndTrim(prop.getValue(), ",", 2);
				DeviceCalendarUtils.deleteAlarm(getApplicationContext(), ids[1]);
				DeviceCalendarUtils.deleteEvent(getApplicationContext(), Long.parseLong(ids[0]));

				// プロパティ情報削除
				propDao.delete(prop);
			}
		}
	}
}
