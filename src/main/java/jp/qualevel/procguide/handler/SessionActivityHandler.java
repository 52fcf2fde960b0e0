/*
 * Callbacks that SessionActivityWebViewClient calls when a link on the session page is tapped; the
 * String arguments are subject codes taken from the link.
 */
package jp.qualevel.procguide.handler;

/**
 * セッション画面のリンク操作を受け取る
 */
public interface SessionActivityHandler {
	void onClickSeminarDetail(String seminarDetailCode);

	void onClickQuestionnaire();

	void onClickSessionBookmark();

	void onClickSessionSchedule();

	void onClickSeminarDetailBookmark(String seminarDetailCode);

	void onClickSeminarDetailSchedule(String seminarDetailCode);
}
