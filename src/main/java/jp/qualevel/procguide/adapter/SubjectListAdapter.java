/*
 * Renders a session's detail list from SessionDetailItem entries in two row kinds. Items with the
 * switch flag set show a session header with schedule, place, category and title, taken from the
 * item's own Session and Place. The rest show one subject from the item's SubjectListItem: code, a
 * title prefixed by a classification label, time, speaker, affiliation and other text, with blank
 * fields hidden. Bookmark and schedule icons come from flags already held on the subject item, so
 * this adapter makes no database lookups. A new view is inflated on every call.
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

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.SubjectListItem;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * セミナーの詳細情報を格納するアダプター
 *
 */
public final class SubjectListAdapter extends ArrayAdapter<SessionDetailItem> {

    /** インフレータ */
    private LayoutInflater _inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param sessionItems リストアイテム
     */
    public SubjectListAdapter(Context context, ArrayList<SessionDetailItem> sessionItems) {
        super(context, 0, sessionItems);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionDetailItem sessionDetailItem = getItem(position);

        View v;
        // A true switch flag selects the session header layout; false selects the subject layout
        // and requires getSubjectItem() to be non-null.
        if(sessionDetailItem.isSwichFlg()){
            v = _inflater.inflate(R.layout.session_item, null);
            TextView schedule = (TextView) v.findViewById(R.id.session_schedule);
            TextView place = (TextView) v.findViewById(R.id.session_place);
            TextView program = (TextView) v.findViewById(R.id.session_program);
            TextView title = (TextView) v.findViewById(R.id.session_title);

            // Parsed with yyyy/MM/dd; the header joins start and end times with " - ", giving for
            // example "<date> 10:00 - 11:30".
            Date d = DateUtils.string2Date(sessionDetailItem.getSession().getDate(), "yyyy/MM/dd");

            schedule.setText( DateUtils.getScreenDate(d) + " " + sessionDetailItem.getSession().getScreenStartTime() + " - " + sessionDetailItem.getSession().getScreenEndTime() );
            // The header fields are set as plain text without HTML parsing, and the place comes
            // from the item itself rather than from a DAO.
            place.setText(sessionDetailItem.getPlace().getScreenPlace());
            program.setText(sessionDetailItem.getSession().getCategory());
            title.setText(sessionDetailItem.getSession().getTitle());
        }else{
            v = _inflater.inflate(R.layout.subject_list_item, null);
            SubjectListItem subjectItem = sessionDetailItem.getSubjectItem();

            TextView code = (TextView) v.findViewById(R.id.subject_code);
            TextView title = (TextView) v.findViewById(R.id.subject_title);
            TextView time = (TextView) v.findViewById(R.id.subject_time);
            TextView speaker = (TextView) v.findViewById(R.id.subject_speaker);
            TextView affiliation = (TextView) v.findViewById(R.id.subject_affiliation);
            TextView other = (TextView) v.findViewById(R.id.subject_other);

            //セミナーコード
            code.setText(subjectItem.getSeminarDetail().getCode());
            //セミナー名
            String kbn = "";
            // The classification is compared with == against the three AppSetting constants in
            // turn; the first match picks its label, and no match leaves kbn empty, so the title
            // shows alone.
            if(AppSetting.SUBJECT_CLASS1 == subjectItem.getSeminarDetail().getClassification()){
                kbn = getContext().getString(R.string.program_subject_classification1);
            }else if(AppSetting.SUBJECT_CLASS2 == subjectItem.getSeminarDetail().getClassification()){
                kbn = getContext().getString(R.string.program_subject_classification2);
            }else if(AppSetting.SUBJECT_CLASS3 == subjectItem.getSeminarDetail().getClassification()){
                kbn = getContext().getString(R.string.program_subject_classification3);
            }
            // Concatenating with a String turns the Spanned from Html.fromHtml into plain text, so
            // the title shows the HTML's text content without styling.
            title.setText(kbn + Html.fromHtml(subjectItem.getSeminarDetail().getTitle()));

            //セミナーの開始時間終了時間
            if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getScreenStartEndTime())){
                // The start–end time string is already formatted on the subject and is shown
                // as-is.
                time.setText(subjectItem.getSeminarDetail().getScreenStartEndTime());
            }else{
                time.setVisibility(View.GONE);
            }
            //演者
            if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getSpeaker())){
                // Speaker, affiliation and other text are parsed as HTML, and each is hidden with
                // GONE when blank.
                speaker.setText(Html.fromHtml(subjectItem.getSeminarDetail().getSpeaker()));
            }else{
                speaker.setVisibility(View.GONE);
            }
            //所属
            if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getAffiliation())){
                affiliation.setText(Html.fromHtml(subjectItem.getSeminarDetail().getAffiliation()));
            }else{
                affiliation.setVisibility(View.GONE);
            }


            //セミナーその他情報
            if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getOther())){
                other.setText(Html.fromHtml(subjectItem.getSeminarDetail().getOther()));
            }else{
                other.setVisibility(View.GONE);
            }
            ImageView seminarBookmarkFlg = (ImageView) v.findViewById(R.id.bookmark_icon);
            ImageView seminarScheduleFlg = (ImageView) v.findViewById(R.id.schedule_icon);
            // INVISIBLE keeps the icon's space, so subject rows keep the same width whether or not
            // a flag is set.
            int visibleMode = subjectItem.getBookmarkFlg() ? View.VISIBLE : View.INVISIBLE;
            seminarBookmarkFlg.setVisibility(visibleMode);

            visibleMode = subjectItem.getScheduleFlg() ? View.VISIBLE : View.INVISIBLE;
            seminarScheduleFlg.setVisibility(visibleMode);


        }

        return v;
    }

}
