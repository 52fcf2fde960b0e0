/*
 * Fetches conference news from the Confit API one page at a time, and counts news items, filtered
 * by an event code or a conference, whichever setter ran last. reload() starts at page 1 and
 * next() moves to the following page; both go through update(), which replaces the held list with
 * the fetched page and stores the server's end flag that isEndPage() reads. getCount() and
 * getCountUnread() ask the count endpoint with the same filter. With neither filter set, both
 * action builders return null.
 */
package jp.qualevel.procguide.confit;

import java.text.MessageFormat;
import java.util.ArrayList;

import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.model.News;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfitNewsManager {
    /**
     * Pattern arguments are {0} the page number, {1} the filter's parameter name and {2} its
     * value, so page 2 filtered by event code E gives notifications?dispPage=2&eventCode=E.
     */
    private static final String NEWS_ACTION = "notifications?dispPage={0}&{1}={2}";
    private static final String COUNT_ACTION = "n_counts?{0}={1}";

    private static final String EVENT_PARAM = "eventCode";
    private static final String CONFERENCE_PARAM = "conference";

    /**
     * After either setter runs, exactly one of these two fields is non-null, because each setter
     * clears the other.
     */
    private String _conference;
    private String _eventCode;
    /**
     * Holds only the most recently fetched page, not an accumulation of pages; callers that page
     * with next() see the list replaced each time.
     */
    private ArrayList<News> _newsList = new ArrayList<News>();
    /**
     * Server end flag, which stays null until the first successful update().
     */
    private String _endFlg;

    private int _dispPage;

    public boolean reload() {
        _dispPage = 1;
        return update();
    }

    public boolean next() {
        // The page number is advanced before the request and stays advanced even when update()
        // fails.
        _dispPage++;
        return update();
    }

    public int getCount() {
        try {
            String action = getNewsCountAction();
            final ConfitResult result = ConfitApi.get(action);
            // Any non-OK response or thrown exception yields 0, so a result of 0 does not tell an
            // empty count from a failure.
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK)
                return result.getData().getInt("count");

        } catch (Exception e) {
            Logger.error("Unknown error=" + e);
        }

        return 0;
    }

    public void setEventCode(String eventCode) {
        _eventCode = eventCode;
        _conference = null;
    }

    public void setConference(String conference) {
        _conference = conference;
        _eventCode = null;
    }

    public boolean isEndPage() {
        // True before any successful load, while the flag is still null, and when the server sends
        // "0"; any other value means more pages remain.
        return _endFlg == null || _endFlg.equals("0");
    }

    public ArrayList<News> getNewsList() {
        return _newsList;
    }

    private boolean update() {
        boolean r = false;
        // Items are collected in a local list and assigned only after the whole page parsed, so an
        // exception midway leaves the previous list and end flag unchanged.
        ArrayList<News> newsList = new ArrayList<News>();

        try {
            String action = getNewsAction();
            final ConfitResult result = ConfitApi.get(action);

            if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
                JSONArray jsonArray = result.getData().getJSONArray("notifications");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    News news = News.valueOf(jsonObject);
                    // News.valueOf may give null for an item, and such items are skipped rather
                    // than failing the whole page.
                    if (news != null)
                        newsList.add(news);
                }

                _newsList = newsList;
                _endFlg = result.getData().getString("endFlg");
                r = true;
            }
        } catch (Exception e) {
            Logger.error("Unknown error=" + e);
        }

        return r;
    }

    private String getNewsAction() {
        // With neither filter set this returns null.
        if (_eventCode != null)
            return MessageFormat.format(NEWS_ACTION, _dispPage, EVENT_PARAM, _eventCode);
        else if (_conference != null)
            return MessageFormat.format(NEWS_ACTION, _dispPage, CONFERENCE_PARAM, _conference);
        return null;
    }

    private String getNewsCountAction() {
        if (_eventCode != null)
            return MessageFormat.format(COUNT_ACTION, EVENT_PARAM, _eventCode);
        else if (_conference != null)
            return MessageFormat.format(COUNT_ACTION, CONFERENCE_PARAM, _conference);
        return null;
    }

    public int getCountUnread(ArrayList<String> readNewsId) {
        try {
            String action = getNewsCountAction();
            final ConfitResult result = ConfitApi.get(action);
            if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
                int totalCount = result.getData().getInt("count");
                JSONArray jsonArray = result.getData().getJSONArray("delCodes");

                // Worked example: count 10 with three read ids, one of which appears in delCodes,
                // gives 10 - 3 = 7, then +1 for the deleted read item, so 8.
                int unreadCount = totalCount;

                // With no read ids, every counted item is unread and the delCodes array is not
                // consulted.
                if (readNewsId == null || readNewsId.isEmpty())
                    return unreadCount;

                unreadCount = unreadCount - readNewsId.size();
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return unreadCount;
                }

                // Read news that were deleted are no longer part of the count
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String delCode = jsonObject.getString("code");
                    if (readNewsId.contains(delCode))
                        unreadCount++;
                }
                return unreadCount;
            }
        } catch (Exception e) {
            Logger.error("Unknown error=" + e);
        }

        return 0;

    }

}
