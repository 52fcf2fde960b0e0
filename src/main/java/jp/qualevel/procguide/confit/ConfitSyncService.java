/*
 * Runs sync passes on one worker thread for as long as the service lives. In a pass, sendSessions
 * first sends the UserDb session rows flagged unsent and pulls a server list whenever a send
 * answers "2". ConfitSubjectManager and ConfitExhibitorManager then sync while the
 * ConfitSyncManager sending snapshot is set. A screen binds, gets the service from
 * ConfitSyncBinder and calls setCallbackHandler. The handler is read once at the end of each pass.
 */
package jp.qualevel.procguide.confit;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONException;

/**
 * Confit同期サービス
 * <p>
 * Each start queues one pass on a worker thread: the unsent session, subject and exhibitor
 * statuses are sent, then the callback handler set by the bound screen is told the result. Passes
 * run one after another. Without a token nothing is sent and the result is false.
 */
public class ConfitSyncService extends Service {

	/** ステータス：成功 */
	private static final String STATE_SUCCESS = "1";
	/** ステータス：データ同期して送信してください */
	private static final String STATE_SYNC = "2";
	/** サーバのstateではない：サーバのデータにないセッションへの400（送るたびに同じ応答） */
	private static final String STATE_REFUSED = "400";

	/** 種別：ブックマーク */
	private static final int TYPE_BOOKMARK = 1;
	/** 種別：スケジュール */
	private static final int TYPE_SCHEDULE = 2;

	private final IBinder _binder = new ConfitSyncBinder();

	private ExecutorService _executor;

	private volatile ConfitSyncCallbackHandler _callbackHandler;

	/**
	 * バインダー
	 */
	public class ConfitSyncBinder extends Binder {
		public ConfitSyncService getService() {
			return ConfitSyncService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A single thread means queued passes never overlap, and they use the status tables one at
		// a time.
		_executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				try {
					result = sync();
				} catch (Exception e) {
					Logger.error("ConfitSyncService#sync, error=" + e);
				}
				// The handler is read once into a local, so the same value is null-checked and
				// then used even if it is cleared during the pass.
				ConfitSyncCallbackHandler handler = _callbackHandler;
				if (handler != null) {
					handler.sendSyncFinish(result);
				}
				// stopSelf(startId) stops the service only if no later start has arrived, so a
				// pass queued behind this one still runs.
				stopSelf(startId);
			}
		});
		// A killed service is not restarted, and unsent rows wait for the next start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdown accepts no new passes but lets a queued or running one finish.
		_executor.shutdown();
		super.onDestroy();
	}

	/**
	 * 同期終了の通知先を設定する（nullで解除）
	 * 
	 * @param handler 通知先
	 */
	public void setCallbackHandler(ConfitSyncCallbackHandler handler) {
		this._callbackHandler = handler;
	}

	private boolean sync() {
		String token = GlobalPreferences.getInstance(this).getAttribute(AppSetting.USER_TOKEN, null);
		if (token == null) {
			return false;
		}
		// Sessions are sent before the subject and exhibitor syncs, and a failure here does not
		// stop those syncs from running.
		boolean sessionResult = sendSessions(token);
		// A pull made during the pass is told what was unsent when the sending began (again before
		// the exhibitors, with what changed meanwhile), so a row taken by the server while that pull
		// reads an older list keeps its value.
		ConfitSyncManager syncManager = new ConfitSyncManager(this);
		try {
			syncManager.setSending(true);
			boolean subjectResult = new ConfitSubjectManager(this).sync();
			syncManager.setSending(true);
			boolean exhibitorResult = new ConfitExhibitorManager(this).sync();
			return sessionResult && subjectResult && exhibitorResult;
		} finally {
			// The snapshot is cleared even when a sync throws, so later pulls outside a pass see
			// only the rows' own flags.
			syncManager.setSending(false);
		}
	}

	/**
	 * Sends the session rows whose send flag is FALSE. A null send flag marks a session flag
	 * derived from its subjects, which travel on their own.
	 */
	private boolean sendSessions(String token) {
		SessionStatusDao sessionStatusDao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		// A done flag is set when the server answers "2" for its list. The remaining rows of that
		// list are then skipped for this pass and keep their unsent flag.
		boolean bookmarkDone = false;
		boolean scheduleDone = false;
		boolean result = true;

		// Only sessions in the content DB are visited, in SessionDao order, and a session without
		// a status row is skipped.
		for (Session session : new SessionDao(this).list()) {
			SessionStatus status = sessionStatusDao.find_by_code(session.getCode());
			if (status == null) {
				continue;
			}
			if (!bookmarkDone && SessionStatus.FALSE.equals(status.getBookmarkSendFlg())) {
				ConfitParameter parameter = ConfitParameterBuilder.getUpdateSessionBookmarkParameter(token, status,
						this);
				String state = sendSession(parameter, AppSetting.SUBJECT_BOOKMARK_LAST_SYNC);
				if (STATE_SUCCESS.equals(state) || STATE_REFUSED.equals(state)) {
					// 受け付けられた行と400で拒否された行だけを送信済みにする（ほかのエラーや"2"の行は次の同期で再送する）。
					// 行は読み直し、送信中に画面が保存した値を残す（値が変わっていれば未送信のまま）
					SessionStatus saved = sessionStatusDao.find_by_code(session.getCode());
					if (saved != null && saved.getBookmarkFlg().equals(status.getBookmarkFlg())) {
						saved.setBookmarkSendFlg(SessionStatus.TRUE);
						sessionStatusDao.save(saved);
					}
				} else if (STATE_SYNC.equals(state)) {
					// 以降は送らず、サーバのリストを取り込む
					bookmarkDone = true;
					// result turns false only when the pull throws JSONException.
					result &= updateStatusDb(TYPE_BOOKMARK);
				}
			}
			if (!scheduleDone && SessionStatus.FALSE.equals(status.getScheduleSendFlg())) {
				ConfitParameter parameter = ConfitParameterBuilder.getUpdateSessionScheduleParameter(token, status,
						this);
				String state = sendSession(parameter, AppSetting.SUBJECT_SCHEDULE_LAST_SYNC);
				if (STATE_SUCCESS.equals(state) || STATE_REFUSED.equals(state)) {
					SessionStatus saved = sessionStatusDao.find_by_code(session.getCode());
					if (saved != null && saved.getScheduleFlg().equals(status.getScheduleFlg())) {
						saved.setScheduleSendFlg(SessionStatus.TRUE);
						sessionStatusDao.save(saved);
					}
				} else if (STATE_SYNC.equals(state)) {
					scheduleDone = true;
					result &= updateStatusDb(TYPE_SCHEDULE);
				}
			}
		}
		return result;
	}

	/**
	 * @return サーバのstate。400のときはSTATE_REFUSED、ほかの通信・応答エラーのときはnull
	 */
	private String sendSession(ConfitParameter parameter, String lastSyncKey) {
		GlobalPreferences pref = GlobalPreferences.getInstance(this);
		try {
			ConfitResult result = ConfitApi.post(parameter);
			if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
				String state = result.getData().getString("state");
				if (STATE_SUCCESS.equals(state)) {
					// The stored time only moves forward.
					int updatedAt = Integer.parseInt(result.getData().getString("updatedAt"));
					if (updatedAt > Integer.parseInt(pref.getAttribute(lastSyncKey, "0"))) {
						pref.setAttribute(lastSyncKey, String.valueOf(updatedAt));
					}
				}
				return state;
			} else if (result.getResponseCode() == ConfitResult.RESPONSE_PARAMETER_ERROR) {
				pref.setAttribute(AppSetting.DATA_UPDATE_NEEDED, "1");
				return STATE_REFUSED;
			}
		} catch (JSONException e) {
			Logger.error("Unknown error=" + e);
		} catch (NumberFormatException e) {
			Logger.error("Unknown error=" + e);
		}
		return null;
	}

	/**
	 * A pull that returns false, for a missing token or a failed request, still gives true here;
	 * only JSONException gives false.
	 */
	private boolean updateStatusDb(int type) {
		try {
			new ConfitSyncManager(this).updateStatusDb(type);
			return true;
		} catch (JSONException e) {
			Logger.error("ERROR: " + e);
			return false;
		}
	}
}
