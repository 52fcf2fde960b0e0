/*
 * Shows the event access map as an HTML page of image tiles in a zoomable WebView. onCreate
 * configures the WebView, hooks a client that shows a loading dialog between page start and
 * finish, and loads the page built by buildAccessMapHtml. That method lays out a 7 by 5 grid of
 * absolutely positioned PNG tiles from the assets. It picks the Japanese or English tile set from
 * the default locale.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.DecimalFormat;
import java.util.Locale;

import jp.qualevel.procguide.util.DeviceUtils;

/**
 * @see android.app.Activity
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public final class AccessMapActivity extends CommonMenuActivity {

    /**
     * Tile size in CSS pixels. With 7 columns and 5 rows, the whole map is 2100 by 2700.
     */
    private static final int MAP_PART_WIDTH = 300;

    private static final int MAP_PART_HEIGHT = 540;

    private static final int WIDTH_PARTS_COUNT = 7;

    private static final int HEIGHT_PARTS_COUNT = 5;

    private WebView _webView;

    private ProgressDialog _progressDialog = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set inflate layout
        setContentView(R.layout.access_map);

        setTitle(R.string.eventinfo_accessmap);

        _webView = (WebView) findViewById(R.id.access_map);

        // WebViewの設定
        final WebSettings webSettings = _webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A new dialog is made on every page start, then dismissed and cleared on finish.
        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                _progressDialog = new ProgressDialog(AccessMapActivity.this);
                _progressDialog.setMessage(getResources().getText(R.string.label_loading));
                _progressDialog.setIndeterminate(true);
                _progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _progressDialog.dismiss();
                _progressDialog = null;
            }
        });

        // データをHTMLコンテンツとしてロード
        _webView.loadDataWithBaseURL("file:///android_asset/", buildAccessMapHtml(), "text/html", "utf-8", null);
    }

    private String buildAccessMapHtml() {
        final DecimalFormat df = new DecimalFormat("00");

        // The full map width, 300 times 7 = 2100, is passed to DeviceUtils. Its result, divided by
        // 100, becomes both the minimum and the initial viewport scale.
        final String scale = String.valueOf(DeviceUtils.getWebViewScale(this, MAP_PART_WIDTH * WIDTH_PARTS_COUNT) / 100d);

        String locale;
        // Only the exact Japan locale (ja_JP) picks the Japanese tiles. Any other locale,
        // including Japanese without a country, falls back to English.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            locale = "ja";
        } else {
            locale = "en";
        }

        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" />" +
                      "<meta name=\"viewport\" content=\"width=device-width, target-densitydpi=device-dpi" +
                                                     ", minimum-scale=" + scale +
                                                     ", initial-scale=" + scale +
                                                     ", user-scalable=yes\" />" +
                      "<body><div style=\"position:relative\">";

        for (int i = 0; i < WIDTH_PARTS_COUNT; i++) {
            for (int j = 0; j < HEIGHT_PARTS_COUNT; j++) {
                html += "<div style=\"position:absolute;top:" + (j * MAP_PART_HEIGHT)
                        + "px; left:" + (i * MAP_PART_WIDTH) + "px\">";
                html += "<img src=\"access_map_files/" + locale + "/access_map-" + df.format(i + 1)
                        + "-" + df.format(j + 1) + ".png\" /></div>";
            }
        }

        html += "</body></html>";

        return html;
    }
}
