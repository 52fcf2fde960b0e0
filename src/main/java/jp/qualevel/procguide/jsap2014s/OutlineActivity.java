/*
 * Shows the bundled outline HTML page from the app assets in a WebView that fits the page to the
 * screen width, and hands every link the page follows to another app. Links ending in
 * custom_mailto: become mailto: intents for a mail app, and all other links open through
 * ACTION_VIEW.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 概要クラス
 */
public class OutlineActivity  extends CommonMenuActivity {

	private WebView _webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		setTitle(R.string.dashboard_menu_outline);

		_webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        		Uri uri = Uri.parse(url);
        		// The check looks at the last path segment, so a link whose final segment is
        		// custom_mailto:… is rewritten to mailto:…. The length test keeps substring(0, 14)
        		// from throwing on shorter segments, since custom_mailto: is 14 characters long.
        		if(uri.getLastPathSegment() != null 
        		   && uri.getLastPathSegment().length() >= 14
        		   && uri.getLastPathSegment().substring(0, 14).equals("custom_mailto:")){
        			Uri mail_uri = Uri  
        			            .parse(uri.getLastPathSegment()  
        			            .replace("custom_mailto", "mailto"));  
        			Intent intent = new Intent(Intent.ACTION_SENDTO, mail_uri);
        			// If no installed app handles SENDTO for the address, a toast is shown instead
        			// of starting the intent.
        			if(intent.resolveActivity(getPackageManager()) != null) {
            	        startActivity(intent);
            	        webView.reload();
        			} else {
        				Toast.makeText(OutlineActivity.this, R.string.msg_not_found_mail_viewer_app, Toast.LENGTH_LONG).show();
        			}
        	    } else {
        	    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	        startActivity(intent);
        	        webView.reload();
        	    }
        		// Returning true on every path means the WebView itself never navigates to a
        		// clicked link.
        		return true;
            }
        });
		_webView.loadUrl("file:///android_asset/html_files/outline/outline.html");
	}



}// end class OutlineActivity
