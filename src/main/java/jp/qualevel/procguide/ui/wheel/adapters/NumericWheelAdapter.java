/*
 * Turns an inclusive integer range into wheel items, one item per value from min to max.
 */
package jp.qualevel.procguide.ui.wheel.adapters;

import android.content.Context;

/**
 * 数値を表示するWheelViewアダプタ
 * Item i shows (min + i) * multiplier, formatted with format when one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int _minValue;
	private int _maxValue;
	private String _format;
	private int _multiplier;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null, 1);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int multiplier) {
		super(context);
		_minValue = minValue;
		_maxValue = maxValue;
		_format = format;
		_multiplier = multiplier;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so min 0 and max 11 give 12 items.
		return _maxValue - _minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// With min 0, multiplier 5 and format "%02d", index 1 gives (0 + 1) * 5 = 5, shown as
		// "05", and index 3 gives "15".
		int value = (_minValue + index) * _multiplier;
		if (_format != null) {
			return String.format(_format, value);
		}
		return Integer.toString(value);
	}
}
