/*
 * Renders Subject objects for the schedule list with schedule_item rows, reusing convertView when
 * it is given. For each subject it looks up the parent Session by the subject's session id and
 * uses that session's title as the heading, with the subject title below it. A sub line is built
 * from label-prefixed affiliation and speaker. The bookmark icon follows the subject's status in
 * the user database, found by subject code. Each row creates its own SessionDao and
 * SubjectStatusDao.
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

import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 講演リスト保持するアダプタ
 *
 */
public final class SubjectScheduleListAdapter extends ArrayAdapter<Subject> {

    /** インフレータ */
    private LayoutInflater _inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param seminars リストアイテム
     */
    public SubjectScheduleListAdapter(Context context, ArrayList<Subject> seminars) {
        super(context, 0, seminars);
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
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.schedule_item, null);
        }

        Subject subject = getItem(position);
        SessionDao sessionDao = new SessionDao(getContext());
        // The heading shows the session this subject belongs to, not the subject itself.
        Session session = sessionDao.findById(subject.getSessionId());
        TextView title = (TextView) v.findViewById(R.id.title_text);
        TextView txt = (TextView) v.findViewById(R.id.body_text);
        TextView txt2 = (TextView) v.findViewById(R.id.body_subtext);
        // Empty defaults keep the label logic below working when there are no values to show.
        String affiliation = "";
        String speaker = "";
        if(subject != null){
            title.setText(Html.fromHtml(session.getTitle()));
            txt.setText(Html.fromHtml(subject.getTitle()));


            affiliation = subject.getAffiliation();
            speaker = subject.getSpeaker();
        }
        // A label is prepended only to a non-blank value, so a blank field contributes nothing.
        if(!StringUtils.isBlank(affiliation)){
            affiliation = getContext().getString(R.string.program_list_affiliation) + affiliation;
        }
        if(!StringUtils.isBlank(speaker)){
            speaker = getContext().getString(R.string.program_list_speaker) + speaker;
        }

        // When both parts are present they are joined with <br> onto two lines; otherwise plain
        // concatenation gives whichever part exists, or "" when both are blank, so a recycled
        // view's old text is cleared.
        if(!StringUtils.isBlank(affiliation) && !StringUtils.isBlank(speaker)){
            // The whole string is parsed as HTML, so <br> becomes a line break and any markup in
            // the values is rendered.
            txt2.setText(Html.fromHtml(affiliation + "<br>"  + speaker ));
        }else{
            txt2.setText(Html.fromHtml(affiliation + speaker  ));
        }


        ImageView bookmarkIcon = (ImageView) v.findViewById(R.id.bookmark_icon);
        // Status comes from the user database by subject code; the icon shows only when a status
        // row exists and its bookmark flag equals SubjectStatus.TRUE, and is otherwise GONE.
        SubjectStatusDao subjectStatusDao = new SubjectStatusDao(getContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
        SubjectStatus subjectStatus = subjectStatusDao.findByCode(subject.getCode());
        if(subjectStatus != null && SubjectStatus.TRUE.equals(subjectStatus.getBookmarkFlg())){
            bookmarkIcon.setVisibility(View.VISIBLE);
        }else{
            bookmarkIcon.setVisibility(View.GONE);
        }
        // The visited icon is always hidden here.
        v.findViewById(R.id.visited_icon).setVisibility(View.GONE);

        return v;
    }
}
