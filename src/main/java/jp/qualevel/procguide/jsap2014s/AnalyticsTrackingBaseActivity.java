/*
 * Base activity that reports screen views to Google Analytics and, on each start, offers to
 * restart the app when a data update is flagged. When AppSetting.ANALYTICS_FLG is set, onCreate
 * gets a tracker, onStart gets it again and sends a view named by getScreenName, and onStop closes
 * it. This sends one view per visible period. The update prompt reads a flag from
 * GlobalPreferences and clears it whichever button is chosen.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.StringUtils;

/**
 * GoogleAnalytics追跡Activityの基本機能を提供する
 *
 */
public abstract class AnalyticsTrackingBaseActivity extends Activity {

    /** analytics */
    private GoogleAnalytics _analytics;

    /** tracker */
    private Tracker _tracker;

    /** 計測単位の名前 */
    private String _screenName;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSetting.ANALYTICS_FLG) {
            // ページトラッキング実装
            _analytics = GoogleAnalytics.getInstance(this.getApplicationContext());
            // With the flag off, _analytics and _tracker stay null. getTracker then returns null,
            // and the onStart and onStop branches must stay guarded by the same flag.
            _tracker = _analytics.getTracker(this.getString(R.string.ga_trackingId));
            _tracker.setAppName(getString(R.string.app_name));
        }
    }


    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // ページトラッキング追加
        if (AppSetting.ANALYTICS_FLG) {
            // A view is sent on every start, paired with closing the tracker in onStop, so the
            // tracker closed there is got again here.
            _tracker = _analytics.getTracker(this.getString(R.string.ga_trackingId));
            _tracker.setAppName(getString(R.string.app_name));
            _tracker.sendView(getScreenName());
        }

        final GlobalPreferences preferences = GlobalPreferences.getInstance(this);
        String updateFlg = preferences.getAttribute(AppSetting.DATA_UPDATE_NEEDED);

        // Only the exact string "1" shows the prompt; a missing value or any other string leaves
        // it hidden.
        if ("1".equals(updateFlg)) {
            final AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.label_dataupdate);
            ab.setMessage(R.string.msg_dataupdate);

            ab.setPositiveButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // The flag is cleared before StartingActivity is launched, so the prompt does
                    // not reappear as activities start again.
                    preferences.setAttribute(AppSetting.DATA_UPDATE_NEEDED, "0");
                    Intent startingIntent = new Intent(getApplicationContext(), StartingActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // StartingActivity in the task, so the user lands back on it with those
                    // activities removed.
                    startingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startingIntent);
                }
            });

            ab.setNegativeButton(this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Cancel also clears the flag, so the prompt appears once per flagged update.
                    preferences.setAttribute(AppSetting.DATA_UPDATE_NEEDED, "0");
                }
            });

            ab.show();
        }
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (AppSetting.ANALYTICS_FLG) {
            // トラッキングを終了する
            _analytics.closeTracker(_tracker);
        }
    }

    /**
     * Trackerを取得する<br>
     *
     * @return Tracker
     */
    public Tracker getTracker() {
        return _tracker;
    }

    /**
     * 計測単位の名前を取得する。 <br>
     *
     * @return 計測単位の名前
     */
    public String getScreenName() {
        // Looks for a string resource named exactly like the class, e.g. AccessMapActivity;
        // getIdentifier returns 0 when no such resource exists.
        String className = this.getClass().getSimpleName();

        int id = getResources().getIdentifier(className, "string", getPackageName());

        // The name is resolved once and then cached, and a non-blank value given through
        // setScreenName is kept as is. If the resource is missing or blank, the simple class name
        // is used.
        if (StringUtils.isBlank(_screenName)) {
            if (id != 0) {
                _screenName = getString(id);
            }
            if (StringUtils.isBlank(_screenName)) {
                _screenName = this.getClass().getSimpleName();
            }
        }
        return _screenName;
    }

    /**
     * 計測単位の名前を設定する。 <br>
     *
     * @param screenName
     */
    public void setScreenName(String screenName) {
        // Setting this before onStart runs makes the view sent there use this name instead of the
        // resource lookup.
        this._screenName = screenName;
    }

}
