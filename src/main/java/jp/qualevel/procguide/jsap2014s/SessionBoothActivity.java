package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.DecimalFormat;
import java.util.Locale;

import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.util.DeviceUtils;

/**
 * セッションブース表示用Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public final class SessionBoothActivity extends CommonMenuActivity {
    /** マーカーの横サイズ */
    private static final int MARKER_WIDTH = 69;

    /** マーカーの縦サイズ */
    private static final int MARKER_HEIGHT = 105;

    /** セッションの地図分割縦数 */
    private static final int HEIGHT_PARTS_COUNT = 6;

    /** セッションの地図分割横数 */
    private static final int WIDTH_PARTS_COUNT = 7;
    
    /** セッションの地図分割単位サイズ横 */
    private static final int MAP_PART_WIDTH = 300;

    /** セッションの地図分割単位サイズ縦 */
    private static final int MAP_PART_HEIGHT = 500;

    /** セッションの初期倍率 */
    private static final double INITIAL_SCALE_SEMINAR = 2.0;

    /** セッション以外の初期倍率 */
    private static final double INITIAL_SCALE_NORMAL = 1.0;
    
    /** Webビュー */
    private WebView _webView;

    /** 対象となるセッション情報 */
    private Session _seminar = null;

    /** プログレスダイアログ */
    private ProgressDialog _progressDialog = null;

    /** マーカーのX座標ピクセル */
    private int _markerPositionX;

    /** マーカーのY座標ピクセル */
    private int _markerPositionY;

    /** 初回描画時のみマーカー位置へスクロールするためのフラグ */
    private boolean _first = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル設定のため、先にレイアウトを設定
        setContentView(R.layout.booth);
        setTitle(R.string.eventinfo_programmap);

        // インテントよりデータを取得
        Intent intent = getIntent();
        // Without this extra _seminar stays null and both marker coordinates stay 0, so only the
        // plain map is drawn and no scroll is set up.
        if (intent.hasExtra("SESSION")) {
            _seminar = (Session) intent.getSerializableExtra("SESSION");

            PlaceDao placeDao = new PlaceDao(this);
            // lx and ly are used as pixel positions on the full 2100 by 3000 map, both for the
            // marker and for the first scroll.
            Place place = placeDao.findById(_seminar.getPlaceId());

            _markerPositionX = place.getLx();
            _markerPositionY = place.getLy();
        }

        // ビューを取得
        _webView = (WebView) findViewById(R.id.booth_map);
        // WebViewの設定
        WebSettings settings = _webView.getSettings();
        // The wide viewport lets the viewport meta tag in the generated HTML control scaling, and
        // overview mode fits the page width at load.
        settings.setBuiltInZoomControls(true);
        // JavaScript is turned on so the page's booth.js can run; the class-level SuppressLint
        // covers the lint warning this raises.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The client pairs each page start with a new progress dialog and each page finish with
        // dismissing it.
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // ロード中ダイアログの表示(読み込み開始時)
                _progressDialog = new ProgressDialog(SessionBoothActivity.this);
                _progressDialog.setMessage(getResources().getText(R.string.label_loading));
                _progressDialog.setIndeterminate(true);
                _progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // ロード中ダイアログの非表示(読み込み終了時)
                _progressDialog.dismiss();
                // The field is cleared once the dialog is closed, so no closed dialog stays
                // referenced.
                _progressDialog = null;
            }
        });

        // HTMLを読み込む
        _webView.loadDataWithBaseURL("file:///android_asset/", buildBackgroundHtml(), "text/html", "utf-8", null);

        // セミナからの遷移時のみ
        if (_seminar != null && (_markerPositionX != 0 || _markerPositionY != 0)) {
            // A picture listener is called on every redraw, including zooming and panning, so
            // _first limits the scroll to the first one.
            _webView.setPictureListener(new WebView.PictureListener() {
                @Override
                public void onNewPicture(WebView view, Picture picture) {
                    if (_first) {
                        // マーカーが画面中央に来るようにスクロール
                        WindowManager windowManager =  (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay();

                        // Map coordinates are multiplied by the current zoom to get content
                        // pixels, then half the display size is subtracted. For example, lx 1000
                        // at scale 2.0 on a 720 pixel wide display scrolls x to 2000 - 360 = 1640.
                        double currentScaleRatio = _webView.getScale();
                        _webView.scrollTo((int)((_markerPositionX * currentScaleRatio) - (display.getWidth() / 2.0)),
                                (int)((_markerPositionY * currentScaleRatio) - (display.getHeight() / 2.0)));
                        // Clearing the flag keeps later redraws from pulling the view back to the
                        // marker after the user moves it.
                        _first = false;
                    }
                }
            });
        }
    }

    /**
     * WebView表示用のHTMLを作る
     * @return HTML
     */
    private String buildBackgroundHtml() {
        String filePrefix = "map";

        // Indexes are padded to two digits, so tile x=0, y=0 loads map-01-01.png and the last
        // tile, x=6, y=5, loads map-07-06.png.
        DecimalFormat numberFormat = new DecimalFormat("00");

        // 地図画像読み込み
        String areaPrefix = "";
        // Only an exact match with Locale.JAPAN (ja_JP) picks the jp tiles; a Japanese locale with
        // another or no country falls back to en.
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            // 日本
            areaPrefix = "jp";
        }
        else {
            // それ以外
            areaPrefix = "en";
        }

        // The full map width of 300 × 7 = 2100 pixels is passed in, and the returned value is
        // divided by 100 before it is used as a viewport scale.
        double scale = DeviceUtils.getWebViewScale(this, MAP_PART_WIDTH * WIDTH_PARTS_COUNT) / 100.0;
        StringBuilder html = new StringBuilder();
        // minimum-scale is the device scale itself, while initial-scale is doubled when a marker
        // is shown. For example, a scale of 0.5 gives an initial scale of 1.0 with a marker and
        // 0.5 without one.
        html.append("<!DOCTYPE html>"
                + "<html>"
                + "<head>"
                + "<meta charset=\"UTF-8\" />"
                + "<meta name=\"viewport\" content=\"width=device-width, target-densitydpi=device-dpi, minimum-scale="
                + scale
                + ", initial-scale="
                + (((_seminar != null && (_markerPositionX != 0 || _markerPositionY != 0))
                        ? INITIAL_SCALE_SEMINAR : INITIAL_SCALE_NORMAL) * scale)
                + ", user-scalable=yes\" />"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"html_files/booth.css\" />"
                + "<script src=\"html_files/booth.js\"></script>"
                + "</head>"
                + "<body>"
                + "<div style=\"position:relative\">");

        // Every tile is absolutely positioned, so the column-outer, row-inner order of the loops
        // does not affect the layout.
        for (int x = 0; x < WIDTH_PARTS_COUNT; x++) {
            for (int y = 0; y < HEIGHT_PARTS_COUNT; y++) {
                // Each tile is placed at top 500·y and left 300·x; for example, x=2 and y=1 puts
                // map-03-02.png at top 500 and left 600.
                html.append("<div style=\"")
                   .append("position:absolute;")
                   .append("top:").append(MAP_PART_HEIGHT * y).append("px; ")
                   .append("left:").append(MAP_PART_WIDTH * x).append("px\">")
                   .append("<img src=\"map_files/")
                   .append(areaPrefix).append("/")
                   .append(filePrefix)
                   .append("-").append(numberFormat.format(x + 1))
                   .append("-").append(numberFormat.format(y + 1))
                   .append(".png\" /></div>");
            }
        }

        // マーカー読み込み
        if (_seminar != null && (_markerPositionX != 0 || _markerPositionY != 0)) {
            // The marker's top is lifted by its full height so its bottom edge sits on the place,
            // and its left is moved back by 69/2 = 34 with integer division. For example, lx 1000
            // and ly 800 give left 966 and top 695.
            html.append("<img id=\"marker\" style=\"position:absolute;")
                    .append("top:").append(_markerPositionY - MARKER_HEIGHT).append("px;")
                    .append("left:").append(_markerPositionX - (MARKER_WIDTH / 2)).append("px\" ") // マーカーの横中央を座標に合わせる
                    .append("src=\"html_files/marker.png\" ")
                    .append("width=\"").append(MARKER_WIDTH).append("\" ")
                    .append("height=\"").append(MARKER_HEIGHT).append("\" />");
        }

        html.append("</body></html>");

        return html.toString();
    }
}
