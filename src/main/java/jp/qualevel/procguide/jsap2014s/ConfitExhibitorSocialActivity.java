/*
 * Shows a web page listing the users who bookmarked one exhibitor. onCreate builds its URL from
 * the exhibitor code in the intent, the event code resource and the login token, then loads it in
 * a WebView. The WebView's client shows a progress view from page start until the page finishes.
 */
package jp.qualevel.procguide.jsap2014s;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.util.AppSetting;

/**
 * 出展者をブックマークしたユーザの一覧画面
 */
public class ConfitExhibitorSocialActivity extends CommonMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate and before setContentView, since a window feature cannot
		// be requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.confit_social);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.confit_social_window_title);

		((TextView) findViewById(R.id.window_title)).setText(R.string.label_exhibitorbk_user);
		// This list takes no comments.
		findViewById(R.id.comment_btn).setVisibility(View.GONE);

		// Each query value goes through Uri.encode so characters such as & or = in the code or
		// token cannot break the query string.
		String exhibitorCode = getIntent().getStringExtra("strExhibitorCode");
		String url = AppSetting.CONFIT_URL + "social/exhibitor_bookmarks"
				+ "?exhibitorCode=" + Uri.encode(exhibitorCode)
				+ "&eventCode=" + Uri.encode(getString(R.string.confit_event_code))
				+ "&token=" + Uri.encode(new ConfitAccountManager(this).getToken());

		WebView webView = (WebView) findViewById(R.id.social_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// confit: links are not loaded; the pages of the site load in this WebView.
				return "confit".equals(Uri.parse(url).getScheme());
			}
		});
		webView.loadUrl(url);
	}
}
