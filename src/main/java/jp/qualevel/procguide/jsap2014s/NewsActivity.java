/*
 * Shows one news item in a WebView and stores it as read as soon as the screen opens. Whether the
 * EXHIBITOR extra is present selects the title, the category saved with the read mark, and whether
 * a profile image and name appear. buildHtml turns the message into links, wraps it in a page with
 * the header and date, and rebuildView loads that page against the asset folder so the stylesheet
 * resolves. onAnimationEnd rebuilds the page the same way.
 */
package jp.qualevel.procguide.jsap2014s;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;

import jp.qualevel.procguide.dao.NewsInfoDao;
import jp.qualevel.procguide.model.News;
import jp.qualevel.procguide.util.Logger;

public final class NewsActivity extends CommonMenuActivity implements
		AnimationListener {

	// member 表示するお知らせ
	private News _news;

	// member 出展者のお知らせかどうか（nullなら主催者のお知らせ）
	private String _isExhibitor;

	// member1:WebView
	private WebView _webView;

	/**
	 * 画面作成
	 * 
	 * @param savedInstanceState
	 *            ユーザーの前回データ
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_info);

		// Only compared with null below; the string's content is not read.
		_isExhibitor = getIntent().getStringExtra("EXHIBITOR");

		if (_isExhibitor == null) {
			setTitle(R.string.dashboard_menu_organizernews);
		} else {
			setTitle(R.string.dashboard_menu_boothnews);
		}

		// WebViewの取得
		_webView = (WebView) findViewById(R.id.newsinfo);

		// スクロールバーを隠さない
		_webView.setVerticalScrollbarOverlay(true);

		if (getIntent() != null) {

			// Bundleからパラメータを取得
			_news = (News) getIntent().getSerializableExtra(
					"NEWSINFO");

			// 既読フラグの追加
			NewsInfoDao newsInfoDao = new NewsInfoDao(getApplicationContext());

			if (_isExhibitor == null) {
				// Category 0 for organizer news and 1 for exhibitor news, matching the title
				// chosen above.
				newsInfoDao.save(_news, 0, true);
			} else {
				newsInfoDao.save(_news, 1, true);
			}

		}

		rebuildView();
	}

	/**
	 * 前へボタンクリック
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onPreviousBtnClick(View v) {

	}

	/**
	 * 次へボタンクリック
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onNextBtnClick(View v) {

	}

	/**
	 * ビューの構築
	 */
	private void rebuildView() {

		// The asset base URL lets the relative href news_info.css in the page load the local
		// stylesheet.
		_webView.loadDataWithBaseURL("file:///android_asset/html_files/news_info/", buildHtml(), "text/html",
				"utf-8", null);
	}

	/**
	 * htmlの構築
	 */
	private String buildHtml() {
		
		// 本文中のリンクをLinkifyで有効にする
		Spannable sp = new SpannableString(_news.getMessage());

		// Linkify marks web addresses, email addresses, phone numbers and map addresses as link
		// spans; Html.toHtml then writes those spans as anchors and escapes the rest of the text.
		Linkify.addLinks(sp, Linkify.ALL);
		
		String description = Html.toHtml(sp);
		
		// Only the initial capacity; the builder grows as needed.
		final StringBuilder sb = new StringBuilder(400);
		
		sb.append("<!DOCTYPE html><html><head>");
		
		// 基本情報
		sb.append("<meta http-equiv=\"content-type\" content=\"text/html\" charset=\"UTF-8\" />");
		sb.append("<meta http-equiv=\"content-style-type\" content=\"text/css\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, ")
		.append("user-scalable=1, maxinum-scale=1, user-scalable=no\" />");
		
		// スタイルシート
		sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"news_info.css\" /></head>");
		
		sb.append("<body>");
		
		sb.append("<div id=\"container\"><article class=\"singleInfo\"><div class=\"head\">");
		
		// 出展者の場合はプロフィール画像を表示する（デフォルト画像は表示しない）
		if(_isExhibitor != null){	
            URL url;
            try {
                url = new URL(_news.getImageUrl());

				// A profile image whose path is the default one gets an img tag with an empty src.
				// Any other URL is HTML-encoded into src. A malformed URL is logged, no image tag
				// is written, and the rest of the page is still built.
				if(url.getPath().startsWith("/sticky/default_profile_images/default_profile")) {
					sb.append("<img src=\"").append("\"")
					.append(" class=\"userImage\" />");
				} else {
					sb.append("<img src=\"")
							.append(TextUtils.htmlEncode(_news.getImageUrl())).append("\"")
							.append(" class=\"userImage\" />");
				}
            } catch (MalformedURLException e) {
                Logger.error("error: " + e.getMessage());
            }
		}
		
		sb.append("<div class=\"imgRight\">");
		if(_isExhibitor != null){
			sb.append("<h1>").
				append(TextUtils.htmlEncode(String.valueOf(_news.getName()))).append("</h1>");
		}
		// The date closes both the imgRight and head divs opened above.
		sb.append("<p class=\"upDate\">").
			append(_news.getCreateDate()).append("</p></div></div>");
		
		// description is already HTML from Html.toHtml, so it is inserted without further
		// encoding.
		sb.append("<div class=\"content\">").
			append(description).append("</div>");

		sb.append("</article></div></body></html>");
		
		return sb.toString();
	}

	/**
	 * スライド開始時のイベントハンドラ
	 * 
	 * @param animation
	 *            スライドアニメーション
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * スライド終了時のイベントハンドラ
	 * 
	 * @param animation
	 *            スライドアニメーション
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Rebuilds the page from the same _news when a slide animation ends.
		rebuildView();
	}

	/**
	 * スライド実行時のイベントハンドラ
	 * 
	 * @param animation
	 *            スライドアニメーション
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
