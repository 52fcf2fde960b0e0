/*
 * Renders subject rows. getView reuses convertView when one is given and otherwise inflates
 * withdraw_subject_item. It fills the code, the HTML-parsed title, speaker, affiliation and
 * keyword from the item's Subject. The bookmark and schedule icons are toggled from the item's own
 * flags.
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

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectListItem;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 講演一覧リストアダプタ
 */
public final class WithdrawSubjectListAdapter extends
		ArrayAdapter<SubjectListItem> {
	private LayoutInflater _inflater;

	public WithdrawSubjectListAdapter(Context context,
			ArrayList<SubjectListItem> subjectItems) {
		super(context, 0, subjectItems);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because views are recycled, each optional field below sets VISIBLE as well as GONE;
		// without that, a field hidden for an earlier row would stay hidden here.
		View view = convertView;
		if (view == null) {
			view = this._inflater.inflate(R.layout.withdraw_subject_item, null);
		}

		SubjectListItem item = this.getItem(position);
		Subject seminar = item.getSeminarDetail();

		// header
		TextView code = (TextView) view.findViewById(R.id.subject_code);
		TextView title = (TextView) view.findViewById(R.id.subject_title);
		TextView speaker = (TextView) view.findViewById(R.id.subject_speaker);
		TextView affiliation = (TextView) view.findViewById(R.id.subject_affiliation);
		TextView keyword = (TextView) view.findViewById(R.id.subject_keyword);

		// value
		if (seminar != null) {
			// 講演ID
			code.setText(seminar.getCode());

			// タイトル
			title.setText(Html.fromHtml(seminar.getTitle()));

			// 講演者
			if (!StringUtils.isBlank(seminar.getSpeaker())) {
				speaker.setText(Html.fromHtml(seminar.getSpeaker()));
				speaker.setVisibility(View.VISIBLE);
			} else {
				speaker.setVisibility(View.GONE);
			}

			// 所属
			if (!StringUtils.isBlank(seminar.getAffiliation())) {
				affiliation.setText(Html.fromHtml(seminar.getAffiliation()));
				affiliation.setVisibility(View.VISIBLE);
			} else {
				affiliation.setVisibility(View.GONE);
			}

			// 検索キーワード
			if (!StringUtils.isBlank(seminar.getKeyword())) {
				keyword.setText(Html.fromHtml(seminar.getKeyword()));
				keyword.setVisibility(View.VISIBLE);
			} else {
				keyword.setVisibility(View.GONE);
			}

		}
		// Icons are looked up outside the Subject check so their visibility always follows the
		// current item.
		ImageView bookmark = (ImageView) view.findViewById(R.id.bookmark_icon);
		ImageView schedule = (ImageView) view.findViewById(R.id.schedule_icon);

		// ブックマークフラグ
		bookmark.setVisibility((item.getBookmarkFlg()) ? View.VISIBLE : View.INVISIBLE);

		// 日程フラグ
		schedule.setVisibility((item.getScheduleFlg()) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
