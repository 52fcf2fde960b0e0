/*
 * Turns each SessionListItem into a list row, either a one-text heading row for separator items or
 * a session row for the rest. Session rows are filled from the item's Session plus a Place looked
 * up by the session's place id. getView reads the item at the given position and inflates a new
 * view on every call, so convertView is never reused and nothing from an earlier row carries over.
 * Blank optional text fields are hidden with GONE so they take no space, while the bookmark and
 * schedule icons use INVISIBLE so they keep their space.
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
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionListItem;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * セッションリストアイテムを格納するアダプター
 *
 */
public final class SessionListAdapter extends ArrayAdapter<SessionListItem> {

    /** インフレータ */
    private LayoutInflater _inflater;
    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param sessionItems リストアイテム
     */
    public SessionListAdapter(Context context, ArrayList<SessionListItem> sessionItems) {
        // The resource id 0 is never used for inflation because getView inflates its own layouts;
        // the base class only keeps the list and the context.
        super(context, 0, sessionItems);
        // Fetched once here and shared by every getView call.
        _inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v;
        //取得対象データを取得する。
        SessionListItem sessionItem = getItem(position);



        // A true separator flag selects the heading layout and anything else selects the session
        // layout, so a row's layout can change from call to call.
        if (!sessionItem.getSepFlg()) {
            v = _inflater.inflate(R.layout.seminar_item, null);
            TextView seminarCode = (TextView) v.findViewById(R.id.seminar_code);
            TextView seminarTitle = (TextView) v.findViewById(R.id.seminar_title);
            TextView seminarLs = (TextView) v.findViewById(R.id.seminar_large_sec);
            TextView seminarSs = (TextView) v.findViewById(R.id.seminar_small_sec);
            TextView seminarCat = (TextView) v.findViewById(R.id.seminar_category);
            TextView seminarDate = (TextView) v.findViewById(R.id.seminar_date);
            TextView seminarPlace = (TextView) v.findViewById(R.id.seminar_place);
            ImageView seminarBookmarkFlg = (ImageView) v.findViewById(R.id.bookmark_icon);
            ImageView seminarScheduleFlg = (ImageView) v.findViewById(R.id.schedule_icon);
            TextView seminarOther = (TextView) v.findViewById(R.id.seminar_other);

            Session session = sessionItem.getSession();
            // A new PlaceDao is created and queried for every row built; when the lookup returns
            // null, the place line is hidden further down.
            PlaceDao placeDao = new PlaceDao(getContext());
            Place place = placeDao.findById(session.getPlaceId());
            // The stored date string is parsed with the pattern yyyy/MM/dd and later formatted by
            // DateUtils.getScreenDate for the date line.
            Date d = DateUtils.string2Date(session.getDate(), "yyyy/MM/dd");

            // The session code is shown only when the string resource session_id_display equals
            // "1"; otherwise the code view is left as inflated.
            if("1".equals(getContext().getString(R.string.session_id_display))){
                seminarCode.setText(session.getCode());
            }

            // The title and the optional fields below are parsed as HTML, so markup in the data is
            // rendered as styled text.
            seminarTitle.setText(Html.fromHtml(session.getTitle()));

            // Each optional field follows the same rule: non-blank text is shown, and blank text
            // hides the view with GONE.
            if(!StringUtils.isBlank(session.getSection1())){
                seminarLs.setText(Html.fromHtml(session.getSection1()));
            }else{
                seminarLs.setVisibility(View.GONE);
            }

            if(!StringUtils.isBlank(session.getSection2())){
                seminarSs.setText(Html.fromHtml(session.getSection2()));
            }else{
                seminarSs.setVisibility(View.GONE);
            }

            if(!StringUtils.isBlank(session.getCategory())){
                seminarCat.setText(Html.fromHtml(session.getCategory()));
            }else{
                seminarCat.setVisibility(View.GONE);
            }
            // Builds "<date> <start>-<end>", for example a start of 10:00 and an end of 11:30 give
            // "<date> 10:00-11:30".
            seminarDate.setText(DateUtils.getScreenDate(d) + " " + session.getScreenStartTime() + "-" + session.getScreenEndTime());

            if(place != null){
                seminarPlace.setText(Html.fromHtml(place.getScreenPlace()));
            }else{
                seminarPlace.setVisibility(View.GONE);
            }
            //セッション情報
            if (!StringUtils.isBlank(session.getListOther())) {
                seminarOther.setText(Html.fromHtml(session.getListOther()));
            } else {
                seminarOther.setVisibility(View.GONE);
            }

            // Uses INVISIBLE rather than GONE, so an unset flag still reserves the icon's space in
            // the row.
            int visibleMode = sessionItem.getBookmarkFlg() ? View.VISIBLE : View.INVISIBLE;
            seminarBookmarkFlg.setVisibility(visibleMode);

            visibleMode = sessionItem.getScheduleFlg() ? View.VISIBLE : View.INVISIBLE;
            seminarScheduleFlg.setVisibility(visibleMode);

        } else {
            // Separator rows carry only the item's separator text.
            v = _inflater.inflate(R.layout.item_separator, null);
            TextView sepItem = (TextView) v.findViewById(R.id.separator_item);
            sepItem.setText(sessionItem.getSepItem());
        }

        return v;
    }
}
