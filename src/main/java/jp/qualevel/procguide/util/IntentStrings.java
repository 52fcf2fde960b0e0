/*
 * Key strings for Intent extras passed between screens. Following the naming rule below, many
 * values begin with the Java type of the extra, such as int, str or boolean, followed by an
 * upper-case name. Extras are looked up by exact, case-sensitive key, so sender and receiver must
 * use the same constant. All values here are distinct, so no two extras overwrite each other
 * within one Intent.
 */
package jp.qualevel.procguide.util;

public interface IntentStrings {
    //String　構文
    //型＋大文字のキーの内容

    public static final String NEWSINFO = "NEWSINFO";
    /**
     * AppSetting also declares a CONFERENCE field with a different value, so a class inheriting
     * both interfaces must qualify the name; the simple name is ambiguous in Java.
     */
    public static final String CONFERENCE = "CONFERENCE";
    /**
     * Under the naming rule, the int prefix marks an int extra.
     */
    public static final String CONDITION = "intCONDITION";
    public static final String NOTE_TARGET = "intNOTE_TARGET";
    public static final String SESSION = "SESSION";
    public static final String EXHIBITOR = "EXHIBITOR";
    public static final String SUBJECT = "SUBJECT";
    /**
     * Keys without a type prefix, such as this one, say nothing about the value's type.
     */
    public static final String SUBJECT_LIST = "SUBJECT_LIST";
    public static final String FROMFLG = "FROMFLG";
    /**
     * Under the naming rule, the str prefix marks a String extra.
     */
    public static final String BOOKMARKTAB = "strBOOKMARKTAB";
    public static final String SCHEDULETAB = "strSCHEDULETAB";
    public static final String NO_TARGET_CODE = "strNOTARGETCODE";
    public static final String SEARCHTYPE = "strSEARCHTYPE";
    public static final String SEARCHWORD = "strSEARCHWORD";
    /**
     * Under the naming rule, the boolean prefix marks a boolean extra.
     */
    public static final String BOOKMARKFLG = "booleanBOOKMARK";
    public static final String SCHEDULEFLG = "booleanSCHEDULE";
    public static final String SESSION_DATE = "strSESSION_DATE";
    public static final String SESSION_PLACE = "strSESSION_PLACE";
    public static final String SESSION_CODE = "strSESSION_CODE";
    public static final String SESSION_PLACECODE = "strSESSION_PLACECODE";
    public static final String SESSION_CATEGORY = "strSESSION_CATEGORY";
    public static final String SESSION_CATEGORY_CODE = "srtSESSION_CATEGORY_CODE";
    public static final String SESSION_SECTION2 = "strSESSION_SECTION2";
    /**
     * These two values switch to mixed case after the prefix; since keys match exactly, the case
     * must be kept.
     */
    public static final String EXHIBITOR_CODE = "strExhibitorCode";
    public static final String SUBJECT_CODE = "strSubjectCode";
    public static final String UPDATEFLG = "booleanUPDATEFLG";
    public static final String EVENT_CODE = "EVENT_CODE";
    public static final String NEWSINFO_DIVISION = "NEWSINFO_DIVISION";
    public static final String IMG = "IMG";
    public static final String CURRENTTAB = "intCURRENTTAB";
    public static final String FROM_NOTIFICATION = "booleanFROMNOTIFICATION";
    public static final String LOGIN_TYPE = "intLOGIN_TYPE";
    public static final String LOGIN_OPERATION = "strLOGIN_OPARATION";
    public static final String ALREADY_READ_POSITIONS = "ALREADY_READ_POSITIONS";
    public static final String RSSTOPIC = "RSSTOPIC";
    public static final String EXHIBITOR_SECTIONS = "strEXHIBITOR_SECTIONS";
    /**
     * Each coordinate travels as its own int extra under its own key.
     */
    public static final String POINTX = "intPOINTX";
    public static final String POINTY = "intPOINTY";
    public static final String REFINIETYPE = "strREFINETYPE";
    public static final String EXHIBITOR_MAP_ENABLED = "booleanEXHIBITOR_MAP_ENABLED";
    public static final String CONFIT_SOCIAL_TYPE = "strCONFIT_SOCIAL_TYPE";
    public static final String PREVIOUS = "strPREVIOUS";
    public static final String SERVICE_BIND_TYPE = "intSERVICE_BIND_TYPE";
    public static final String DATE = "strDATE";
    public static final String SEARCH_CONDITION = "SEARCH_CONDITION";
    public static final String POSITION = "intPOSITION";
    public static final String UPDATE_STATUS = "UPDATE_STATUS";
    public static final String SHOW_SYNC_RESULT = "booleanSHOW_SYNC_RESULT";
    public static final String LAST_POSITION = "intLAST_POSITION";

}
