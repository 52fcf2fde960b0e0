/*
 * Queries per-subject and per-exhibitor counts from the Confit API and posts or deletes subject
 * comments. Count requests are GET actions built with MessageFormat from an endpoint name followed
 * by code and event-code query parameters. Comment operations build a ConfitParameter through
 * ConfitParameterBuilder and POST it. Each method turns a non-OK response or a JSONException into
 * a neutral result (0, false or ERROR) after logging it.
 */
package jp.qualevel.procguide.confit;

import java.text.MessageFormat;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONException;

public class ConfitSocialManager {

    /**
     * Returns the count field of an OK response, and 0 for any other response or a JSON error;
     * only JSONException is caught here.
     */
    public int getSocialCount(SocialType type, String subjectCode, String eventCode) {

        try {
            String action = getAction(type, subjectCode, eventCode);
            final ConfitResult result = ConfitApi.get(action);
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK)
                return result.getData().getInt("count");
        } catch (JSONException e) {
            Logger.error("Unknown error=" + e);
        }
        return 0;
    }

    private String getAction(SocialType type, String subjectCode, String eventCode) {
        // Each SocialType constant sets a base in the switch below, so this empty default is not
        // used for any constant.
        String actionBase = "";

        switch (type) {
            case Bookmark:
                actionBase = "subject_bookmark_count";
                break;

            case Schedule:
                actionBase = "subject_entry_count";
                break;

            case Comment:
                actionBase = "subject_comment_count";
                break;
        }

        // For example, Comment with subject code S and event code E becomes
        // subject_comment_count?subjectCode=S&eventCode=E.
        return MessageFormat.format("{0}?subjectCode={1}&eventCode={2}", actionBase, subjectCode, eventCode);
    }

    /**
     * Same request shape as getSocialCount, with a fixed endpoint and the code sent as
     * exhibitorCode.
     */
    public int getExhibitorCount(String exhibitorCode, String eventCode) {
        try {
            String action = "exhibitor_bookmark_count";
            String parameter = MessageFormat.format(
                    "{0}?exhibitorCode={1}&eventCode={2}", action,
                    exhibitorCode, eventCode);

            final ConfitResult result = ConfitApi.get(parameter);
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
                return result.getData().getInt("count");
            }
        } catch (JSONException e) {
            Logger.error("Unknown error=" + e);
        }
        return 0;
    }

    public final boolean deleteSubjectComment(String userToken, String eventCode, String commentId) {
        try {
            ConfitParameter parameter = ConfitParameterBuilder
                    .getPostDeleteSubjectCommentParameter(userToken, eventCode, commentId);
            final ConfitResult result = ConfitApi.post(parameter);
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
                // Only a state of "1" counts as deleted; any other state string returns false.
                return result.getData().getString("state").equals("1");
            }
        } catch (JSONException e) {
            Logger.error("Unknown error=" + e);
        }
        return false;
    }

    public final PostCommentResultState postSubjectComment(String userToken, String eventCode,
                                                           String subjectCode, String comment) {
        try {
            ConfitParameter parameter = ConfitParameterBuilder
                    .getPostSubjectCommentParameter(userToken, subjectCode, comment, eventCode);
            final ConfitResult result = ConfitApi.post(parameter);
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
                // State 1 maps to SUCCESS and 9 to NOT_SHARE; any other value falls out of the
                // switch and ends as ERROR.
                int state = result.getData().getInt("state");
                switch (state) {
                    case 1:
                        return PostCommentResultState.SUCCESS;
                    case 9:
                        return PostCommentResultState.NOT_SHARE;
                }
            }
        } catch (JSONException e) {
            Logger.error("Unknown error=" + e);
        }
        return PostCommentResultState.ERROR;
    }


    public enum SocialType {
        Bookmark, Schedule, Comment
    }

    public enum PostCommentResultState {
        SUCCESS, ERROR, NOT_SHARE
    }
}
