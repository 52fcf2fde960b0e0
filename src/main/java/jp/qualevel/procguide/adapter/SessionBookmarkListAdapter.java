/*
 * Fills bookmark_item rows for bookmarked sessions. The title line shows the formatted date. The
 * body shows the time range, the session code when the session_id_display string is "1", and the
 * title. The subtext holds labeled lines for the large section, small section, category and place,
 * with the place looked up through PlaceDao. The schedule icon follows the SessionStatus read
 * through SessionStatusDao. Each getView call builds both DAOs and queries each once.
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
import jp.qualevel.procguide.util.StringUtils;

public final class SessionBookmarkListAdapter extends ArrayAdapter<Session> {

    private LayoutInflater _inflater;

    public SessionBookmarkListAdapter(Context context, ArrayList<Session> lstItems) {
        super(context, 0, lstItems);

        _inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = _inflater.inflate(R.layout.bookmark_item, null);
        }

        Session sessionItem = getItem(position);

        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView body = (TextView) view.findViewById(R.id.body_text);
        TextView sub = (TextView) view.findViewById(R.id.body_subtext);

        if (sessionItem != null) {
        	// The stored date string is parsed as yyyy/MM/dd and shown through getScreenDate.
        	Date dt = DateUtils.string2Date(sessionItem.getDate(), "yyyy/MM/dd");
            title.setText(DateUtils.getScreenDate(dt));

            StringBuilder bo = new StringBuilder();
            // A start of 10:00 and an end of 11:30 give the first body line "10:00-11:30".
            bo.append(sessionItem.getScreenStartTime()).append("-")
                    .append(sessionItem.getScreenEndTime()).append("\n");

            // The code line is switched by a string resource, so its display is decided by the
            // app's resources rather than by this class.
            if("1".equals(getContext().getString(R.string.session_id_display))) {
                bo.append(sessionItem.getCode()).append("\n");
            }
            // Appending the parsed HTML to a StringBuilder keeps only its text, not its styling.
            bo.append(Html.fromHtml(sessionItem.getTitle()));

            // Trimming removes the trailing newline left when the title is empty.
            body.setText(bo.toString().trim());

            // Each present field adds its label, its value and a newline; absent fields add
            // nothing, so the subtext has between zero and four lines.
            String substr = "";
            if(!StringUtils.isBlank(sessionItem.getSection1())) {
                substr += getContext().getString(R.string.program_list_largesec);
                substr += Html.fromHtml(sessionItem.getSection1()) + "\n";
            }
            if(!StringUtils.isBlank(sessionItem.getSection2())) {
                substr += getContext().getString(R.string.program_list_smallsec);
                substr += Html.fromHtml(sessionItem.getSection2()) + "\n";
            }
            if(!StringUtils.isBlank(sessionItem.getCategory())) {
                substr += getContext().getString(R.string.program_list_category);
                substr += Html.fromHtml(sessionItem.getCategory()) + "\n";
            }
            PlaceDao placeDao = new PlaceDao(getContext());
            // A place id with no matching row leaves out the place line entirely.
            Place place = placeDao.findById(sessionItem.getPlaceId());
            if(place != null) {
                substr+= getContext().getString(R.string.program_list_place);
                substr += Html.fromHtml(place.getScreenPlace());
            }

            // The trim removes the final newline left by the last section or category line when no
            // place follows.
            sub.setText(substr.trim());
        }

        // スケジュールに追加済みはアイコン表示する
        ImageView scheduleIcon = (ImageView)view.findViewById(R.id.schedule_icon);
        // Session status is read from the database selected by DbType.UserDb.
        SessionStatusDao sessionStatusDao = new SessionStatusDao(getContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
        SessionStatus sessionStatus = sessionStatusDao.find_by_code(sessionItem.getCode());
        // Both branches set visibility so a recycled row does not keep another session's schedule
        // icon.
        if ((sessionStatus != null) &&
            (SessionStatus.TRUE.equals(sessionStatus.getScheduleFlg()))
           ) {
            scheduleIcon.setVisibility(View.VISIBLE);
        }
        else {
            scheduleIcon.setVisibility(View.GONE);
        }

        // 訪問済みのアイコンは非表示とする
        view.findViewById(R.id.visited_icon).setVisibility(View.GONE);

        return view;
    }
}
