package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSyncManager;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StringUtils;

import org.json.JSONException;

/**
 * Confitサイトでのログイン画面（Facebookログイン、アカウント作成）
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebLoginActivity extends CommonMenuActivity {

	/** ログイン種別：Facebook */
	static final int LOGIN_TYPE_FACEBOOK = 1;
	/** ログイン種別：アカウント作成 */
	static final int LOGIN_TYPE_CREATE_ACCOUNT = 2;

	private WebView _webView;

	/**
	 * ログイン後の同期Task
	 */
	private class WebLoginTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so it is shown for the whole
		 * background run.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WebLoginActivity.this);
			progressDialog.setMessage(getString(R.string.msg_login_websync));
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the dialog while the token is being saved
			// and the lists are synced.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// トークンを保存
			new ConfitAccountManager(WebLoginActivity.this).setToken(params[0]);
			// The token is stored before any sync step and stays stored even if a step below
			// fails.
			boolean loginFlg = true;

			// デバイスに保存されたブックマークデータを同期する（LoginActivityのログインと同じ）
			ConfitSyncManager manager = new ConfitSyncManager(getApplicationContext());
			try {
				// Each list is synced unless its resource flag is exactly "0".
				if (!"0".equals(getString(R.string.app_use_goodlist))) {
					manager.updateStatusDb(1);
				}
				if (!"0".equals(getString(R.string.app_use_schedulelist))) {
					manager.updateStatusDb(2);
					// The schedule sync also runs syncCalendar, right after that list's status
					// update.
					manager.syncCalendar();
				}
				if (!"0".equals(getString(R.string.app_use_exhibookmarklist))) {
					manager.updateExhibitorStatusDb(1);
				}
			} catch (JSONException e) {
				Logger.error("ERROR: " + e);
				loginFlg = false;
			}
			return loginFlg;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result) {
				Toast.makeText(WebLoginActivity.this, getString(R.string.msg_success_login), Toast.LENGTH_SHORT).show();
				startService(new Intent(WebLoginActivity.this, ConfitSyncService.class));
				// LoginActivity closes itself on resume, as the token is now stored.
				finish();
			} else {
				// On failure the screen stays open, with the token already stored by
				// doInBackground.
				Toast.makeText(WebLoginActivity.this, getString(R.string.msg_failed_login), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.web_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.weblogin_window_title);

		String eventCode = getString(R.string.confit_event_code);
		String url;
		TextView title = (TextView) findViewById(R.id.window_title);
		// Any value other than LOGIN_TYPE_CREATE_ACCOUNT, including a missing extra, opens the
		// Facebook login.
		if (getIntent().getIntExtra("intLOGIN_TYPE", LOGIN_TYPE_FACEBOOK) == LOGIN_TYPE_CREATE_ACCOUNT) {
			title.setText(R.string.label_signup);
			// Uri.encode escapes the event code so that it can be placed in the query string.
			url = AppSetting.CONFIT_URL + "signup?eventCode=" + Uri.encode(eventCode);
		} else {
			title.setText(R.string.label_facebooklogin);
			url = AppSetting.CONFIT_URL + "login/facebook?eventCode=" + Uri.encode(eventCode);
		}

		_webView = (WebView) findViewById(R.id.webview);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebViewClient(new WebLoginWebViewClient());
		_webView.loadUrl(url);
	}

	/**
	 * ログインページのWebViewClient
	 */
	private class WebLoginWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress view is shown from the start of each page load until onPageFinished
			// hides it.
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.progress).setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// The site hands back the result as "confit://login?token=<token>"; the pages of the
			// site itself load in this WebView.
			if ("confit".equals(uri.getScheme())) {
				if ("login".equals(uri.getHost())) {
					String token = uri.getQueryParameter("token");
					if (!StringUtils.isBlank(token)) {
						new WebLoginTask().execute(token);
					}
				}
				// Every confit: URL is consumed here, even one with another host or a blank token,
				// so the WebView never tries to load it; a blank token starts nothing.
				return true;
			}
			// Returning false lets the WebView load every other URL itself.
			return false;
		}
	}
}
