/*
 * Small device queries: whether a network is connected, the zoom that fits a page width to the
 * screen, and the ANDROID_ID.
 */
package jp.qualevel.procguide.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

public final class DeviceUtils {

	private DeviceUtils () {
	}

	/**
	 * ネット接続確認
	 *
	 * @return ネットに接続できる場合はtrue
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * 画面幅にコンテンツ幅を合わせる倍率（パーセント）
	 */
	public static int getWebViewScale(Context context, int contentWidth) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen width in pixels times 100, divided by the content width, computed in long. A
		// 1080-pixel screen and content 720 wide give 150. contentWidth must not be zero.
		return (int) (metrics.widthPixels * 100L / contentWidth);
	}

	/**
	 * @return 端末ID（ANDROID_ID）。取得できない場合はnull
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
