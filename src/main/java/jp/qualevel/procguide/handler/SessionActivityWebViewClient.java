/*
 * Turns each link tapped on the session page into one SessionActivityHandler callback, chosen by
 * the URL's scheme, host or prefix, and keeps the WebView from loading it. Only questionnaire URLs
 * load in the page, and the handler hears of them when loading ends. Links matching none of the
 * routes are handed to another app.
 */
package jp.qualevel.procguide.handler;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.qualevel.procguide.util.AppSetting;

/**
 * セッション画面(html_files/session.html)のリンクを処理する
 * <ul>
 * <li>subject row link href='&lt;subject code&gt;' (resolves under the page base) → onClickSeminarDetail (code not decoded)</li>
 * <li>bookmark://subject/&lt;code&gt;, schedule://subject/&lt;code&gt; → onClickSeminarDetailBookmark / Schedule</li>
 * <li>bookmark://session, schedule://session → onClickSessionBookmark / Schedule</li>
 * <li>the questionnaire form sent to AppSetting.QUESTIONNAIRE_URL loads in the page; when that page has
 * finished loading → onClickQuestionnaire</li>
 * <li>any other link opens outside</li>
 * </ul>
 */
public class SessionActivityWebViewClient extends WebViewClient {
	private static final String BASE_URL = "file:///android_asset/html_files/";
	private static final String HOST_SESSION = "session";
	private static final String HOST_SUBJECT = "subject";

	private SessionActivityHandler _handler;

	public SessionActivityWebViewClient(SessionActivityHandler handler) {
		_handler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Checked first so the questionnaire submission is not routed below; returning false lets
		// the WebView load it.
		if (url.startsWith(AppSetting.QUESTIONNAIRE_URL)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if ("bookmark".equals(uri.getScheme())) {
			if (HOST_SESSION.equals(uri.getHost())) {
				_handler.onClickSessionBookmark();
			} else if (HOST_SUBJECT.equals(uri.getHost())) {
				_handler.onClickSeminarDetailBookmark(uri.getLastPathSegment());
			}
		} else if ("schedule".equals(uri.getScheme())) {
			if (HOST_SESSION.equals(uri.getHost())) {
				_handler.onClickSessionSchedule();
			} else if (HOST_SUBJECT.equals(uri.getHost())) {
				_handler.onClickSeminarDetailSchedule(uri.getLastPathSegment());
			}
		} else if (url.startsWith(BASE_URL)) {
			_handler.onClickSeminarDetail(url.substring(BASE_URL.length()));
		} else {
			// The link goes to whichever app handles ACTION_VIEW for it, outside this WebView.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// url may be null here, hence the check; the callback fires each time a page under the
		// questionnaire URL finishes loading.
		if (url != null && url.startsWith(AppSetting.QUESTIONNAIRE_URL)) {
			_handler.onClickQuestionnaire();
		}
	}
}
