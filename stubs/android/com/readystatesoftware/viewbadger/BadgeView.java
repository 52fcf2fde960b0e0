/*
 * Stand-in for BadgeView of the android-viewbadger library, which is not available here.
 * A small replacement: the target view is put into a FrameLayout in its place, and the badge,
 * a rounded label of the given colour showing its text, sits at the right of the target once shown.
 * The target must have a ViewGroup parent.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private static final int DEFAULT_BADGE_COLOR = Color.RED;
	private static final int PADDING_DIP = 6;
	private static final int MARGIN_DIP = 4;
	private static final int CORNER_RADIUS_DIP = 10;

	private GradientDrawable _background;

	public BadgeView(Context context, View target) {
		super(context);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = dipToPixels(PADDING_DIP);
		setPadding(padding, 0, padding, 0);

		_background = new GradientDrawable();
		_background.setCornerRadius(dipToPixels(CORNER_RADIUS_DIP));
		_background.setColor(DEFAULT_BADGE_COLOR);
		setBackground(_background);
		setVisibility(View.GONE);

		applyTo(target);
	}

	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The badge sits at the right edge, centred vertically. The library places it at the top
		// right corner by default.
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		badgeParams.rightMargin = dipToPixels(MARGIN_DIP);
		container.addView(this, badgeParams);
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		_background.setColor(badgeColor);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
