/*
 * Tracks the signed-in state for the Confit service through a token held in memory and mirrored in
 * GlobalPreferences under USER_TOKEN. login posts the credentials with the event code from
 * resources and stores the returned token. logout clears the token and deletes the subject,
 * session and exhibitor status rows in both the user and Confit databases. resetPassword and
 * getUserInfo also call ConfitApi with the event code; getUserInfo runs only while a token is
 * present and downloads the user's image over HTTP.
 */
package jp.qualevel.procguide.confit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.confit.model.ConfitUserInfo;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Confitアカウント管理クラス
 */
public class ConfitAccountManager {

	/** Context */
	private Context _context;

	/** Shared Preference */
	private GlobalPreferences _preferences;

	/** ログイン情報 */
	private String _token;

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	public ConfitAccountManager(Context context) {
		this._preferences = GlobalPreferences.getInstance(context);
		// The token is read only once, here, so a later change to the preference made elsewhere is
		// not seen by this instance.
		this._token = _preferences.getAttribute(AppSetting.USER_TOKEN, null);
		this._context = context;
	}

	/**
	 * ログインしているか
	 * 
	 * @return true:ログイン中、false：ログアウト
	 */
	public boolean isLogin() {
		// Logged in means a token that StringUtils.isBlank does not treat as blank; a null token
		// counts as logged out.
		return !StringUtils.isBlank(_token);
	}

	public String getToken() {
		return _token;
	}

	/**
	 * Updates the field and the stored preference together; passing null clears both.
	 */
	public void setToken(String token) {
		this._token = token;
		this._preferences.setAttribute(AppSetting.USER_TOKEN, this._token);
	}

	/**
	 * ログイン
	 * 
	 * @param email メールアドレス
	 * @param password パスワード
	 * @return ログイン結果（成功のとき、true）
	 */
	public boolean login(String email, String password) {
		boolean result = false;

		// An existing token short-circuits the call: no request is sent and true is returned.
		if (isLogin()) {
			result = true;
		} else {
			try {
				// ログインAPI実行
				ConfitResult res = ConfitApi.post(getLoginParam(email, password));
				if (res.getResponseCode() == ConfitResult.RESPONSE_OK) {
					// ログイン成功
					_token = res.getData().getString("token");
					// A blank token has already replaced the field but is not persisted; returning
					// false matches isLogin, which is false for it.
					if (StringUtils.isBlank(_token)) {
						return false;
					}
					// トークンを保存
					_preferences.setAttribute(AppSetting.USER_TOKEN, this._token);
				}
			} catch (JSONException e) {
				Logger.error("Unknown error=" + e);
			}
			// After a non-OK response or a JSON error, the result falls back to isLogin, which is
			// false because this branch is reached only without a token.
			result = isLogin();
		}
		return result;
	}

	private ConfitParameter getLoginParam(String email, String password) {
		String eventCode = this._context.getString(R.string.confit_event_code);
		return ConfitParameterBuilder.getLoginParameter(email, password, eventCode);
	}

	/**
	 * ログアウト
	 * 
	 * @return ログアウト結果（成功のとき、true）
	 */
	public boolean logout() {
		// Tokenを削除
		_preferences.setAttribute(AppSetting.USER_TOKEN, null);
		// The token is cleared before the status tables are emptied, so the final isLogin check
		// already reports logged out.
		_token = null;

		// ブックマーク、スケジュールのステータスを削除する
		ConfitDatabaseOpenHelper.DbType userDb = ConfitDatabaseOpenHelper.DbType.UserDb;
		ConfitDatabaseOpenHelper.DbType confitDb = ConfitDatabaseOpenHelper.DbType.ConfitDb;
		// Each status DAO type is emptied once in UserDb and once in ConfitDb, six deleteAll calls
		// in all.
		SubjectStatusDao subjectStatusDao = new SubjectStatusDao(this._context, userDb);
		subjectStatusDao.deleteAll();
		subjectStatusDao = new SubjectStatusDao(this._context, confitDb);
		subjectStatusDao.deleteAll();

		SessionStatusDao sessionStatusDao = new SessionStatusDao(this._context, userDb);
		sessionStatusDao.deleteAll();
		sessionStatusDao = new SessionStatusDao(this._context, confitDb);
		sessionStatusDao.deleteAll();

		ExhibitorStatusDao exhibitorStatusDao = new ExhibitorStatusDao(this._context, userDb);
		exhibitorStatusDao.deleteAll();
		exhibitorStatusDao = new ExhibitorStatusDao(this._context, confitDb);
		exhibitorStatusDao.deleteAll();

		// ログアウト成功
		return !isLogin();
	}

	/**
	 * パスワードリセット
	 * 
	 * @param email リセットするアカウントのEmailアドレス
	 * @return 送信済みのとき、true
	 */
	public boolean resetPassword(String email) {
		boolean result = false;

		String lang;
		// Only a default locale exactly equal to ja_JP selects Japanese; Japanese with any other
		// country, and every other locale, sends "en".
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			lang = "ja";
		} else {
			lang = "en";
		}

		try {
			// パスワードリセットAPI実行
			ConfitResult res = ConfitApi.post(ConfitParameterBuilder.getResetPasswordParameter(email, lang,
					this._context.getString(R.string.confit_event_code)));

			if (res.getResponseCode() == ConfitResult.RESPONSE_OK) {
				String state = res.getData().getString("state");
				// Success requires the state to equal "sended"; any other state, a non-OK code or
				// a JSON error returns false.
				return "sended".equals(state);
			}
		} catch (JSONException e) {
			Logger.error("Unknown error=" + e);
		}
		return result;
	}

	/**
	 * アカウント情報を取得する
	 * 
	 * @return アカウント情報
	 */
	public ConfitUserInfo getUserInfo() {
		ConfitUserInfo userInfo = null;
		if (isLogin()) {
			try {
				// ユーザー情報取得API実行
				ConfitResult res = ConfitApi.post(ConfitParameterBuilder.getUserDataParameter(this._token,
						this._context.getString(R.string.confit_event_code)));

				if (res.getResponseCode() == ConfitResult.RESPONSE_OK) {
					String userName = res.getData().getString("name");
					String imageUrl = res.getData().getString("image");

					// The image is fetched synchronously inside the same try: a non-200 image
					// response yields a user info without an image, while an IOException makes the
					// whole method return null.
					userInfo = new ConfitUserInfo(userName, getUserImage(imageUrl));
				}
			} catch (Exception e) {
				Logger.error("Unknown error=" + e);
			}
		}
		return userInfo;
	}

	/**
	 * Decodes the response body into a drawable only when the GET answers 200, otherwise returns
	 * null; the stream is closed in finally after decoding.
	 */
	private Drawable getUserImage(String imageUrl) throws IOException {
		HttpGet httpGet = new HttpGet(imageUrl);

		InputStream in = null;
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				in = httpResponse.getEntity().getContent();
				return new BitmapDrawable(in);
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return null;
	}
}
