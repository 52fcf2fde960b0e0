/*
 * Reads and writes exhibitor rows of the ZEXHIBITORS table, mapping each cursor row into an
 * Exhibitor through getExhibitor and building most queries as SQL text. Every public method opens
 * a database from the shared helper, runs one query, and closes the cursor and database in
 * finally, so no connection outlives a call. Any exception is logged and turned into null, false,
 * zero or an empty or partly filled list. Lists are ordered by the initial and name sort columns
 * chosen from the default locale, and the next and previous lookups pair a strict comparison on
 * those same columns with that order so the first row returned is the neighbour. Bookmark,
 * schedule and visit lists first fetch exhibitor codes from ExhibitorStatusDao on the user
 * database, then select the matching rows here by ZCODE.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.model.Exhibition;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.SearchExhibitorCondition;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StringUtils;

/**
 * Holds no rows between calls; an instance keeps only the helper and the context, so creating one
 * per use costs no more than building the helper.
 */
public final class ExhibitorDao {
	
	/**
	 * Source of the database holding ZEXHIBITORS; a fresh readable or writable handle is requested
	 * from it on every call and closed before the call returns.
	 */
	private DatabaseOpenHelper _helper = null;
	/**
	 * Kept only to build ExhibitorStatusDao instances against the user database in the bookmark,
	 * schedule and visit queries.
	 */
	private Context _context;
	
	public ExhibitorDao(Context context) {
		this._helper = new DatabaseOpenHelper(context);
		this._context = context;
	}
		
	/**
	 * Inserts when the exhibitor has no id and otherwise updates the row whose Z_PK equals the id.
	 * It then rereads the row through findById, so the caller gets what is stored, including the
	 * new Z_PK after an insert. Returns null if anything throws or the reread finds nothing.
	 */
	public Exhibitor save(Exhibitor exhibitor) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();

			// Every column except Z_PK is put, so an update replaces all stored columns with the
			// object's current values rather than only the changed ones.
			ContentValues values = new ContentValues();
			values.put("ZCODE", exhibitor.getCode());
			values.put("ZBOOTH_NUMBER", exhibitor.getBoothNumber());
			values.put("ZBOOTH_NUMBER_SORT", exhibitor.getBoothNumberSort());
			values.put("ZINITIAL_JA", exhibitor.getInitialJa());
			values.put("ZINITIAL_JA_SORT", exhibitor.getInitialJaSort());
			values.put("ZINITIAL_EN", exhibitor.getInitialEn());
			values.put("ZINITIAL_EN_SORT", exhibitor.getInitialEnSort());
			values.put("ZNAME_JA_SORT", exhibitor.getNameJaSort());
			values.put("ZNAME_JA", exhibitor.getNameJa());			
			values.put("ZNAME_EN_SORT", exhibitor.getNameEnSort());
			values.put("ZNAME_EN", exhibitor.getNameEn());	
			values.put("ZFURIGANA", exhibitor.getFurigana());
			values.put("ZURL1_JA", exhibitor.getUrl1Ja());
			values.put("ZURL1_EN", exhibitor.getUrl1En());
			values.put("ZURL2_JA", exhibitor.getUrl2Ja());
			values.put("ZURL2_EN", exhibitor.getUrl2En());
			values.put("ZZIPCODE", exhibitor.getZipcode());		
			values.put("ZADDRESS_JA", exhibitor.getAddressJa());
			values.put("ZADDRESS_EN", exhibitor.getAddressEn());
			values.put("ZTEL", exhibitor.getTel());
			values.put("ZFAX", exhibitor.getFax());
			values.put("ZEMAIL", exhibitor.getEmail());
			values.put("ZSUMMARY_JA", exhibitor.getSummaryJa());
			values.put("ZSUMMARY_EN", exhibitor.getSummaryEn());
			values.put("ZLX", exhibitor.getLx());
			values.put("ZLY", exhibitor.getLy());
			values.put("ZRX", exhibitor.getRx());
			values.put("ZRY", exhibitor.getRy());
			values.put("ZEXHIBITION_CODE", exhibitor.getExhibitionCode());
			values.put("ZEXHIBITION_SORT", exhibitor.getExhibitionSort());
			values.put("ZEXHIBITION_JA", exhibitor.getExhibitionJa());
			values.put("ZEXHIBITION_EN", exhibitor.getExhibitionEn());
			values.put("ZSECTION_CODE", exhibitor.getSectionCode());
			values.put("ZZONE_SORT", exhibitor.getZoneSort());
			values.put("ZZONE_JA", exhibitor.getZoneJa());
			values.put("ZZONE_EN", exhibitor.getZoneEn());
			values.put("ZCOEXHIBITOR", exhibitor.getCoexhibitor());
			values.put("ZLOGO_URL", exhibitor.getLogoUrl());
			values.put("ZCONTACT_DEP_JA", exhibitor.getContactDepJa());
			values.put("ZCONTACT_DEP_EN", exhibitor.getContactDepEn());
			values.put("ZTWITTER_URL", exhibitor.getTwitterUrl());
			values.put("ZFACEBOOK_URL", exhibitor.getFacebookUrl());
			values.put("ZSPECIAL", exhibitor.getSpecial());
			values.put("ZWITHDRAW_FLG", exhibitor.getWithdrawFlg());

			Long id = exhibitor.getId();
			if (id == null) {
				// insert returns the new row id, or -1 when the row could not be inserted; in that
				// case the findById below finds nothing and null is returned.
				id = db.insert("ZEXHIBITORS", null, values);
			} else {
				// The count of updated rows is not checked; an id with no matching row still goes
				// on to the reread, which then returns null.
				db.update("ZEXHIBITORS", values, "Z_PK=?", new String[] { String.valueOf(id) });
			}
			result = findById(id);
		} catch(Exception e) {
			Logger.error("ExhibitorDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Removes the row whose Z_PK equals the exhibitor's id. Returns true whenever no exception is
	 * thrown, even when no row matched; a null id becomes the text "null" through String.valueOf
	 * and matches nothing.
	 */
	public boolean delete(Exhibitor exhibitor) {
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			db.delete("ZEXHIBITORS", "Z_PK = ?", new String[] { String.valueOf(exhibitor.getId()) });
		} catch (Exception e) {
			Logger.error("TitleDao#delete, error=" + e.getMessage());
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
	
	/**
	 * Looks up one exhibitor by ZCODE. When several rows share the code, the first one the cursor
	 * returns is used; when none does, null is returned.
	 */
	public Exhibitor findByCode(String code) {
		Exhibitor exhibitor = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.query("ZEXHIBITORS",
							  null, 
							  "ZCODE=?",
							  new String[] { code }, 
							  null, 
							  null, 
							  null);
			if (cursor.getCount() == 0) {
				// Returning here still runs the finally block, which closes the cursor and the
				// database.
				return null;
			}
			cursor.moveToFirst();
			exhibitor = getExhibitor(cursor);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findByCode, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return exhibitor;
	}
	
	/**
	 * Same lookup as findByCode but on Z_PK; save uses it to hand back the stored row. A null id
	 * is sent as the text "null" and finds nothing.
	 */
	public Exhibitor findById(Long id) {
		Exhibitor exhibitor = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.query("ZEXHIBITORS", 
							  null, 
							  "Z_PK=?", 
							  new String[] { String.valueOf(id) }, 
							  null, 
							  null, 
							  null);
			if (cursor.getCount() == 0) {
				return null;
			}
			cursor.moveToFirst();
			exhibitor = getExhibitor(cursor);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findById, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return exhibitor;
	}
	
	/**
	 * Builds one Exhibition per distinct ZEXHIBITION_CODE, ordered by ZEXHIBITION_SORT. With
	 * select * and group by, SQLite fills the other columns from one row of each group, so the
	 * name comes from whichever exhibitor row stands for that code.
	 */
	public ArrayList<Exhibition> uniqueExhibitions() {
		ArrayList<Exhibition> exhibitions = new ArrayList<Exhibition>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			String sql = "select * from ZEXHIBITORS group by ZEXHIBITION_CODE order by ZEXHIBITION_SORT asc";
			cursor = db.rawQuery(sql, null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// below never runs and an empty list is returned.
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        Exhibition item = new Exhibition();
		        // getExhibitor is called twice on the same cursor position, so the code and the
		        // name always come from the same row.
		        item.setExhibitionCode(getExhibitor(cursor).getExhibitionCode());
		        item.setExhibitionName(getExhibitor(cursor).getExhibition());
		        exhibitions.add(item);
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#uniqueExhibitors, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return exhibitions;
	}
	
	/**
	 * Returns one zone per distinct ZZONE_SORT value in ascending order, taken from a
	 * representative row of each group; two zone names sharing one sort value therefore appear as
	 * a single entry.
	 */
	public ArrayList<String> uniqueZones() {
		ArrayList<String> zones = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			String sql = "select * from ZEXHIBITORS group by ZZONE_SORT order by ZZONE_SORT asc";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        zones.add(getExhibitor(cursor).getZone());
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#uniqueZones, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return zones;
	}
	
	/**
	 * Returns every exhibitor in the locale order from getInitialOrder; if reading fails part way,
	 * the rows already added are still returned.
	 */
	public ArrayList<Exhibitor> list() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		try {
			db = _helper.getReadableDatabase();
			String sql = "select * from ZEXHIBITORS" + getInitialOrder(Locale.getDefault(), "asc");

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#list, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Two-step lookup: the bookmarked codes come from the user database through
	 * ExhibitorStatusDao, then the rows are read here with a ZCODE in (...) list. Codes with no
	 * row in ZEXHIBITORS simply drop out of the result.
	 */
	public ArrayList<Exhibitor> bookmarkList() {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findBookmarkCodeList();
			String sql = "select * from ZEXHIBITORS where ZCODE in(";
			// Each code is wrapped in double quotes and joined with commas, so codes A1 and B2
			// produce in("A1","B2").
			for (int i = 0; i < bCodes.size(); i++) {
				sql += "\"" + bCodes.get(i) + "\"";
				if (i < bCodes.size() - 1) {
					sql += ",";
				}
			}
			sql += ")" + getInitialOrder(Locale.getDefault(), "asc");
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#bookmarkList, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Same two-step lookup as bookmarkList, using the codes of scheduled exhibitors.
	 */
	public ArrayList<Exhibitor> scheduleList() {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> sCodes = esDao.findScheduleCodeList();
			String sql = "select * from ZEXHIBITORS where ZCODE in(";
			for (int i = 0; i < sCodes.size(); i++) {
				sql += "\"" + sCodes.get(i) + "\"";
				if (i < sCodes.size() - 1) {
					sql += ",";
				}
			}
			sql += ")" + getInitialOrder(Locale.getDefault(), "asc");
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#bookmarkList, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Narrows the bookmarked exhibitors to one exhibition. The code is compared exactly; a null
	 * code throws inside escape and the empty list is returned.
	 */
	public ArrayList<Exhibitor> bookmarkListByExhibitionCode(String code) {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findBookmarkCodeList();
			
			StringBuilder sb = new StringBuilder(200);
			sb.append("select * from ").append("ZEXHIBITORS")
			  .append(" where ").append("ZEXHIBITION_CODE").append(" = '").append(escape(code, "'")).append("'")
			  .append(" and ").append("ZCODE").append(" in(");
			for (int i = 0; i < bCodes.size(); i++) {
				sb.append("\"").append(bCodes.get(i)).append("\"");
				if (i < bCodes.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")").append(getInitialOrder(Locale.getDefault(), "asc"));
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#bookmarkList, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Exhibitors that ExhibitorStatusDao reports as bookmarked and not yet visited, in locale
	 * order.
	 */
	public ArrayList<Exhibitor> bookmarkAndNotVisitedList() {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findBookmarkAndNotVisitedCodeList();
			String sql = "select * from ZEXHIBITORS where ZCODE in (";
			for (int i = 0; i < bCodes.size(); i++) {
				sql += "\"" + bCodes.get(i) + "\"";
				if (i < bCodes.size() - 1) {
					sql += ",";
				}
			}
			sql += ")" + getInitialOrder(Locale.getDefault(), "asc");

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#bookmarkAndNotVisitedList, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Exhibitors reported as visited without being bookmarked, in locale order.
	 */
	public ArrayList<Exhibitor> visitedAndNotBookmarkList() {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findNotBookmarkAndVisitedCodeList();
			String sql = "select * from ZEXHIBITORS where ZCODE in (";
			for (int i = 0; i < bCodes.size(); i++) {
				sql += "\"" + bCodes.get(i) + "\"";
				if (i < bCodes.size() - 1) {
					sql += ",";
				}
			}
			sql += ")" + getInitialOrder(Locale.getDefault(), "asc");
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#visited_and_notbookmark_list, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Exhibitors reported as both bookmarked and visited, in locale order.
	 */
	public ArrayList<Exhibitor> bookmarkAndVisitedList() {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findBookmarkAndVisitedCodeList();
			String sql = "select * from ZEXHIBITORS where ZCODE in (";
			for (int i = 0; i < bCodes.size(); i++) {
				sql += "\"" + bCodes.get(i) + "\"";
				if (i < bCodes.size() - 1) {
					sql += ",";
				}
			}
			sql += ")" + getInitialOrder(Locale.getDefault(), "asc");
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#bookmarkAndVisitedList, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Runs the query from buildSearchSQL in ascending locale order. The same SQL drives
	 * findSearchNextExhibitor and findSearchPreviousExhibitor, so their neighbours follow the
	 * order of this list.
	 */
	public ArrayList<Exhibitor> search(SearchExhibitorCondition condition) {		
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			String order = getInitialOrder(Locale.getDefault(), "asc");
			String sql = buildSearchSQL(condition, order);
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#search, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Finds the exhibitor after the given one in ascending locale order, optionally within one
	 * exhibition. getNextWhere keeps only rows strictly after it and the ascending order puts the
	 * nearest first, so only the first row is read. When none qualifies, reading the empty cursor
	 * throws, the catch logs it and null is returned.
	 */
	public Exhibitor findNextExhibitor(Exhibitor exhibitor, String exhibitionCode) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			StringBuilder sb = new StringBuilder(100);
			sb.append("select * from ").append("ZEXHIBITORS")
							  .append(" where ").append(getNextWhere(Locale.getDefault(), exhibitor));
			
			// A blank exhibition code means no exhibition filter.
			if (!StringUtils.isBlank(exhibitionCode)) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			sb.append(getInitialOrder(Locale.getDefault(), "asc"));
			
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();
			result = getExhibitor(cursor);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findNextExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}		
		return result;
	}
	
	/**
	 * Mirror of findNextExhibitor: getPreviousWhere keeps rows strictly before the given one and
	 * descending order puts the nearest of them first. Returns null when the exhibitor is already
	 * the first.
	 */
	public Exhibitor findPreviousExhibitor(Exhibitor exhibitor, String exhibitionCode) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();

			StringBuilder sb = new StringBuilder(100);
			sb.append("select * from ").append("ZEXHIBITORS")
							  .append(" where ").append(getPreviousWhere(Locale.getDefault(), exhibitor));

			if (!StringUtils.isBlank(exhibitionCode)) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			sb.append(getInitialOrder(Locale.getDefault(), "desc"));
			
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();
			result = getExhibitor(cursor);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findPreviousExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}		
		return result;
	}

	/**
	 * Next exhibitor within a filtered list. The row must come after exhibitor_ori, match every
	 * search word, belong to the exhibition if one is given, and carry one of sectionCodes if any
	 * are given.
	 */
	public Exhibitor findNextFilterExhibitor(Exhibitor exhibitor_ori, String search_word, String exhibitionCode, ArrayList<String> sectionCodes) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		// A null word becomes empty. "".split yields one empty word whose "%%" pattern matches any
		// non-null name, while whitespace-only input splits to no words and adds no name clause.
		if(search_word == null){
			search_word = "";
		}
		final String[] search_words = search_word.split("\\s+");

		try {
			db = _helper.getReadableDatabase();

			StringBuilder sb = new StringBuilder(200);
			sb.append("select * from ").append("ZEXHIBITORS");
			sb.append(" where ").append(getNextWhere(Locale.getDefault(), exhibitor_ori));
			// Words are joined with and, columns with or. For "foo bar", foo must appear in one of
			// ZNAME_JA, ZFURIGANA or ZNAME_EN, and bar must also appear in one of them.
			for (int i = 0; i < search_words.length; i++) {
				sb.append(" and ");
				sb.append("(")
				  .append("ZNAME_JA").append(" like \"%").append(escape(search_words[i], "\"")).append("%\"")
			  	  .append(" or ").append("ZFURIGANA").append(" like \"%").append(escape(search_words[i], "\"")).append("%\"")
			  	  .append(" or ").append("ZNAME_EN").append(" like \"%").append(escape(search_words[i], "\"")).append("%\"")
			  	  .append(")");
			}

			if (!StringUtils.isBlank(exhibitionCode)) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			
			// The section terms are wrapped in parentheses because getSectionCodeWhere returns a
			// chain of or terms, and and binds tighter than or, which would otherwise split the
			// whole condition.
			if(sectionCodes != null && sectionCodes.size() != 0){
				sb.append(" and (").append(getSectionCodeWhere(sectionCodes)).append(")");
			}
			
			sb.append(getInitialOrder(Locale.getDefault(), "asc"));
			
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();		
			result = getExhibitor(cursor);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findNextFilterExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}	
		
		return result;
	}
	
	/**
	 * Mirror of findNextFilterExhibitor using getPreviousWhere and descending order, so the first
	 * row is the closest earlier match.
	 */
	public Exhibitor findPreviousFilterExhibitor(Exhibitor exhibitor_ori, String search_word, String exhibitionCode, ArrayList<String> sectionCodes) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		if(search_word == null){
			search_word = "";
		}
		final String[] search_words = search_word.split("\\s+");
		
		try {
			db = _helper.getReadableDatabase();

			StringBuilder sb = new StringBuilder(200);
			sb.append("select * from ").append("ZEXHIBITORS");
			sb.append(" where ").append(getPreviousWhere(Locale.getDefault(), exhibitor_ori));
			for (int i = 0; i < search_words.length; i++) {
				sb.append(" and ");
				sb.append("(")
				  .append("ZNAME_JA").append(" like \"%").append(escape(search_words[i], "\"")).append("%\"")
			  	  .append(" or ").append("ZFURIGANA").append(" like \"%").append(escape(search_words[i], "\"")).append("%\"")
			  	  .append(" or ").append("ZNAME_EN").append(" like \"%").append(escape(search_words[i], "\"")).append("%\"")
			  	  .append(")");
			}

			if (!StringUtils.isBlank(exhibitionCode)) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			
			if(sectionCodes != null && sectionCodes.size() != 0){
				sb.append(" and (").append(getSectionCodeWhere(sectionCodes)).append(")");
			}
			
			sb.append(getInitialOrder(Locale.getDefault(), "desc"));
			
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();
			result = getExhibitor(cursor);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findPreviousExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}		
		return result;
	}
	
	/**
	 * Next exhibitor among the bookmarked codes from the user database, optionally within one
	 * exhibition. The value is returned from inside try, and the finally block still closes the
	 * cursor and database before it leaves.
	 */
	public Exhibitor findNextBookmarkExhibitor(Exhibitor exhibitor_ori, String exhibitionCode) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findBookmarkCodeList();
						
			StringBuilder sb = new StringBuilder(200);
			sb.append("select * from ").append("ZEXHIBITORS")
			  .append(" where ").append("ZCODE")
			  .append(" in(");
			for (int i = 0; i < bCodes.size(); i++) {
				sb.append("\"").append(bCodes.get(i)).append("\"");
				if (i < bCodes.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")")
			  .append(" and ").append(getNextWhere(Locale.getDefault(), exhibitor_ori));
			
			if (!StringUtils.isBlank(exhibitionCode)) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			sb.append(getInitialOrder(Locale.getDefault(), "asc"));
			
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();
			return getExhibitor(cursor);            
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findNextExhibitor, error=" + e.getMessage());	        
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Reached only after an exception, including the one raised by reading an empty cursor
		// when no later bookmark exists.
		return null;
	}
	
	/**
	 * Mirror of findNextBookmarkExhibitor using getPreviousWhere and descending order.
	 */
	public Exhibitor findPreviousBookmarkExhibitor(Exhibitor exhibitor_ori, String exhibitionCode) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = _helper.getReadableDatabase();
			ExhibitorStatusDao esDao = new ExhibitorStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> bCodes = esDao.findBookmarkCodeList();
						
			StringBuilder sb = new StringBuilder(200);
			sb.append("select * from ").append("ZEXHIBITORS")
			  .append(" where ").append("ZCODE")
			  .append(" in(");
			for (int i = 0; i < bCodes.size(); i++) {
				sb.append("\"").append(bCodes.get(i)).append("\"");
				if (i < bCodes.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")")
			  .append(" and ").append(getPreviousWhere(Locale.getDefault(), exhibitor_ori));
			
			if (!StringUtils.isBlank(exhibitionCode)) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			sb.append(getInitialOrder(Locale.getDefault(), "desc"));
			
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();
			return getExhibitor(cursor);            
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findPreviousExhibitor, error=" + e.getMessage());	        
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Walks the whole search result in ascending order until it reaches the row with the same
	 * ZCODE, then returns the row after it. If that exhibitor is last, stepping past the end makes
	 * getExhibitor throw and null is returned. If its code is not in the result, the loop ends
	 * with result still null.
	 */
	public Exhibitor findSearchNextExhibitor(Exhibitor exhibitor, SearchExhibitorCondition condition) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			String order = getInitialOrder(Locale.getDefault(), "asc");
			String sql = buildSearchSQL(condition, order);
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		    	Exhibitor e = getExhibitor(cursor);
		    	// exhibitor.getCode() must be non-null; a null code throws here and the method
		    	// returns null.
		    	if(exhibitor.getCode().equals(e.getCode())) {
		    		cursor.moveToNext();
			    	result = getExhibitor(cursor);
		    		break;
		    	}
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findSearchNextExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}		
		return result;
	}
	
	/**
	 * Same walk over the search result in descending order, so the row after the match is the one
	 * before it in the ascending list. For A, B, C the reversed list is C, B, A, and asking for B
	 * yields A.
	 */
	public Exhibitor findSearchPreviousExhibitor(Exhibitor exhibitor, SearchExhibitorCondition condition) {
		Exhibitor result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = _helper.getReadableDatabase();
			String order = getInitialOrder(Locale.getDefault(), "desc");
			String sql = buildSearchSQL(condition, order);
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		    	Exhibitor e = getExhibitor(cursor);
		    	if(exhibitor.getCode().equals(e.getCode())) {
		    		cursor.moveToNext();
			    	result = getExhibitor(cursor);
		    		break;
		    	}
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findSearchPreviousExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}		
		return result;
	}
	
	/**
	 * Filters exhibitors by search words, sections and exhibition, and returns them in ascending
	 * locale order.
	 */
	public ArrayList<Exhibitor> listRefineBySearchWord(String searchWord, String exhibitionCode, ArrayList<String> sectionCodes) {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		// A null word becomes empty so split always works. "" gives one empty word whose "%%"
		// pattern keeps any row with a non-null name column, while whitespace-only input gives no
		// words at all.
		if(searchWord == null) searchWord = "";
		String[] arrSearchWords = searchWord.split("\\s+");
		try {
			db = _helper.getReadableDatabase();
			
			StringBuilder sb = new StringBuilder(500);
			sb.append("select * from ").append("ZEXHIBITORS");
			// The first word opens the where clause and later words are joined with and; each word
			// may match in any of the three name columns.
			for (int i = 0; i < arrSearchWords.length; i++) {
				if (i == 0) {
					sb.append(" where ");
				} else {
					sb.append(" and ");
				}
				sb.append("(").append("ZNAME_JA").append(" like \"%").append(escape(arrSearchWords[i], "\"")).append("%\"")
					.append(" or ").append("ZNAME_EN").append(" like \"%").append(escape(arrSearchWords[i], "\"")).append("%\"")
					.append(" or ").append("ZFURIGANA").append(" like \"%").append(escape(arrSearchWords[i], "\"")).append("%\")");
			}
			
			if (sectionCodes != null && sectionCodes.size() != 0) {
				// With no words nothing has opened the where clause yet, so the section filter has
				// to start it.
				if(arrSearchWords.length == 0){
					sb.append(" where ");
				} else {
					sb.append(" and ");
				}
				sb.append("(").append(getSectionCodeWhere(sectionCodes)).append(")");
			}
			
			// Only null skips this filter; an empty string still compares ZEXHIBITION_CODE with
			// ''.
			if (exhibitionCode != null) {
				sb.append(" and ").append("ZEXHIBITION_CODE").append(" = '").append(escape(exhibitionCode, "'")).append("'");
			}
			
			sb.append(getInitialOrder(Locale.getDefault(), "asc"));

		    cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#listRefineBySearchWord, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Same word filter as listRefineBySearchWord, built by string concatenation, with the
	 * exhibition condition added before the section condition.
	 */
	public ArrayList<Exhibitor> listRefineBySearchWordAndSection(String searchWord, String exhibitionCode, ArrayList<String> sections) {
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		if(searchWord == null) searchWord = "";
		String[] search_words = searchWord.split("\\s+");
		try {
			db = _helper.getReadableDatabase();
			String sql = "select * from ZEXHIBITORS";
			for (int i = 0; i < search_words.length; i++) {
				if (i == 0) {
					sql += " where ";
				} else {
					sql += " and ";
				}
				sql += "(" + "ZNAME_JA" + " like \"%" + escape(search_words[i], "\"") + "%\""
						+ " or " + "ZNAME_EN" + " like \"%" + escape(search_words[i], "\"") + "%\""
						+ " or " + "ZFURIGANA" + " like \"%" + escape(search_words[i], "\"") + "%\")";
			}

			if (exhibitionCode != null) {
				sql += " and " + "ZEXHIBITION_CODE" + " = '" + escape(exhibitionCode, "'") + "'";
			}
			if(sections != null && sections.size() != 0){
				sql += " and (";
				sql += getSectionCodeWhere(sections);
				sql += ")";
			}
			sql += getInitialOrder(Locale.getDefault(), "asc");

		    cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#listRefineBySearchWordAndSection, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Exhibitors of one exhibition in locale order; a null code throws inside escape, and the
	 * empty list is returned.
	 */
	public ArrayList<Exhibitor> listByExhibitionCode(String code) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		try {
			db = _helper.getReadableDatabase();
			String sql = "select * from ZEXHIBITORS"
							+ " where ZEXHIBITION_CODE = '" + escape(code, "'") + "'"
							+ getInitialOrder(Locale.getDefault(), "asc");
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#listByExhibitionCode, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Exhibitors of several exhibitions, ordered by ZBOOTH_NUMBER_SORT instead of the locale order
	 * used elsewhere. Each code is escaped for the double quotes it is wrapped in, so {"E1","E2"}
	 * produces in ("E1","E2").
	 */
	public ArrayList<Exhibitor> listByExhibitionCodes(String[] codes) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
		try {
			db = _helper.getReadableDatabase();
			StringBuilder sb = new StringBuilder(200);
			sb.append("select * from ").append("ZEXHIBITORS")
							  .append(" where ").append("ZEXHIBITION_CODE")
							  .append(" in (");
			for (int i = 0; i < codes.length; i++) {
				sb.append("\"").append(escape(codes[i], "\"")).append("\"");
				if (i < codes.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")").append(" order by ")
					.append("ZBOOTH_NUMBER_SORT").append(" asc");
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		        list.add(getExhibitor(cursor));
		        cursor.moveToNext();
		    }
		} catch (Exception e) {
			Logger.error("ExhibitorDao#listByExhibitionCode, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Counts the rows whose ZCODE appears in the given list, so repeating a code in the list does
	 * not raise the count. Returns 0 when anything throws.
	 */
	public int countExistExhibitor(ArrayList<String> codes) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = _helper.getReadableDatabase();
			String sql = "select count(*) from ZEXHIBITORS where ZCODE in (";
			for (int i = 0; i < codes.size(); i++) {
				sql += "\"" + codes.get(i) + "\"";
				if (i < codes.size() - 1) {
					sql += ",";
				}
			}
			sql += ")";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// count(*) always yields exactly one row, so the first column of the first row is the
			// total.
			count = cursor.getInt(0);
		} catch (Exception e) {
			Logger.error("ExhibitorDao#countExistExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Builds the search query from the fields of condition that are set. Each non-blank field adds
	 * one parenthesised clause, the first starting with where and the rest with and, and the order
	 * text is appended last. With no field set, the query selects every row.
	 */
	private String buildSearchSQL(SearchExhibitorCondition condition, String order) {
		StringBuilder sb = new StringBuilder(200);
		
		sb.append("select * from ").append("ZEXHIBITORS");
		// The where text is kept apart from the select so its length shows whether the next clause
		// needs where or and.
		StringBuilder where = new StringBuilder(200);
		
		// The booth value is matched as a substring of either the Japanese or the English name.
		if (!StringUtils.isBlank(condition.getBooth())) {
			where.append(" where (")
				 .append("ZNAME_JA").append(" like \"%").append(escape(condition.getBooth(), "\"")).append("%\"")
				 .append(" or ").append("ZNAME_EN").append(" like \"%").append(escape(condition.getBooth(), "\"")).append("%\")");
		}
		// Content text is a substring match on either summary column.
		if (!StringUtils.isBlank(condition.getExhibitorContent())) {
			if(where.length() == 0){
				where.append(" where (");				
			} else {
				where.append(" and (");
			}
			where.append("ZSUMMARY_JA").append(" like \"%").append(escape(condition.getExhibitorContent(), "\"")).append("%\"")
				 .append(" or ").append("ZSUMMARY_EN").append(" like \"%").append(escape(condition.getExhibitorContent(), "\"")).append("%\")");
		}
		// The zone must equal one of the two zone columns exactly, not as a substring.
		if (!StringUtils.isBlank(condition.getZone())) {
			if (where.length() == 0) {
				where.append(" where (");
			} else {
				where.append(" and (");
			}
			String zoneObj = condition.getZone();	//ZONE_ENまたはZONE_JAに入っているはず
			// 下記、両方のケースにヒットする状態でもよい
			where.append("ZZONE_EN").append(" = '").append(escape(zoneObj, "'")).append("'")
				 .append(" or ").append("ZZONE_JA").append(" = '").append(escape(zoneObj, "'")).append("')");
		}
		if (!StringUtils.isBlank(condition.getExhibitionCode())) {
			if(where.length() == 0){
				where.append(" where (");
			} else {
				where.append(" and (");
			}
			where.append("ZEXHIBITION_CODE").append(" = '").append(escape(condition.getExhibitionCode(), "'")).append("')");
		}
		// The section code is matched as a substring of ZSECTION_CODE, so B matches A,B and also
		// any stored code containing B; getSectionCodeWhere is the whole-item match used by the
		// filter lookups.
		if (!StringUtils.isBlank(condition.getSectionCode())) {
			if (where.length() == 0) {
				where.append(" where (");
			} else {
				where.append(" and (");
			}
			where.append("ZSECTION_CODE").append(" like '%").append(escape(condition.getSectionCode(), "'")).append("%'")
				 .append(" or ").append("ZSECTION_CODE").append(" like '%").append(escape(condition.getSectionCode(), "'")).append("%')");
		}
		sb.append(where);
		sb.append(order);
		return sb.toString();
	}

	// Doubles the given quote character so the value stays inside its quoted SQL literal.
	private String escape(String value, String quote) {
		// For example O'Neil with single quotes becomes O''Neil. A null value throws
		// NullPointerException, which the calling method's catch logs.
		return value.replace(quote, quote + quote);
	}
	
	/**
	 * Returns an order by clause with a leading space: the initial sort column, then the name sort
	 * column, both in the given direction. Only a locale equal to ja or ja_JP uses the Japanese
	 * columns; any other, including Japanese with a different country, uses the English ones.
	 */
	private String getInitialOrder(Locale locale, String order) {
		StringBuilder sb = new StringBuilder(100);
		if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
			sb.append(" order by ").append("ZINITIAL_JA_SORT").append(" ")
			  .append(order).append(", ").append("ZNAME_JA_SORT")
			  .append(" ").append(order);
		} else {
			sb.append(" order by ").append("ZINITIAL_EN_SORT").append(" ")
			  .append(order).append(", ").append("ZNAME_EN_SORT").append(" ")
			  .append(order);
		}
		return sb.toString();
	}

	/**
	 * Strictly-before test on the locale's pair of sort columns: a row qualifies when its initial
	 * sort is lower, or equal with a lower name sort. For a current row with initial 3 and name
	 * 40, (2,90) and (3,39) qualify but (3,40) and (4,1) do not. The keys are numbers read as ints
	 * by getExhibitor and written into the SQL unquoted.
	 */
	private String getPreviousWhere(Locale locale, Exhibitor exhibitor) {
		StringBuilder sb = new StringBuilder(40);
		if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
			sb.append("(").append("ZINITIAL_JA_SORT").append(" < ").append(exhibitor.getInitialJaSort())
			  .append(" or (").append("ZINITIAL_JA_SORT").append(" = ").append(exhibitor.getInitialJaSort())
			  .append(" and ").append("ZNAME_JA_SORT").append(" < ").append(exhibitor.getNameJaSort()).append(")")
			  .append(")");
		} else {
			sb.append("(").append("ZINITIAL_EN_SORT").append(" < ").append(exhibitor.getInitialEnSort())
			  .append(" or (").append("ZINITIAL_EN_SORT").append(" = ").append(exhibitor.getInitialEnSort())
			  .append(" and ").append("ZNAME_EN_SORT").append(" < ").append(exhibitor.getNameEnSort()).append(")")
			  .append(")");
		}
		return sb.toString();
	}

	/**
	 * Strictly-after mirror of getPreviousWhere: with current (3,40), (3,41) and (4,1) qualify
	 * while (3,40) and (2,90) do not. Combined with the ascending getInitialOrder, the first row
	 * is the immediate successor; a row with the same key pair as the current one is never chosen
	 * in either direction.
	 */
	private String getNextWhere(Locale locale, Exhibitor exhibitor) {
		StringBuilder sb = new StringBuilder(40);
		if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
			sb.append("(").append("ZINITIAL_JA_SORT").append(" > ").append(exhibitor.getInitialJaSort())
			  .append(" or (").append("ZINITIAL_JA_SORT").append(" = ").append(exhibitor.getInitialJaSort())
			  .append(" and ").append("ZNAME_JA_SORT").append(" > ").append(exhibitor.getNameJaSort()).append(")")
			  .append(")");
		} else {
			sb.append("(").append("ZINITIAL_EN_SORT").append(" > ").append(exhibitor.getInitialEnSort())
			  .append(" or (").append("ZINITIAL_EN_SORT").append(" = ").append(exhibitor.getInitialEnSort())
			  .append(" and ").append("ZNAME_EN_SORT").append(" > ").append(exhibitor.getNameEnSort()).append(")")
			  .append(")");
		}
		return sb.toString();
	}
	
	/**
	 * Treats ZSECTION_CODE as a comma-separated list and matches any given code as a whole item.
	 * For code B, the four tests match B alone, B at the start, at the end, and in the middle, so
	 * A,B,C matches while AB does not. Terms for several codes are joined with or, and callers
	 * wrap the result in parentheses.
	 */
	private String getSectionCodeWhere(ArrayList<String> sectionCodes) {
		if (sectionCodes.size() != 0) {
			StringBuilder sb = new StringBuilder(100);
			for (int i = 0; i < sectionCodes.size(); i++) {
				if (i >= 1) {
					sb.append(" or ");
				}
				String sectionCode = escape(sectionCodes.get(i), "'");
				sb.append("ZSECTION_CODE").append(" = '").append(sectionCode).append("'")
				  .append(" or ").append("ZSECTION_CODE").append(" like '").append(sectionCode).append(",%'")
				  .append(" or ").append("ZSECTION_CODE").append(" like '%,").append(sectionCode).append("'")
				  .append(" or ").append("ZSECTION_CODE").append(" like '%,").append(sectionCode).append(",%'");
			}
			return sb.toString();
		}
		// An empty list gives an empty string; every caller checks the size first, so they never
		// reach this.
		return "";
	}
	
	/**
	 * Copies the row at the cursor's current position into a new Exhibitor by column name, so it
	 * works for any select * result whatever the column order. The cursor must be on a row; on an
	 * empty cursor or past the end the reads throw, which is how the next and previous lookups
	 * come to return null.
	 */
	private Exhibitor getExhibitor(Cursor cursor) {
		Exhibitor exhibitor = new Exhibitor();
		exhibitor.setId(cursor.getLong(cursor.getColumnIndex("Z_PK")));
		exhibitor.setCode(cursor.getString(cursor.getColumnIndex("ZCODE")));
		exhibitor.setBoothNumber(cursor.getString(cursor.getColumnIndex("ZBOOTH_NUMBER")));
		// Sort keys and map coordinates are read as ints; the sort keys are the values
		// getNextWhere and getPreviousWhere later compare numerically.
		exhibitor.setBoothNumberSort(cursor.getInt(cursor.getColumnIndex("ZBOOTH_NUMBER_SORT")));
		exhibitor.setInitialJa(cursor.getString(cursor.getColumnIndex("ZINITIAL_JA")));
		exhibitor.setInitialJaSort(cursor.getInt(cursor.getColumnIndex("ZINITIAL_JA_SORT")));
		exhibitor.setInitialEn(cursor.getString(cursor.getColumnIndex("ZINITIAL_EN")));
		exhibitor.setInitialEnSort(cursor.getInt(cursor.getColumnIndex("ZINITIAL_EN_SORT")));
		exhibitor.setNameJa(cursor.getString(cursor.getColumnIndex("ZNAME_JA")));
		exhibitor.setNameJaSort(cursor.getInt(cursor.getColumnIndex("ZNAME_JA_SORT")));
		exhibitor.setNameEn(cursor.getString(cursor.getColumnIndex("ZNAME_EN")));
		exhibitor.setNameEnSort(cursor.getInt(cursor.getColumnIndex("ZNAME_EN_SORT")));
		exhibitor.setFurigana(cursor.getString(cursor.getColumnIndex("ZFURIGANA")));
		exhibitor.setUrl1Ja(cursor.getString(cursor.getColumnIndex("ZURL1_JA")));
		exhibitor.setUrl1En(cursor.getString(cursor.getColumnIndex("ZURL1_EN")));
		exhibitor.setUrl2Ja(cursor.getString(cursor.getColumnIndex("ZURL2_JA")));
		exhibitor.setUrl2En(cursor.getString(cursor.getColumnIndex("ZURL2_EN")));
		exhibitor.setZipcode(cursor.getString(cursor.getColumnIndex("ZZIPCODE")));
		exhibitor.setAddressJa(cursor.getString(cursor.getColumnIndex("ZADDRESS_JA")));
		exhibitor.setAddressEn(cursor.getString(cursor.getColumnIndex("ZADDRESS_EN")));
		exhibitor.setTel(cursor.getString(cursor.getColumnIndex("ZTEL")));
		exhibitor.setFax(cursor.getString(cursor.getColumnIndex("ZFAX")));
		exhibitor.setEmail(cursor.getString(cursor.getColumnIndex("ZEMAIL")));
		exhibitor.setSummaryJa(cursor.getString(cursor.getColumnIndex("ZSUMMARY_JA")));
		exhibitor.setSummaryEn(cursor.getString(cursor.getColumnIndex("ZSUMMARY_EN")));
		exhibitor.setLx(cursor.getInt(cursor.getColumnIndex("ZLX")));
		exhibitor.setLy(cursor.getInt(cursor.getColumnIndex("ZLY")));
		exhibitor.setRx(cursor.getInt(cursor.getColumnIndex("ZRX")));
		exhibitor.setRy(cursor.getInt(cursor.getColumnIndex("ZRY")));
		exhibitor.setExhibitionCode(cursor.getString(cursor.getColumnIndex("ZEXHIBITION_CODE")));
		exhibitor.setExhibitionSort(cursor.getInt(cursor.getColumnIndex("ZEXHIBITION_SORT")));
		exhibitor.setExhibitionJa(cursor.getString(cursor.getColumnIndex("ZEXHIBITION_JA")));
		exhibitor.setExhibitionEn(cursor.getString(cursor.getColumnIndex("ZEXHIBITION_EN")));
		exhibitor.setSectionCode(cursor.getString(cursor.getColumnIndex("ZSECTION_CODE")));
		exhibitor.setZoneSort(cursor.getInt(cursor.getColumnIndex("ZZONE_SORT")));
		exhibitor.setZoneJa(cursor.getString(cursor.getColumnIndex("ZZONE_JA")));
		exhibitor.setZoneEn(cursor.getString(cursor.getColumnIndex("ZZONE_EN")));
		exhibitor.setCoexhibitor(cursor.getString(cursor.getColumnIndex("ZCOEXHIBITOR")));
		exhibitor.setLogoUrl(cursor.getString(cursor.getColumnIndex("ZLOGO_URL")));
		exhibitor.setContactDepJa(cursor.getString(cursor.getColumnIndex("ZCONTACT_DEP_JA")));
		exhibitor.setContactDepEn(cursor.getString(cursor.getColumnIndex("ZCONTACT_DEP_EN")));
		exhibitor.setTwitterUrl(cursor.getString(cursor.getColumnIndex("ZTWITTER_URL")));
		exhibitor.setFacebookUrl(cursor.getString(cursor.getColumnIndex("ZFACEBOOK_URL")));
		exhibitor.setSpecial(cursor.getString(cursor.getColumnIndex("ZSPECIAL")));
		exhibitor.setWithdrawFlg(cursor.getInt(cursor.getColumnIndex("ZWITHDRAW_FLG")));
		return exhibitor;
	}
}
