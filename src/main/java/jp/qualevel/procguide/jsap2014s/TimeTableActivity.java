/*
 * Shows one conference day as a grid with one column per venue, where each session is placed by
 * its start time and sized by its length. When the shown day is today, a current-time line is also
 * drawn. onCreate reads the session dates and picks the day from the "strDATE" extra, or today, or
 * the first date. It also wires the scroll and touch handling. onResume picks the session list,
 * starts the minute timer and runs CreateLayoutTask, which builds the header and cell views off
 * the main thread and adds them in onPostExecute. Changing the day or the schedule filter starts a
 * fresh instance of this activity with new extras and finishes the current one, so state is never
 * reset in place.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.ui.HorizontalScrollViewListener;
import jp.qualevel.procguide.ui.ObservableHorizontalScrollView;
import jp.qualevel.procguide.util.DateUtils;

/** 
 * デイリータイムテーブル画面
 */
public final class TimeTableActivity extends CommonMenuActivity implements View.OnClickListener, HorizontalScrollViewListener {
	
	/** 1時間当たりの高さ */
	private static final int COLUMN_HEIGHT = 120;
	
	/** 1段高さ */
	private static final int HEIGHT_REGULATION = 60;
	
	/** 縦方向に配置可能なブロックの数 */
	private static final int COLUMN_VERTICAL_NUM = 19;
	
	/** ブロック1つ当たりの幅 */
	private static final int COLUMN_WIDTH = 150;
	
	/** 開始時刻（6:00の0時認識とする） */
	private static final int START_TIME = 6 * 60;
	
	/** ヘッダ部分スクロールビュー */
	private HorizontalScrollView _headerScrollView;
	
	/** タイムテーブル部リレイアウト */
	private RelativeLayout _timetable;
	
	/** タイムテーブル縦スクロールビュー */
	private ScrollView _timetableVScrollView;
	
	/** タイムテーブル横スクロールビュー */
	private ObservableHorizontalScrollView _timetableHScrollView;
	
	/** ヘッダ部リストレイアウト */
	private LinearLayout _headerLayout;
	
	/** 現在時刻表示View */
	private ImageView _nowTimeView;
	
	/** マイスケジュールチェックボックス */
	private CheckBox _scheduleCheckbox;
	
	/** 前の日ボタン */
	private ImageButton _preBtn;

	/** 次の日ボタン */
	private ImageButton _nextBtn;
	
	/** 現在時刻を描画するタイマー */
	private Timer _timer;
	
	/** 現在時刻を描画するハンドラ */
	private Handler _handler;
	
	/** 開催されているセッション一覧 */
	private ArrayList<Session> _seminars;
	
	/** ブックマーク済みセッション一覧 */
	private ArrayList<String> _bookmarkSessionCodes;
	
	/** マイスケジュール登録済みセッション一覧 */
	private ArrayList<String> _scheduleSessionCodes;
	
	/** 今日の日付 */
	private String _today;
	
	/** 表示する日付 */
	private String _screenDate;
	
	/** 横スクロール状態の判別用（x座標） */
	private float oldX = 0;
	
	/** 横スクロール状態の判別用（y座標） */
	private float oldY = 0;
	
	/** 画面表示用日付一覧 */
	private ArrayList<String> _screenDates = new ArrayList<String>();
	
	/** 日付一覧 */
	private ArrayList<String> _uniqueDates = new ArrayList<String>();
	
	/**
	 * Loads the session dates, decides which date to show and binds the views; the sessions
	 * themselves are loaded later, in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.timetable);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.timetable_window_title);
		
		/* ----查詢資料(Start)---- */
		SessionDao dao = new SessionDao( this );
		// 日付一覧の取得
		_uniqueDates = dao.uniqueDates();
		
		// _screenDates is built in the same order as _uniqueDates, so an index chosen in the date
		// dialog maps back to the stored yyyy/MM/dd value.
		for( int i = 0; i < _uniqueDates.size(); i++ ){
			Date date = DateUtils.string2Date( _uniqueDates.get( i ), "yyyy/MM/dd" );
			_screenDates.add( DateUtils.getScreenDate( date ) );
		}
		/* ----查詢資料(End)---- */
		
		// 今日の日付取得
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
		Calendar now = Calendar.getInstance();
		// _today uses the same yyyy/MM/dd pattern as the stored dates, so onResume can compare it
		// with _screenDate by plain string equality.
		_today = sdf.format(now.getTime());

		// 表示する日付が選択されているか
		if( getIntent().hasExtra( "strDATE" ) ){
			// The day buttons, the date dialog and the schedule checkbox all pass the date this
			// way, and it is used as given.
			_screenDate = getIntent().getStringExtra( "strDATE" );
		}else{
			// The check compares display-formatted strings. If today is not one of the conference
			// days, the first stored date is shown.
			boolean isToday = false;
			// 現在日付がセミナーに含まれているか
			if( _screenDates.contains(DateUtils.getScreenDate( now.getTime() )) ){
				isToday = true;
			}
			// 表示日付選択を今日または、選択可能日の最初の日に設定する
			if( isToday ){
				_screenDate = _today; // 表示する日付
			}else{
				// An empty date list makes ArrayList.get(0) throw IndexOutOfBoundsException here.
				_screenDate = _uniqueDates.get(0);
			}
		}
		
		// 表示日付書き換え
		Button dateChangeButton = ( Button )findViewById( R.id.date_change_btn );
		Date date = DateUtils.string2Date( _screenDate, "yyyy/MM/dd" );
		// The button shows the display form of the chosen day, made by the same formatter used for
		// the dialog entries.
		dateChangeButton.setText( DateUtils.getScreenDate( date ) );
		
		_timetable           = ( RelativeLayout )this.findViewById(R.id.btn_frame);
		_headerScrollView    = ( HorizontalScrollView )findViewById(R.id.header_scroll_view);
		_timetableHScrollView    = ( ObservableHorizontalScrollView )findViewById(R.id.timeline_hscroll_view);
		_timetableVScrollView    = ( ScrollView )findViewById(R.id.timeline_vscroll_view);
		_headerLayout = (LinearLayout)findViewById(R.id.header_layout);
		_nowTimeView  = (ImageView)findViewById(R.id.nowbar_separator);
		_scheduleCheckbox = (CheckBox)findViewById(R.id.schedule_checkbox);
		_preBtn       = (ImageButton)findViewById(R.id.pre_btn);
		_nextBtn      = (ImageButton)findViewById(R.id.next_btn);
		
		// 最終日の場合、次の日ボタンは非表示に設定する
		if( _screenDate.equals( _uniqueDates.get( _uniqueDates.size() - 1 ) ) ){
			_nextBtn.setVisibility( View.INVISIBLE );
		}
		// 最初の日の場合、前の日ボタンは非表示に設定する
		if( _screenDate.equals( _uniqueDates.get( 0 ) ) ){
			_preBtn.setVisibility( View.INVISIBLE );
		}
		
		_scheduleCheckbox.setOnClickListener( this );
		
		// The header consumes every touch, so it cannot be scrolled directly; it only moves
		// through onHorizontalScrollChanged.
		_headerScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Return true means we handled this event. (Consume it.)
                return true;
            }
        });
		
		// Lets one drag move the grid both ways. The vertical ScrollView receives the event, and
		// the change since the last point is applied to the inner horizontal view and to itself.
		// oldX or oldY at 0 means no drag is in progress, so the first event records the start
		// point and moves nothing. Example: previous point (100,200), current point (80,230) gives
		// moveX=20 and moveY=-30, so scrollBy(20,0) and scrollBy(0,-30) are applied.
		_timetableVScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(oldX == 0 || oldY == 0) {
					oldX = event.getX();
					oldY = event.getY();
				}
				
				int moveX = (int)(oldX - event.getX());
				int moveY = (int)(oldY - event.getY());
				
				// The move is applied only when both coordinates changed. After a purely
				// horizontal or vertical step the old point stays put, so that step's distance is
				// carried into the next delta.
				if(oldX != event.getX() && oldY != event.getY()) {
					_timetableHScrollView.scrollBy(moveX, 0);
					_timetableVScrollView.scrollBy(0, moveY);
					
					oldX = event.getX();
					oldY = event.getY();
				}
				
				// 指を離したら座標をリセット
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// Resetting to 0 makes the next drag start fresh. A touch lying exactly at x=0
					// or y=0 is also treated as having no previous point.
					oldX = 0;
					oldY = 0;
				}
				
				// Return false means we didn't handle this event. (Pass it on.)
				return false;
			}
	    });
		
		// Horizontal scrolling of the grid now drives the header through
		// onHorizontalScrollChanged.
		_timetableHScrollView.setHorizontalScrollViewListener(this);
		
		// 初期表示位置を設定
		_timetableVScrollView.post(new Runnable() {
			public void run() {
				// Posting defers the scroll until after layout, so there is content to move. 240
				// pixels at 2 pixels per minute is 120 minutes after 6:00, so the grid opens at
				// 8:00.
				_timetableVScrollView.scrollTo(0, 240);
		    }
		});
	}
	
	/**
	 * Runs on every resume. onPause cancels the timer, so each resume creates a fresh Timer and
	 * reloads the sessions.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_nowTimeView.getLayoutParams();
		
		// 本日の日付の場合のみレッドラインを表示する
		if( _screenDate.equals( _today ) ){
			// レッドラインに紐づくタイマー処理を実行
			_nowTimeView.setLayoutParams(params);
			// The Timer thread cannot touch views, so each tick posts its update to this Handler,
			// which is created on the main thread.
			_handler = new Handler();
			// Timer(true) runs as a daemon thread. The first update comes after 1 second, then one
			// every 60 seconds.
			_timer = new Timer(true);
			_timer.schedule(new TimerTask(){
				public void run(){
					//定期的に実行するメソッド
					_handler.post(new Runnable() {
						public void run() {
							Calendar now = Calendar.getInstance();
							int nowtime = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_nowTimeView.getLayoutParams();
							// The offset is minutes since 6:00 times 120/60, which is 2 pixels per
							// minute. At 9:30, nowtime=570 and (570-360)*2=420 pixels. Before 6:00
							// the margin is negative.
							params.setMargins(0,(nowtime - START_TIME) * COLUMN_HEIGHT / HEIGHT_REGULATION ,0,0);
							_nowTimeView.setLayoutParams(params);
						}
					});
				}
			}, 
			1000, 
			60000
			);
		}else{
			// 現在日付以外はレッドラインを非表示にする
			_nowTimeView.setVisibility(View.INVISIBLE);
		}
		
		// The source list is chosen from the extras: bookmarks only, schedule only, or every
		// session of the day. CreateLayoutTask opens a new column whenever the place id changes,
		// so it needs the list grouped by place.
		SessionDao dao = new SessionDao( this );
		
		// ブックマークの一覧から判断する場合
		if( getIntent().hasExtra( "booleanBOOKMARK" ) && getIntent().getBooleanExtra( "booleanBOOKMARK", false ) ){
			// The checkbox state is set from the extra because onClick reads it to build the next
			// intent.
			_scheduleCheckbox.setChecked(false);
			_seminars = dao.bookmarkListByDateSortPlace( _screenDate );
		}else if( getIntent().hasExtra( "booleanSCHEDULE" ) && getIntent().getBooleanExtra( "booleanSCHEDULE", false ) ){ // マイスケジュールの一覧から判断する場合
			_scheduleCheckbox.setChecked(true);
			_seminars = dao.scheduleListByDateSortPlace( _screenDate );
		}else{	// DBから取得する場合
			_seminars = dao.listByDateForTimeTable( _screenDate );
		}
		
		// The grid is rebuilt on every resume. onPreExecute clears the previous views first, so
		// they are not added twice.
		new CreateLayoutTask().execute();
		
		// 連携しないでの利用の場合、マイスケジュールは非表示にする
		if("1".equals(getString(R.string.app_use_confitweb))
			&& !isLogin()) {
			// The schedule filter is hidden when the app_use_confitweb string is "1" and isLogin()
			// is false.
			_scheduleCheckbox.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		// Cancelling stops further ticks, but a Runnable already posted to the Handler may still
		// run once.
		super.onPause();
		
		// 終了時にタイマーもCancelする
		if(_timer != null) {
			// A Timer exists only once today has been shown, which is why the null check is
			// needed.
			_timer.cancel();
		}
	}
	
	/**
	 * 開始時刻から実行時間の分数を取得
	 * @param time 開始時刻
	 * @return 分数
	 */
	private int getMinutes(String time) {
		// Converts "HH:mm" to minutes since 6:00; for example, "10:15" gives 615-360=255. A part
		// that is not a number leaves minutes at 0, so the result is -360. A string without ":"
		// throws ArrayIndexOutOfBoundsException, which is not caught. Times after midnight such as
		// "01:00" give -300 and so land above the grid.
		int minutes = 0;
		try {
			minutes = Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
		} catch(NumberFormatException ex) {
		}
		minutes -= START_TIME;
		return minutes;
	}
	
	/**
	 * 開始時刻"00:00"から分の文字列部分を取得
	 * @param time 時刻文字列
	 * @return 分の文字列
	 */
	private String getStringMinutes(String time) {
		// Returns the text after the first colon, so "09:05" gives "05".
		return time.split(":")[1];
	}
	
	/**
	 * 各ボタンのクリック処理
	 * @param view クリックされたView
	 */
	public void onClick(View view) {
		// One handler serves the checkbox, the venue headers and the session cells, told apart by
		// view id.
		switch(view.getId()) {
			case R.id.schedule_checkbox : // マイスケジュールチェック
				// Restarts with the same date and the new checked state as "booleanSCHEDULE". No
				// "booleanBOOKMARK" extra is passed, so bookmark mode is dropped.
				Intent checkScheduleIntent = new Intent( this, TimeTableActivity.class );
				checkScheduleIntent.putExtra( "strDATE", _screenDate );
				checkScheduleIntent.putExtra( "booleanSCHEDULE", _scheduleCheckbox.isChecked() );
				startActivity( checkScheduleIntent );
				finish();
				
				// 表示対象のTOAST
				if( _scheduleCheckbox.isChecked() ){
					// The toast names the new mode: schedule only when checked, every session
					// otherwise.
					Toast.makeText( this, getString( R.string.program_timetable_schedule ), Toast.LENGTH_SHORT ).show();
				}else{
					Toast.makeText( this, getString( R.string.msg_show_all ), Toast.LENGTH_SHORT ).show();
				}
				break;
			case R.id.timetable_header : // タイムテーブル上部
				TextView placeCode = (TextView)view.findViewById(R.id.header_placecode);
				// Headers built for an unknown place have an empty code, so tapping them does
				// nothing.
				if( !"".equals( placeCode.getText().toString() ) ){
					Intent placeIntent = new Intent( this, SessionListActivity.class );
					placeIntent.putExtra( "strSESSION_PLACECODE", placeCode.getText() );
					placeIntent.putExtra( "strSESSION_DATE", _screenDate );
					startActivity( placeIntent );
				}
				break;
			case R.id.timetable_item_layout : // タイムテーブルエントリ
				// The code text is always set, even when createTableItemLayout hides the view, so
				// it can serve as the key for SessionActivity.
				TextView seminarCode = (TextView)view.findViewById(R.id.timetable_item_code);
				Intent intent = new Intent(this, SessionActivity.class);
				intent.putExtra( "strSESSION_CODE", seminarCode.getText() );
				startActivity(intent);
				break;
		}
	}

	
	public void onHorizontalScrollChanged(ObservableHorizontalScrollView hScrollView, int x, int y, int oldx, int oldy) {
		// タイムテーブルの横スクロールに合わせて、上部の日付表レイアウト（ヘッダ）を移動
		_headerScrollView.scrollTo(x, 0);
	}
	
	/**
	 * 日付変更
	 */
	public void onDateChangeBtnClick( View view ){
		// The selected index `which` is applied to _uniqueDates, so this relies on _screenDates
		// having been built in the same order in onCreate.
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.label_date );

		String[] availableDates = _screenDates.toArray( new String[0] );
		builder.setItems( availableDates, new DialogInterface.OnClickListener() {
		    public void onClick( DialogInterface dialog,int which ){
				// 選択した日付に遷移
				Intent intent = new Intent( TimeTableActivity.this, TimeTableActivity.class );
				intent.putExtra( "strDATE", _uniqueDates.get( which ) );
				startActivity( intent );
				finish();
		    }
		});
		builder.show();
	}
	
	/**
	 * 前の日に遷移
	 */
	public void onPreBtnClick( View view ){
		Intent intent = new Intent( this, TimeTableActivity.class );
		// The previous date sits one index earlier. The button is hidden on the first day, so the
		// index here is at least 1.
		intent.putExtra( "strDATE", _uniqueDates.get( _uniqueDates.indexOf( _screenDate ) - 1 ) );
		startActivity( intent );
		finish();
		// Called right after startActivity and finish so that this slide animation replaces the
		// default one for the switch.
		overridePendingTransition( R.anim.list_close_enter, R.anim.list_close_exit );
	}

	/**
	 * 次の日に遷移
	 */
	public void onNextBtnClick( View view ){
		Intent intent = new Intent( this, TimeTableActivity.class );
		// The next date sits one index later. The button is hidden on the last day, so the index
		// stays within the list.
		intent.putExtra( "strDATE", _uniqueDates.get( _uniqueDates.indexOf( _screenDate ) + 1 ) );
		startActivity( intent );
		finish();
		overridePendingTransition( R.anim.list_open_enter, R.anim.list_open_exit );
	}
	

	/**
	 * タイムテーブル項目（ヘッダ）を作成します。
	 * @param upperString 上段文字列
	 * @param bottomString 下段文字列
	 * @return 作成されたタイムテーブルヘッダ項目Layout
	 */
	private LinearLayout createHeaderLayout(String upperString, String bottomString) {
		// A header whose bottom text equals the my-schedule string resource gets its own
		// background; every other header gets the normal one.
		LinearLayout headerItemLayout = (LinearLayout)((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timetable_header_item, null);
		if(getString(R.string.program_timetable_myschedule).equals(bottomString)) {
			headerItemLayout.setBackgroundResource(R.drawable.timetable_mys_header_background);
		} else {
			headerItemLayout.setBackgroundResource(R.drawable.timetable_header_background);
		}
		
		TextView headerPlacecode = (TextView)headerItemLayout.findViewById(R.id.header_placecode);
		TextView headerPlace = (TextView)headerItemLayout.findViewById(R.id.header_place);
		
		// TextViewの幅を設定
		headerPlacecode.setWidth(COLUMN_WIDTH - 1);
		headerPlace.setWidth(COLUMN_WIDTH - 1);

		headerPlacecode.setText(upperString);
		headerPlace.setText(bottomString);
		
		final LinearLayout headerLayout = (LinearLayout)headerItemLayout.findViewById(R.id.timetable_header);
		// The listener goes on the inner timetable_header view, because onClick matches that id
		// and reads header_placecode from inside it.
		headerLayout.setOnClickListener(this);
		
		return headerItemLayout;
	}
	
	/**
	 * タイムテーブルレイアウト内にカラム毎の背景色を指定するImageViewを生成します。
	 * @param tableXColumn カラム番号（1始まり）
	 * @return カラム背景のImageView
	 */
	private ImageView createColumnBackground(int tableXColumn) {
		// Column n starts at (n-1)*150 pixels. Its height of 120*19=2280 pixels covers 19 hours
		// from 6:00.
		ImageView bgImageView = new ImageView(this);
		bgImageView.setImageResource(R.drawable.timetable_line_background);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.setMargins((tableXColumn - 1) * COLUMN_WIDTH, 0, 0, 0);
		params.height = COLUMN_HEIGHT * COLUMN_VERTICAL_NUM;
		params.width = COLUMN_WIDTH;
		bgImageView.setLayoutParams(params);
		
		return bgImageView;
	}
	
	/**
	 * タイムテーブル項目を作成します。
	 * @param seminar 表示するセッション
	 * @param tableXColumn カラム番号（1始まり）
	 * @return 作成されたタイムテーブル項目Layout
	 */
	private LinearLayout createTableItemLayout(Session seminar, int tableXColumn) {
		// Builds one session cell: category colours, code, title, presenter, status icons,
		// position and size.
		LinearLayout item_layout = (LinearLayout)((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timetable_item, null);
		
		// 番組識別名
		TextView seminar_code = (TextView)item_layout.findViewById(R.id.timetable_item_code);
		
		item_layout.setBackgroundDrawable(createItemBackground(seminar.getCategoryCode()));
		
		seminar_code.setText(seminar.getCode());
		
		/* ----表示切替処理(Start)---- */
		// セッションコード表示切替
		if( "0".equals( getString(R.string.session_id_display) ) ){
			// When the session_id_display string is "0" the code is hidden, but it is still set,
			// because onClick reads it.
			seminar_code.setVisibility( View.GONE );
		}
		/* ----表示切替処理(End)---- */
		
		// タイトル
		TextView seminar_title = (TextView)item_layout.findViewById(R.id.timetable_item_title);
		// Title and presenter are parsed as HTML, so any markup in the stored text is rendered.
		seminar_title.setText(Html.fromHtml(seminar.getTitle()));
		
		// 論文筆頭者もどき
		TextView seminar_sponser = (TextView)item_layout.findViewById(R.id.timetable_item_sponser);
		seminar_sponser.setText(Html.fromHtml(seminar.getPresenter()));
		
		// ブックマークアイコン処理
		if( _bookmarkSessionCodes.contains( seminar.getCode() ) ){
			item_layout.findViewById(R.id.bookmark_icon).setVisibility(View.VISIBLE);
		}else{
			item_layout.findViewById(R.id.bookmark_icon).setVisibility(View.GONE);
		}
		
		// マイスケアイコン処理
		if( _scheduleSessionCodes.contains( seminar.getCode() ) ){
			item_layout.findViewById(R.id.schedule_icon).setVisibility(View.VISIBLE);
		}else{
			item_layout.findViewById(R.id.schedule_icon).setVisibility(View.GONE);
		}
		
		// レイアウトパラメータ
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: a 10:00–11:30 session in column 2 gets a left margin of 150, a top margin of
		// (600-360)*2=480 and a height of (690-600)*2=180 pixels.
		params.setMargins((tableXColumn - 1) * COLUMN_WIDTH, getMinutes(seminar.getStartTime()) * COLUMN_HEIGHT / HEIGHT_REGULATION, 0, 0);
		params.height = (getMinutes(seminar.getEndTime()) - getMinutes(seminar.getStartTime())) * COLUMN_HEIGHT / HEIGHT_REGULATION;
		params.width = COLUMN_WIDTH;
		item_layout.setLayoutParams(params);
		
		item_layout.setOnClickListener(this);
		
		return item_layout;
	}
	
	/**
	 * カテゴリ毎の背景色を設定する
	 * @param categoryCode カテゴリコード
	 * @return カテゴリ毎に色分けされたStateListDrawable
	 */
	private Drawable createItemBackground(String categoryCode) {
		StateListDrawable backgroundSelector = new StateListDrawable();
		
		// getIdentifier builds the colour name from the category code and returns 0 when no such
		// colour resource exists, which leads to the default below.
		int normalColorId = getResources().getIdentifier("timetable_bg_normal_category_" + categoryCode, "color",  getPackageName());
		// カテゴリ毎のid取得に失敗した場合にデフォルトを指定
		if(normalColorId == 0) {
			normalColorId = R.color.timetable_bg_normal_category_default;
		}
		
		GradientDrawable itemNormal = new GradientDrawable();
		itemNormal.setStroke(1, getResources().getColor(R.color.grey));
		itemNormal.setColor(getResources().getColor(normalColorId));
		// The negative attribute means "not pressed", so each of the two states matches only its
		// own case and their order does not matter.
		backgroundSelector.addState(new int[] { -android.R.attr.state_pressed }, itemNormal);
		
		
		int pressedColorId = getResources().getIdentifier("timetable_bg_pressed_category_" + categoryCode, "color",  getPackageName());
		// カテゴリ毎のid取得に失敗した場合にデフォルトを指定
		if(pressedColorId == 0) {
			pressedColorId = R.color.timetable_bg_pressed_category_default;
		}
		
		GradientDrawable itemPressed = new GradientDrawable();
		itemPressed.setStroke(1, getResources().getColor(R.color.grey));
		itemPressed.setColor(getResources().getColor(pressedColorId));
		// Both states share a 1-pixel grey border, so a press changes only the fill colour.
		backgroundSelector.addState(new int[] { android.R.attr.state_pressed }, itemPressed);
		
		return backgroundSelector;
	}
	
	/**
	 * Carries the views built in doInBackground to onPostExecute, which adds them on the main
	 * thread.
	 */
	private static class LayoutContainer {
		ArrayList<View> headerLayouts;
		ArrayList<View> tableItemLayouts;
	}
	
	/**
	 * タイムテーブル構成を作成するタスク
	 */
	private class CreateLayoutTask extends AsyncTask<Void, Void, LayoutContainer> {
		
		private ProgressDialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work. It shows an indeterminate
			// loading dialog and removes the old header and grid views.
			progressDialog = new ProgressDialog(TimeTableActivity.this);
			progressDialog.setMessage(getResources().getText(R.string.label_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			
			_headerLayout.removeAllViews();
			_timetable.removeAllViews();
		}
		
		@Override
		protected LayoutContainer doInBackground(Void... params) {
			
			// 描画Viewの一時格納場
			ArrayList<View> headerLayouts = new ArrayList<View>();
			ArrayList<View> tableItemLayouts = new ArrayList<View>();
			
			SessionStatusDao ssDao = new SessionStatusDao(TimeTableActivity.this, ConfitDatabaseOpenHelper.DbType.UserDb);
			_bookmarkSessionCodes = ssDao.findBookmarkCodeList();
			_scheduleSessionCodes = ssDao.findScheduleCodeList();
			
			// A null prePlaceId means no column exists yet. Every change of place id opens a new
			// column with a header and a background, so place ids A, A, B, A give columns 1, 1, 2,
			// 3.
			Long prePlaceId = null;
			int tableXColumn= 0;
			if(_seminars != null) {
				for(int i = 0; i < _seminars.size(); i++) {
					Session seminar = _seminars.get(i);

					// 会場が同一でなければヘッダを作成
					if(prePlaceId == null 
						|| prePlaceId.compareTo(seminar.getPlaceId()) != 0) {
						PlaceDao placeDao = new PlaceDao(TimeTableActivity.this);
						// A place that is not found gets a blank header, which onClick ignores
						// because its code is empty.
						Place place = placeDao.findById(seminar.getPlaceId());
						prePlaceId = seminar.getPlaceId();
						
						// The counter is raised before use, so columns are numbered from 1, as
						// createColumnBackground and createTableItemLayout expect.
						tableXColumn += 1;
						
						if(place != null) {
							headerLayouts.add(createHeaderLayout(place.getPlaceCode(), place.getScreenPlace()));
						} else {
							headerLayouts.add(createHeaderLayout("", ""));
						}
						
						// テーブル背景の作成
						tableItemLayouts.add(createColumnBackground(tableXColumn));
					}
					
					// テーブルの項目作成
					tableItemLayouts.add(createTableItemLayout(seminar, tableXColumn));
				}
			}
			
			// 結果格納
			LayoutContainer layoutContainer = new LayoutContainer();
			layoutContainer.headerLayouts = headerLayouts;
			layoutContainer.tableItemLayouts = tableItemLayouts;
			
			return layoutContainer;
		}
		
		@Override
		protected void onPostExecute(LayoutContainer result) {
			
			// ヘッダ全体作成
			for(View headerLayout : result.headerLayouts) {
				// Views are attached here on the main thread, in the order they were built.
				_headerLayout.addView(headerLayout);
			}
			
			// テーブル全体作成
			for(View tableItemLayout : result.tableItemLayouts) {
				_timetable.addView(tableItemLayout);
			}
			
			// 通知から呼び出された場合に画面内にレッドラインを収める
			if(getIntent() != null) {
				// When opened from a notification, the scroll is deferred until after layout. It
				// then targets the top of the time line's visible rectangle, as reported by
				// getChildVisibleRect, minus 300 pixels.
				if(getIntent().getBooleanExtra("booleanFROMNOTIFICATION", false)) {
					_timetableVScrollView.post(new Runnable() {
						public void run() {
							// 表示領域子座標
							Rect corners = new Rect(0,0,0,0);
							Point offset = new Point(0, 0);
							_timetableVScrollView.getChildVisibleRect(_nowTimeView, corners, offset);
							_timetableVScrollView.scrollTo(0, corners.top - 300);
					    }
					});
				}
			}
			
			// The dialog is dismissed only after every view has been added.
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		// Gives the window surface a 32-bit format with an alpha channel.
		super.onAttachedToWindow();
		
		// 半透明設定
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
}
