package jp.qualevel.procguide.model;

import android.content.Intent;

public class TopMenuListItem {

	private Boolean _initialflg;
	private int _imageIcon;
	private int _menuName;
	private Intent _intent;
	private int _badgeCount;
	private int _badgeColor;

	public TopMenuListItem(boolean initialFlg, int imageIcon, int menuNameResId, Intent intent) {
		this(initialFlg, imageIcon, menuNameResId, intent, 0, 0);
	}

	public TopMenuListItem(boolean initialFlg, int imageIcon, int menuNameResId, Intent intent,
			int badgeCount, int badgeColor) {
		_initialflg = initialFlg;
		_imageIcon = imageIcon;
		_menuName = menuNameResId;
		_intent = intent;
		_badgeCount = badgeCount;
		_badgeColor = badgeColor;
	}

	public Boolean getInitialflg() {
		return _initialflg;
	}

	public int getImageIcon() {
		return _imageIcon;
	}

	public int getMenuName() {
		return _menuName;
	}

	public Intent getIntent() {
		return _intent;
	}

	public int getBadgeCount() {
		return _badgeCount;
	}

	public int getBadgeColor() {
		return _badgeColor;
	}
}
