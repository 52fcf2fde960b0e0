package jp.qualevel.procguide.confit;

import android.content.Context;

import java.util.List;

import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONException;

/**
 * Confit展示企業管理クラス
 */
public class ConfitExhibitorManager {

	/** ステータス：エラー */
	private static final String STATE_ERROR = "0";
	/** ステータス：成功 */
	private static final String STATE_SUCCESS = "1";
	/** ステータス：データ同期して送信してください */
	private static final String STATE_SYNC = "2";
	/** サーバのstateではない：サーバのデータにない展示企業への400（送るたびに同じ応答） */
	private static final String STATE_REFUSED = "400";
	/** 同期情報(state) */
	private static final String STATE = "state";
	/** 同期情報(updatedAt) */
	private static final String UPDATED_AT = "updatedAt";

	/** ログイン情報 */
	private String _token;

	/** Context */
	private Context _context;

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	public ConfitExhibitorManager(Context context) {
		this._context = context;
		GlobalPreferences preferences = GlobalPreferences.getInstance(context);
		this._token = preferences.getAttribute(AppSetting.USER_TOKEN, null);
	}

	/**
	 * ログイン状態で、ステータスが変更されていた場合は、サーバにも反映する
	 * 
	 * @return 実行成功
	 */
	public boolean sync() {
		boolean result = false;
		// Only a null token skips sending. An empty token still sends.
		if (this._token != null) {
			String state = sendExhibitors();
			// State "2" means the server wants the local exhibitor statuses refreshed before
			// sending again.
			if (STATE_SYNC.equals(state)) {
				// データが同期されてなければ、データをサーバ同期する
				ConfitSyncManager syncManager = new ConfitSyncManager(this._context);
				try {
					syncManager.updateExhibitorStatusDb(1);
				} catch (JSONException e) {
					Logger.error("ERROR: " + e);
					return result;
				}
			}

			// True means the pass ran. Items that failed with state "0" do not make this false.
			result = true;
		}
		return result;
	}

	/**
	 * 展示企業情報をサーバに送信する
	 * 
	 * @return 送信結果ステータス
	 */
	private String sendExhibitors() {
		ConfitDatabaseOpenHelper.DbType dbType = ConfitDatabaseOpenHelper.DbType.UserDb;
		ExhibitorStatusDao exhibitorStatusDao = new ExhibitorStatusDao(this._context, dbType);

		// ローカルDBにあるお気に入り状態を取得
		List<ExhibitorStatus> statuses = exhibitorStatusDao.getNoSyncBookmarkList();
		for (ExhibitorStatus status : statuses) {

			SendResult sendResult = sendExhibitor(status);

			if (sendResult.state.equals(STATE_SUCCESS) || sendResult.state.equals(STATE_REFUSED)) {
				// 同期フラグを更新する
				// The sent flag is saved only when the server took the change ("1") or refused it with
				// a 400; after another error or a "2" the status stays unsent and goes again with the
				// next sync.
				status.setBookmarkSendFlg(ExhibitorStatus.TRUE);
				exhibitorStatusDao.save(status);
			}
			if (sendResult.state.equals(STATE_SUCCESS)) {
				// 送信が成功した場合、最終同期日時を更新する
				updateLastSync(sendResult.updatedAt);

			} else if (sendResult.state.equals(STATE_SYNC)) {
				// データが同期されてなければ、データをサーバ同期する必要がある
				// The pass stops at the first "2", and the remaining statuses are not sent in this
				// pass.
				return STATE_SYNC;
			}
		}
		// A pass that hit errors also ends here.
		return STATE_SUCCESS;
	}

	private SendResult sendExhibitor(ExhibitorStatus exhibitorStatus) {
		SendResult res = new SendResult();

		try {
			// 展示企業のブックマーク更新APIを実行する

			GlobalPreferences pref = GlobalPreferences.getInstance(this._context);
			// "0" is sent when no sync time has been stored.
			String lastSync = pref.getAttribute(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, "0");

			ConfitResult confitResult = ConfitApi.post(ConfitParameterBuilder.getUpdateExhibitorBookmarkParameter(
					this._token, exhibitorStatus, lastSync,
					this._context.getString(R.string.confit_event_code)));
			if (confitResult.getResponseCode() == ConfitResult.RESPONSE_OK) {
				// updatedAt must be an integer string, because updateLastSync parses it.
				res.state = confitResult.getData().getString(STATE);
				res.updatedAt = confitResult.getData().getString(UPDATED_AT);
				return res;
			} else if (confitResult.getResponseCode() == ConfitResult.RESPONSE_PARAMETER_ERROR) {
				// リクエストパラメータにエラーが存在する
				pref.setAttribute(AppSetting.DATA_UPDATE_NEEDED, "1");
				res.state = STATE_REFUSED;
				return res;
			} else if (confitResult.getResponseCode() == ConfitResult.RESPONSE_INVALID_TOKEN) {
				// トークンの有効期限切れ
				pref.setAttribute(AppSetting.USER_TOKEN, null);
			}
		} catch (JSONException e) {
			Logger.error("Unknown error=" + e);
		}
		// Other non-OK responses and JSON errors all end as state "0". An invalid token also clears
		// the stored token.
		res.state = STATE_ERROR;
		return res;
	}

	/**
	 * サーバ同期最終更新日時を更新する
	 * 
	 * @param updatedAt 新規更新日
	 */
	private void updateLastSync(String updatedAt) {
		GlobalPreferences pref = GlobalPreferences.getInstance(this._context);
		String lastSync = pref.getAttribute(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, "0");
		// Both values must parse as int, otherwise NumberFormatException is thrown. The stored
		// time only moves forward: with 120 stored and 100 received, it stays 120.
		int oldDate = Integer.parseInt(lastSync);
		int newDate = Integer.parseInt(updatedAt);

		if (newDate > oldDate) {
			pref.setAttribute(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, String.valueOf(newDate));
		}
	}

	private static class SendResult {
		String state;
		String updatedAt;
	}
}
