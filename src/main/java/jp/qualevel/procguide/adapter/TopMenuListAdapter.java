/*
 * Supplies the rows of the top-screen menu list from TopMenuListItem objects. Each item's initial
 * flag picks between a section-label row and a menu row showing a name, an icon and an optional
 * numeric badge. The constructor gets the layout inflater once and keeps the context, which badge
 * creation needs. getView inflates a fresh row on every call.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.TopMenuListItem;

/**
 * トップ画面メニューリストアダプタ
 */
public final class TopMenuListAdapter extends ArrayAdapter<TopMenuListItem> {
	private static final int BADGE_TEXT_SIZE = 16;
	private LayoutInflater _inflater;
	/**
	 * Hold the views of the row built most recently by getView; each call overwrites them, and
	 * they are not tied to any position.
	 */
	private TextView _topmenuText;
	private ImageView _topmenuIcon;
	private TextView _topmenuIndex;
	private Context _context;

	public TopMenuListAdapter(Context context,
			ArrayList<TopMenuListItem> topmenuItems) {
		// Resource id 0 is passed because getView inflates its own layouts instead of using
		// ArrayAdapter's default row.
		super(context, 0, topmenuItems);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		TopMenuListItem item = this.getItem(position);
		// Items whose initial flag is true are section labels and the rest are menu rows. A null
		// flag throws.
		if (!item.getInitialflg()) {
			view = this._inflater.inflate(R.layout.topmenu_item, null);
			
			this._topmenuText = (TextView) view.findViewById(R.id.menu_name);
			this._topmenuText.setText(item.getMenuName());
			this._topmenuIcon = (ImageView) view.findViewById(R.id.menu_icon);
			this._topmenuIcon.setImageResource(item.getImageIcon());
			// Create badge
			int count = item.getBadgeCount();
			// A badge is attached to the menu-name text only for a positive count, so a count of
			// zero or below shows no badge; the badge background colour comes from the item.
			if (count > 0) {				
				BadgeView badge = new BadgeView(_context, this._topmenuText);
				badge.setText(Integer.toString(count));
				badge.setTextSize(BADGE_TEXT_SIZE);
				badge.setTextColor(Color.WHITE);
				badge.setBadgeBackgroundColor(item.getBadgeColor());
				badge.show();
			}

		} else {
			view = this._inflater.inflate(R.layout.top_menu_label, null);
			this._topmenuIndex = (TextView) view.findViewById(R.id.label_topmenu);
			this._topmenuIndex.setText(item.getMenuName());
		}
		return view;
	}

}
