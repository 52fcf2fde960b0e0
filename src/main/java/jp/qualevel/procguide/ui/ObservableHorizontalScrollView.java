package jp.qualevel.procguide.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * スクロール位置の変化を通知するHorizontalScrollView
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	private HorizontalScrollViewListener _scrollViewListener;

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
		_scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (_scrollViewListener != null) {
			_scrollViewListener.onHorizontalScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
