/*
 * Shows the bundled greeting page from the app's assets in a WebView under the greeting title.
 */
package jp.qualevel.procguide.jsap2014s;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class GreetingActivity extends CommonMenuActivity {
	private WebView _webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setTitle(R.string.dashboard_menu_greeting);
        _webView = (WebView)findViewById(R.id.webview);
        _webView.loadUrl("file:///android_asset/html_files/greeting/message.html");
        // A default WebViewClient makes clicked links load inside this WebView instead of going to
        // a browser.
        _webView.setWebViewClient(new WebViewClient() {
        });
 
    }
}
