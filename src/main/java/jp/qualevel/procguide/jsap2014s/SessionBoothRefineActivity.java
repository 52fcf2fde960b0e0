/*
 * Shows the conference floor map in a WebView as one generated HTML page: a 5×5 grid of tile
 * images with a marker image at each place from PlaceDao.uniquePointPlaces, loaded against the
 * asset folder. A marker tap can reach JavascriptObj.onMarkerClick through the interface
 * registered as "Android". That method looks up the place by id and shows a dialog whose
 * all-sessions entry opens SessionListActivity filtered by the place's point. A progress dialog
 * covers each page load.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.model.Place;

/**
 * 演題[ブース]Activityクラス
 */
public class SessionBoothRefineActivity extends CommonMenuActivity {

    private WebView _webView;
    private ArrayList<Place> _places = null;

    /**
     * Size of each map tile in pixels; the grid is 5 by 5, so the whole map spans 1000 px across
     * and 815 px down.
     */
    final int MAP_PART_WIDTH = 200;
    final int MAP_PART_HEIGHT = 163;
    /**
     * Marker image size; markers are shifted by these values so the marker's bottom centre sits on
     * the place's point.
     */
    final int MARKER_WIDTH = 23;
    final int MARKER_HEIGHT = 35;
    /**
     * Created in onPageStarted, then dismissed and cleared in onPageFinished, so it exists only
     * while a page is loading.
     */
    private ProgressDialog progressDialog = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booth);
        setTitle(R.string.eventinfo_programmap);

        // display map image with markers on it.
        PlaceDao placeDao = new PlaceDao(this);
        // Must be loaded before buildBackgroundHtml runs, since that method reads _places to draw
        // the markers.
        _places = placeDao.uniquePointPlaces();

        _webView = (WebView) findViewById(R.id.booth_map);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Needed so the onclick handlers in the generated markup and the script linked from
        // HTML_PREFIX can run.
        webSettings.setJavaScriptEnabled(true);

        // set callback method for clicking markers
        JavascriptObj jsObj = new JavascriptObj();
        // Exposes jsObj's public methods to page scripts under the name Android.
        _webView.addJavascriptInterface(jsObj, "Android");

        // WebViewClient
        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog = new ProgressDialog(SessionBoothRefineActivity.this);
                progressDialog.setMessage(getResources().getText(R.string.label_loading));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
                progressDialog = null;
            }
        });

        // ふたつめの引数はデフォルトのURLです.
        // アセットをURLとすることで、cssやjsのファイルを相対パスで参照できます。
        _webView.loadDataWithBaseURL("file:///android_asset/", buildBackgroundHtml(), "text/html",
                "utf-8", null);
        // 100 means 100 percent, so tiles start at their natural pixel size and the built-in zoom
        // controls scale from there.
        _webView.setInitialScale(100);
    }

    private String buildBackgroundHtml() {
        // Pads tile indices to two digits, so column 1, row 3 becomes map-01-03.png.
        DecimalFormat df = new DecimalFormat("00");

        StringBuffer sBuffer = new StringBuffer(HTML_PREFIX);
        // Outer index i is the column and sets left; inner j is the row and sets top. For example,
        // i=2, j=1 places map-03-02.png at left 400px, top 163px.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                sBuffer.append("<div style=\"position:absolute;top:")
                        .append(j * MAP_PART_HEIGHT);
                sBuffer.append("px; left:").append(i * MAP_PART_WIDTH)
                        .append("px\">");
                sBuffer.append("<img src=\"map_files/map-").append(df.format(i + 1)).append("-");
                sBuffer.append(df.format(j + 1)).append(".png\" /></div>");
            }
        }
        // draw all markers on map
        if (_places != null && _places.size() != 0) {
            for (int i = 0; i < _places.size(); i++) {
                Place place = _places.get(i);
                // MARKER_WIDTH / 2 is integer division, giving 11. A place at x 300, y 200 gets
                // left 289.0 and top 165.0, written into the style as double text.
                double markerX = place.getLx() - MARKER_WIDTH / 2;
                double markerY = place.getLy() - MARKER_HEIGHT;

                // Absolute positions resolve against the position:relative div opened in
                // HTML_PREFIX, the same origin as the tiles, so place coordinates are map pixels.
                sBuffer.append("<img class=\"marker\" style=\"position:absolute;top:")
                        .append(markerY).append("px;");
                sBuffer.append("left:").append(markerX).append("px\" ");
                sBuffer.append("src=\"html_files/marker.png\" width=\"")
                        .append(MARKER_WIDTH).append("\" height=\"").append(MARKER_HEIGHT)
                        .append("\" onclick=\"onMarkerClick('")
                        .append(place.getId()).append("');\" />");
            }
        }
        sBuffer.append(HTML_SUFFIX);

        return sBuffer.toString();
    }

    /**
     * minimum-scale 0.2 lets the page be zoomed out to a fifth, small enough to see the 1000 px
     * wide map at once.
     */
    static final private String HTML_PREFIX = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><meta name=\"viewport\" content=\"minimum-scale=0.2\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"html_files/booth.css\" /><script src=\"html_files/booth.js\"></script></head><body>"
            + "<div style=\"position:relative\">";

    static final private String HTML_SUFFIX = "</body></html>";

    /* public method called by javascript */
    public class JavascriptObj {

        /**
         * Parses the id, so a non-numeric string throws NumberFormatException. It then loads the
         * place and shows a dialog titled with the place name, listing the entries of
         * R.array.seminar_booth_refine_click_dialog.
         */
        public void onMarkerClick(final String placeId) {
            final PlaceDao dao = new PlaceDao(SessionBoothRefineActivity.this);
            final Place place = dao.findById(Long.parseLong(placeId));

            AlertDialog.Builder ab = new AlertDialog.Builder(
                    SessionBoothRefineActivity.this);
            ab.setTitle(place.getPlace());
            ab.setItems(R.array.seminar_booth_refine_click_dialog,
                    new DialogInterface.OnClickListener() {
                        // The same array is read here so onClick can identify the tapped entry by
                        // its text.
                        String[] items = getResources().getStringArray(
                                R.array.seminar_booth_refine_click_dialog);

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the entry whose text equals program_list_allsession acts;
                            // choosing any other entry just closes the dialog.
                            if (items[which].equals(getString(R.string.program_list_allsession))) {
                                Intent intent = new Intent(SessionBoothRefineActivity.this,
                                        SessionListActivity.class);
                                // These extras select the point branch in
                                // SessionListActivity.onCreate, which lists sessions at the
                                // place's lx/ly and uses the place name as the title.
                                intent.putExtra("intPOINTX",
                                        place.getLx());
                                intent.putExtra("intPOINTY",
                                        place.getLy());
                                intent.putExtra("strSESSION_PLACE",
                                        place.getPlace());
                                startActivity(intent);
                            }
                        }
                    });
            ab.show();
        }
    }

}
