package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * ユーザガイド画面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public final class UserGuideActivity extends CommonMenuActivity {

    private static final String GUIDE_BASE_URL = "http://guide-apps.vendor.example/guide-201/";

    private WebView _webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 親クラスと同じ表示
        super.onCreate(savedInstanceState);

        // WebView画面の表示
        setContentView(R.layout.webview);

        // タイトル表示
        setTitle(R.string.dashboard_menu_userguide);

        // WebView取得
        _webView = (WebView) findViewById(R.id.webview);
        WebSettings setting = _webView.getSettings();

        // JavaScript有効化
        setting.setJavaScriptEnabled(true);

        String fileName;

        if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
            fileName = "guide-ja.html";
        } else {
            fileName = "guide-en.html";
        }

        // ユーザガイドを読み込む
        _webView.loadUrl(GUIDE_BASE_URL + fileName);

        // WebViewで開くようにする
        _webView.setWebViewClient(new WebViewClient());
    }
}
