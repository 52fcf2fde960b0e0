/*
 * Login screen that checks the entered email and password and then runs LoginTask in the
 * background: it logs in through ConfitAccountManager and, on success, syncs the dashboard
 * sections the app enables. The result comes back on the UI thread to loginFinish, which either
 * starts ConfitSyncService and closes the screen or shows a failure message. onResume closes the
 * screen at once when an account is already logged in. Every button first needs a network
 * connection; the other buttons open password reset or the web login screen.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSyncManager;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.util.DeviceUtils;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StringUtils;

import org.json.JSONException;

public class LoginActivity extends CommonMenuActivity implements OnClickListener,
		OnFocusChangeListener {

	/**
	 * ログイン情報Value Object
	 */
	private static class LoginInfo {
		/**
		 * Fields are final; one instance carries the entered values from login() into LoginTask.
		 */
		final String email;
		final String password;

		LoginInfo(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}

	/**
	 * ログインTask
	 */
	private class LoginTask extends AsyncTask<LoginInfo, Void, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog progressDialog;

		/**
		 * タスク実行前に呼び出される．処理中インジケータを動作させる．
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage(getString(R.string.label_transmitting));
			progressDialog.setIndeterminate(true);
			// Back cannot dismiss the dialog, so the screen stays blocked until onPostExecute
			// runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * ログイン実行
		 * 
		 * @param params
		 *            ログイン情報
		 * @return ログイン結果
		 */
		@Override
		protected Boolean doInBackground(LoginInfo... params) {
			// Starting the task with no arguments counts as a failed login and shows the failure
			// message.
			if (params.length == 0) {
				return false;
			}

			LoginInfo loginInfo = params[0];

			// ログイン
			final ConfitAccountManager accountManager = new ConfitAccountManager(
					LoginActivity.this);
			// Runs on the background thread, so the network login does not block the UI.
			boolean loginFlg = accountManager.login(loginInfo.email,
					loginInfo.password);

			// ブックマークに関するデータを同期する
			if (loginFlg) {

				// デバイスに保存されたブックマークデータを同期する
				ConfitSyncManager manager = new ConfitSyncManager(
						getApplicationContext());
				try {

					// ダッシュボードで有効なものだけ同期を行う
					if (!"0".equals(getString(R.string.app_use_goodlist))) {
						manager.updateStatusDb(1);
					}
					if (!"0".equals(getString(R.string.app_use_schedulelist))) {
						manager.updateStatusDb(2);
						// The calendar is synced only when the schedule list is enabled, after its
						// status update.
						manager.syncCalendar();
					}
					if (!"0".equals(getString(R.string.app_use_exhibookmarklist))) {
						manager.updateExhibitorStatusDb(1);
					}

				} catch (JSONException e) {
					Logger.error("ERROR: " + e);
					// A JSON error in any sync step reports the whole login as failed, even though
					// the account login itself succeeded.
					loginFlg = false;
				}
			}

			return loginFlg;
		}

		/**
		 * ログイン後に呼び出される．ログインの成否によりメッセージを設定する．
		 * 
		 * @param result
		 *            ログイン結果
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// 処理中インジケータを消す
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Runs on the UI thread after the dialog is gone.
			loginFinish(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps the keyboard closed when the screen opens, even though it has text inputs.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.login);

		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.foreget_password_button).setOnClickListener(this);
		findViewById(R.id.facebook_login_button).setOnClickListener(this);
		findViewById(R.id.create_account_button).setOnClickListener(this);

		EditText emailInput = (EditText) findViewById(R.id.email_input);
		EditText passwordInput = (EditText) findViewById(R.id.password_input);

		emailInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);

		// ログイン要求のTOASTメッセージを表示する．
		if (getIntent().hasExtra("strLOGIN_OPARATION")) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getText(R.string.msg_prompt_login), Toast.LENGTH_LONG);
			// Centred, then shifted 200 pixels up.
			toast.setGravity(Gravity.CENTER, 0, -200);
			toast.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// ログイン済みの場合にはActivityを終了する
		ConfitAccountManager confitAccountManager = new ConfitAccountManager(
				this);
		// onResume also runs when coming back from another screen, so a login finished elsewhere
		// closes this screen too.
		if (confitAccountManager.isLogin()) {
			finish();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Closes the keyboard when either input loses focus.
		if (!hasFocus) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/**
	 * タッチイベント
	 * 
	 * @param v
	 *            ビュー
	 */
	@Override
	public void onClick(View v) {
		TextView errorMsgText;

		//ネットワークの有無を判定し、ない場合はメッセージを表示し以降の処理を行わない
		if (!DeviceUtils.isNetWorkConnected(this)) {
			errorMsgText = (TextView) findViewById(R.id.error_msg);
			errorMsgText.setText(R.string.msg_not_connected);
			errorMsgText.setVisibility(View.VISIBLE);
			return;			
		}
		
		switch (v.getId()) {

		// ログイン
		case R.id.login_button:
			login();
			break;

		// パスワードの再設定
		case R.id.foreget_password_button:
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;

		// Facebookによるログイン
		case R.id.facebook_login_button:
			startActivity(new Intent(this, WebLoginActivity.class).putExtra(
					"intLOGIN_TYPE",
					WebLoginActivity.LOGIN_TYPE_FACEBOOK));
			break;

		// 新規アカウントの作成
		case R.id.create_account_button:
			startActivity(new Intent(this, WebLoginActivity.class).putExtra(
					"intLOGIN_TYPE",
					WebLoginActivity.LOGIN_TYPE_CREATE_ACCOUNT));
			break;
		}
	}

	/**
	 * ログイン．メールアドレス，パスワードが入力されていれば，ログイン処理を呼び出す．
	 */
	private void login() {
		// メールアドレス入力
		String email = ((EditText) findViewById(R.id.email_input)).getText()
				.toString();

		// パスワード入力
		String password = ((EditText) findViewById(R.id.password_input))
				.getText().toString();

		TextView errorMsgView = (TextView) findViewById(R.id.error_msg);

		// ログイン入力情報入力チェック
		String validateMsg = validate(email, password);

		if (validateMsg != null) {
			errorMsgView.setText(validateMsg);
			errorMsgView.setVisibility(View.VISIBLE);
		} else {
			// キーボードを隠す
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the keyboard through the focused view's window token before the progress
			// dialog appears.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);

			// ログイン
			final LoginTask task = new LoginTask();
			// A new task each time, because an AsyncTask instance can be executed only once.
			task.execute(new LoginInfo(email, password));
		}
	}

	/**
	 * ログイン結果に従い，メッセージの表示する．
	 * 
	 * @param loginFlg
	 *            ログイン結果
	 */
	private void loginFinish(boolean loginFlg) {
		if (loginFlg) {
			// Starts the sync service before finishing.
			startService(new Intent(this, ConfitSyncService.class));

			finish();
		} else {
			TextView errorMsgText = (TextView) findViewById(R.id.error_msg);
			errorMsgText.setText(R.string.msg_failed_login);
			errorMsgText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 入力内容の検証
	 * 
	 * @param email
	 *            Eメール
	 * @param password
	 *            パスワード
	 * @return エラーメッセージ
	 */
	private String validate(String email, String password) {

		StringBuilder validateMsg = new StringBuilder();
		boolean invalidFlg = false;

		String errorMessage = null;

		//ネットワークの有無を判定し、ない場合はメッセージを表示し以降の処理を行わない
		if (!DeviceUtils.isNetWorkConnected(this)) {
			errorMessage = getString(R.string.msg_not_connected);
	        return errorMessage;			
		}

		if (StringUtils.isBlank(email)) {
			invalidFlg = true;
			validateMsg.append(getString(R.string.msg_email_input));
		}
		// The newline always goes in and trim() removes it when only one message is set. Email
		// blank and password filled gives "email message\n", trimmed to "email message"; both
		// blank gives "email message\npassword message".
		validateMsg.append("\n");
		if (StringUtils.isBlank(password)) {
			invalidFlg = true;
			validateMsg.append(getString(R.string.msg_inputpw));
		}

		if (invalidFlg) {
			// Stays null when both fields are filled, which login() reads as valid.
			errorMessage = validateMsg.toString().trim();
		}

		return errorMessage;
	}

}
