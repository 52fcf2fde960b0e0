/*
 * Builds ConfitParameter request objects for the Confit API: each static method creates a fresh
 * parameter, sets an action name and chains put calls for the request fields. Bookmark, schedule
 * and exhibitor updates turn a status flag into state "1" (add) or "0" (remove) and carry a
 * last-sync value. The session variants read the event code from resources and the last-sync value
 * from GlobalPreferences themselves, while the subject and exhibitor variants take both from the
 * caller. List, login, password reset, user data and comment requests pair the user token or
 * credentials with the event code.
 */
package jp.qualevel.procguide.confit;

import android.content.Context;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;

/**
 * Not instantiable; every member is static and each call returns a new, independent parameter
 * object.
 */
public class ConfitParameterBuilder {
    /**
     * パスワードリセット
     */
    private static final String RESET_PASSWORD = "forgotpw";
    /**
     * ログイン
     */
    private static final String LOGIN = "login";
    /**
     * Action for fetching the user's data, sent with the token and event code by
     * getUserDataParameter.
     */
    private static final String USER_DATA = "user_data";
    /**
     * コメント投稿（セッション）
     */
    private static final String POST_SESSION_COMMENT = "post_session_comment";
    /**
     * コメント投稿（演題）
     */
    private static final String POST_SUBJECT_COMMENT = "post_subject_comment";
    /**
     * セッションブックマーク送信
     */
    private static final String UPDATE_SESSION_BOOKMARK = "update_session_bookmark";
    /**
     * 演題ブックマーク送信
     */
    private static final String UPDATE_SUBJECT_BOOKMARK = "update_subject_bookmark";
    /**
     * 全演題ブックマーク送信
     */
    private static final String UPDATE_ALL_SUBJECT_BOOKMARK = "update_all_subject_bookmark";
    /**
     * ブックマークリスト取得
     */
    private static final String BOOKMARK_LIST = "bk_list";
    /**
     * セッションスケジュール送信
     */
    private static final String UPDATE_SESSION_SCHEDULE = "update_session_entry";
    /**
     * 演題スケジュール送信
     */
    private static final String UPDATE_SUBJECT_SCHEDULE = "update_subject_entry";
    /**
     * 全演題スケジュール送信
     */
    private static final String UPDATE_ALL_SUBJECT_SCHEDULE = "update_all_subject_entry";
    /**
     * スケジュールリスト取得
     */
    private static final String SCHEDULE_LIST = "entry_list";

    /**
     * 企業ブックマークリスト取得
     */
    private static final String EXHIBITOR_BOOKMARK_LIST = "exhibitor_bookmarks";
    /**
     * 企業ブックマーク送信
     */
    private static final String UPDATE_EXHIBITOR_BOOKMARK = "update_exhibitor_bookmark";

    /**
     * Action for deleting a subject comment, which is identified by the commentID field.
     */
    private static final String POST_DELETE_SUBJECT_COMMENT = "delete_subject_comment";

    /**
     * Field names used as keys in the request parameters; the same key is shared by every builder
     * that sends that field.
     */
    private static final String USER_TOKEN = "token";
    private static final String EVENT_CODE = "eventCode";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String MESSAGE = "message";
    private static final String LOCALE = "strLocale";
    private static final String SUBJECT_CODE = "subjectCode";
    private static final String SESSION_CODE = "sessionCode";
    private static final String EXHIBITOR_CODE = "exhibitorCode";
    private static final String STATE = "state";
    /**
     * Schedule and bookmark states use the same values: "1" adds the item and "0" removes it.
     */
    private static final String SCHEDULE_ADD = "1";
    private static final String SCHEDULE_REMOVE = "0";
    private static final String BOOKMARK_ADD = "1";
    private static final String BOOKMARK_REMOVE = "0";
    /**
     * Key for the last-sync value, a numeric string that the builders here default to "0" when
     * none is stored.
     */
    private static final String LAST_SYNC = "lastSync";
    private static final String COMMENT_ID = "commentID";

    private ConfitParameterBuilder() {
    }

    /**
     * ブックマークセッション送信用
     *
     * @param userToken     ユーザートークン
     * @param sessionStatus セッションステータス
     * @param context       　Context
     * @return パラメータ
     */

    public static ConfitParameter getUpdateSessionBookmarkParameter(final String userToken,
                                                                    final SessionStatus sessionStatus, Context context) {
        final String action;
        final String state;
        String lastSync;

        // Any flag other than SessionStatus.TRUE, null included, maps to remove.
        if (SessionStatus.TRUE.equals(sessionStatus.getBookmarkFlg()))
            state = BOOKMARK_ADD;
        else
            state = BOOKMARK_REMOVE;

        // A session with no subjects is bookmarked as itself. Otherwise the request covers all of
        // its subjects. Both paths read the bookmark last-sync preference.
        SubjectDao subjectDao = new SubjectDao(context);
        // The local subject table is queried on each call only to choose the action; just the size
        // of the returned list is used.
        int subjectCount = subjectDao.listBySeminarId(sessionStatus.getId()).size();

        if (subjectCount == 0) {
            action = UPDATE_SESSION_BOOKMARK;
            lastSync = GlobalPreferences.getInstance(context).getAttribute(
                    AppSetting.SUBJECT_BOOKMARK_LAST_SYNC, "0");
        } else {
            action = UPDATE_ALL_SUBJECT_BOOKMARK;
            lastSync = GlobalPreferences.getInstance(context).getAttribute(
                    AppSetting.SUBJECT_BOOKMARK_LAST_SYNC, "0");
        }

        // The same five fields go with either action, so only the action name differs between a
        // bare session and one with subjects.
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(action);
        confitParameter.put(USER_TOKEN, userToken)
                .put(SESSION_CODE, sessionStatus.getSeminarCode())
                .put(EVENT_CODE, context.getString(R.string.confit_event_code))
                .put(STATE, state).put(LAST_SYNC, lastSync);
        return confitParameter;
    }

    /**
     * ブックマーク演題送信パラメータ
     *
     * @param userToken     ユーザートークン
     * @param subjectStatus 演題ステータス
     * @return パラメータ
     */

    public static ConfitParameter getUpdateSubjectBookmarkParameter(final String userToken,
                                                                    final SubjectStatus subjectStatus, final String lastSync, final String eventCode) {
        final String state;

        // Any bookmark flag other than SubjectStatus.TRUE maps to remove.
        if (SubjectStatus.TRUE.equals(subjectStatus.getBookmarkFlg()))
            state = BOOKMARK_ADD;
        else
            state = BOOKMARK_REMOVE;

        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(UPDATE_SUBJECT_BOOKMARK);
        // lastSync and eventCode pass through unchanged, so the caller decides which last-sync
        // preference and event apply.
        confitParameter.put(USER_TOKEN, userToken)
                .put(SUBJECT_CODE, subjectStatus.getSubjectCode())
                .put(EVENT_CODE, eventCode)
                .put(STATE, state)
                .put(LAST_SYNC, lastSync);
        return confitParameter;
    }

    /**
     * Requests the bookmark list for the token's user in the given event; it carries no state or
     * last-sync field.
     */
    public static ConfitParameter getBookmarkListParameter(final String userToken,
                                                           String eventCode) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(BOOKMARK_LIST);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode);
        return confitParameter;
    }

    /**
     * セッション送信パラメータ
     *
     * @param userToken     ユーザートークン
     * @param sessionStatus セッションステータス
     * @return パラメータ
     */
    public static ConfitParameter getUpdateSessionScheduleParameter(
            final String userToken, final SessionStatus sessionStatus, Context context) {
        final String action;
        final String state;
        String lastSync;

        // Any schedule flag other than SessionStatus.TRUE maps to remove.
        if (SessionStatus.TRUE.equals(sessionStatus.getScheduleFlg()))
            state = SCHEDULE_ADD;
        else
            state = SCHEDULE_REMOVE;

        // Unlike the bookmark variant, the choice rests on the session's type rather than on a
        // subject count: a SELF session is scheduled as itself and any other type covers all its
        // subjects. Both branches read the schedule last-sync preference.
        if (sessionStatus.getType() == SessionStatus.SELF) {
            action = UPDATE_SESSION_SCHEDULE;
            lastSync = GlobalPreferences.getInstance(context).getAttribute(
                    AppSetting.SUBJECT_SCHEDULE_LAST_SYNC, "0");
        } else {
            action = UPDATE_ALL_SUBJECT_SCHEDULE;
            lastSync = GlobalPreferences.getInstance(context).getAttribute(
                    AppSetting.SUBJECT_SCHEDULE_LAST_SYNC, "0");
        }

        // As with bookmarks, the event code comes from the app's resources rather than from a
        // parameter.
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(action);
        confitParameter.put(USER_TOKEN, userToken)
                .put(SESSION_CODE, sessionStatus.getSeminarCode())
                .put(EVENT_CODE, context.getString(R.string.confit_event_code))
                .put(STATE, state).put(LAST_SYNC, lastSync);
        return confitParameter;
    }

    /**
     * スケジュール演題送信パラメータ
     *
     * @param userToken     ユーザートークン
     * @param subjectStatus 演題ステータス
     * @return パラメータ
     */
    public static ConfitParameter getUpdateSubjectScheduleParameter(
            final String userToken, final SubjectStatus subjectStatus, final String lastSync, final String eventCode) {
        final String state;

        // Any schedule flag other than SubjectStatus.TRUE maps to remove.
        if (SubjectStatus.TRUE.equals(subjectStatus.getScheduleFlg()))
            state = SCHEDULE_ADD;
        else
            state = SCHEDULE_REMOVE;

        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(UPDATE_SUBJECT_SCHEDULE);
        // Same field set as the subject bookmark request; only the action name and the flag that
        // is read differ.
        confitParameter.put(USER_TOKEN, userToken)
                .put(SUBJECT_CODE, subjectStatus.getSubjectCode())
                .put(EVENT_CODE, eventCode)
                .put(STATE, state)
                .put(LAST_SYNC, lastSync);
        return confitParameter;
    }

    /**
     * Requests the schedule list for the token's user in the given event.
     */
    public static ConfitParameter getScheduleListParameter(final String userToken,
                                                           String eventCode) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(SCHEDULE_LIST);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode);
        return confitParameter;
    }

    /**
     * Requests the exhibitor bookmark list for the token's user in the given event.
     */
    public static ConfitParameter getExhibitorBookmarkListParameter(final String userToken,
                                                                    String eventCode) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(EXHIBITOR_BOOKMARK_LIST);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode);
        return confitParameter;
    }

    /**
     * Login carries the email, password and event code, and no token field.
     */
    public static ConfitParameter getLoginParameter(String email, String password, String eventCode) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(LOGIN);
        confitParameter.put(EMAIL, email)
                .put(PASSWORD, password)
                .put(EVENT_CODE, eventCode);
        return confitParameter;
    }

    /**
     * The locale value goes under the strLocale key.
     */
    public static ConfitParameter getResetPasswordParameter(String email, String locale, String eventCode) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(RESET_PASSWORD);
        confitParameter.put(EMAIL, email)
                .put(EVENT_CODE, eventCode)
                .put(LOCALE, locale);
        return confitParameter;
    }

    public static ConfitParameter getUserDataParameter(String userToken, String eventCode) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(USER_DATA);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode);
        return confitParameter;
    }

    /**
     * セッションコメント投稿
     *
     * @param userToken usertoken
     * @param comment   comment
     * @return ConfitParameter
     */
    public static ConfitParameter getPostSessionCommentParameter(String userToken, String sessionCode, String comment, String eventCode) {
        // The session code and the comment text go under sessionCode and message.
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(POST_SESSION_COMMENT);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode)
                .put(SESSION_CODE, sessionCode)
                .put(MESSAGE, comment);
        return confitParameter;
    }

    /**
     * 演題コメント投稿
     *
     * @param userToken usertoken
     * @param comment   comment
     * @return ConfitParameter
     */
    public static ConfitParameter getPostSubjectCommentParameter(String userToken, String subjectCode, String comment, String eventCode) {
        // Same shape as the session comment request, keyed by subjectCode instead of sessionCode.
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(POST_SUBJECT_COMMENT);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode)
                .put(SUBJECT_CODE, subjectCode)
                .put(MESSAGE, comment);
        return confitParameter;
    }

    /**
     * ブックマーク企業送信パラメータ
     *
     * @param userToken      ユーザートークン
     * @param exhibitorStatus 企業ステータス
     * @return パラメータ
     */
    public static ConfitParameter getUpdateExhibitorBookmarkParameter(final String userToken,
                                                                      final ExhibitorStatus exhibitorStatus, final String lastSync, final String eventCode) {
        final String state;

        // Any flag other than ExhibitorStatus.TRUE maps to remove.
        if (ExhibitorStatus.TRUE.equals(exhibitorStatus.getBookmarkFlg()))
            state = BOOKMARK_ADD;
        else
            state = BOOKMARK_REMOVE;

        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(UPDATE_EXHIBITOR_BOOKMARK);
        // Keyed by exhibitorCode instead of a session or subject code; the other fields match the
        // subject update requests.
        confitParameter.put(USER_TOKEN, userToken)
                .put(EXHIBITOR_CODE, exhibitorStatus.getExhibitorCode())
                .put(EVENT_CODE, eventCode)
                .put(STATE, state)
                .put(LAST_SYNC, lastSync);
        return confitParameter;
    }

    /**
     * Parameters come in the order token, event code, comment id, unlike the comment post
     * builders, which take the event code last.
     */
    public static ConfitParameter getPostDeleteSubjectCommentParameter(String userToken, String eventCode, String commentId) {
        ConfitParameter confitParameter = new ConfitParameter();
        confitParameter.setAction(POST_DELETE_SUBJECT_COMMENT);
        confitParameter.put(USER_TOKEN, userToken)
                .put(EVENT_CODE, eventCode)
                .put(COMMENT_ID, commentId);
        return confitParameter;
    }

}
