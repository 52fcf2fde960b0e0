/*
 * Pages through exhibitor notifications for one conference using ConfitApi GET actions built with
 * MessageFormat. reload sets page 1 and next advances the page, and both delegate to update.
 * update replaces the held news list with the page's parsed items and records endFlg; a failed
 * update leaves the previous list and flag. setConference has to be called before paging, because
 * getNewsAction returns null without a conference. getCount and getCountUnread query the separate
 * count endpoint.
 */
package jp.qualevel.procguide.confit;

import java.text.MessageFormat;
import java.util.ArrayList;

import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.model.News;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Confitの展示企業ニュース管理クラス
 */
public final class ConfitExhibitorNewsManager {

	/** 展示企業ニュース取得API */
	private static final String NEWS_ACTION = "exhibitor_notifications?dispPage={0}&conference={1}";

	/** 展示企業ニュース件数取得API */
	private static final String COUNT_ACTION = "count_exhibitor_notification?conference={0}";

	/** 開催イベント */
	private String _conference;

	/** 表示ページ */
	private int _dispPage;

	/** 結果：末尾フラグ */
	private String _endFlg;

	/** 結果：展示企業ニュース */
	private ArrayList<News> _newsList = new ArrayList<News>();

	/**
	 * 展示企業ニュースを初期表示
	 * 
	 * @return 実行結果
	 */
	public boolean reload() {
		this._dispPage = 1;
		return update();
	}

	/**
	 * 展示企業ニュース次ページを表示
	 * 
	 * @return 実行結果
	 */
	public boolean next() {
		// The page advances even when update then fails, so a failed call leaves _dispPage one
		// ahead of the list that is shown.
		this._dispPage += 1;
		return update();
	}

	public int getCount() {
		int result = 0;

		try {
			// 展示企業ニュース件数取得
			ConfitResult res = ConfitApi.get(getNewsCountAction());

			if (res.getResponseCode() == ConfitResult.RESPONSE_OK) {
				result = res.getData().getInt("count");
			}
		} catch (Exception e) {
			Logger.error("Unknown error=" + e);
		}

		return result;
	}

	/**
	 * 開催イベントを設定
	 * 
	 * @param conference イベントコード
	 */
	public void setConference(String conference) {
		this._conference = conference;
	}

	/**
	 * 末尾ページかどうか
	 * @return true:末尾ページ
	 */
	public boolean isEndPage() {
		// Before any successful fetch (null) or when endFlg is "0", this counts as the last page;
		// any other value means more pages.
		return this._endFlg == null || this._endFlg.equals("0");
	}

	/**
	 * 展示企業ニュース一覧を取得
	 * 
	 * @return 展示企業ニュース一覧
	 */
	public ArrayList<News> getNewsList() {
		return this._newsList;
	}

	/**
	 * 展示企業ニュースを更新
	 * 
	 * @return 実行結果
	 */
	private boolean update() {
		boolean result = false;
		// Collected in a separate list so that a failure part-way through parsing leaves the
		// previously held list in place.
		ArrayList<News> list = new ArrayList<News>();

		try {
			// 展示企業ニュース取得
			ConfitResult res = ConfitApi.get(getNewsAction());

			if (res.getResponseCode() == ConfitResult.RESPONSE_OK) {
				JSONArray notifications = res.getData().getJSONArray("notifications");
				for (int i = 0; i < notifications.length(); i++) {
					JSONObject json = notifications.getJSONObject(i);
					News news = News.exhibitorValueOf(json);
					// Notifications for which exhibitorValueOf returns null are skipped, so a page
					// may hold fewer items than the server sent.
					if (news != null) {
						list.add(news);
					}
				}
				this._newsList = list;

				// 末尾ページフラグ 設定
				this._endFlg = res.getData().getString("endFlg");
				result = true;
			}
		} catch (Exception e) {
			Logger.error("Unknown error=" + e);
		}

		return result;
	}

	/**
	 * 展示企業ニュースAPIを生成する
	 * 
	 * @return API文字列
	 */
	private String getNewsAction() {
		String action = null;
		if (this._conference != null) {
			// MessageFormat formats the int page with locale grouping, e.g. page 1000 becomes
			// "1,000" under an English locale.
			action = MessageFormat.format(NEWS_ACTION, this._dispPage, this._conference);
		}
		return action;
	}

	/**
	 * 展示企業ニュース件数APIを生成する
	 * 
	 * @return API文字列
	 */
	private String getNewsCountAction() {
		return MessageFormat.format(COUNT_ACTION, this._conference);
	}

	/**
	 * 未読件数を算出する
	 * 
	 * @param readNewsId 既読ID
	 * @return 未読件数
	 */
	public int getCountUnread(ArrayList<String> readNewsId) {
		// Starts from the server count, subtracts the number of read ids, then adds one back for
		// each deleted code still in the read list; e.g. count 10 and 4 read ids, one of them in
		// delCodes, gives 10 − 4 + 1 = 7.
		int result = 0;
		try {
			// 展示企業ニュース件数取得
			ConfitResult res = ConfitApi.get(getNewsCountAction());

			if (res.getResponseCode() == ConfitResult.RESPONSE_OK) {
				result = res.getData().getInt("count");
				// If delCodes is absent, getJSONArray throws, the catch logs it, and the raw count
				// already assigned is returned.
				JSONArray delCodes = res.getData().getJSONArray("delCodes");
				if (readNewsId != null && !readNewsId.isEmpty()) {
					// Duplicate entries in readNewsId are each subtracted, since size counts every
					// entry.
					result -= readNewsId.size();
					if ((delCodes != null) && delCodes.length() > 0) {
						for (int i = 0; i < delCodes.length(); i++) {
							JSONObject json = delCodes.getJSONObject(i);
							String code = json.getString("code");
							if (readNewsId.contains(code)) {
								result++;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Unknown error=" + e);
		}
		return result;
	}

}
