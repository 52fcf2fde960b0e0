/*
 * Opens the guidance document chosen on the category screen. onCreate reads the string resource id
 * passed under strREFINETYPE and uses it as the title and screen name. It then maps the id to a
 * PDF address, which depends on the device language for some entries and is fixed for others.
 * showOnlinePDF first tries AsyncPDFFileDownloadTask. Only when executeIfIntentAvailable returns
 * false does the screen fall back to a WebView that shows the PDF through the Google Docs viewer.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

import jp.qualevel.procguide.task.AsyncPDFFileDownloadTask;

public class GuidanceRefineActivity extends CommonMenuActivity {
	private WebView _webView;
	private AsyncPDFFileDownloadTask _downloadTask;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The value is 0 when the extra is absent, and 0 matches no branch below.
		int refineType = intent.getIntExtra("strREFINETYPE", 0);
		setTitle(refineType);
		setScreenName(getString(refineType));
		
    	String locale;
		// Locale.JAPAN is ja_JP, and equals needs language, country and variant to match. So a
		// default of plain ja, or any other locale, picks en.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			locale = "jp";
		}else{
			locale = "en";
		}

		// Three kinds of branch follow. Some insert locale into the path, some always use the jp
		// file, and some pick separate jp and en file names. Example: Generalinformation4 on an en
		// device loads en/General-information_11.pdf, while Generalinformation2 loads
		// jp/General-information_14.pdf for every locale. If the id matches no branch, onCreate
		// sets no content view.
		if(refineType == R.string.dashboard_menu_Generalinformation1) {
			showOnlinePDF("http://files.example/event/" + locale + "/General-information_01.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation2) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_14.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation3) {
			showOnlinePDF("http://files.example/event/" + locale + "/General-information_02.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation4) {
			// The en file numbers differ from the jp ones, so the locale cannot simply be put into
			// the path here.
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_15.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_11.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation5) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_03.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation6) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_04.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation7) {
			showOnlinePDF("http://files.example/event/" + locale + "/General-information_05.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation8) {
			showOnlinePDF("http://files.example/event/" + locale + "/General-information_06.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation9) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_07.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation10) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_08.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation11) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_09.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation12) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_10.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation13) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_16.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation14) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_13.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation15) {
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_23.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_19.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation16) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_11.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation17) {
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_17.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_13.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation18) {
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_18.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_14.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation19) {
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_19.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_15.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation20) {
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_20.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_16.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation21) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_21.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation22) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_22.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation23) {
			if(locale.equals("jp")){
				showOnlinePDF("http://files.example/event/" + "jp/General-information_24.pdf");
			}else{
				showOnlinePDF("http://files.example/event/" + "en/General-information_20.pdf");
			}
		} else if(refineType == R.string.dashboard_menu_Generalinformation24) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_12.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation25) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_26.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation26) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_27.pdf");
		} else if(refineType == R.string.dashboard_menu_Generalinformation27) {
			showOnlinePDF("http://files.example/event/" + "jp/General-information_25.pdf");
		}
	}

	/**
	 * Loads url in a wide-viewport WebView fitted to the screen width. Every link tap is handed to
	 * another app, and the page itself never navigates.
	 */
	private void showHtmlContent(String url) {
		// The theme must be set before setContentView for the inflated layout to use it.
		setTheme(R.style.CustomTheme);
		setContentView(R.layout.webview);

		_webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setUseWideViewPort(true);	
		webSettings.setLoadWithOverviewMode(true);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Uri uri = Uri.parse(url);
				// links of the form ".../custom_mailto:..." open the mail app
				if(uri.getLastPathSegment() != null && uri.getLastPathSegment().length() >= 14 && uri.getLastPathSegment().substring(0,14).equals("custom_mailto:")){
					uri = Uri.parse(uri.getLastPathSegment().replace("custom_mailto", "mailto"));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					// Checks that some app handles the intent first, because startActivity throws
					// ActivityNotFoundException when none does.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent); 
						webView.reload();
					}else{
						Toast.makeText(GuidanceRefineActivity.this, R.string.msg_not_found_mail_viewer_app, Toast.LENGTH_LONG).show();
					}
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
					webView.reload();
				}
				// Returning true stops the WebView from loading the link itself on both paths.
				return true;
			}
		});
		_webView.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showOnlinePDF(String url) {
		_downloadTask = new AsyncPDFFileDownloadTask(this, url);
		// When this returns true, nothing below runs, so this method sets no content view.
		if (!_downloadTask.executeIfIntentAvailable()) {
			setTheme(R.style.CustomTheme);
			setContentView(R.layout.webview);
		
			_webView = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = _webView.getSettings();
			// JavaScript and built-in zoom are enabled only on this fallback path, for the
			// embedded viewer page.
			webSettings.setJavaScriptEnabled(true);	
			webSettings.setBuiltInZoomControls(true);	
			
			String gdocsUrl = "https://docs.google.com/gview?embedded=true&url=";
			// The PDF address is appended to the viewer query as is.
			String targetUrl = gdocsUrl + url;
			_webView.loadUrl(targetUrl);
			
			_webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link followed inside the viewer is swallowed. The initial loadUrl
					// still loads, because shouldOverrideUrlLoading is not consulted for it.
					return true;
				}
			});
		}
	}
}
