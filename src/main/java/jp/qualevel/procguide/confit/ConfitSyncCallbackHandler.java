/*
 * Hands the result of a sync pass from the service's worker thread to a listener on the main
 * thread, packing the boolean into one message.
 */
package jp.qualevel.procguide.confit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the end of a ConfitSyncService pass to its listener on the main thread.
 */
public class ConfitSyncCallbackHandler extends Handler {

	/** 同期終了 */
	private static final int MSG_SYNC_FINISH = 1;

	/** 同期終了リスナー */
	private OnConfitSyncFinishListener _listener;

	/**
	 * コンストラクタ
	 * 
	 * @param listener 同期終了リスナー
	 */
	public ConfitSyncCallbackHandler(OnConfitSyncFinishListener listener) {
		// The handler is bound to the main looper, so handleMessage and the listener run on the UI
		// thread whatever thread sends the message.
		super(Looper.getMainLooper());
		this._listener = listener;
	}

	/**
	 * 同期終了を通知する（どのスレッドからでも呼べる）
	 * 
	 * @param isFinished 同期が成功したとき、true
	 */
	public void sendSyncFinish(boolean isFinished) {
		sendMessage(obtainMessage(MSG_SYNC_FINISH, isFinished ? 1 : 0, 0));
	}

	@Override
	public void handleMessage(Message msg) {
		// When the listener is null the message is dropped.
		if (msg.what == MSG_SYNC_FINISH && _listener != null) {
			_listener.onConfitSyncFinish(msg.arg1 == 1);
		}
	}

	/**
	 * 同期終了リスナー
	 */
	public interface OnConfitSyncFinishListener {
		void onConfitSyncFinish(boolean isFinished);
	}
}
