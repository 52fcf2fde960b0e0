/*
 * Renders search results into search_result_item rows. Each result is a SessionDetailItem that
 * pairs a subject with its session and place. The upper part shows the subject: its code, a
 * classification prefix chosen against the AppSetting SUBJECT_CLASS constants, the title, and
 * time, speaker, affiliation and other lines that are hidden when blank. The lower part shows the
 * session: formatted date with start and end times, place, category and title. Bookmark and
 * schedule icons follow flags on the subject item.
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

public final class SearchListAdapter extends ArrayAdapter<SessionDetailItem> {

    private LayoutInflater _inflater;

    public SearchListAdapter(Context context, ArrayList<SessionDetailItem> lstItems) {
        super(context, 0, lstItems);

        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionDetailItem sessionItem = getItem(position);
        // A fresh row is inflated every call; since the blank checks below only ever set GONE and
        // never restore VISIBLE, a reused row could keep fields hidden from an earlier result.
        View view = _inflater.inflate(R.layout.search_result_item, null);

        SubjectListItem subjectItem = sessionItem.getSubjectItem();

        TextView code = (TextView)view.findViewById(R.id.subject_code);
        TextView title = (TextView)view.findViewById(R.id.subject_title);
        TextView time = (TextView)view.findViewById(R.id.subject_time);
        TextView speaker = (TextView)view.findViewById(R.id.subject_speaker);
        TextView affiliation = (TextView)view.findViewById(R.id.subject_affiliation);
        TextView other = (TextView)view.findViewById(R.id.subject_other);

        code.setText(subjectItem.getSeminarDetail().getCode());

        String kbn = "";

        // When the classification matches none of the three constants, kbn stays empty and the
        // title has no prefix.
        if(AppSetting.SUBJECT_CLASS1 == subjectItem.getSeminarDetail().getClassification()) {
            kbn = getContext().getString(R.string.program_subject_classification1);
        }
        else if(AppSetting.SUBJECT_CLASS2 == subjectItem.getSeminarDetail().getClassification()) {
            kbn = getContext().getString(R.string.program_subject_classification2);
        }
        else if(AppSetting.SUBJECT_CLASS3 == subjectItem.getSeminarDetail().getClassification()) {
            kbn = getContext().getString(R.string.program_subject_classification3);
        }

        // Joining the prefix to the parsed HTML converts it to a plain String, so entities are
        // decoded but any styling is dropped.
        title.setText(kbn + Html.fromHtml(subjectItem.getSeminarDetail().getTitle()));

        if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getScreenStartEndTime())) {
            time.setText(subjectItem.getSeminarDetail().getScreenStartEndTime());
        }
        else {
            // GONE collapses the line so a missing time leaves no blank gap in the row.
            time.setVisibility(View.GONE);
        }

        if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getSpeaker())) {
            speaker.setText(Html.fromHtml(subjectItem.getSeminarDetail().getSpeaker()));
        }
        else {
            speaker.setVisibility(View.GONE);
        }

        if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getAffiliation())) {
            affiliation.setText(Html.fromHtml(subjectItem.getSeminarDetail().getAffiliation()));
        }
        else {
            affiliation.setVisibility(View.GONE);
        }

        if(!StringUtils.isBlank(subjectItem.getSeminarDetail().getOther())) {
            other.setText(Html.fromHtml(subjectItem.getSeminarDetail().getOther()));
        }
        else {
            other.setVisibility(View.GONE);
        }

        ImageView bookmarkIcon = (ImageView)view.findViewById(R.id.bookmark_icon);
        ImageView scheduleIcon = (ImageView)view.findViewById(R.id.schedule_icon);
        // INVISIBLE keeps the icon's space, so rows with and without icons keep the same layout,
        // unlike the GONE text fields above.
        bookmarkIcon.setVisibility(subjectItem.getBookmarkFlg()  ? View.VISIBLE : View.INVISIBLE);
        scheduleIcon.setVisibility(subjectItem.getScheduleFlg() ? View.VISIBLE : View.INVISIBLE);

        TextView schedule = (TextView)view.findViewById(R.id.session_schedule);
        TextView place = (TextView)view.findViewById(R.id.session_place);
        TextView program = (TextView)view.findViewById(R.id.session_program);
        TextView sesTitle = (TextView)view.findViewById(R.id.session_title);

        // The session date is expected in yyyy/MM/dd form and is reformatted for display by
        // getScreenDate.
        Date sessionDate = DateUtils.string2Date(sessionItem.getSession().getDate(), "yyyy/MM/dd");

        // Builds the screen date, a space, then start and end times joined by " - ".
        schedule.setText(DateUtils.getScreenDate(sessionDate) + " " + sessionItem.getSession().getScreenStartTime() +
                " - " + sessionItem.getSession().getScreenEndTime());

        place.setText(Html.fromHtml(sessionItem.getPlace().getScreenPlace()));

        // A blank category is set to empty text explicitly instead of being hidden, so the line
        // keeps its place.
        if(StringUtils.isBlank(sessionItem.getSession().getCategory())) {
            program.setText("");
        }
        else {
            program.setText(Html.fromHtml(sessionItem.getSession().getCategory()));
        }

        // Parsing an empty string gives empty text, matching the category handling above.
        if(StringUtils.isBlank(sessionItem.getSession().getTitle())) {
            sesTitle.setText(Html.fromHtml(""));
        }
        else {
            sesTitle.setText(Html.fromHtml(sessionItem.getSession().getTitle()));
        }

        return view;
    }
}
