/*
 * Renders a session list in which items flagged as separators become a single heading row and all
 * other items become a session card. For a card, getView looks up the venue through PlaceDao by
 * place id and parses the session date with the pattern yyyy/MM/dd. It then fills the code, title,
 * sections, category, date-time range, venue and bookmark/schedule icons. Blank optional fields
 * and a missing venue hide their views with GONE. Title and section strings are parsed as HTML,
 * and a new view is inflated on every call.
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
 * セッション一覧リストアダプタ
 */
public final class WithdrawSessionListAdapter extends
		ArrayAdapter<SessionListItem> {
	private LayoutInflater _inflater;

	public WithdrawSessionListAdapter(Context context,
			ArrayList<SessionListItem> sessionItems) {
		super(context, 0, sessionItems);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SessionListItem item = this.getItem(position);

		if (!item.getSepFlg()) {
			view = this._inflater.inflate(R.layout.withdraw_session_item, null);

			// header
			TextView code = (TextView) view.findViewById(R.id.seminar_code);
			TextView title = (TextView) view.findViewById(R.id.seminar_title);
			TextView large = (TextView) view.findViewById(R.id.seminar_large_sec);
			TextView small = (TextView) view.findViewById(R.id.seminar_small_sec);
			TextView category = (TextView) view
					.findViewById(R.id.seminar_category);
			TextView date = (TextView) view.findViewById(R.id.seminar_date);
			TextView place = (TextView) view.findViewById(R.id.seminar_place);
			ImageView bookmark = (ImageView) view
					.findViewById(R.id.bookmark_icon);
			ImageView schedule = (ImageView) view
					.findViewById(R.id.schedule_icon);

			Session seminar = item.getSession();
			// A new PlaceDao is created for each row, so every session card built runs its own
			// venue lookup.
			PlaceDao placeDao = new PlaceDao(getContext());
			Place placeObj = placeDao.findById(seminar.getPlaceId());
			// The stored date must follow yyyy/MM/dd; the parsed Date is only used to build the
			// displayed day through DateUtils.getScreenDate.
			Date dateObj = DateUtils.string2Date(seminar.getDate(), "yyyy/MM/dd");

			// value

			// セミナーID
			if ("1".equals(getContext().getString(R.string.session_id_display))) {
				code.setText(seminar.getCode());
			}

			// タイトル
			title.setText(Html.fromHtml(seminar.getTitle()));

			// 大区分
			if (!StringUtils.isBlank(seminar.getSection1())) {
				large.setText(Html.fromHtml(seminar.getSection1()));
			} else {
				large.setVisibility(View.GONE);
			}

			// 小区分
			if (!StringUtils.isBlank(seminar.getSection2())) {
				small.setText(Html.fromHtml(seminar.getSection2()));
			} else {
				small.setVisibility(View.GONE);
			}

			// カテゴリ
			if (!StringUtils.isBlank(seminar.getCategory())) {
				category.setText(seminar.getCategory());
			} else {
				category.setVisibility(View.GONE);
			}

			// 日付
			StringBuilder builder = new StringBuilder();
			builder.append(DateUtils.getScreenDate(dateObj)).append(" ");
			builder.append(seminar.getScreenStartTime()).append("-");
			builder.append(seminar.getScreenEndTime());
			date.setText(builder.toString());

			// 会場
			if (placeObj != null) {
				place.setText(placeObj.getScreenPlace());
			} else {
				place.setVisibility(View.GONE);
			}

			// ブックマークフラグ
			bookmark.setVisibility((item.getBookmarkFlg()) ? View.VISIBLE : View.INVISIBLE);

			// 日程フラグ
			schedule.setVisibility((item.getScheduleFlg()) ? View.VISIBLE : View.INVISIBLE);

		} else {
			// Separator items carry only a heading string, taken from getSepItem.
			view = this._inflater.inflate(R.layout.item_separator, null);
			TextView sepItem = (TextView) view.findViewById(R.id.separator_item);
			sepItem.setText(item.getSepItem());
		}
		return view;
	}

}
