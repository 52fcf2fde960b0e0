/*
 * Applies content updates from XML files in the app's private files directory to the SQLite
 * content database, and reads a publish date from a remote feed. updateData runs five loaders and
 * then five deleters. Each loader streams one file with an XmlPullParser, gathers the child
 * elements of each record into ContentValues, and inserts or overwrites the row by its code. Each
 * deleter removes the rows whose codes are listed in its file. Every loader and deleter gets its
 * own writable database from the shared helper, wraps the whole file in one transaction and closes
 * the database at the end, so an error in one file rolls back only that file. The session and
 * subject deleters also clear status rows in a separate user database, inside a second
 * transaction.
 */
package jp.qualevel.procguide.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no parsing state between calls: each method creates its own parser, stream and cursors, so
 * the only shared state is the context and the content-database helper.
 */
public final class XmlUpdateHelper{
	/**
	 * Update files hold full records to insert or overwrite. Each path is getFilesDir() plus a
	 * slash plus this name, and a missing file only logs the FileNotFoundException through the
	 * generic catch.
	 */
	private static final String UPDATE_SESSION_FILE = "update_sessions.xml";
	private static final String UPDATE_EXHIBITOR_FILE = "update_exhibitors.xml";
	private static final String UPDATE_SUBJECT_FILE = "update_subjects.xml";
	private static final String UPDATE_PLACE_FILE = "update_places.xml";
	private static final String UPDATE_SECTION_FILE = "update_sections.xml";

	/**
	 * Delete files are read only for elements named code, at any depth; each such element's text
	 * is a key to remove.
	 */
	private static final String DELETE_SESSION_FILE = "delete_sessions.xml";
	private static final String DELETE_EXHIBITOR_FILE = "delete_exhibitors.xml";
	private static final String DELETE_SUBJECT_FILE = "delete_subjects.xml";
	private static final String DELETE_PLACE_FILE = "delete_places.xml";
	private static final String DELETE_SECTION_FILE = "delete_sections.xml";

	/**
	 * updateData never reads this element; getLastWebUpdateDate returns its text once an item and
	 * then a title have been seen.
	 */
	private static final String WEB_UPDATE_DATE_TAG = "pubDate";

	private Context _context;
	/**
	 * Helper for the content database with tables ZSESSIONS, ZSUBJECTS, ZPLACES, ZSECTIONS and
	 * ZEXHIBITORS; each method below gets its database with getWritableDatabase and closes it
	 * again when done.
	 */
	private DatabaseOpenHelper _helper = null;

	public XmlUpdateHelper(Context context) {
		_helper = new DatabaseOpenHelper(context);
		_context = context;
	}

	/**
	 * The order matters. Places load before sessions because loadSeminars turns place_code into an
	 * id looked up in ZPLACES. Sessions load before subjects because loadSubjects turns
	 * session_code into an id looked up in ZSESSIONS. A code not yet present resolves to 0. All
	 * deletes run after all loads, so a code listed in both an update file and a delete file ends
	 * up removed.
	 */
	public void updateData() {
		loadPlaces(_context.getFilesDir() + "/" + UPDATE_PLACE_FILE);
		loadSeminars(_context.getFilesDir() + "/" + UPDATE_SESSION_FILE);
		loadExhibitors(_context.getFilesDir() + "/" + UPDATE_EXHIBITOR_FILE);
		loadSubjects(_context.getFilesDir() + "/" + UPDATE_SUBJECT_FILE);
		loadSections(_context.getFilesDir() + "/" + UPDATE_SECTION_FILE);

		// Sessions are deleted before subjects. deleteSessions finds a session's subjects through
		// ZSUBJECTS.ZSESSION and removes them with their user statuses. deleteSubjects then needs
		// the remaining ZSUBJECTS rows to find the owning session of each listed subject.
		deleteSessions(_context.getFilesDir() + "/" + DELETE_SESSION_FILE);
		deleteExhibitors(_context.getFilesDir() + "/" + DELETE_EXHIBITOR_FILE);
		deleteSubjects(_context.getFilesDir() + "/" + DELETE_SUBJECT_FILE);
		deletePlaces(_context.getFilesDir() + "/" + DELETE_PLACE_FILE);
		deleteSections(_context.getFilesDir() + "/" + DELETE_SECTION_FILE);
	}

	/**
	 * Returns the text of the first pubDate that follows a title, where that title itself comes
	 * after an item start tag. Returns null when no such pubDate exists or on any error. For
	 * example, a channel-level title and pubDate before the first item are skipped: itemFlg is
	 * still false when that title is seen, so updateItemFlg stays false.
	 */
	public String getLastWebUpdateDate() {
		// itemFlg becomes true at the first item and is never reset. updateItemFlg copies it at
		// every title, so it turns true at the first title met after an item has started.
		boolean itemFlg = false;
		boolean updateItemFlg = false;
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;

		try {
			URL url = new URL("http://linkchecker.example/proc/app/jsap2014s.xml");
			is = url.openConnection().getInputStream();
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("item")){itemFlg = true;}
					if(tag.equals("title")){updateItemFlg = itemFlg;}
					if(tag.equals(WEB_UPDATE_DATE_TAG) && updateItemFlg){
						// nextText reads the element's text content. Returning here leaves the
						// rest of the feed unread, and the finally block still closes the stream.
						return xrp.nextText();
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			Logger.error("XmlPullParser, error=" + e.getMessage());
		} catch (Exception e) {
			Logger.error("Unknown error=" + e.getMessage());
		} finally {
			StreamUtils.close(is);
		}
		// Reached after a parse or I/O error, or when the document ends without a qualifying
		// pubDate.
		return null;
	}

	/**
	 * Writes one ZSESSIONS row per session element, keyed by ZCODE. Child element text is stored
	 * as strings, except place_code, which is replaced by the place id from findPlaceIdByCode (0
	 * when the code is unknown).
	 */
	private void loadSeminars(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = null;
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		// One transaction covers the whole file. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back every row this file changed,
		// including sessions already written.
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					// A fresh ContentValues starts at each session tag and is set back to null
					// after its row is written. A field tag outside any session element therefore
					// calls put on null; the exception is caught below and the file is rolled
					// back.
					if(tag.equals("session")){values = new ContentValues();}
					// The session tag itself matches nothing in this chain. Each child's nextText
					// leaves the parser on that child's end tag, and the loop's next() then steps
					// past it.
					if(tag.equals("code")){
						values.put("ZCODE", xrp.nextText());
					}else if(tag.equals("category_code")){
						values.put("ZCATEGORY_CODE", xrp.nextText());
					}else if(tag.equals("category_sort")){
						values.put("ZCATEGORY_SORT", xrp.nextText());
					}else if(tag.equals("category_ja")){
						values.put("ZCATEGORY_JA", xrp.nextText());
					}else if(tag.equals("category_en")){
						values.put("ZCATEGORY_EN", xrp.nextText());
					}else if(tag.equals("date")){
						values.put("ZDATE", xrp.nextText());
					}else if(tag.equals("starttime")){
						values.put("ZSTARTTIME", xrp.nextText());
					}else if(tag.equals("endtime")){
						values.put("ZENDTIME", xrp.nextText());
					}else if(tag.equals("place_code")){
						// The id comes from ZPLACES as committed by loadPlaces, which updateData
						// runs first. A place_code missing there stores 0.
						values.put("ZPLACE", findPlaceIdByCode(xrp.nextText(), db));
					}else if(tag.equals("section1_sort")){
						values.put("ZSECTION1_SORT", xrp.nextText());
					}else if(tag.equals("section1_ja")){
						values.put("ZSECTION1_JA", xrp.nextText());
					}else if(tag.equals("section1_en")){
						values.put("ZSECTION1_EN", xrp.nextText());
					}else if(tag.equals("section2_sort")){
						values.put("ZSECTION2_SORT", xrp.nextText());
					}else if(tag.equals("section2_ja")){
						values.put("ZSECTION2_JA", xrp.nextText());
					}else if(tag.equals("section2_en")){
						values.put("ZSECTION2_EN", xrp.nextText());
					}else if(tag.equals("title_ja")){
						values.put("ZTITLE_JA", xrp.nextText());
					}else if(tag.equals("title_en")){
						values.put("ZTITLE_EN", xrp.nextText());
					}else if(tag.equals("presenter_ja")){
						values.put("ZPRESENTER_JA", xrp.nextText());
					}else if(tag.equals("presenter_en")){
						values.put("ZPRESENTER_EN", xrp.nextText());
					}else if(tag.equals("other_ja")){
						values.put("ZOTHER_JA", xrp.nextText());
					}else if(tag.equals("other_en")){
						values.put("ZOTHER_EN", xrp.nextText());
					}else if(tag.equals("sort")){
						values.put("ZSORT", xrp.nextText());
					}else if(tag.equals("locale")){
						values.put("ZLOCALE", xrp.nextText());
					}else if(tag.equals("subtitle_ja")){
						values.put("ZSUBTITLE_JA", xrp.nextText());
					}else if(tag.equals("subtitle_en")){
						values.put("ZSUBTITLE_EN", xrp.nextText());
					}else if(tag.equals("list_other_ja")){
						values.put("ZLIST_OTHER_JA", xrp.nextText());
					}else if(tag.equals("list_other_en")){
						values.put("ZLIST_OTHER_EN", xrp.nextText());
					}else if(tag.equals("timetable_flg")){
						values.put("ZTIMETABLE_FLG", xrp.nextText());
					}else if(tag.equals("withdraw_flg")){
						values.put("ZWITHDRAW_FLG", xrp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xrp.getName();
					if(tag.equals("session")){
						// Inserts when no row has this code; otherwise it overwrites only the
						// columns gathered for this element, and columns absent from the XML keep
						// their old values. Two session elements with the same code in one file
						// leave the later element's values.
						Cursor cur = db.query("ZSESSIONS", null, "ZCODE=?",new String[]{values.getAsString("ZCODE")}, null, null, null);
						if(cur.getCount() == 0){
							db.insert("ZSESSIONS", null, values);
						}else{
							String con = values.getAsString("ZCODE");
							db.update("ZSESSIONS", values, "ZCODE=?", new String[]{con});
						}
						cur.close();
						values = null;
						break;
					}
					break;
				}
			}
			// Reached only when the whole document parsed. The catch blocks just log, so on an
			// error the transaction stays unmarked and the finally block rolls it back.
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());

		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			// endTransaction commits or rolls back, and it has to come before close. The stream
			// close runs even when the file failed to open and is is still null.
			db.endTransaction();
			StreamUtils.close(is);
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Same parse-and-write flow as loadSeminars, for exhibitor elements into ZEXHIBITORS keyed by
	 * ZCODE. Every field is stored as its text, with no lookups into other tables.
	 */
	private void loadExhibitors(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = null;
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("exhibitor")){values = new ContentValues();}
					if(tag.equals("code")){
						values.put("ZCODE", xrp.nextText());
					}else if(tag.equals("booth_number")){
						values.put("ZBOOTH_NUMBER", xrp.nextText());
					}else if(tag.equals("booth_number_sort")){
						values.put("ZBOOTH_NUMBER_SORT", xrp.nextText());

					}else if(tag.equals("initial_ja")){
						values.put("ZINITIAL_JA", xrp.nextText());
					}else if(tag.equals("initial_ja_sort")){
						values.put("ZINITIAL_JA_SORT", xrp.nextText());
					}else if(tag.equals("initial_en")){
						values.put("ZINITIAL_EN", xrp.nextText());
					}else if(tag.equals("initial_en_sort")){
						values.put("ZINITIAL_EN_SORT", xrp.nextText());
					}else if(tag.equals("name_ja_sort")){
						values.put("ZNAME_JA_SORT", xrp.nextText());
					}else if(tag.equals("name_ja")){
						values.put("ZNAME_JA", xrp.nextText());
					}else if(tag.equals("name_en_sort")){
						values.put("ZNAME_EN_SORT", xrp.nextText());
					}else if(tag.equals("name_en")){
						values.put("ZNAME_EN", xrp.nextText());
					}else if(tag.equals("furigana")){
						values.put("ZFURIGANA", xrp.nextText());
					}else if(tag.equals("url1_ja")){
						values.put("ZURL1_JA", xrp.nextText());
					}else if(tag.equals("url1_en")){
						values.put("ZURL1_EN", xrp.nextText());
					}else if(tag.equals("url2_ja")){
						values.put("ZURL2_JA", xrp.nextText());
					}else if(tag.equals("url2_en")){
						values.put("ZURL2_EN", xrp.nextText());
					}else if(tag.equals("zipcode")){
						values.put("ZZIPCODE", xrp.nextText());
					}else if(tag.equals("address_ja")){
						values.put("ZADDRESS_JA", xrp.nextText());
					}else if(tag.equals("address_en")){
						values.put("ZADDRESS_EN", xrp.nextText());
					}else if(tag.equals("tel")){
						values.put("ZTEL", xrp.nextText());
					}else if(tag.equals("fax")){
						values.put("ZFAX", xrp.nextText());
					}else if(tag.equals("email")){
						values.put("ZEMAIL", xrp.nextText());
					}else if(tag.equals("summary_ja")){
						values.put("ZSUMMARY_JA", xrp.nextText());
					}else if(tag.equals("summary_en")){
						values.put("ZSUMMARY_EN", xrp.nextText());
					}else if(tag.equals("lx")){
						values.put("ZLX", xrp.nextText());
					}else if(tag.equals("ly")){
						values.put("ZLY", xrp.nextText());
					}else if(tag.equals("rx")){
						values.put("ZRX", xrp.nextText());
					}else if(tag.equals("ry")){
						values.put("ZRY", xrp.nextText());
					}else if(tag.equals("exhibition_code")){
						values.put("ZEXHIBITION_CODE", xrp.nextText());
					}else if(tag.equals("exhibition_sort")){
						values.put("ZEXHIBITION_SORT", xrp.nextText());
					}else if(tag.equals("exhibition_ja")){
						values.put("ZEXHIBITION_JA", xrp.nextText());
					}else if(tag.equals("exhibition_en")){
						values.put("ZEXHIBITION_EN", xrp.nextText());						}
					else if(tag.equals("section_code")){
						values.put("ZSECTION_CODE", xrp.nextText());
					}else if(tag.equals("zone_sort")){
						values.put("ZZONE_SORT", xrp.nextText());
					}else if(tag.equals("zone_ja")){
						values.put("ZZONE_JA", xrp.nextText());
					}else if(tag.equals("zone_en")){
						values.put("ZZONE_EN", xrp.nextText());
					}else if(tag.equals("coexhibitor")){
						values.put("ZCOEXHIBITOR", xrp.nextText());
					}else if(tag.equals("logo_url")){
						values.put("ZLOGO_URL", xrp.nextText());
					}else if(tag.equals("contact_dep_ja")){
						values.put("ZCONTACT_DEP_JA", xrp.nextText());
					}else if(tag.equals("contact_dep_en")){
						values.put("ZCONTACT_DEP_EN", xrp.nextText());
					}else if(tag.equals("twitter_url")){
						values.put("ZTWITTER_URL", xrp.nextText());
					}else if(tag.equals("facebook_url")){
						values.put("ZFACEBOOK_URL", xrp.nextText());
					}else if(tag.equals("special")){
						values.put("ZSPECIAL", xrp.nextText());
					}else if(tag.equals("withdraw_flg")){
						values.put("ZWITHDRAW_FLG", xrp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xrp.getName();
					if(tag.equals("exhibitor")){
						// An exhibitor without a code element gives a null selection argument;
						// binding it throws, which rolls back the whole file.
						Cursor cur = db.query("ZEXHIBITORS", null, "ZCODE = ?",new String[]{values.getAsString("ZCODE")}, null, null, null);
						if(cur.getCount() == 0){
							db.insert("ZEXHIBITORS", null, values);
						}else{
							String con = values.getAsString("ZCODE");
							db.update("ZEXHIBITORS", values, "ZCODE = ?", new String[]{con});
						}
						cur.close();
						values = null;
						break;
					}
					break;
				}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error= " + e);
		}catch(Exception e){
			Logger.error("Unknown error= " + e);
		}finally{
			db.endTransaction();
			StreamUtils.close(is);
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Writes ZSUBJECTS rows keyed by ZCODE from subject elements. session_code is resolved to the
	 * owning session's id and stored in ZSESSION, so sessions must already be loaded. An unknown
	 * session code stores 0.
	 */
	private void loadSubjects(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = null;
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("subject")){values = new ContentValues();}
					if(tag.equals("session_code")){
						// findSessionIdByCode returns the first column of the matching ZSESSIONS
						// row. deleteSessions and findSubjectBySessionId later compare ZSESSION
						// against the same value.
						String seminarCode = xrp.nextText();
						values.put("ZSESSION", findSessionIdByCode(seminarCode, db));

					}else if(tag.equals("code")){
						values.put("ZCODE", xrp.nextText());

					}else if(tag.equals("sort")){
						values.put("ZSORT", xrp.nextText());
					}else if(tag.equals("title_ja")){
						values.put("ZTITLE_JA", xrp.nextText());
					}else if(tag.equals("title_en")){
						values.put("ZTITLE_EN", xrp.nextText());
					}else if(tag.equals("speaker_ja")){
						values.put("ZSPEAKER_JA", xrp.nextText());
					}else if(tag.equals("speaker_en")){
						values.put("ZSPEAKER_EN", xrp.nextText());
					}else if(tag.equals("affiliation_ja")){
						values.put("ZAFFILIATION_JA", xrp.nextText());
					}else if(tag.equals("affiliation_en")){
						values.put("ZAFFILIATION_EN", xrp.nextText());
					}else if(tag.equals("keyword_ja")){
						values.put("ZKEYWORD_JA", xrp.nextText());
					}else if(tag.equals("keyword_en")){
						values.put("ZKEYWORD_EN", xrp.nextText());
					}else if(tag.equals("summary_ja")){
						values.put("ZSUMMARY_JA", xrp.nextText());
					}else if(tag.equals("summary_en")){
						values.put("ZSUMMARY_EN", xrp.nextText());
					}else if(tag.equals("special")){
						values.put("ZSPECIAL", xrp.nextText());
					}else if(tag.equals("starttime")){
						values.put("ZSTARTTIME", xrp.nextText());
					}else if(tag.equals("endtime")){
						values.put("ZENDTIME", xrp.nextText());
					}else if(tag.equals("class")){
						// The element is named class but is stored in ZCLASSIFICATION. Every other
						// field keeps its element name, upper-cased with a Z prefix.
						values.put("ZCLASSIFICATION", xrp.nextText());
					}else if(tag.equals("subtitle_ja")){
						values.put("ZSUBTITLE_JA", xrp.nextText());
					}else if(tag.equals("subtitle_en")){
						values.put("ZSUBTITLE_EN", xrp.nextText());
					}else if(tag.equals("other_ja")){
						values.put("ZOTHER_JA", xrp.nextText());
					}else if(tag.equals("other_en")){
						values.put("ZOTHER_EN", xrp.nextText());
					}else if(tag.equals("outline_ja")){
						values.put("ZOUTLINE_JA", xrp.nextText());
					}else if(tag.equals("outline_en")){
						values.put("ZOUTLINE_EN", xrp.nextText());
					}else if(tag.equals("withdraw_flg")){
						values.put("ZWITHDRAW_FLG", xrp.nextText());
					}else if(tag.equals("pdf_flg")){
						values.put("ZPDF_FLG", xrp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xrp.getName();
					if(tag.equals("subject")){
						Cursor cur = db.query("ZSUBJECTS", null, "ZCODE = ?",new String[]{values.getAsString("ZCODE")}, null, null, null);
						if(cur.getCount() == 0){
							db.insert("ZSUBJECTS", null, values);
						}else{
							String con = values.getAsString("ZCODE");
							db.update("ZSUBJECTS", values, "ZCODE=?", new String[]{con});
						}
						cur.close();
						values = null;
						break;
					}
					break;
				}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			db.endTransaction();
			StreamUtils.close(is);
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Writes ZPLACES rows keyed by ZPLACE_CODE. Here the code element maps to ZPLACE_CODE rather
	 * than ZCODE, and that is the column findPlaceIdByCode searches.
	 */
	private void loadPlaces(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = null;
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("place")){values = new ContentValues();}
					if(tag.equals("code")){
						values.put("ZPLACE_CODE", xrp.nextText());
					}else if(tag.equals("hall_sort")){
						values.put("ZHALL_SORT", xrp.nextText());
					}else if(tag.equals("hall_ja")){
						values.put("ZHALL_JA", xrp.nextText());
					}else if(tag.equals("hall_en")){
						values.put("ZHALL_EN", xrp.nextText());
					}else if(tag.equals("place_ja")){
						values.put("ZPLACE_JA", xrp.nextText());
					}else if(tag.equals("place_en")){
						values.put("ZPLACE_EN", xrp.nextText());
					}else if(tag.equals("lx")){
						values.put("ZLX", xrp.nextText());
					}else if(tag.equals("ly")){
						values.put("ZLY", xrp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xrp.getName();
					if(tag.equals("place")){
						// A place without a code element binds null here, which throws and rolls
						// back the whole places file.
						Cursor cur = db.query("ZPLACES", null, "ZPLACE_CODE = ?",new String[]{values.getAsString("ZPLACE_CODE")}, null, null, null);
						if(cur.getCount() == 0){
							db.insert("ZPLACES", null, values);
						}else{
							String con = values.getAsString("ZPLACE_CODE");
							db.update("ZPLACES", values, "ZPLACE_CODE=?", new String[]{con});
						}
						cur.close();
						values = null;
						break;
					}
					break;
				}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error= " + e);
		}catch(Exception e){
			Logger.error("Unknown error= " + e);
		}finally{
			db.endTransaction();
			StreamUtils.close(is);
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Writes ZSECTIONS rows keyed by ZSECTION_CODE from section elements. code maps to
	 * ZSECTION_CODE and sort to ZSECTION_SORT. The transaction and rollback rules are the same as
	 * in the other loaders.
	 */
	private void loadSections(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = null;
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("section")){values = new ContentValues();}
					if(tag.equals("code")){
						values.put("ZSECTION_CODE", xrp.nextText());
					}else if(tag.equals("sort")){
						values.put("ZSECTION_SORT", xrp.nextText());
					}else if(tag.equals("name_ja")){
						values.put("ZNAME_JA", xrp.nextText());
					}else if(tag.equals("name_en")){
						values.put("ZNAME_EN", xrp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xrp.getName();
					if(tag.equals("section")){
						Cursor cur = db.query("ZSECTIONS", null, "ZSECTION_CODE = ?",new String[]{values.getAsString("ZSECTION_CODE")}, null, null, null);
						if(cur.getCount() == 0){
							db.insert("ZSECTIONS", null, values);
						}else{
							String con = values.getAsString("ZSECTION_CODE");
							db.update("ZSECTIONS", values, "ZSECTION_CODE=?", new String[]{con});
						}
						cur.close();
						values = null;
						break;
					}
					break;
				}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			db.endTransaction();
			db.close();
			StreamUtils.close(is);
		}
	}

	/**
	 * For each listed code, removes from the user database the statuses of the session's subjects
	 * and the session's own status, then removes its ZSUBJECTS and ZSESSIONS rows from the content
	 * database. Both databases hold a transaction across the whole file; any error leaves both
	 * unmarked, so both roll back.
	 */
	private void deleteSessions(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		// A second helper opens the user database that holds seminar_statuses and
		// subject_statuses. It is opened on every call and closed in the finally block.
		SQLiteDatabase udb = new UserDatabaseOpenHelper(_context).getWritableDatabase();
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		// Holds the last code read, so the end-tag branch can act on the same value.
		String code = "";
		db.beginTransaction();
		udb.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("code")){
						code = xrp.nextText();
						// An unknown session code resolves to id 0; it is skipped, so the subjects
						// whose ZSESSION is 0 are not taken for its subjects.
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && findSessionIdByCode(code, db) != 0){
							long session_id = findSessionIdByCode(code, db);
							// Subject codes have to be read from ZSUBJECTS before those rows are
							// deleted below.
							ArrayList<String> subject_codes = findSubjectBySessionId(session_id, db);
							for(String subject_code : subject_codes) {
								udb.delete("subject_statuses", "subject_code = ?", new String[]{subject_code});
							}
							// userDBからセミナーを削除
							udb.delete(
									"seminar_statuses",
									"seminar_code = ?",
									new String[] { code }
							);
							// The session id is looked up again here, while the ZSESSIONS row
							// still exists. After the next delete the code would resolve to 0.
							db.delete(
									"ZSUBJECTS",
									"ZSESSION = ?",
									new String[] {String.valueOf(findSessionIdByCode(code, db))}
							);
							db.delete(
									"ZSESSIONS",
									"ZCODE = ?",
									new String[] { code }
							);
						}
					}
					break;
					case XmlPullParser.END_TAG:
						tag = xrp.getName();
						// Runs the same removal when a closing code tag reaches the switch. If the
						// start-tag branch has already deleted the session, the code now resolves
						// to 0 and this branch does nothing.
						if(tag.equals("code") && findSessionIdByCode(code, db) != 0){
							long session_id = findSessionIdByCode(code, db);
							ArrayList<String> subject_codes = findSubjectBySessionId(session_id, db);
							for(String subject_code : subject_codes) {
								udb.delete("subject_statuses", "subject_code = ?", new String[]{subject_code});
							}
							// userDBからセミナーを削除
							udb.delete(
									"seminar_statuses",
									"seminar_code = ?",
									new String[] { code }
								);
							db.delete(
									"ZSUBJECTS",
									"ZSESSION = ?",
									new String[] {String.valueOf(findSessionIdByCode(code, db))}
								);
							db.delete(
								"ZSESSIONS",
								"ZCODE = ?",
								new String[] { code }
							);
						}
						break;
					}
			}
			// Both transactions are marked only after the whole file has parsed. The finally block
			// ends the user transaction first and then the content one.
			udb.setTransactionSuccessful();
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			udb.endTransaction();
			udb.close();
			db.endTransaction();
			db.close();
			StreamUtils.close(is);
		}
	}


	/**
	 * Deletes the ZEXHIBITORS row for each listed code and touches no user-database state. A code
	 * with no matching row deletes nothing and is not reported.
	 */
	private void deleteExhibitors(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		String code = "";
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("code")){
						code = xrp.nextText();
						// On API levels above HONEYCOMB_MR2 the delete runs as soon as the code is
						// read. The end-tag branch below repeats it for a closing code tag;
						// deleting the same code again removes no rows.
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
							db.delete(
									"ZEXHIBITORS",
									"ZCODE = ?",
									new String[] { code }
							);
						}
					}
					break;
					case XmlPullParser.END_TAG:
						tag = xrp.getName();
						if(tag.equals("code")){
							db.delete(
									"ZEXHIBITORS",
									"ZCODE = ?",
									new String[] { code }
							);
						}
						break;
					}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			db.endTransaction();
			db.close();
			StreamUtils.close(is);
		}
	}

	/**
	 * Removes a subject's status and its ZSUBJECTS row, and recalculates bookmark_flg on the
	 * owning seminar_statuses row: it stays set while another subject of the session is bookmarked.
	 */
	private void deleteSubjects(String filepath) {
		// Content rows and user statuses are changed under separate transactions. Both are marked
		// successful only at the end of the file, so a parse error undoes the subject deletions
		// and the bookmark updates together.
		SQLiteDatabase db = _helper.getWritableDatabase();
		SQLiteDatabase udb = new UserDatabaseOpenHelper(_context).getWritableDatabase();
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		String code = "";
		db.beginTransaction();
		udb.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("code")){
						code = xrp.nextText();
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
							udb.delete(
									"subject_statuses",
									"subject_code = ?",
									new String[] { code }
							);
							// セミナーのお気に入りをfalseにする処理
							Long seminar_id = getSessionIdBySubjectCode(code,db);
							// Starts as FALSE and becomes TRUE if any other bookmarked subject of
							// the same session is still listed. This subject's status row was
							// deleted just above, so the list already leaves it out. With A and B
							// bookmarked in session S, deleting A leaves [B] and the flag is TRUE;
							// with only A bookmarked the list is empty and the flag stays FALSE.
							Integer bookmark_flg = SessionStatus.FALSE;
							// When the subject is not in ZSUBJECTS, seminar_id is null and
							// String.valueOf turns it into the text null. The Z_PK lookup then
							// finds no row and seminar_code is null, so the status query logs an
							// error and returns an empty list.
							String seminar_code = getSessionCodeById(seminar_id,db);
							for(String subject_code:findSubjectStatusCodeBySessionCode(seminar_code,udb)) {
								if(!subject_code.equals(code)) {
									bookmark_flg = SessionStatus.TRUE;
								}
							}
							ContentValues values = new ContentValues();
							values.put("bookmark_flg", bookmark_flg);

							// The seminar_statuses row is matched on its id column against the
							// subject's ZSESSION value from the content database, so this relies
							// on the two ids being the same number.
							udb.update(
									"seminar_statuses",
									values,
									"id = ?",
									new String[]{String.valueOf(seminar_id)}
							);

							// ZSUBJECTS is deleted last because getSessionIdBySubjectCode above
							// needs this row to find the session.
							db.delete(
									"ZSUBJECTS",
									"ZCODE = ?",
									new String[] { code }
								);
						}
					}
					break;
					case XmlPullParser.END_TAG:
						tag = xrp.getName();
						// Repeats the start-tag steps for a closing code tag. If the subject row
						// is already gone, seminar_id is null, and the update compares id with the
						// text null.
						if(tag.equals("code")){
							udb.delete(
									"subject_statuses",
									"subject_code = ?",
									new String[] { code }
								);
							// セミナーのお気に入りをfalseにする処理
							Long seminar_id = getSessionIdBySubjectCode(code,db);
							Integer bookmark_flg = SessionStatus.FALSE;
							String seminar_code = getSessionCodeById(seminar_id,db);
							for(String subject_code:findSubjectStatusCodeBySessionCode(seminar_code,udb)) {
								if(!subject_code.equals(code)) {
									bookmark_flg = SessionStatus.TRUE;
								}
							}
							ContentValues values = new ContentValues();
							values.put("bookmark_flg", bookmark_flg);

							udb.update(
									"seminar_statuses",
									values,
									"id = ?",
									new String[]{String.valueOf(seminar_id)}
							);

							db.delete(
									"ZSUBJECTS",
									"ZCODE = ?",
									new String[] { code }
								);
						}
						break;
					}
			}
			udb.setTransactionSuccessful();
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			udb.endTransaction();
			udb.close();
			db.endTransaction();
			db.close();
			StreamUtils.close(is);
		}
	}

	/**
	 * Deletes ZPLACES rows by ZPLACE_CODE for each listed code. ZSESSIONS rows that stored this
	 * place's id in ZPLACE are left unchanged.
	 */
	private void deletePlaces(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		String code = "";
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("code")){
						code = xrp.nextText();
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
							db.delete(
									"ZPLACES",
									"ZPLACE_CODE = ?",
									new String[] { code }
							);
						}
					}
					break;
					case XmlPullParser.END_TAG:
						tag = xrp.getName();
						if(tag.equals("code")){
							db.delete(
									"ZPLACES",
									"ZPLACE_CODE = ?",
									new String[] { code }
							);
						}
						break;
					}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			db.endTransaction();
			db.close();
			StreamUtils.close(is);
		}
	}

	/**
	 * Deletes ZSECTIONS rows by ZSECTION_CODE, using the same start-tag and end-tag pattern as
	 * deleteExhibitors.
	 */
	private void deleteSections(String filepath) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		XmlPullParser xrp = Xml.newPullParser();
		InputStream is = null;
		String code = "";
		db.beginTransaction();
		try {
			is = new FileInputStream(filepath);
			xrp.setInput(is, "UTF-8");

			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xrp.getName();
					if(tag.equals("code")){
						code = xrp.nextText();
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
							db.delete(
									"ZSECTIONS",
									"ZSECTION_CODE = ?",
									new String[] { code }
							);
						}
					}
					break;
					case XmlPullParser.END_TAG:
						tag = xrp.getName();
						if(tag.equals("code")){
							db.delete(
									"ZSECTIONS",
									"ZSECTION_CODE = ?",
									new String[] { code }
							);
						}
						break;
					}
			}
			db.setTransactionSuccessful();
		}catch(XmlPullParserException e){
			Logger.error("XmlPullParser, error=" + e.getMessage());
		}catch(Exception e){
			Logger.error("Unknown error" + e.getMessage());
		}finally{
			db.endTransaction();
			db.close();
			StreamUtils.close(is);
		}
	}

	/**
	 * Returns the first column of the first ZPLACES row whose ZPLACE_CODE matches, as an int; 0
	 * means no match or a query error. String.valueOf turns a null code into the text null, so the
	 * query searches for that text rather than failing to bind.
	 */
	private int findPlaceIdByCode(String code, SQLiteDatabase db){
		Cursor cur = null;
		int result = 0;
		try {
			cur = db.query("ZPLACES", null, "ZPLACE_CODE = ?", new String[]{String.valueOf(code)}, null, null, null);
			if(cur.getCount() == 0){
				return 0;
			}
			cur.moveToFirst();
			result = cur.getInt(0);
		} catch (Exception e){
			Logger.error("UpdateHelper#findPlaceIdByCode, error=" + e.getMessage());
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Same lookup for ZSESSIONS by ZCODE. loadSubjects stores this value in ZSUBJECTS.ZSESSION and
	 * deleteSessions matches against it, so both depend on the same first column. Errors are
	 * logged only at debug level and give 0.
	 */
	private int findSessionIdByCode(String code, SQLiteDatabase db){
		Cursor cur = null;
		int result = 0;
		try {
			cur = db.query("ZSESSIONS", null, "ZCODE = ?", new String[]{String.valueOf(code)}, null, null, null);
			if(cur.getCount() == 0){
				return 0;
			}
			cur.moveToFirst();
			result = cur.getInt(0);
		} catch (Exception e){
			Logger.debug("UpdateHelper#findSessionIdByCode: " + e);
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Collects the ZCODE of every ZSUBJECTS row whose ZSESSION equals id. On an empty result
	 * moveToFirst fails and isAfterLast is already true, so the loop adds nothing and an empty
	 * list is returned.
	 */
	private ArrayList<String> findSubjectBySessionId(long id, SQLiteDatabase db){
		Cursor cur = null;
		ArrayList<String> result = new ArrayList<String>();
		try {
			cur = db.query("ZSUBJECTS", null, "ZSESSION = ?", new String[]{String.valueOf(id)}, null, null, null);
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				result.add(cur.getString(cur.getColumnIndex("ZCODE")));
				cur.moveToNext();
			}
		} catch (Exception e){
			Logger.debug("UpdateHelper#findSubjectBySessionId: " + e);
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Reads the codes of the bookmarked subjects from the user database's subject_statuses for one
	 * session code. A null session code cannot be bound, which leads to a logged error and an
	 * empty list.
	 */
	private ArrayList<String> findSubjectStatusCodeBySessionCode(String session_code, SQLiteDatabase db){
		Cursor cur = null;
		ArrayList<String> result = new ArrayList<String>();
		try {
			// Only rows whose stored bookmark_flg is 1 count, so the caller treats a session as
			// bookmarked only through subjects bookmarked this way.
			cur = db.query(
					"subject_statuses",
					null,
					"session_code=? and bookmark_flg=1",
					new String[]{session_code},
					null,
					null,
					null
			);

			cur.moveToFirst();
			while(!cur.isAfterLast()){
				result.add(cur.getString(cur.getColumnIndex("subject_code")));
				cur.moveToNext();
			}
		} catch (Exception e){
			Logger.error("UpdateHelper#findSubjectStatusCodeBySessionId, error=" + e.getMessage());
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Returns ZSUBJECTS.ZSESSION for the subject with this code. It returns null when no row
	 * matches or when the query throws, for example on a null code that cannot be bound. The Long
	 * wrapper lets deleteSubjects pass that not-found result on to getSessionCodeById.
	 */
	private Long getSessionIdBySubjectCode(String s_code,SQLiteDatabase db) {
		Cursor cur = null;
		Long result = null;
		try {
			cur = db.query(
					"ZSUBJECTS",
					null,
					"ZCODE = ?",
					new String[]{s_code},
					null,
					null,
					null
			);
			if(cur.getCount()==0) {
				return result;
			}
			cur.moveToFirst();
			result = cur.getLong(cur.getColumnIndex("ZSESSION"));
		} catch (Exception e){
			Logger.error("UpdateHelper#getSessionIdBySubjectCode, error=" + e.getMessage());
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Looks up a session's ZCODE by its Z_PK. A null id becomes the text null through
	 * String.valueOf, matches no row and gives null, as does any id that is not found.
	 */
	private String getSessionCodeById(Long id,SQLiteDatabase db) {
		Cursor cur = null;
		String result = null;
		try {
			cur = db.query(
					"ZSESSIONS",
					null,
					"Z_PK = ?",
					new String[]{String.valueOf(id)},
					null,
					null,
					null
			);
			if(cur.getCount()==0) {
				return result;
			}
			cur.moveToFirst();
			result = cur.getString(cur.getColumnIndex("ZCODE"));
		} catch (Exception e){
			Logger.error("UpdateHelper#getSessionCodeById, error=" + e.getMessage());
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return result;
	}

}
