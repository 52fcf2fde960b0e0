/*
 * Pulls the server's bookmark, schedule and exhibitor lists into the local status tables, and
 * keeps device calendar entries in step with scheduled subjects. Each update method fetches a list
 * with the stored token. It then hands merge four code sets (UserDb, ConfitDb, unsent, server) and
 * a StatusWriter that turns each decision into row writes. The static _sending snapshot is shared
 * by all instances: setSending fills it for the length of a service pass, and findUnsentCodes adds
 * it to the rows currently flagged unsent. syncCalendar works on its own, from UserDb schedule
 * flags and the calendar ids kept in the property table.
 */
package jp.qualevel.procguide.confit;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.DeviceCalendarInfo;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.DeviceCalendarUtils;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the status databases in line with the server's lists (bk_list, entry_list,
 * exhibitor_bookmarks).
 * <p>
 * ConfitDb keeps the server's lists as last pulled; UserDb is what the screens show. A flag changed
 * here and not yet accepted by the server (its row unsent, or being sent by the running sync pass)
 * keeps its local value and stays unsent for ConfitSyncService; every other flag takes the
 * server's value. The session flag of a session with subjects follows its subjects; sessions
 * without subjects are listed by the server as sessions.
 */
public class ConfitSyncManager {

	/** 種別：ブックマーク（Good） */
	private static final int TYPE_BOOKMARK = 1;

	/** 種別：スケジュール */
	private static final int TYPE_SCHEDULE = 2;

	/** 種別：展示企業ブックマーク */
	private static final int TYPE_EXHIBITOR = 3;

	/** 同期パスが送信中の行のコード（種別ごと） */
	private static volatile Map<Integer, Set<String>> _sending = new HashMap<Integer, Set<String>>();

	/** カレンダー登録情報のキー */
	private static final String CAL_EVENT_SUBJECT = "cal_event_subject_";
	/**
	 * Each property key is a prefix plus a subject or session code, and its value is
	 * "eventId,reminderId" as written by insertCalendar.
	 */
	private static final String CAL_EVENT_SESSION = "cal_event_session_";

	/** Context */
	private Context _context;

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	public ConfitSyncManager(Context context) {
		this._context = context;
	}

	/**
	 * サーバのリストをステータスDBに反映する（モード1）
	 * 
	 * @param type 1:ブックマーク、2:スケジュール
	 * @return 反映したとき、true
	 */
	public boolean updateStatusDb(int type) throws JSONException {
		// ConfitSyncService calls this form when a session send answers state "2".
		return updateStatusDb(type, 1);
	}

	/**
	 * サーバのリストをステータスDBに反映する
	 * 
	 * @param type 1:ブックマーク、2:スケジュール
	 * @param mode 1:ログイン・"2"の後、2:同期ボタン（どちらも未送信のローカル変更を残す）
	 * @return 反映したとき、true（トークンがない・取得に失敗したときはfalse）
	 */
	public boolean updateStatusDb(int type, int mode) throws JSONException {
		// Without a stored token nothing is fetched or written, and false is returned.
		String token = getToken();
		if (token == null) {
			return false;
		}
		String eventCode = _context.getString(R.string.confit_event_code);
		ConfitParameter parameter;
		// Any type other than 1 fetches the schedule list.
		if (type == TYPE_BOOKMARK) {
			parameter = ConfitParameterBuilder.getBookmarkListParameter(token, eventCode);
		} else {
			parameter = ConfitParameterBuilder.getScheduleListParameter(token, eventCode);
		}
		ConfitResult result = ConfitApi.post(parameter);
		// Any code other than OK, including the -1 that ConfitApi gives on a failed request,
		// leaves both databases untouched.
		if (result.getResponseCode() != ConfitResult.RESPONSE_OK) {
			return false;
		}
		JSONObject data = result.getData();
		// A missing subjects, sessions or updatedAt field throws JSONException before anything is
		// written.
		Set<String> subjects = toCodeSet(data.getJSONArray("subjects"));
		Set<String> sessions = toCodeSet(data.getJSONArray("sessions"));
		String updatedAt = data.getString("updatedAt");

		// mergeSubjects also sets the flags of sessions that have subjects, while mergeSessions
		// writes only sessions that isSelfSession finds without subjects.
		mergeSubjects(type, subjects, updatedAt);
		mergeSessions(type, sessions, updatedAt);

		// The last-sync time is recorded only after both merges finish without an exception.
		GlobalPreferences.getInstance(_context).setAttribute(
				type == TYPE_BOOKMARK ? AppSetting.SUBJECT_BOOKMARK_LAST_SYNC : AppSetting.SUBJECT_SCHEDULE_LAST_SYNC,
				updatedAt);
		return true;
	}

	/**
	 * サーバの展示企業ブックマークをステータスDBに反映する
	 * 
	 * @param mode 1:ログイン・"2"の後、2:同期ボタン（どちらも未送信のローカル変更を残す）
	 * @return 反映したとき、true
	 */
	public boolean updateExhibitorStatusDb(int mode) throws JSONException {
		String token = getToken();
		if (token == null) {
			return false;
		}
		ConfitResult result = ConfitApi.post(ConfitParameterBuilder.getExhibitorBookmarkListParameter(token,
				_context.getString(R.string.confit_event_code)));
		if (result.getResponseCode() != ConfitResult.RESPONSE_OK) {
			return false;
		}
		Set<String> server = toCodeSet(result.getData().getJSONArray("exhibitors"));
		final String updatedAt = result.getData().getString("updatedAt");

		final ExhibitorStatusDao userDao = new ExhibitorStatusDao(_context, DbType.UserDb);
		final ExhibitorStatusDao confitDao = new ExhibitorStatusDao(_context, DbType.ConfitDb);
		merge(new HashSet<String>(userDao.findBookmarkCodeList()),
				new HashSet<String>(confitDao.findBookmarkCodeList()), findUnsentCodes(TYPE_EXHIBITOR), server,
				new StatusWriter() {
					@Override
					public void save(boolean user, String code, boolean value, boolean pending) {
						saveExhibitorStatus(user ? userDao : confitDao, code, value, pending, updatedAt);
					}
				});

		GlobalPreferences.getInstance(_context).setAttribute(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, updatedAt);
		return true;
	}

	/**
	 * スケジュール登録された演題を端末カレンダーに登録し、登録が外れたものを削除する。
	 * カレンダーが選択されていないときは何もしない。
	 */
	public void syncCalendar() {
		GlobalPreferences pref = GlobalPreferences.getInstance(_context);
		String calID = pref.getAttribute(AppSetting.PREF_REGIST_CALENDAR);
		if (StringUtils.isBlank(calID)) {
			return;
		}
		// A negative alarm time adds the event with no alarm. This includes the -1 default used
		// when no alarm time is stored.
		int alarmTime = Integer.parseInt(pref.getAttribute(AppSetting.PREF_ALARM_TIME, "-1"));

		// The scheduled set is read once, so the whole loop works from one snapshot of UserDb.
		Set<String> scheduled = new HashSet<String>(
				new SubjectStatusDao(_context, DbType.UserDb).findScheduleCodeList());
		PropertyDao propDao = new PropertyDao(_context);
		SubjectDao subjectDao = new SubjectDao(_context);

		// Example: take a session where subject A is scheduled and timed, subject B is scheduled
		// but untimed, and subject C is unscheduled with an old entry. A gets an entry if it has
		// none, B is covered by one session-timed entry, and C's entry is removed.
		for (Session session : new SessionDao(_context).list()) {
			boolean anyScheduled = false;
			Subject untimed = null;
			for (Subject subject : subjectDao.listBySeminarId(session.getId())) {
				Property prop = propDao.findByKey(CAL_EVENT_SUBJECT + subject.getCode());
				if (scheduled.contains(subject.getCode())) {
					anyScheduled = true;
					// A scheduled, timed subject that already has a stored entry is not touched,
					// so its event keeps the times it was added with.
					if (StringUtils.isBlank(subject.getStartTime()) || StringUtils.isBlank(subject.getEndTime())) {
						// 時間指定がない演題はセッションの時間で登録する
						untimed = subject;
					} else if (prop == null) {
						insertCalendar(calID, alarmTime, session, subject, CAL_EVENT_SUBJECT + subject.getCode());
					}
				} else if (prop != null) {
					deleteCalendar(propDao, prop);
				}
			}

			// Several untimed subjects in one session share this single session entry.
			Property sessionProp = propDao.findByKey(CAL_EVENT_SESSION + session.getCode());
			// A session with no subjects never sets anyScheduled, so any session entry it has is
			// removed.
			if (untimed != null && sessionProp == null) {
				insertCalendar(calID, alarmTime, session, null, CAL_EVENT_SESSION + session.getCode());
			} else if (!anyScheduled && sessionProp != null) {
				// The session entry goes once no subject of the session is scheduled.
				deleteCalendar(propDao, sessionProp);
			}
		}
	}

	/**
	 * When subject is null, the event takes the session's title and times, as happens for untimed
	 * subjects. The date always comes from the session.
	 */
	private void insertCalendar(String calID, int alarmTime, Session session, Subject subject, String key) {
		DeviceCalendarInfo calInfo = new DeviceCalendarInfo();
		if (subject != null) {
			calInfo.setTitle(StringUtils.stripHtmlTag(subject.getTitle()));
			calInfo.setStartTime(subject.getStartTime());
			calInfo.setEndTime(subject.getEndTime());
		} else {
			calInfo.setTitle(StringUtils.stripHtmlTag(session.getTitle()));
			calInfo.setStartTime(session.getStartTime());
			calInfo.setEndTime(session.getEndTime());
		}
		Place place = new PlaceDao(_context).findById(session.getPlaceId());

		calInfo.setEventDate(DateUtils.string2Date(session.getDate(), "yyyy/MM/dd"));
		calInfo.setCalID(Integer.parseInt(calID));
		calInfo.setHasAlarm(alarmTime < 0 ? 0 : 1);
		calInfo.setEventLocation(place.getScreenPlace());
		calInfo.setDescription(_context.getString(R.string.app_full_name));

		// The event id and reminder id are stored together so that deleteCalendar can later remove
		// both.
		long eventId = DeviceCalendarUtils.insertEvent(_context, calInfo);
		String rmID = DeviceCalendarUtils.insertAlarm(_context, eventId, alarmTime);

		Property prop = new Property();
		prop.setKey(key);
		prop.setValue(Long.toString(eventId) + "," + rmID);
		new PropertyDao(_context).save(prop);
	}

	/**
	 * The stored value is split into at most two parts. The reminder is removed before its event,
	 * and the property row is deleted last so a later pass can add the entry again.
	 */
	private void deleteCalendar(PropertyDao propDao, Property prop) {
		String[] ids = StringUtils.splitAndTrim(prop.getValue(), ",", 2);
		DeviceCalendarUtils.deleteAlarm(_context, ids[1]);
		DeviceCalendarUtils.deleteEvent(_context, Long.parseLong(ids[0]));
		propDao.delete(prop);
	}

	/**
	 * 同期パスの送信前に呼ぶ（パスが終わったらfalseで呼ぶ）。パスの間の取込みが受付前の古い一覧を読んでも、
	 * このとき未送信だった演題・展示企業の行はまだ受け付けられていない変更として残す。
	 * 
	 * @param sending 送信前のとき、true
	 */
	public void setSending(boolean sending) {
		// A new map is built and then assigned in one step, so a reader of the volatile field sees
		// either the old snapshot or the complete new one. With false the map is empty, and
		// findUnsentCodes then relies only on the rows' own send flags.
		Map<Integer, Set<String>> map = new HashMap<Integer, Set<String>>();
		if (sending) {
			for (int type : new int[] { TYPE_BOOKMARK, TYPE_SCHEDULE, TYPE_EXHIBITOR }) {
				map.put(type, findUnsentCodes(type));
			}
		}
		_sending = map;
	}

	/**
	 * 一覧の各コードをサーバの一覧に合わせる。ここで変更して未送信のコードはローカルの値を残し、サーバと違う間は
	 * 未送信のままにする。ConfitDbの写しはサーバの一覧にする。
	 */
	private static void merge(Set<String> local, Set<String> base, Set<String> unsent, Set<String> server,
			StatusWriter writer) {
		// The TreeSet union visits, in sorted order, every code found in any of the three sets.
		for (String code : union(local, base, server)) {
			boolean l = local.contains(code);
			boolean s = server.contains(code);
			// UserDb is written only where it differs from the server. Example: with local {A},
			// server {B}, A unsent and B not, A stays true and pending, and B becomes true and
			// sent. A code that already matches the server is not rewritten, so its send flag
			// stays as it was.
			if (l != s) {
				boolean keepLocal = unsent.contains(code);
				writer.save(true, code, keepLocal ? l : s, keepLocal);
			}
			// The ConfitDb copy always ends equal to the server list, whatever was kept locally.
			if (s != base.contains(code)) {
				writer.save(false, code, s, false);
			}
		}
	}

	/** ステータスの保存先 */
	private interface StatusWriter {
		/**
		 * @param user UserDbのとき、true（falseのときはConfitDbの写し）
		 * @param pending 未送信のままにするとき、true
		 */
		void save(boolean user, String code, boolean value, boolean pending);
	}

	/**
	 * 未送信の行（同期パスが送信中のものを含む）のコード
	 * 
	 * @param type 1:演題ブックマーク、2:演題スケジュール、3:展示企業ブックマーク
	 */
	private Set<String> findUnsentCodes(int type) {
		// The result is the snapshot that setSending took for this type plus the rows the DAO
		// lists as not synced now, so a row still counts as unsent while its send is in flight.
		Set<String> codes = new HashSet<String>();
		Set<String> sending = _sending.get(type);
		if (sending != null) {
			codes.addAll(sending);
		}
		if (type == TYPE_EXHIBITOR) {
			for (ExhibitorStatus status : new ExhibitorStatusDao(_context, DbType.UserDb).getNoSyncBookmarkList()) {
				codes.add(status.getExhibitorCode());
			}
			return codes;
		}
		SubjectStatusDao dao = new SubjectStatusDao(_context, DbType.UserDb);
		for (SubjectStatus status : type == TYPE_BOOKMARK ? dao.bookmarkNoSyncList() : dao.scheduleNoSyncList()) {
			codes.add(status.getSubjectCode());
		}
		return codes;
	}

	/**
	 * Merges one subject list (type 1 means bookmarks, anything else means schedules), then
	 * recomputes the matching flag of each session whose subject rows were written in UserDb.
	 */
	private void mergeSubjects(final int type, Set<String> server, final String updatedAt) {
		final SubjectStatusDao userDao = new SubjectStatusDao(_context, DbType.UserDb);
		final SubjectStatusDao confitDao = new SubjectStatusDao(_context, DbType.ConfitDb);
		Set<String> local;
		Set<String> base;
		if (type == TYPE_BOOKMARK) {
			local = new HashSet<String>(userDao.findBookmarkCodeList());
			base = new HashSet<String>(confitDao.findBookmarkCodeList());
		} else {
			local = new HashSet<String>(userDao.findScheduleCodeList());
			base = new HashSet<String>(confitDao.findScheduleCodeList());
		}

		final Set<String> changedSessions = new HashSet<String>();
		merge(local, base, findUnsentCodes(type), server, new StatusWriter() {
			@Override
			public void save(boolean user, String code, boolean value, boolean pending) {
				if (!user) {
					// ConfitDb rows are never pending, because they record exactly what the server
					// listed.
					SubjectStatus status = confitDao.findByCodeOrCreate(code);
					setSubjectFlags(status, type, value, false, updatedAt);
					confitDao.save(status);
					return;
				}
				SubjectStatus status = userDao.findByCodeOrCreate(code);
				// A row with no session code takes it from the content DB. It stays blank when the
				// subject or session is unknown there, and such a row adds no session to
				// recompute.
				if (StringUtils.isBlank(status.getSessionCode())) {
					status.setSessionCode(findSessionCode(code));
				}
				if (status.getId() == null) {
					// A new row has nothing unsent on the other list (a NULL send flag counts as unsent).
					status.setBookmarkSendFlg(SubjectStatus.TRUE);
					status.setScheduleSendFlg(SubjectStatus.TRUE);
				}
				setSubjectFlags(status, type, value, pending, updatedAt);
				userDao.save(status);
				if (!StringUtils.isBlank(status.getSessionCode())) {
					changedSessions.add(status.getSessionCode());
				}
			}
		});

		// セッションのフラグは演題に合わせる
		SessionStatusDao sessionStatusDao = new SessionStatusDao(_context, DbType.UserDb);
		// Example: suppose subjects X and Y of session S were bookmarked. If the server drops X
		// but keeps Y, S stays TRUE and is not rewritten; if both are dropped and not kept as
		// unsent, S is saved FALSE.
		for (String sessionCode : changedSessions) {
			boolean any;
			if (type == TYPE_BOOKMARK) {
				any = userDao.findBookmarkCodeListBySessionCode(sessionCode).size() > 0;
			} else {
				any = userDao.findScheduleCodeListBySessionCode(sessionCode).size() > 0;
			}
			Integer flg = any ? SessionStatus.TRUE : SessionStatus.FALSE;
			SessionStatus status = sessionStatusDao.find_by_code_or_create(sessionCode);
			// The session row is saved only when the derived value differs. Its send flag is set
			// to TRUE because the session flag is not sent on its own.
			if (type == TYPE_BOOKMARK && !flg.equals(status.getBookmarkFlg())) {
				status.setBookmarkFlg(flg);
				status.setBookmarkSendFlg(SessionStatus.TRUE);
				sessionStatusDao.save(status);
			} else if (type != TYPE_BOOKMARK && !flg.equals(status.getScheduleFlg())) {
				status.setScheduleFlg(flg);
				status.setScheduleSendFlg(SessionStatus.TRUE);
				// A changed schedule flag also marks the session as ALL_SUBJECTS, while a bookmark
				// change leaves the type alone.
				status.setType(SessionStatus.ALL_SUBJECTS);
				sessionStatusDao.save(status);
			}
		}
	}

	private void mergeSessions(final int type, Set<String> server, final String updatedAt) {
		final SessionStatusDao userDao = new SessionStatusDao(_context, DbType.UserDb);
		final SessionStatusDao confitDao = new SessionStatusDao(_context, DbType.ConfitDb);
		Set<String> local;
		Set<String> base;
		if (type == TYPE_BOOKMARK) {
			local = new HashSet<String>(userDao.findBookmarkCodeList());
			base = new HashSet<String>(confitDao.findBookmarkCodeList());
		} else {
			local = new HashSet<String>(userDao.findScheduleCodeList());
			base = new HashSet<String>(confitDao.findScheduleCodeList());
		}

		// ConfitSyncService sends the session rows whose send flag is FALSE.
		Set<String> unsent = new HashSet<String>();
		// Each session row is judged unsent from its own send flag, and a code with no UserDb row
		// is never unsent.
		for (String code : union(local, base, server)) {
			SessionStatus status = userDao.find_by_code(code);
			if (status != null && SessionStatus.FALSE.equals(
					type == TYPE_BOOKMARK ? status.getBookmarkSendFlg() : status.getScheduleSendFlg())) {
				unsent.add(code);
			}
		}
		merge(local, base, unsent, server, new StatusWriter() {
			@Override
			public void save(boolean user, String code, boolean value, boolean pending) {
				// 演題のあるセッションのフラグは演題から決まる
				if (isSelfSession(code)) {
					// Both UserDb and ConfitDb writes pass through this test, so neither copy of a
					// session with subjects is updated here.
					SessionStatusDao dao = user ? userDao : confitDao;
					SessionStatus status = dao.find_by_code_or_create(code);
					setSessionFlags(status, type, value, pending, updatedAt);
					dao.save(status);
				}
			}
		});
	}

	/**
	 * pending sets the send flag to FALSE so the row is sent later; otherwise the flag is TRUE.
	 * The server's updatedAt is stored next to the list's flag.
	 */
	private void setSubjectFlags(SubjectStatus status, int type, boolean value, boolean pending, String updatedAt) {
		Integer flg = value ? SubjectStatus.TRUE : SubjectStatus.FALSE;
		Integer sendFlg = pending ? SubjectStatus.FALSE : SubjectStatus.TRUE;
		if (type == TYPE_BOOKMARK) {
			status.setBookmarkFlg(flg);
			status.setBookmarkSendFlg(sendFlg);
			status.setBookmarkUpdatedAt(updatedAt);
		} else {
			status.setScheduleFlg(flg);
			status.setScheduleSendFlg(sendFlg);
			status.setScheduleUpdatedAt(updatedAt);
		}
	}

	private void setSessionFlags(SessionStatus status, int type, boolean value, boolean pending, String updatedAt) {
		Integer flg = value ? SessionStatus.TRUE : SessionStatus.FALSE;
		Integer sendFlg = pending ? SessionStatus.FALSE : SessionStatus.TRUE;
		// Every session written by the merge is marked SELF, since it passed isSelfSession.
		status.setType(SessionStatus.SELF);
		if (type == TYPE_BOOKMARK) {
			status.setBookmarkFlg(flg);
			status.setBookmarkSendFlg(sendFlg);
			status.setBookmarkUpdatedAt(updatedAt);
		} else {
			status.setScheduleFlg(flg);
			status.setScheduleSendFlg(sendFlg);
			status.setScheduleUpdatedAt(updatedAt);
		}
	}

	private void saveExhibitorStatus(ExhibitorStatusDao dao, String code, boolean value, boolean pending,
			String updatedAt) {
		// A new exhibitor row starts with its schedule and visited flags FALSE, and only the
		// bookmark fields come from the server.
		ExhibitorStatus status = dao.findByCode(code);
		if (status == null) {
			status = new ExhibitorStatus();
			status.setExhibitorCode(code);
			status.setScheduleFlg(ExhibitorStatus.FALSE);
			status.setVisitedFlg(ExhibitorStatus.FALSE);
		}
		status.setBookmarkFlg(value ? ExhibitorStatus.TRUE : ExhibitorStatus.FALSE);
		status.setBookmarkSendFlg(pending ? ExhibitorStatus.FALSE : ExhibitorStatus.TRUE);
		status.setBookmarkUpdatedAt(updatedAt);
		dao.save(status);
	}

	/**
	 * 演題のないセッション（コンテンツDBにないものを含む）のとき、true
	 */
	private boolean isSelfSession(String sessionCode) {
		Session session = new SessionDao(_context).findByCode(sessionCode);
		// A code missing from the content DB counts as having no subjects, so its flags are still
		// merged.
		return session == null || new SubjectDao(_context).listBySeminarId(session.getId()).size() == 0;
	}

	private String findSessionCode(String subjectCode) {
		Subject subject = new SubjectDao(_context).findByCode(subjectCode);
		if (subject == null) {
			return null;
		}
		Session session = new SessionDao(_context).findById(subject.getSessionId());
		return session != null ? session.getCode() : null;
	}

	private String getToken() {
		return GlobalPreferences.getInstance(_context).getAttribute(AppSetting.USER_TOKEN, null);
	}

	/**
	 * Each element must be an object with a string code, or JSONException is thrown. Repeated
	 * codes collapse into one.
	 */
	private static Set<String> toCodeSet(JSONArray array) throws JSONException {
		Set<String> codes = new HashSet<String>();
		for (int i = 0; i < array.length(); i++) {
			codes.add(array.getJSONObject(i).getString("code"));
		}
		return codes;
	}

	private static Set<String> union(Set<String> a, Set<String> b, Set<String> c) {
		Set<String> all = new TreeSet<String>(a);
		all.addAll(b);
		all.addAll(c);
		return all;
	}
}
