package jp.qualevel.procguide.ui;

/**
 * ObservableHorizontalScrollViewのスクロール通知を受け取る
 */
public interface HorizontalScrollViewListener {
	void onHorizontalScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
