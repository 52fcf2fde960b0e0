/*
 * Renders subject search results as rows of three text blocks. The heading holds the parent
 * session's date and time, place, category and title; the body holds the subject code and title;
 * the sub block holds the labeled speaker, affiliation and keyword. The session is found with
 * SessionDao by the subject's session id, and the place with PlaceDao by the session's place id.
 * The bookmark and schedule icons follow the subject's status in the user database, found by
 * subject code. A fresh bookmark_item view is inflated on every call.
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
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectListItem;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * セミナーの詳細情報を格納するアダプター
 *
 */
public final class SubjectSearchResultListAdapter extends ArrayAdapter<SubjectListItem> {

    /** インフレータ */
    private LayoutInflater _inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param bookmarks リストアイテム
     */
    public SubjectSearchResultListAdapter(Context context, ArrayList<SubjectListItem> bookmarks) {
        super(context, 0, bookmarks);
        _inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * アダプターのビューに詳細情報を格納して返す。
     *
     * @param position リストアイテムの位置
     * @param convertView コンバートビュー
     * @param parent 親
     * @return 設定されたビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is not used; each call inflates a new row.
        View v = _inflater.inflate(R.layout.bookmark_item, null);
        SubjectListItem subjectResultItem = getItem(position);

        Subject subject = subjectResultItem.getSeminarDetail();

        SessionDao sessionDao = new SessionDao(getContext());
        Session session = sessionDao.findById(subject.getSessionId());

        TextView title = (TextView) v.findViewById(R.id.title_text);
        TextView body = (TextView) v.findViewById(R.id.body_text);
        TextView sub = (TextView) v.findViewById(R.id.body_subtext);

        String text = "";

        if(subject != null){
            Date d = DateUtils.string2Date(session.getDate(), "yyyy/MM/dd");
            // The formatted date is followed directly by the start time, then "-", the end time
            // and a newline, for example "<date>10:00-11:30\n".
            text += DateUtils.getScreenDate(d) + session.getScreenStartTime() + "-" + session.getScreenEndTime() + "\n";

            PlaceDao placeDao = new PlaceDao(getContext());
            Place place = placeDao.findById(session.getPlaceId());
            // Appending Html.fromHtml to a String keeps only plain text; each part ends with a
            // newline, so the heading stacks date line, place, category and title.
            text += Html.fromHtml(place.getScreenPlace()) + "\n";
            text += Html.fromHtml(session.getCategory()) + "\n";
            // trim removes leading or trailing whitespace, such as a final newline when the title
            // is empty.
            title.setText((text + Html.fromHtml(session.getTitle())).trim());

            text = "";
            // The body puts the code on one line and the plain-text title below it.
            text += subject.getCode() + "\n";
            body.setText((text + Html.fromHtml(subject.getTitle())).trim());

            // Each optional part is added only when non-blank. Speaker and affiliation end with a
            // newline, and the keyword gets a ":" after its label and no newline. The final trim
            // drops a trailing newline when the keyword is absent.
            text = "";
            if(!StringUtils.isBlank(subject.getSpeaker())){
                text += getContext().getString(R.string.program_list_speaker);
                text += Html.fromHtml(subject.getSpeaker()) + "\n";
            }
            if(!StringUtils.isBlank(subject.getAffiliation())){
                text += getContext().getString(R.string.program_list_affiliation);
                text += Html.fromHtml(subject.getAffiliation()) + "\n";
            }
            if(!StringUtils.isBlank(subject.getKeyword())){
                text += getContext().getString(R.string.program_subject_keyword) + ":";
                text += Html.fromHtml(subject.getKeyword());
            }

            sub.setText(text.trim());
        }

        // One status lookup serves both icons below.
        SubjectStatusDao subjectStatusDao = new SubjectStatusDao(getContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
        SubjectStatus subjectStatus = subjectStatusDao.findByCode(subject.getCode());

        ImageView bookmarkIcon = (ImageView) v.findViewById(R.id.bookmark_icon);
        // Each icon shows only when a status row exists and its flag equals SubjectStatus.TRUE;
        // otherwise it is GONE.
        if(subjectStatus != null && SubjectStatus.TRUE.equals(subjectStatus.getBookmarkFlg())){
            bookmarkIcon.setVisibility(View.VISIBLE);
        }else{
            bookmarkIcon.setVisibility(View.GONE);
        }
        ImageView scheduleIcon = (ImageView) v.findViewById(R.id.schedule_icon);
        if(subjectStatus != null && SubjectStatus.TRUE.equals(subjectStatus.getScheduleFlg())){
            scheduleIcon.setVisibility(View.VISIBLE);
        }else{
            scheduleIcon.setVisibility(View.GONE);
        }
        // The visited icon is always hidden in search results.
        v.findViewById(R.id.visited_icon).setVisibility(View.GONE);

        return v;
    }

}
