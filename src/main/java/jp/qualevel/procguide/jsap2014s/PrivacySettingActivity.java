/*
 * Opens the remote privacy settings page for the signed-in user in a full-window WebView with
 * JavaScript enabled. Each time the screen resumes, the stored user token and the event code are
 * posted to the page URL, whose path also carries the event code. If no token is stored, the
 * screen closes.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.MessageFormat;

import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;

/**
 * 個人データ設定クラス
 */
@SuppressLint("SetJavaScriptEnabled")
public class PrivacySettingActivity extends CommonMenuActivity {
	
	private static final String PRIVACY_SETTING_URL =
			"https://service.example/guide/mobile/{0}/privacy";

	private WebView _webView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		_webView = new WebView(this);
		setContentView(_webView);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setUseWideViewPort(true);

		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Logger.debug("URI: " + uri.getScheme());
				// Returning true for the confit scheme stops the WebView from loading those links.
				// Every other URL, including ordinary page links, loads inside the WebView.
				return uri.getScheme().equals("confit");
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

		GlobalPreferences pref = GlobalPreferences.getInstance(this);
		String token = pref.getAttribute(AppSetting.USER_TOKEN, null);
		if (token == null) {
			finish();
			return;
		}

		String postData = "eventCode=" + getString(R.string.confit_event_code) + "&token=" + token;
		_webView.postUrl(MessageFormat.format(PRIVACY_SETTING_URL,
						 getString(R.string.confit_event_code)),
						 postData.getBytes());
	}


}// end class PrivacySettingActivity
