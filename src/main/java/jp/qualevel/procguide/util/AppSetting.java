/*
 * Interface holding only constants: server endpoints, names and paths derived from the package,
 * preference keys, database codes, font scales and subject class numbers. All are compile-time
 * values, so they have no state and need no setup.
 */
package jp.qualevel.procguide.util;

public interface AppSetting {
    /**
     * Feeds PACKAGE_NAME and through it AUTHORITY, FILE_PATH and DB_PATH; changing it changes all
     * of them.
     */
    public static final String CONFERENCE = "jsap2014s";
    // API
    public static final String CONFIT_API_URL = "https://guide.vendor.example/guide/api/ex/";
    public static final String CONFIT_URL = "https://guide.vendor.example/guide/";
    public static final String CONFIT_ABOUT_URL = "http://guide-apps.vendor.example/";
    public static final String APP_URL = "http://apps.eventreg.example/";
    public static final String USER_TOKEN = "user_token";
    public static final String FACEBOOK_CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
    public final static String TWITTER_STICKY_PATH_PREFIX = "/sticky/default_profile_images/default_profile";
    // Analytics
    public static final boolean ANALYTICS_FLG = true;
    // URL
    public static final String HOMEPAGE_LINK = "http://www.vendor.example/";
    // package
    public static final String PACKAGE_NAME = "jp.qualevel.procguide." + CONFERENCE;
    /**
     * AsyncPDFFileDownloadTask passes PACKAGE_NAME, not this value, as its FileProvider authority,
     * so the two strings differ.
     */
    public static final String AUTHORITY = PACKAGE_NAME + ".AssetFile";
    public static final String DB_NAME = "procguide.db";
    /**
     * Absolute paths built from the package name rather than from Context, for example
     * /data/data/jp.qualevel.procguide.jsap2014s/files/ here.
     */
    public static final String FILE_PATH = "/data/data/" + PACKAGE_NAME + "/files/";
    public static final String DB_PATH = "/data/data/" + PACKAGE_NAME + "/databases/";
    /**
     * Preference keys; each value is the string under which a setting is stored.
     */
    public static final String PREF_REGIST_CALENDAR = "regist_calendar";
    public static final String PREF_ALARM_TIME = "alarm_time";
    public static final String PREF_FONT_SIZE = "font_size";
    public static final String PREF_PASSWORD = "password_configured";
    public static final String PREF_DETAIL_PASSWORD = "detail_password_configured";
    // データベースキーコード
    public static final String TRUE = "1";
    /**
     * Database flags are stored as strings, with NO_LIST as a third state beside TRUE and FALSE.
     */
    public static final String FALSE = "0";
    public static final String NO_LIST = "2";
    // データベース分割数
    public static final int INITIAL_DATA_SEPARATED_NUM = 7;
    // マイスケジュール用ID
    public static final int MYSCHEDULE_ID_OFFSET = 100000;
    // 文字サイズ小
    public static final String FONT_SIZE_SMALL = "FONT_SIZE_SMALL";
    /**
     * Scale factors paired with the FONT_SIZE_* keys: small 1, medium 1.5, large 2.
     */
    public static final double SCALE_FONT_SIZE_SMALL = 1;
    // 文字サイズ中
    public static final String FONT_SIZE_MEDIUM = "FONT_SIZE_MEDIUM";
    public static final double SCALE_FONT_SIZE_MEDIUM = 1.5;
    // 文字サイズ大
    public static final String FONT_SIZE_LARGE = "FONT_SIZE_LARGE";
    public static final double SCALE_FONT_SIZE_LARGE = 2;
    // アンケート
    public static final String QUESTIONNAIRE_URL = "http://msg.eventreg.example/procguide/questionnaire.php";
    public static final String QUESTIONNAIRE_EVENT_ID = "JSA2012";
    public static final String QUESTIONNAIRE_TOKEN = "YOUR_QUESTIONNAIRE_TOKEN";
    // 更新データ関連
    public static final String STATIC_UPDATE_DATA_URL = "http://linkchecker.vendor.example/proc/download/jsap2014s.zip";
    /**
     * These two URLs end with a slash, so a name can be appended directly.
     */
    public static final String STATIC_JSON_TRIGGER_URL = "http://linkchecker.vendor.example/proc/app/updatejson/";
    public static final String STATIC_SQLITE_UPDATE_URL = "http://linkchecker.vendor.example/proc/download/updatezip/";
    public static final String UPDATE_TRIGGER_URL = "http://linkchecker.vendor.example/proc/app/jsap2014s.xml";
    /**
     * The same name as the last path segment of UPDATE_TRIGGER_URL, just as UPDATE_DATA_FILE
     * matches the last segment of STATIC_UPDATE_DATA_URL.
     */
    public static final String UPDATE_TRIGGER_FILE = "jsap2014s.xml";
    public static final String UPDATE_DATA_FILE = "jsap2014s.zip";
    public static final String UPDATE_SQLITE_FILE_NAME = "ConfitAppVer121.sqlite";
    public static final String DATA_UPDATE_NEEDED = "date_update_needed";

    public static final String EXHIBITOR_BOOKMARK_LAST_SYNC = "exhibitor_bookmark_last_sync";
    public static final String SUBJECT_BOOKMARK_LAST_SYNC = "subject_bookmark_last_sync";
    public static final String SUBJECT_SCHEDULE_LAST_SYNC = "subject_schedule_last_sync";


    /**
     * Subject class numbers equal their suffix, from 1 through 9.
     */
    public static final int SUBJECT_CLASS1 = 1;
    public static final int SUBJECT_CLASS2 = 2;
    public static final int SUBJECT_CLASS3 = 3;
    public static final int SUBJECT_CLASS4 = 4;
    public static final int SUBJECT_CLASS5 = 5;
    public static final int SUBJECT_CLASS6 = 6;
    public static final int SUBJECT_CLASS7 = 7;
    public static final int SUBJECT_CLASS8 = 8;
    public static final int SUBJECT_CLASS9 = 9;
}
