/*
 * Lists sessions chosen by the launching intent's extras, grouped under date headers, and marks
 * each session found in the user's bookmark or schedule lists. onCreate runs the session query
 * once. onStart binds ConfitSyncService and fills the adapter, which is rebuilt again when the
 * service connects and each time a sync finishes. While bound, and only when the app_use_confitweb
 * string is "1", the activity sets itself as the service's sync callback. Tapping a session row
 * opens SessionActivity with that session.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.qualevel.procguide.adapter.SessionListAdapter;
import jp.qualevel.procguide.confit.ConfitSyncCallbackHandler;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionListItem;
import jp.qualevel.procguide.util.DateUtils;

/* 
 * GuideApp 一覧画面Activityクラス
 */
public final class SessionListActivity extends CommonMenuActivity implements
        AdapterView.OnItemClickListener, ConfitSyncCallbackHandler.OnConfitSyncFinishListener {
    /**
     * Set once in onCreate and reused by every rebuild, so rebuilds refresh the items and flags
     * but never rerun the query.
     */
    private ArrayList<Session> _sessions;
    private ArrayAdapter<SessionListItem> _adapter;
    private ListView _listView;

    private ConfitSyncService _service = null;
    /**
     * Set from bindService's result in onStart and again on connect; onStop unbinds only while it
     * is true.
     */
    private boolean _bound;

    private ServiceConnection _connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                IBinder binder) {
            // The binder is used only when this string is "1"; otherwise _service stays null and
            // no callback handler is set.
            if ("1".equals(getString(R.string.app_use_confitweb))) {
                _service = ((ConfitSyncService.ConfitSyncBinder) binder)
                        .getService();

                _service.setCallbackHandler(new ConfitSyncCallbackHandler(
                        SessionListActivity.this));
            }
            // Rebuilds the list once connected so the bookmark and schedule flags are current.
            updateStatus();
            _bound = true;
        }

        public void onServiceDisconnected(ComponentName name) {
            if ("1".equals(getString(R.string.app_use_confitweb))) {
                // Clears the handler that was set on connect.
                _service.setCallbackHandler(null);
            }
            _bound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.seminar_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.session_list_window_title);

        _adapter = new SessionListAdapter(this, new ArrayList<SessionListItem>());
        _listView = (ListView) findViewById(R.id.seminar_list);
        _listView.setScrollingCacheEnabled(false);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);

        SessionDao dao = new SessionDao(this);
        TextView title = (TextView) findViewById(R.id.window_title);

        // ボタン押下時に渡されたパラメータ
        Intent intent = getIntent();

        // ▼ブースの部分
        if (intent.hasExtra("strSESSION_PLACECODE") && intent.hasExtra("strSESSION_DATE")) {
            String placeCode = getIntent().getStringExtra("strSESSION_PLACECODE");
            String date = intent.getStringExtra("strSESSION_DATE");

            PlaceDao placeDao = new PlaceDao(this);
            Place place = placeDao.findByCode(placeCode);

            title.setText(place.getScreenPlace());
            _sessions = dao.listByDateAndPlace(date, place.getId());

        } else if (intent.hasExtra("strSESSION_DATE")) {
            String strDate = intent.getStringExtra("strSESSION_DATE");
            // The date extra must be in yyyy/MM/dd form for this parse.
            Date date = DateUtils.string2Date(strDate,"yyyy/MM/dd");

            title.setText(DateUtils.getScreenDate(date));
            _sessions = dao.listByDate(strDate);

        } else if (intent.hasExtra("intPOINTX") && intent.hasExtra("intPOINTY")) {
            // These are the point extras sent from the booth map dialog; 0 is the fallback if no
            // int value is stored under a key.
            int seminar_xpoint = intent.getIntExtra("intPOINTX", 0);
            int seminar_ypoint = intent.getIntExtra("intPOINTY", 0);

            title.setText(intent.getStringExtra("strSESSION_PLACE"));
            _sessions = dao.listByPoint(seminar_xpoint, seminar_ypoint);

        } else if (intent.hasExtra("strSESSION_SECTION2")) {
            String sessionSection2 = intent.getStringExtra("strSESSION_SECTION2");

            title.setText(sessionSection2);
            _sessions = dao.listBySmallDep(sessionSection2);

        } else if (intent.hasExtra("strSESSION_PLACECODE")) {
            String placeCode = getIntent().getStringExtra("strSESSION_PLACECODE");
            PlaceDao placeDao = new PlaceDao(this);
            Place place = placeDao.findByCode(placeCode);

            // The title shows the hall followed by the place in parentheses.
            title.setText(place.getHall()
                    + " ("
                    + place.getPlace()
                    + ")");
            _sessions = dao.listByPlaceId(place.getId());

        } else if (intent.hasExtra("srtSESSION_CATEGORY_CODE")) {

            // The key must be spelled exactly as the sender wrote it; the category's display name
            // arrives separately in strSESSION_CATEGORY.
            String categoryCode = intent.getStringExtra("srtSESSION_CATEGORY_CODE");

            String category = intent.getStringExtra("strSESSION_CATEGORY");

            title.setText(category);
            _sessions = dao.listByCategoryCode(categoryCode);

        } else {
            // No recognised extras, so all sessions are listed.
            title.setText(getString(R.string.program_list_allsession));
            _sessions = dao.list();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ConfitSyncService.class);
        // BIND_AUTO_CREATE starts the service if needed; the list is filled at once instead of
        // waiting for the connection.
        _bound = this.bindService(intent, _connection, Context.BIND_AUTO_CREATE);

        setAdapterItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // _bound is set when the binding is asked for, so a binding not yet connected is released too.
        if (_bound) {
            this.unbindService(_connection);
            _bound = false;
        }
    }

    /**
     * Called through ConfitSyncCallbackHandler when a sync ends; the list is rebuilt whatever
     * isFinished holds.
     */
    public void onConfitSyncFinish(boolean isFinished) {
        updateStatus();
    }


    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        SessionListItem listItem = (SessionListItem)parent.getItemAtPosition(position);

        // Date header items carry no session, so taps on them do nothing.
        if(listItem.getSession()!=null){
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("SESSION", listItem.getSession());
            startActivity(intent);
        }
    }

    private void updateStatus() {
        setAdapterItems();
    }

    /**
     * Rebuilds the adapter from _sessions, inserting a header whenever a session's date string
     * differs from the previous one. Sessions dated A, A, B give: header A, s1, s2, header B, s3.
     * Dates are compared in list order, so A, B, A would produce three headers.
     */
    private void setAdapterItems() {
        _adapter.clear();
        // Starting empty gives the first session a header, unless its own date string is empty.
        String preStrDate = "";
        SessionListItem listItem;
        for (Session session : _sessions) {
            if (!preStrDate.equals(session.getDate())) {
                listItem = new SessionListItem();
                listItem.setSepFlg(true);
                Date date = DateUtils.string2Date(session.getDate(),"yyyy/MM/dd");
                listItem.setSepItem(DateUtils.getScreenDate(date));
                _adapter.add(listItem);

                preStrDate = session.getDate();
            }

            listItem = new SessionListItem();
            listItem.setSession(session);
            _adapter.add(listItem);
        }

        // ブックマークフラグとスケジュールフラグのセット
        SessionStatusDao dao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);

        ArrayList<String> bookmarkCodeList = dao.findBookmarkCodeList();
        ArrayList<String> scheduleCodeList = dao.findScheduleCodeList();

        for (int position = 0; position < _adapter.getCount(); position++) {
            SessionListItem sessionItem = _adapter.getItem(position);

            // Header items are skipped because they hold no session code.
            if(!sessionItem.getSepFlg()){
                String sessionCode = sessionItem.getSession().getCode();

                // bookmark
                sessionItem.setBookmarkFlg(bookmarkCodeList.contains(sessionCode));

                // schedule
                sessionItem.setScheduleFlg(scheduleCodeList.contains(sessionCode));
            }
        }
    }
}
