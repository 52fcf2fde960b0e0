/*
 * Uploads locally changed subject bookmark and schedule flags that have not been sent yet, one
 * item per request, using the user token read from preferences when the object is built. sync()
 * sends bookmarks, then schedules. For each list, sendSubjects() marks accepted or refused items
 * as sent, raises the matching last-sync preference from the server's updatedAt and stops at a "2"
 * reply, after which sync() has ConfitSyncManager refresh the status database for that type.
 * sendSubject() reads the same preference that updateLastSync() writes, so each request carries
 * the newest timestamp stored so far.
 */
package jp.qualevel.procguide.confit;

import android.content.Context;

import java.util.ArrayList;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONException;

public class ConfitSubjectManager {
    private static final String STATE = "state";
    private static final String UPDATED_AT = "updatedAt";

    /**
     * Values of the server's state field: "1" means the change was accepted, "0" is a failure, and
     * "2" makes sync() refresh the status database for that type.
     */
    private static final String STATE_SUCCESS = "1";
    private static final String STATE_ERROR = "0";
    private static final String STATE_SYNC = "2";
    /**
     * Not a server state: a 400, which the server gives to an item that its data lacks, and gives
     * again on each send.
     */
    private static final String STATE_REFUSED = "400";

    /**
     * Chooses the unsent list, the send flag, the last-sync preference and the parameter builder
     * for one pass.
     */
    private enum StatusType {
        bookmark, schedule
    }

    private String _token;
    private Context _context;

    public ConfitSubjectManager(Context context) {
        _context = context;
        // The token is read once, so a later change to the stored token is not seen by this
        // instance.
        _token = GlobalPreferences.getInstance(context).getAttribute(AppSetting.USER_TOKEN, null);
    }

    public boolean sync() {
        boolean isSuccess = false;

        // Without a token nothing is sent and sync() returns false.
        if (_token != null) {
            String bookmarkState = sendSubjects(StatusType.bookmark);
            String scheduleState = sendSubjects(StatusType.schedule);

            if (STATE_SYNC.equals(bookmarkState)) {
                ConfitSyncManager confitSyncManager = new ConfitSyncManager(_context);
                try {
                    // Code 1 is used after a bookmark "2" reply and code 2 after a schedule "2"
                    // reply.
                    confitSyncManager.updateStatusDb(1);
                } catch (JSONException e) {
                    Logger.error("ERROR: " + e);
                    // A failed bookmark refresh returns false before the schedule refresh is
                    // tried.
                    return isSuccess;
                }
            }

            if (STATE_SYNC.equals(scheduleState)) {
                ConfitSyncManager confitSyncManager = new ConfitSyncManager(_context);
                try {
                    confitSyncManager.updateStatusDb(2);
                } catch (JSONException e) {
                    Logger.error("ERROR: " + e);
                    return isSuccess;
                }
            }
            // Failed sends with state "0" do not change the result; true means both passes ran and
            // every refresh they triggered succeeded.
            isSuccess = true;
        }

        return isSuccess;
    }

    private String sendSubjects(StatusType type) {
        SubjectStatusDao subjectStatusDao = new SubjectStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
        ArrayList<SubjectStatus> subjectStatuslist;
        if (type == StatusType.bookmark)
            subjectStatuslist = subjectStatusDao.bookmarkNoSyncList();
        else
            subjectStatuslist = subjectStatusDao.scheduleNoSyncList();

        for (SubjectStatus subjectStatus : subjectStatuslist) {
            SendResult sendResult = sendSubject(subjectStatus, type);
            if (sendResult.state.equals(STATE_SUCCESS) || sendResult.state.equals(STATE_REFUSED)) {
                // The send flag is set and saved only when the server took the change ("1") or
                // refused it with a 400; after a "0" or "2" the item stays unsent and goes again with
                // the next sync.
                if (type == StatusType.bookmark)
                    subjectStatus.setBookmarkSendFlg(SubjectStatus.TRUE);
                else
                    subjectStatus.setScheduleSendFlg(SubjectStatus.TRUE);
                subjectStatusDao.save(subjectStatus);
            }
            if (sendResult.state.equals(STATE_SUCCESS)) {
                // A refused item carries no updatedAt, so only accepted items raise the last-sync
                // value.
                updateLastSync(type, sendResult.updatedAt);
            } else if (sendResult.state.equals(STATE_SYNC)) {
                // Stops at the first "2", so the remaining items in this list stay unsent.
                return STATE_SYNC;
            }
        }

        return STATE_SUCCESS;
    }

    /**
     * A parameter-error response gives STATE_REFUSED and sets "date_update_needed" to "1". Any
     * other non-OK response or a JSON error gives state "0".
     */
    private SendResult sendSubject(SubjectStatus subjectStatus, StatusType type) {
        SendResult sendResult;

        try {
            ConfitParameter parameter;
            GlobalPreferences globalPref = GlobalPreferences.getInstance(_context);
            if (type == StatusType.bookmark) {
                String lastSync = globalPref.getAttribute(
                        AppSetting.SUBJECT_BOOKMARK_LAST_SYNC, "0");
                parameter = ConfitParameterBuilder.getUpdateSubjectBookmarkParameter(_token, subjectStatus, lastSync, _context.getString(R.string.confit_event_code));
            } else {
                String lastSync = globalPref.getAttribute(
                        AppSetting.SUBJECT_SCHEDULE_LAST_SYNC, "0");
                parameter = ConfitParameterBuilder.getUpdateSubjectScheduleParameter(_token, subjectStatus, lastSync, _context.getString(R.string.confit_event_code));
            }
            final ConfitResult result = ConfitApi.post(parameter);
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
                sendResult = new SendResult();
                // A missing state or updatedAt field throws JSONException, which is caught below
                // and gives state "0".
                sendResult.state = result.getData().getString(STATE);
                sendResult.updatedAt = result.getData().getString(UPDATED_AT);
                return sendResult;
            } else if (result.getResponseCode() == ConfitResult.RESPONSE_PARAMETER_ERROR) {
                globalPref.setAttribute(AppSetting.DATA_UPDATE_NEEDED, "1");
                sendResult = new SendResult();
                sendResult.state = STATE_REFUSED;
                return sendResult;
            }

        } catch (JSONException e) {
            Logger.error("Unknown error=" + e);
        }
        sendResult = new SendResult();
        sendResult.state = STATE_ERROR;
        return sendResult;
    }

    private void updateLastSync(StatusType type, String updatedAt) {
        String lastSync;

        if (type == StatusType.bookmark)
            lastSync = AppSetting.SUBJECT_BOOKMARK_LAST_SYNC;
        else
            lastSync = AppSetting.SUBJECT_SCHEDULE_LAST_SYNC;

        GlobalPreferences globalPref = GlobalPreferences.getInstance(_context);
        // Both values are parsed as int and the stored one only increases: stored 150 with
        // updatedAt 170 becomes 170, while updatedAt 120 leaves 150. A non-numeric value throws
        // NumberFormatException, which no method here catches.
        int lastSyncCurrent = Integer.parseInt(globalPref.getAttribute(lastSync, "0"));
        int lastSyncNew = Integer.parseInt(updatedAt);
        if (lastSyncNew > lastSyncCurrent)
            globalPref.setAttribute(lastSync, String.valueOf(lastSyncNew));
    }

    /**
     * updatedAt is set only for an OK response; state holds the server's own value, "400" or "0".
     */
    private static class SendResult {
        String state;
        String updatedAt;
    }
}
