/*
 * Renders plain Session objects for the schedule list with the single schedule_item layout,
 * reusing convertView when the list passes one in. Each row gets a date and time heading, the
 * HTML-parsed title, and a place line prefixed by a string resource. A session status read from
 * the user database by session code decides whether the bookmark icon shows. Both the place lookup
 * and the status lookup create a new DAO for every row.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.util.DateUtils;

/**
 * スケジュール画面での一覧を表示するための
 * セッションリストを保持するためのアダプタ。
 *
 */
public final class SessionScheduleListAdapter extends ArrayAdapter<Session> {

    /** インフレータ */
    private LayoutInflater _inflater;
    /** コンテキスト */
    private Context _context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param seminars リストアイテム
     */
    public SessionScheduleListAdapter(Context context, ArrayList<Session> seminars) {
        super(context, 0, seminars);
        _inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Kept for the PlaceDao lookup; the other calls use getContext(), which returns the same
        // context that was passed to super.
        _context = context;

    }

    /**
     * アダプターのビューに詳細情報を格納して返す
     *
     * @param position リストアイテムの位置
     * @param convertView コンバートビュー
     * @param parent 親
     * @return 設定されたビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so a recycled view can be refilled; inside the non-null
        // branch, every field shown is set on both paths and overwrites the previous row's values.
        View v = convertView;

        if (v == null) {
            v = _inflater.inflate(R.layout.schedule_item, null);
        }

        Session session = getItem(position);
        TextView title = (TextView) v.findViewById(R.id.title_text);
        TextView txt = (TextView) v.findViewById(R.id.body_text);
        TextView txt2 = (TextView) v.findViewById(R.id.body_subtext);

        // Only a non-null session fills the row.
        if (session != null) {
            PlaceDao placeDao = new PlaceDao(_context);
            Place place = placeDao.findById(session.getPlaceId());
            Date d = DateUtils.string2Date(session.getDate(), "yyyy/MM/dd");

            title.setText(DateUtils.getScreenDate(d) + " " + session.getScreenStartTime() + "-" + session.getScreenEndTime());
            txt.setText(Html.fromHtml(session.getTitle()));
            if(place != null){
                // The label from program_list_place is prepended to the plain place text; when
                // there is no place the line is set to an empty string rather than hidden.
                txt2.setText(getContext().getString(R.string.program_list_place) + place.getScreenPlace());
            }else{
                txt2.setText("");
            }

            ImageView bookmarkIcon = (ImageView) v.findViewById(R.id.bookmark_icon);
            // Status comes from the user database (DbType.UserDb), keyed by session code; the icon
            // shows only when a status row exists and its bookmark flag equals SessionStatus.TRUE,
            // and is otherwise GONE.
            SessionStatusDao sessionStatusDao = new SessionStatusDao(getContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
            SessionStatus sessionStatus = sessionStatusDao.find_by_code(session.getCode());
            if(sessionStatus != null && SessionStatus.TRUE.equals(sessionStatus.getBookmarkFlg())){
                bookmarkIcon.setVisibility(View.VISIBLE);
            }else{
                bookmarkIcon.setVisibility(View.GONE);
            }
            // The visited icon is always hidden in this list.
            v.findViewById(R.id.visited_icon).setVisibility(View.GONE);
        }
        return v;
    }


}
