/*
 * Shows the exhibition floor map as an HTML page in a WebView, built from a grid of floor image
 * tiles with one clickable box per exhibitor, and opens a booth dialog when a box is tapped. Page
 * script calls back through the "nativeIF" object, which moves to the UI thread and calls
 * showExhibitorDialog; the dialog scrolls the map, steps through co-exhibitors, toggles bookmarks
 * in ExhibitorStatusDao and starts ConfitSyncService. The sorted exhibitor list in _mapExhibitors
 * is shared by the page builder and the booth picker, whose choice restarts this activity with
 * that exhibitor as an extra. The sync service is bound in onStart and released in onStop.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.qualevel.procguide.confit.ConfitSyncCallbackHandler;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.ui.CustomBoothPickerDialog;
import jp.qualevel.procguide.util.DeviceUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 展示会マップActivity
 * @see R.layout.booth
 * @see R.layout.booth_dialog
 */
@SuppressLint("SetJavaScriptEnabled")
public final class BoothActivity extends CommonMenuActivity implements OnClickListener, ConfitSyncCallbackHandler.OnConfitSyncFinishListener {
	private boolean				_bound;
	private ProgressDialog		_progressDialog = null;
	private WebView				_webView;									// 展示会Map（WebView）
	/**
	 * Lets the picture listener run the auto-click only once, on the first drawn picture after the
	 * page loads.
	 */
	private boolean				_first = true;
	private Exhibitor			_exhibitor = null;							// 出展企業
	private Dialog				_dialog;
	/**
	 * Index into the comma-separated co-exhibitor codes of the open dialog; it is a field, so the
	 * detail and bookmark buttons read whichever company the arrows last showed.
	 */
	private int					_coExhibitorNum = 0;
	/**
	 * Sorted by booth sort key in onCreate; the picker's item positions index straight into this
	 * list, so its order must match the array built in onClick.
	 */
	private ArrayList<Exhibitor> _mapExhibitors = new ArrayList<Exhibitor>();
	/**
	 * Code of the booth whose dialog was last closed; the next dialog for a different booth clears
	 * that booth's highlight in the page.
	 */
	private String				_beforeClickCode;
	private static final int	MAP_PART_WIDTH = 500;						// マップ1パーツピクセル
	private static final int	MAP_PART_HEIGHT = 550;						// マップ1パーツピクセル
	private static final int	WIDTH_PARTS_COUNT = 7;						// マップ横パーツ取得数
	private static final int	HEIGHT_PARTS_COUNT = 10;					// マップ縦パーツ取得数
	private ConfitSyncService	_service = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.booth);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.booth_window_title);

		// 受信データから出展企業をデシリアライズ
		if (getIntent().hasExtra("EXHIBITOR")) {
			// Present when the booth picker restarted this activity, or another screen passed one
			// in; the map then opens on that exhibitor.
			_exhibitor = (Exhibitor)getIntent().getSerializableExtra("EXHIBITOR");
		}

		// ウィンドウタイトル表示文字を変更
		TextView title = (TextView) findViewById(R.id.window_title);
		title.setText(getString(R.string.dashboard_menu_exhibitor_map));

		// Webビューを設定
		_webView = (WebView) findViewById(R.id.booth_map);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);				// ズームボタン表示
		webSettings.setUseWideViewPort(true);					// ワイドビューポートを有効化
		webSettings.setJavaScriptEnabled(true);
		JavascriptObj jsObj = new JavascriptObj(this);
		// Page script reaches JavascriptObj under the name nativeIF.
		_webView.addJavascriptInterface(jsObj, "nativeIF");

		ImageButton searchBoothButton = (ImageButton) findViewById(R.id.search_boothnumber_btn);
		searchBoothButton.setVisibility(View.VISIBLE);
		searchBoothButton.setOnClickListener(this);

		ExhibitorDao exhibitorDao = new ExhibitorDao(this);
		_mapExhibitors = exhibitorDao.list();
		// 企業の並び順をソート
		Collections.sort(_mapExhibitors, new Comparator<Exhibitor>(){
			public int compare(Exhibitor c1, Exhibitor c2) {
				return c1.getBoothNumberSort() - c2.getBoothNumberSort();
			}
		});

		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A new dialog is made on each page start; onPageFinished dismisses it and clears
				// the field.
				_progressDialog = new ProgressDialog(BoothActivity.this);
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

		// Scale is derived from the full map width, 500 × 7 = 3500 px.
		int scale = DeviceUtils.getWebViewScale(this, MAP_PART_WIDTH * WIDTH_PARTS_COUNT);	// パーツ幅の合計を基準に倍率
		// A percent becomes a viewport factor, e.g. 80 gives "0.8".
		String viewPortScale = String.valueOf((double)scale / 100);
		// The asset base URL lets the page load html_files and floor_files by relative paths.
		_webView.loadDataWithBaseURL("file:///android_asset/", buildBackgroundHtml(viewPortScale), "text/html", "utf-8", null);

		// 企業が指定されていたら
		if (_exhibitor != null) {
			// With a target exhibitor the page starts at 100 percent, and the first drawn picture
			// runs the page's onExhibitorClick for that code, which leads back into the native
			// dialog.
			_webView.setInitialScale(100);			// 倍率は100で開始
			_webView.setPictureListener(new WebView.PictureListener() {
				@Override
				public void onNewPicture(WebView wv, Picture pic) {
					if (_first) {
						_first = false;
						_webView.loadUrl("javascript:onExhibitorClick('"
								+ escapeJs(_exhibitor.getCode()) + "')");
					}
				}
			});
		}
		else {
			_webView.setInitialScale(scale + 1);	// 倍率に+1しておく
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		_bound = bindService(new Intent(this, ConfitSyncService.class), _connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// _bound is set when the binding is asked for, so a binding not yet connected is released too.
		if (_bound) {
			unbindService(_connection);
			_bound = false;
		}
	}

	/**
	 * 背景GUI用HTMLを生成する。
	 */
	private String buildBackgroundHtml(String scale) {
		// Pads tile numbers to two digits, e.g. 3 becomes "03".
		DecimalFormat df = new DecimalFormat("00");
		// The map is 3500 by 5500 px; the outer div uses these sizes so the absolute children lie
		// inside it.
		int mapWidth = MAP_PART_WIDTH * WIDTH_PARTS_COUNT;
		int mapHeight = MAP_PART_HEIGHT * HEIGHT_PARTS_COUNT;

		StringBuilder htmlBuilder = new StringBuilder(10000);
		htmlBuilder
			.append("<!DOCTYPE html><html><head>")
			.append("<meta charset=\"UTF-8\" />")
			.append("<meta name=\"viewport\" content=\"width=device-width, target-densitydpi=device-dpi, minimum-scale="
					+ scale + ", initial-scale=" + scale + ", user-scalable=yes\" />")
			.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"html_files/booth.css\" />")
			.append("<script src=\"html_files/booth.js\"></script></head>")
			.append("<body>")
			.append("<div id=\"whole_screen\" style=\"position:relative;width:")
			.append(mapWidth).append("px;")
			.append("height:").append(mapHeight).append("px;")
			.append("\">");
		// MAPパーツ配置
		for (int i = 0; i < WIDTH_PARTS_COUNT; i++) {
			for (int j = 0; j < HEIGHT_PARTS_COUNT; j++) {
				htmlBuilder.append("<div style=\"position:absolute;top:")
					.append((MAP_PART_HEIGHT * j)).append("px; left:")
					.append((MAP_PART_WIDTH * i)).append("px\">")
					.append("<img src=\"floor_files/hall").append("-")
					.append(df.format(i + 1)).append("-")
					.append(df.format(j + 1)).append(".png\" /></div>");
			}
		}
		ExhibitorStatusDao esDao = new ExhibitorStatusDao(this);
		// Bookmarked booths start with the bookmark class, others with default.
		ArrayList<String> bookmarkCodes = esDao.findBookmarkCodeList();
		// 企業ボタン配置
		for (int i = 0; i < _mapExhibitors.size(); i++) {
			Exhibitor mapExhibitor = _mapExhibitors.get(i);
			// The box size comes from the corners (lx, ly) to (rx, ry); e.g. lx 100, rx 160 gives
			// width 60.
			int width = mapExhibitor.getRx() - mapExhibitor.getLx();
			int height = mapExhibitor.getRy() - mapExhibitor.getLy();
			int zIndex = 0;
			// A company with no co-exhibitors, or the first code in its comma list, gets z-index
			// 100, so the lead company's box sits above the other boxes of its group.
			if (StringUtils.isBlank(mapExhibitor.getCoexhibitor())
					|| mapExhibitor.getCode().equals(mapExhibitor.getCoexhibitor().split(",")[0])) {
				zIndex = 100;
			}
			// The code is HTML-encoded in the id and escaped for the script string in onClick.
			htmlBuilder.append("<div id=\"exhibitor_").append(TextUtils.htmlEncode(String.valueOf(mapExhibitor.getCode()))).append("\"")
				.append(" class=\"");
			if (bookmarkCodes.contains(mapExhibitor.getCode())) {
				htmlBuilder.append("bookmark");
			}
			else {
				htmlBuilder.append("default");
			}
			htmlBuilder.append("\"");
			htmlBuilder.append(" style=\"position:absolute;top:")
				.append(mapExhibitor.getLy()).append("px;")
				.append("left: ").append(mapExhibitor.getLx())
				.append("px;width:").append(width)
				.append("px;height:").append(height)
				.append("px; z-index:").append(zIndex).append(";")
				.append("\" onClick=\"onExhibitorClick('")
				.append(escapeJs(mapExhibitor.getCode())).append("','")
				.append(mapExhibitor.getLx()).append("','")
				.append(mapExhibitor.getLy()).append("','" + width)
				.append("');\"> </div>");
		}
		htmlBuilder.append("</div></body></html>");
		return htmlBuilder.toString();
	}

	/**
	 * JavaScript文字列リテラル用に値をエスケープする。
	 */
	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
			else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * The constructor casts its argument, so it has to be given a BoothActivity.
	 */
	public final class JavascriptObj {
		private BoothActivity activity;
		public JavascriptObj (Activity context) {
			activity = (BoothActivity) context;
		}
		// このメソッドはJavaScriptからコールされる。
		public void onExhibitorClick(String exhibitorCode) {
			ExhibitorDao exhibitorDao = new ExhibitorDao(BoothActivity.this);
			// The lookup runs on the calling script thread, before the UI-thread hand-off.
			final Exhibitor exhibitor = exhibitorDao.findByCode(exhibitorCode);
			// The page script calls this on its own thread; the dialog is made on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					activity.showExhibitorDialog(exhibitor);
				}
			});
		}
	}

	private void showExhibitorDialog(final Exhibitor exhibitor) {

		// The scroll goes through runOnUiThread, which runs it at once on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				scrollToExhibitor(exhibitor);
			}
		});

		// Clears the previous booth's highlight only when a different booth is tapped; tapping the
		// same booth again keeps it.
		if (!StringUtils.isBlank(_beforeClickCode) && !exhibitor.getCode().equals(_beforeClickCode)) {
			_webView.loadUrl("javascript:removeHighlighColor('" + escapeJs(_beforeClickCode) + "')");
		}
		_dialog = new Dialog(this, R.style.BoothDialogTheme);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout boothDialog = (LinearLayout) inflater.inflate(R.layout.booth_dialog, null);

		final TextView title = (TextView) boothDialog.findViewById(R.id.booth_dialog_title);
		final TextView summary = (TextView) boothDialog.findViewById(R.id.booth_dialog_summary);
		final TextView boothNumber = (TextView) boothDialog.findViewById(R.id.booth_dialog_boothnumnber);
		final ImageButton bookmarkBtn = (ImageButton) boothDialog.findViewById(R.id.booth_dialog_bookmark);
		ImageButton detailBtn = (ImageButton) boothDialog.findViewById(R.id.booth_dialog_detail);
		Button cancelBtn = (Button) boothDialog.findViewById(R.id.dialog_cancel_btn);
		final ImageButton leftArrow = (ImageButton) boothDialog.findViewById(R.id.left_arrow);

        TextView coExhibitorLabel = (TextView) boothDialog.findViewById(R.id.booth_coexhibitor_label);
        final ImageButton rightArrow = (ImageButton) boothDialog.findViewById(R.id.right_arrow);
        // Arrows and label start hidden and are shown below only for a company in a co-exhibitor
        // group.
        leftArrow.setVisibility(View.INVISIBLE);
        coExhibitorLabel.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

		ExhibitorStatusDao esDao = new ExhibitorStatusDao(BoothActivity.this);
		ExhibitorStatus es = esDao.findByCode(exhibitor.getCode());
		// ただいま取得したExhibitorに対してのブックマークフラグがtrueの場合
		if (es != null && es.getBookmarkFlg() == ExhibitorStatus.TRUE) {
			bookmarkBtn.setImageResource(R.drawable.btn_remove_bookmark);
			bookmarkBtn.setTag("remove_bookmark");
		}

		final String[] coExhibitorCodes;
		if (!StringUtils.isBlank(exhibitor.getCoexhibitor())) {
			coExhibitorCodes = exhibitor.getCoexhibitor().split(",");
			// 共同出展の中で表示中の企業の位置を求める
			for (int index = 0; index < coExhibitorCodes.length; index++) {
			    if (exhibitor.getCode().equals(coExhibitorCodes[index])) {
			        _coExhibitorNum = index;
			        break;
			    }
			}
			// 共同出展の1番目は左の矢印は非表示にする
			if (_coExhibitorNum > 0) {
			    leftArrow.setVisibility(View.VISIBLE);
			}
			// 共同出展の最後の1つは右の矢印は非表示にする
			if (_coExhibitorNum < coExhibitorCodes.length -1) {
			    rightArrow.setVisibility(View.VISIBLE);
			}
			coExhibitorLabel.setVisibility(View.VISIBLE);

			rightArrow.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
                    _coExhibitorNum++;
                    // Clamps to the last index and hides the right arrow there; e.g. with three
                    // codes, a press at index 1 moves to 2 and hides it.
                    if (_coExhibitorNum > coExhibitorCodes.length -1) {
	                    _coExhibitorNum = coExhibitorCodes.length-1;
	                }
                    leftArrow.setVisibility(View.VISIBLE);
                    if (_coExhibitorNum == coExhibitorCodes.length -1) {
                        rightArrow.setVisibility(View.INVISIBLE);
                    }
                    else {
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                    ExhibitorDao exhibitorDao = new ExhibitorDao(BoothActivity.this);
                    Exhibitor screenExhibitor = exhibitorDao.findByCode(coExhibitorCodes[_coExhibitorNum]);
                    title.setText(screenExhibitor.getName());
                    // Line-break tags become newlines here, while the first company's summary goes
                    // through Html.fromHtml.
                    summary.setText(screenExhibitor.getSummary().replaceAll("<[bB][rR] */* *>", "\n"));
                    boothNumber.setText(screenExhibitor.getBoothNumber());
                    ExhibitorStatusDao esDao = new ExhibitorStatusDao(BoothActivity.this);
                    ExhibitorStatus es = esDao.findByCode(screenExhibitor.getCode());
                    // ただいま取得したExhibitorに対してのブックマークフラグがtrueの場合
                    if (es != null && es.getBookmarkFlg() == ExhibitorStatus.TRUE) {
                        bookmarkBtn.setImageResource(R.drawable.btn_remove_bookmark);
                        bookmarkBtn.setTag("remove_bookmark");
                    }
                    else {
                        bookmarkBtn.setImageResource(R.drawable.btn_add_bookmark);
                        bookmarkBtn.setTag("add_bookmark");
                    }
				}
			});
			leftArrow.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
					_coExhibitorNum--;
					// Clamps at 0, where the left arrow is hidden; the right arrow always shows
					// after stepping left.
					if (_coExhibitorNum < 0) {
						_coExhibitorNum = 0;
					}
			        rightArrow.setVisibility(View.VISIBLE);

			        ExhibitorDao exhibitorDao = new ExhibitorDao(getApplicationContext());
			        Exhibitor screenExhibitor = exhibitorDao.findByCode(coExhibitorCodes[_coExhibitorNum]);
			        if (_coExhibitorNum <= 0) {
			            leftArrow.setVisibility(View.INVISIBLE);
			        }
			        else {
			            leftArrow.setVisibility(View.VISIBLE);
			        }
			        title.setText(screenExhibitor.getName());
			        summary.setText(screenExhibitor.getSummary().replaceAll("<[bB][rR] */* *>", "\n"));
			        boothNumber.setText(screenExhibitor.getBoothNumber());
			        ExhibitorStatusDao esDao = new ExhibitorStatusDao(BoothActivity.this);
			        ExhibitorStatus es = esDao.findByCode(screenExhibitor.getCode());
			        // ただいま取得したExhibitorに対してのブックマークフラグがtrueの場合
			        if (es != null && es.getBookmarkFlg() == ExhibitorStatus.TRUE) {
			            bookmarkBtn.setImageResource(R.drawable.btn_remove_bookmark);
			            bookmarkBtn.setTag("remove_bookmark");
			        }
			        else {
			            bookmarkBtn.setImageResource(R.drawable.btn_add_bookmark);
			            bookmarkBtn.setTag("add_bookmark");
			        }
			    }
			});
		}
		// ダイアログ閉じるボタンクリック
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_dialog.cancel();
			}
		});

		// 企業詳細ボタンクリック
		detailBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_dialog.cancel();
				Intent intent = new Intent(BoothActivity.this, ExhibitorActivity.class);
				if (StringUtils.isBlank(exhibitor.getCoexhibitor()))
					intent.putExtra("EXHIBITOR", exhibitor);
				else {
				    String[] coExhibitorCodes = exhibitor.getCoexhibitor().split(",");
                    ExhibitorDao exhibitorDao = new ExhibitorDao(getApplicationContext());
                    Exhibitor coExhibitor = exhibitorDao.findByCode(coExhibitorCodes[_coExhibitorNum]);
				    intent.putExtra("EXHIBITOR", coExhibitor);
				}
				startActivity(intent);
			}
		});

		// add/remove bookmarkボタンクリック
		bookmarkBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    final String bookmarkCode;
			    // The bookmark applies to the company the arrows last showed, looked up again by
			    // code.
			    if (StringUtils.isBlank(exhibitor.getCoexhibitor())) {
                    bookmarkCode = exhibitor.getCode();
                }
                else {
                    String[] coExhibitorCodes = exhibitor.getCoexhibitor().split(",");
                    ExhibitorDao exhibitorDao = new ExhibitorDao(getApplicationContext());
                    Exhibitor bookmarkExhibitor = exhibitorDao.findByCode(coExhibitorCodes[_coExhibitorNum]);
                    bookmarkCode = bookmarkExhibitor.getCode();
                }
				ExhibitorStatusDao esDao;
				ExhibitorStatus es;
				String now = String.valueOf(new Date().getTime());
				// ブックマーク追加の場合
				if ("add_bookmark".equals(bookmarkBtn.getTag())) {
					esDao = new ExhibitorStatusDao(BoothActivity.this);
					es = esDao.findByCode(bookmarkCode);
					if (es == null) {
						es = new ExhibitorStatus();
					}
					// The send flag is reset to FALSE and the save time stored in epoch
					// milliseconds, marking the change for the sync service started below.
					es.setBookmarkFlg(ExhibitorStatus.TRUE);
					es.setExhibitorCode(bookmarkCode);
					es.setBookmarkSendFlg(ExhibitorStatus.FALSE);
					es.setBookmarkLastSave(now);
					esDao.save(es);
					bookmarkBtn.setImageResource(R.drawable.btn_remove_bookmark);
					bookmarkBtn.setTag("remove_bookmark");
					runOnUiThread(new Runnable() {
						public void run() {
							_webView.loadUrl("javascript:setBookmarkColor('" + escapeJs(bookmarkCode) + "')");
						}
					});
				}
				// ブックマーク解除の場合
				else if ("remove_bookmark".equals(bookmarkBtn.getTag())) {
					// Bookmarkはdeleteではない
					esDao = new ExhibitorStatusDao(BoothActivity.this);
					es = esDao.findByCode(bookmarkCode);
					if (es == null) {
						es = new ExhibitorStatus();
					}
					es.setBookmarkFlg(ExhibitorStatus.FALSE);
					es.setExhibitorCode(bookmarkCode);
					es.setBookmarkSendFlg(ExhibitorStatus.FALSE);
					es.setBookmarkLastSave(now);
					esDao.save(es);
					bookmarkBtn.setImageResource(R.drawable.btn_add_bookmark);
					bookmarkBtn.setTag("add_bookmark");
					runOnUiThread(new Runnable() {
						public void run() {
							_webView.loadUrl("javascript:removeBookmarkColor('" + escapeJs(bookmarkCode) + "')");
						}
					});
				}
				// Sync is started after either branch, and also when the tag matches neither.
				startService(new Intent(BoothActivity.this, ConfitSyncService.class));
			}
		});

		title.setText(exhibitor.getName());
		summary.setText(Html.fromHtml(exhibitor.getSummary()));
		boothNumber.setText(exhibitor.getBoothNumber());
		_dialog.setContentView(boothDialog);

		// 未ログインだったらブックマークを表示しない
		if ("1".equals(getString(R.string.app_use_confitweb)) && !this.isLogin()) {
			bookmarkBtn.setVisibility(View.INVISIBLE);
		}

		_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Passes the full map size, 3500 and 5500, and the closed booth's code to
						// the page, then records the code so the next different booth clears its
						// highlight.
						_webView.loadUrl("javascript:initMargin(" + MAP_PART_WIDTH * WIDTH_PARTS_COUNT + ","
							+ MAP_PART_HEIGHT * HEIGHT_PARTS_COUNT + ",'" + escapeJs(exhibitor.getCode()) + "')");
						_beforeClickCode = exhibitor.getCode();
					}
				});
			}
		});

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// E.g. a 1080 px wide screen gives a 1026 px dialog, anchored to the bottom and raised by
		// a third of the map's height.
		int dialogWidth = (int) (dm.widthPixels * 0.95);
		WindowManager.LayoutParams lp = _dialog.getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.gravity = Gravity.BOTTOM;
		lp.y = _webView.getHeight() / 3;
		_dialog.getWindow().setAttributes(lp);
		_dialog.setCanceledOnTouchOutside(true);
		_dialog.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_boothnumber_btn:
			// Entries read "boothNumber name" in the same order as _mapExhibitors, so the picker's
			// current item indexes the list.
			String[] arrExhibitors = new String[_mapExhibitors.size()];
			for (int i = 0; i < _mapExhibitors.size(); i++) {
				arrExhibitors[i] = _mapExhibitors.get(i).getBoothNumber() + " " + _mapExhibitors.get(i).getName();
			}

			final CustomBoothPickerDialog dialog = new CustomBoothPickerDialog(this, arrExhibitors);
			dialog.setTitle(R.string.exhibitor_company);
			Button btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Exhibitor exhibitor = _mapExhibitors.get(dialog.getCurrentItem());
					// Starts a fresh map with the chosen exhibitor and finishes this one, so
					// onCreate's auto-click path opens that booth.
					Intent intent = new Intent(BoothActivity.this, BoothActivity.class);
					intent.putExtra("EXHIBITOR", exhibitor);
					startActivity(intent);
					finish();
					dialog.cancel();
				}
			});

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// 企業の位置にスクロールさせる
	private void scrollToExhibitor(Exhibitor exhibitor) {
		// Both coordinates are offset by 5000 page px; the view size is divided by the scale to
		// get page px.
		double mapMargin = 5000.0;
		double exLx = exhibitor.getLx();
		double exWidth = exhibitor.getRx() - exhibitor.getLx();
		double exLy = exhibitor.getLy();
		double dispWidth = _webView.getWidth()/_webView.getScale();
		double dispHeight = _webView.getHeight()/_webView.getScale();
		// Centres the booth horizontally and puts its top edge two thirds down the view; e.g. lx
		// 1000, width 60, view 400 page px wide gives x = 5000 + 1000 + 30 − 200 = 5830.
		double pointX = mapMargin + exLx + (exWidth/2) - (dispWidth/2);
		double pointY = mapMargin + exLy - ((double) 2/3 * dispHeight);

		_webView.loadUrl("javascript:window.scrollTo(" + Math.ceil(pointX) + ", " + Math.ceil(pointY) + ")");
	}

    @Override
    public void onConfitSyncFinish(boolean isFinished) {

    }

    private ServiceConnection _connection = new ServiceConnection() {

    /** Callback for when a service has been connected. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only when confit web is used is the service reference taken and the callback handler
        // set, so the handler can reach onConfitSyncFinish.
        if ("1".equals(getString(R.string.app_use_confitweb))) {
            _service = ((ConfitSyncService.ConfitSyncBinder) binder).getService();
            _service.setCallbackHandler(new ConfitSyncCallbackHandler(BoothActivity.this));
        }
        _bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if ("1".equals(getString(R.string.app_use_confitweb))) {
            // Clears the handler so the service no longer holds a handler made for this activity.
            _service.setCallbackHandler(null);
        }
        _bound = false;
    }
    };
}
