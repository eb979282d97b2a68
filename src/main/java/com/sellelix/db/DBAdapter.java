/*
 * Stores the app's local data in one SQLite database: single-row settings values, download records
 * per download tab, a two-level tab tree, per-tab resource lists, recommendation groups and search
 * data. Every instance shares the static context, helper and database handle. open() must run
 * before any read or write, and each open() should be matched by close(), because the helper is
 * closed only when that count reaches zero. Writers copy data objects into ContentValues, and
 * readers walk a cursor from its start and build new data objects, converting icon Bitmaps to and
 * from PNG blobs. The nested helper creates the schema, and its onUpgrade reruns onCreate with
 * branches that depend on the version.
 */
package com.sellelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.sellelix.Common.BitmapUtil;
import com.sellelix.Data.CtabData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.FtabData;
import com.sellelix.Data.MsgData;
import com.sellelix.Data.PhoneData;
import com.sellelix.Data.ResData;
import com.sellelix.Data.SearchData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBAdapter {
	private static final String DATABASE_NAME = "kaiqiappstore.db";
	private static final String TABLE_ATOM = "atom";
	private static final String TABLE_APPS = "applications";
	private static final String TABLE_USERINFO = "userinfo";
	private static final String TABLE_SERVERURL = "serverurl";
	private static final String TABLE_FTAB = "ftab";
	private static final String TABLE_CTAB = "ctab";
	private static final String TABLE_RESDATA = "resdata";
	private static final String TABLE_PHONE = "phone";
	private static final String TABLE_RECOMMEND = "recommend";
	private static final String TABLE_APPSLIST = "appslist";
	private static final String TABLE_SEARCH = "search";
	private static final String TABLE_SEARCHKEY = "searchkey";
	private static final String TABLE_APPS2 = "applications2";
	/**
	 * Schema fragments. Each type suffix ends in ", ", which getExecSQL trims after the last
	 * column so the statement can be closed with ");".
	 */
	private static final String SQL_CREATETABLE = "create table ";
	private static final String FIELDTYPE_INTEGERPRIMARYKEY = " INTEGER PRIMARY KEY, ";
	private static final String FIELDTYPE_TEXT = " TEXT, ";
	private static final String FIELDTYPE_INTEGER = " INTEGER, ";
	private static final String FIELDTYPE_BLOB = " BLOB, ";
	private static final String ID = "_id";
	private static final String ATOM = "atom";
	private static final String RICONS = "ricons";
	private static final String CREATEDTIME = "createtime";
	private static final String USERNAME = "name";
	private static final String USERCONTACT = "contact";
	private static final String USERPHONE = "phone";
	private static final String USEREMAIL = "email";
	private static final String USERQQ = "qq";
	private static final String USERFEEDBACK = "feedback";
	private static final String SERVERURL = "serverurl";
	private static final String SERVERSTATE = "serverstate";
	private static final String FSTRTYPE = "fstrtype";
	private static final String FID = "fid";
	private static final String FNAME = "fname";
	private static final String FTYPE = "ftype";
	private static final String FICON = "ficon";
	private static final String FICONS = "ficons";
	private static final String FICONSURL = "ficonsurl";
	private static final String FCLICKCOUNT = "fclickcount";
	private static final String CTAB = "ctab";
	private static final String FTAB = "ftab";
	private static final String CINFID = "cinfid";
	private static final String CSTRTYPE = "cstrtype";
	private static final String CID = "cid";
	private static final String CNAME = "cname";
	private static final String CTPAGE = "ctpage";
	private static final String CPAGE = "cpage";
	private static final String CMDS = "cmds";
	private static final String RTYPE = "rtype";
	private static final String RID = "rid";
	private static final String RNAME = "rname";
	private static final String RMADE = "rmade";
	private static final String RFREE = "rfree";
	private static final String RSCORE = "rscore";
	private static final String RICON = "ricon";
	private static final String RAD = "rad";
	private static final String ISSET = "isset";
	private static final String RURL = "rurl";
	private static final String RINCID = "rincid";
	private static final String DOWNLOADURL = "downloadurl";
	/**
	 * Same column name as RNAME, so both constants address the one rname column.
	 */
	private static final String RNAMES = "rname";
	private static final String APPEXTNAME = "appextname";
	private static final String APPSTATE = "appstate";
	private static final String PACKAGENAME = "packagename";
	private static final String PACKAGEPATH = "packagepath";
	private static final String FILENAME = "filename";
	private static final String PACKAGESIZE = "packagesize";
	private static final String DOWNLOADSIZE = "downloadsize";
	private static final String APPNAME = "appname";
	private static final String APPVERSIONNAME = "appversionname";
	private static final String APPVERSION = "appversion";
	private static final String DOWNPROGRESS = "downprogress";
	private static final String DOWNPERCENTAGE = "downpercentage";
	private static final String ISHAVEUPDATE = "ishaveupdate";
	private static final String RPAGE = "respage";
	private static final String DOWNTAB = "downtab";
	private static final String RECOMMEND_ID = "id";
	private static final String RECOMMEND_TYPE = "type";
	private static final String RECOMMEND_NAME = "name";
	private static final String RECOMMEND_CONTENT = "content";
	private static final String RECOMMEND_URL = "url";
	private static final String RECOMMEND_ICON = "icon";
	private static final String RECOMMEND_GROUP = "recommendtype";
	private static final String ISDEFAULTICON = "isdefaulticon";
	private static final String RICONREQUEST = "riconrequest";
	private static final String RFREES = "rfees";
	private static final String RURLS = "rurls";
	private static final String ISNEEDPAY = "isneedpay";
	private static final String RICON2 = "ricon2";
	private static final String PHONE_SHORTCUT = "shortcut";
	private static final String PHONE_MDS = "mds";
	private static final String PHONE_SMDS = "smds";
	private static final String PHONE_CONTENT = "content";
	private static final String PHONE_URL = "url";
	private static final String SEARCH_NAME = "sname";
	private static final String SEARCH_STYPE = "stype";
	private static final String SEARCH_KEYS = "searchkeys";

	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when an installed database has a lower
	 * version. The create branches in onCreate test for the value 4 itself, so raising this number
	 * needs matching changes there.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Static, so every DBAdapter shares it, and each constructor call replaces it. Only the value
	 * present when the helper is first built is used to create that helper.
	 */
	private static Context mCtx = null;
	/**
	 * The helper and database handle are shared by all instances. open() creates the helper lazily
	 * and fetches a writable handle, and every data method uses db without checking it, so open()
	 * must have been called first.
	 */
	private static DataBaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;

	/**
	 * Counts open() calls not yet matched by close(). closeAll() does not reset it.
	 */
	private static int mDBCount = 0;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DBAdapter(Context ctx) {
		// Only records the context. No database work happens until open().
		mCtx = ctx;
	}

	/**
	 * The count goes up on every call, even when a usable handle already exists. A new writable
	 * handle is fetched only if there is none yet, it was closed, or it is read-only.
	 * getWritableDatabase is where SQLiteOpenHelper creates or upgrades the file, running onCreate
	 * or onUpgrade below.
	 */
	public void open() {
		mDBCount++;
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			if (dbHelper == null) {
				dbHelper = new DataBaseHelper(mCtx);
			}
			db = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Example: two callers open, so the count is 2. The first close leaves 1 and returns, and the
	 * second reaches 0 and closes the helper, which closes the shared handle. Extra calls drive
	 * the count negative and still close the helper.
	 */
	public void close() {
		mDBCount--;
		if (mDBCount > 0) {
			return;
		}
		dbHelper.close();
	}

	/**
	 * Closes the helper at once, whatever open() calls are outstanding, and leaves mDBCount
	 * unchanged. A later open() sees the closed handle and fetches a new one.
	 */
	public void closeAll() {
		dbHelper.close();
	}

	/**
	 * Encodes a Bitmap as PNG for the BLOB icon columns. A null bitmap gives null, which
	 * ContentValues stores as SQL NULL. PNG is lossless, so the quality value 100 has no effect.
	 * Any exception during compression is swallowed, and whatever bytes were written, possibly
	 * none, are returned.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			} catch (Exception e) {
			}
			return baos.toByteArray();
		}
	}

	/**
	 * Decoding is delegated to BitmapUtil, and every blob column read below goes through here.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		return BitmapUtil.Bytes2Bimap(b);
	}

	/**
	 * set atom
	 * 
	 * @param atom
	 *            atom value, stored as empty string when null
	 * @return always true
	 */
	public boolean setAtom(String atom) {
		// Updates the fixed row with _id 1 that onCreate inserts. Returns true whether or not any
		// row was updated.
		ContentValues args = new ContentValues();
		args.put(ATOM, atom == null ? "" : atom);
		db.update(TABLE_ATOM, args, ID + "=" + 1, null);
		return true;
	}

	public String getAtom() throws SQLException {
		// Reads column atom from row _id 1. The row count is not checked, so the method relies on
		// that default row existing.
		Cursor mc = db.query(TABLE_ATOM, null, ID + "=" + 1, null, null, null,
				null);
		String atom = new String();
		if (mc != null) {
			mc.moveToFirst();
			atom = mc.getString(mc.getColumnIndex(ATOM));
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return atom;
	}

	public boolean setPhone(PhoneData shortcut) {
		// Overwrites the single row _id 1. shortcut, mds and smds come from the passed object,
		// while content and url are read through the PhoneData class, so they are class-level
		// values rather than the argument's own.
		ContentValues args = new ContentValues();
		args.put(PHONE_SHORTCUT, shortcut.shortcut);
		args.put(PHONE_MDS, shortcut.mds);
		args.put(PHONE_SMDS, shortcut.smds);
		args.put(PHONE_CONTENT, PhoneData.content);
		args.put(PHONE_URL, PhoneData.url);
		db.update(TABLE_PHONE, args, ID + "=" + 1, null);
		return true;
	}

	public PhoneData getPhone() throws SQLException {
		// Builds a PhoneData from row _id 1. content and url are written back onto the PhoneData
		// class, so this call changes those values for every user of the class. The fallback
		// branch sets the same defaults as the row onCreate inserts: 0 and single spaces.
		Cursor mc = db.query(TABLE_PHONE, null, ID + "=" + 1, null, null, null,
				null);
		PhoneData shortcut = new PhoneData();
		if (mc != null) {
			mc.moveToFirst();
			shortcut.shortcut = mc.getInt(mc.getColumnIndex(PHONE_SHORTCUT));
			shortcut.mds = mc.getString(mc.getColumnIndex(PHONE_MDS));
			shortcut.smds = mc.getString(mc.getColumnIndex(PHONE_SMDS));
			PhoneData.content = mc.getString(mc.getColumnIndex(PHONE_CONTENT));
			PhoneData.url = mc.getString(mc.getColumnIndex(PHONE_URL));
		} else {
			shortcut.shortcut = 0;
			shortcut.mds = " ";
			shortcut.smds = " ";
			PhoneData.content = " ";
			PhoneData.url = " ";
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return shortcut;
	}

	/**
	 * set user information
	 * 
	 * @param rname
	 *            user name
	 * @param contact
	 *            contact person
	 * @param phone
	 *            phone number
	 * @param email
	 *            e-mail address
	 * @param qq
	 *            QQ number
	 * @param feedback
	 *            feedback text
	 * @return true if set successfully, false else
	 */
	public boolean setUserinfo(String rname, String contact, String phone,
			String email, String qq, String feedback) {
		// Writes all six fields into row _id 1 and stamps createtime with the current time in
		// milliseconds, so the stored time marks the latest save rather than the first. Returns
		// true when the update touched at least one row.
		ContentValues args = new ContentValues();

		Date d = new Date();

		args.put(USERNAME, rname);
		args.put(USERCONTACT, contact);
		args.put(USERPHONE, phone);
		args.put(USEREMAIL, email);
		args.put(USERQQ, qq);
		args.put(USERFEEDBACK, feedback);
		args.put(CREATEDTIME, d.getTime());

		return db.update(TABLE_USERINFO, args, ID + "=" + 1, null) > 0;
	}

	/**
	 * get user information
	 * 
	 * @return a string array of name, contact, phone, email, qq and feedback
	 *         read from the database
	 */
	public String[] getUserinfo() throws SQLException {
		// Reads row _id 1 into a fixed order: name, contact, phone, email, the qq column, then
		// feedback. This matches the parameter order of setUserinfo.
		Cursor mc = db.query(TABLE_USERINFO, null, ID + "=" + 1, null, null,
				null, null);
		String[] userinfo = new String[6];
		if (mc != null) {
			mc.moveToFirst();
			userinfo[0] = mc.getString(mc.getColumnIndex(USERNAME));
			userinfo[1] = mc.getString(mc.getColumnIndex(USERCONTACT));
			userinfo[2] = mc.getString(mc.getColumnIndex(USERPHONE));
			userinfo[3] = mc.getString(mc.getColumnIndex(USEREMAIL));
			userinfo[4] = mc.getString(mc.getColumnIndex(USERQQ));
			userinfo[5] = mc.getString(mc.getColumnIndex(USERFEEDBACK));
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return userinfo;
	}

	/**
	 * delete a single app from database
	 * 
	 * @param rId
	 *            rid of the deleted app
	 * @return true if delete successfully, false else
	 */
	public boolean remove(long rId) {
		// Deletes by rid alone, so matching rows in every download tab are removed, not only one
		// tab's.
		return db.delete(TABLE_APPS, RID + "=" + rId, null) > 0;
	}

	/**
	 * add some servers to database
	 * 
	 * @param url
	 *            to add
	 * @return true if add successfully, false else
	 */
	public boolean addServers(String[] url) {
		// Each URL becomes its own row with state 1. There is no transaction, so rows inserted
		// before a failure stay. A null array returns false, and an empty array inserts nothing
		// and returns true.
		if (url != null) {
			for (int i = 0; i < url.length; i++) {
				ContentValues args = new ContentValues();

				args.put(SERVERURL, url[i]);
				args.put(SERVERSTATE, 1);
				db.insert(TABLE_SERVERURL, null, args);
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * delete all servers from the database
	 * 
	 * @return true if delete successfully, false else
	 */
	public boolean removeServers() {
		// False means the table was already empty.
		return db.delete(TABLE_SERVERURL, null, null) > 0;
	}

	/**
	 * add all apps to database
	 * 
	 * @param lApps
	 *            is an array of apps will be added
	 * @return false if lApps is null, true else
	 */
	public boolean addAll(int ctabID, DownListData[] lApps) {
		// Appends rows and replaces nothing. To replace a tab's list, removeAll(ctabID) must come
		// first.
		if (lApps == null) {
			return false;
		}

		Date d = new Date();
		// All inserts run in one transaction and commit together. If a SQLException escapes,
		// setTransactionSuccessful is skipped, endTransaction rolls the batch back, and the method
		// still returns true.
		db.beginTransaction();
		try {
			for (int i = 0; i < lApps.length; i++) {
				// Null entries are skipped rather than stored as empty rows.
				if (lApps[i] == null) {
					continue;
				}

				ContentValues args = new ContentValues();
				// ftab and ctab are always NULL for download rows. Only downtab ties a row to a
				// list.
				args.putNull(FTAB);
				args.putNull(CTAB);
				args.put(DOWNTAB, ctabID);
				args.put(APPSTATE, lApps[i].FileState);
				args.put(APPNAME, lApps[i].rname);
				args.put(FILENAME, lApps[i].fileName);
				args.put(APPEXTNAME, lApps[i].fileExtensionName);
				args.put(PACKAGENAME, lApps[i].rpack);
				args.put(PACKAGEPATH, lApps[i].filePath);
				args.put(PACKAGESIZE, lApps[i].DownLoadTotalLength);
				args.put(DOWNLOADSIZE, lApps[i].DownLoadedIndex);
				args.put(DOWNLOADURL, lApps[i].DownUrl);
				args.put(RID, lApps[i].rid);
				// appname and rname both receive the same rname value, and getAll reads both.
				args.put(RNAMES, lApps[i].rname);
				args.put(RMADE, lApps[i].rmade);
				args.put(RFREE, lApps[i].rfee);
				args.put(RSCORE, lApps[i].rscore);
				// Icon stored as PNG bytes, or NULL when the bitmap is null.
				args.put(RICON, Bitmap2Bytes(lApps[i].ricon));
				args.put(APPVERSIONNAME, lApps[i].rversion);
				args.put(APPVERSION, lApps[i].version);
				args.put(DOWNPROGRESS, lApps[i].DownProgress);
				args.put(DOWNPERCENTAGE, lApps[i].DownPercentage);
				args.put(ISHAVEUPDATE, lApps[i].isHaveUpdate ? 1 : 0);
				args.put(RAD, lApps[i].rad);
				args.put(RICONS, lApps[i].riconUrl);
				db.insert(TABLE_APPS, null, args);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * add one app to database
	 * 
	 * @param oneData
	 *            the app to add
	 * @return false if oneData is null, true else
	 */
	public boolean addOne(int ctabID, DownListData oneData) {
		// Same column mapping as addAll, but for one record and outside any transaction. Returns
		// true once past the null check, even if the insert failed.
		if (oneData == null) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			args.putNull(FTAB);
			args.putNull(CTAB);
			args.put(DOWNTAB, ctabID);
			args.put(APPSTATE, oneData.FileState);
			args.put(APPNAME, oneData.rname);
			args.put(FILENAME, oneData.fileName);
			args.put(APPEXTNAME, oneData.fileExtensionName);
			args.put(PACKAGENAME, oneData.rpack);
			args.put(PACKAGEPATH, oneData.filePath);
			args.put(PACKAGESIZE, oneData.DownLoadTotalLength);
			args.put(DOWNLOADSIZE, oneData.DownLoadedIndex);
			args.put(DOWNLOADURL, oneData.DownUrl);
			args.put(RID, oneData.rid);
			args.put(RNAMES, oneData.rname);
			args.put(RMADE, oneData.rmade);
			args.put(RFREE, oneData.rfee);
			args.put(RSCORE, oneData.rscore);
			args.put(RICON, Bitmap2Bytes(oneData.ricon));
			args.put(APPVERSIONNAME, oneData.rversion);
			args.put(APPVERSION, oneData.version);
			args.put(DOWNPROGRESS, oneData.DownProgress);
			args.put(DOWNPERCENTAGE, oneData.DownPercentage);
			args.put(ISHAVEUPDATE, oneData.isHaveUpdate ? 1 : 0);
			args.put(RAD, oneData.rad);
			args.put(RICONS, oneData.riconUrl);
			db.insert(TABLE_APPS, null, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return true;
	}

	public boolean set(long rid, int ctabID, DownListData oneData) {
		// Rewrites every column of the rows matching rid and download tab, including rid itself
		// from oneData. rid is quoted in the WHERE clause because the column is TEXT, while ctabID
		// is an int and is concatenated bare. Returns true when at least one row changed. oneData
		// must not be null, since its fields are read at once.
		ContentValues args = new ContentValues();
		args.putNull(FTAB);
		args.putNull(CTAB);
		args.put(APPSTATE, oneData.FileState);
		args.put(APPNAME, oneData.rname);
		args.put(FILENAME, oneData.fileName);
		args.put(APPEXTNAME, oneData.fileExtensionName);
		args.put(PACKAGENAME, oneData.rpack);
		args.put(PACKAGEPATH, oneData.filePath);
		args.put(PACKAGESIZE, oneData.DownLoadTotalLength);
		args.put(DOWNLOADSIZE, oneData.DownLoadedIndex);
		args.put(DOWNLOADURL, oneData.DownUrl);
		args.put(RID, oneData.rid);
		args.put(RNAMES, oneData.rname);
		args.put(RMADE, oneData.rmade);
		args.put(RFREE, oneData.rfee);
		args.put(RSCORE, oneData.rscore);
		args.put(RICON, Bitmap2Bytes(oneData.ricon));
		args.put(APPVERSIONNAME, oneData.rversion);
		args.put(APPVERSION, oneData.version);
		args.put(DOWNPROGRESS, oneData.DownProgress);
		args.put(DOWNPERCENTAGE, oneData.DownPercentage);
		args.put(ISHAVEUPDATE, oneData.isHaveUpdate ? 1 : 0);
		args.put(RAD, oneData.rad);
		args.put(RICONS, oneData.riconUrl);
		return db.update(TABLE_APPS, args, RID + "='" + rid + "' and "
				+ DOWNTAB + "=" + ctabID, null) > 0;
	}
	
	public boolean set(String packageName, int ctabID, DownListData oneData) {
		// Same update keyed by package name and tab. The packagename column is left out of the
		// values, so the key itself never changes. The name is bound as a parameter, and
		// String.valueOf turns a null name into the text "null".
		ContentValues args = new ContentValues();
		args.putNull(FTAB);
		args.putNull(CTAB);
		args.put(APPSTATE, oneData.FileState);
		args.put(APPNAME, oneData.rname);
		args.put(FILENAME, oneData.fileName);
		args.put(APPEXTNAME, oneData.fileExtensionName);
		args.put(PACKAGEPATH, oneData.filePath);
		args.put(PACKAGESIZE, oneData.DownLoadTotalLength);
		args.put(DOWNLOADSIZE, oneData.DownLoadedIndex);
		args.put(DOWNLOADURL, oneData.DownUrl);
		args.put(RID, oneData.rid);
		args.put(RNAMES, oneData.rname);
		args.put(RMADE, oneData.rmade);
		args.put(RFREE, oneData.rfee);
		args.put(RSCORE, oneData.rscore);
		args.put(RICON, Bitmap2Bytes(oneData.ricon));
		args.put(APPVERSIONNAME, oneData.rversion);
		args.put(APPVERSION, oneData.version);
		args.put(DOWNPROGRESS, oneData.DownProgress);
		args.put(DOWNPERCENTAGE, oneData.DownPercentage);
		args.put(ISHAVEUPDATE, oneData.isHaveUpdate ? 1 : 0);
		args.put(RAD, oneData.rad);
		args.put(RICONS, oneData.riconUrl);
		return db.update(TABLE_APPS, args, PACKAGENAME + "=? and "
				+ DOWNTAB + "=" + ctabID,
				new String[] { String.valueOf(packageName) }) > 0;
	}

	/**
	 * get all apps of a download tab from database
	 * 
	 * @return an array of apps
	 */
	public DownListData[] getAll(int ctabID) throws SQLException {
		// Returns an array sized to the row count, so a tab with no rows gives an empty array
		// rather than null. A fresh cursor sits before the first row, which is why each pass
		// starts with moveToNext.
		Cursor mc = db.query(TABLE_APPS, null, DOWNTAB + "=" + ctabID, null, null,
				null, null);
		DownListData[] lApps = null;
		
		if (mc != null) {
			DownListData tmpData;
			lApps = new DownListData[mc.getCount()];
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				tmpData = new DownListData();
				tmpData.FileState = mc.getInt(mc.getColumnIndex(APPSTATE));
				tmpData.rname = mc.getString(mc.getColumnIndex(APPNAME));
				tmpData.fileName = mc.getString(mc.getColumnIndex(FILENAME));
				tmpData.fileExtensionName = mc.getString(mc
						.getColumnIndex(APPEXTNAME));
				tmpData.rpack = mc.getString(mc.getColumnIndex(PACKAGENAME));
				tmpData.filePath = mc.getString(mc.getColumnIndex(PACKAGEPATH));
				tmpData.DownLoadTotalLength = mc.getInt(mc
						.getColumnIndex(PACKAGESIZE));
				tmpData.DownLoadedIndex = mc.getInt(mc
						.getColumnIndex(DOWNLOADSIZE));
				tmpData.DownUrl = mc.getString(mc.getColumnIndex(DOWNLOADURL));
				tmpData.rid = mc.getString(mc.getColumnIndex(RID));
				// Overwrites the rname just read from appname. The inserts above put the same
				// value in both columns.
				tmpData.rname = mc.getString(mc.getColumnIndex(RNAMES));
				tmpData.rmade = mc.getString(mc.getColumnIndex(RMADE));
				tmpData.rfee = mc.getString(mc.getColumnIndex(RFREE));
				tmpData.rscore = mc.getString(mc.getColumnIndex(RSCORE));
				tmpData.ricon = Bytes2Bimap(mc
						.getBlob(mc.getColumnIndex(RICON)));
				tmpData.rversion = mc.getString(mc
						.getColumnIndex(APPVERSIONNAME));
				tmpData.version = mc.getInt(mc.getColumnIndex(APPVERSION));
				tmpData.DownProgress = mc
						.getString(mc.getColumnIndex(DOWNPROGRESS));
				tmpData.DownPercentage = mc.getInt(mc
						.getColumnIndex(DOWNPERCENTAGE));
				// Stored as 1 or 0, and any other stored value reads as false.
				tmpData.isHaveUpdate = mc
						.getInt(mc.getColumnIndex(ISHAVEUPDATE)) == 1;
				tmpData.rad = mc.getString(mc.getColumnIndex(RAD));
				tmpData.riconUrl = mc.getString(mc.getColumnIndex(RICONS));

				lApps[i] = tmpData;
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return lApps;
	}

	/**
	 * delete all apps from database
	 * 
	 * @return true if delete successfully, false else
	 */
	public boolean removeAll() {
		// Clears every download tab. The overload below limits the delete to one tab.
		return db.delete(TABLE_APPS, null, null) > 0;
	}

	public boolean removeAll(int downLoadTab) {
		return db.delete(TABLE_APPS, DOWNTAB + "=" + downLoadTab, null) > 0;
	}

	/**
	 * Deletes every row of that tab with the package name, so duplicates left by repeated addOne
	 * calls are removed together.
	 */
	public boolean removeOne(int downLoadTab, String packageName) {
		return db.delete(TABLE_APPS, PACKAGENAME + "=? and "
				+ DOWNTAB + "=" + downLoadTab,
				new String[] { String.valueOf(packageName) }) > 0;
	}
	
	public DownListData queryOne(int downLoadTab, String packageName) {
		// Returns null when no row matches. The package name is bound as a parameter and the tab
		// number is concatenated.
		Cursor mc = db.query(TABLE_APPS, null, PACKAGENAME + "=? and "
				+ DOWNTAB + "=" + downLoadTab,
				new String[] { String.valueOf(packageName) }, null, null,
				null);
		DownListData tmpData = null;
		
		if (mc != null) {
			// only the first matching row is read
			if (mc.getCount() > 0) {
				mc.moveToNext();
				tmpData = new DownListData();
				tmpData.FileState = mc.getInt(mc.getColumnIndex(APPSTATE));
				tmpData.rname = mc.getString(mc.getColumnIndex(APPNAME));
				tmpData.fileName = mc.getString(mc.getColumnIndex(FILENAME));
				tmpData.fileExtensionName = mc.getString(mc
						.getColumnIndex(APPEXTNAME));
				tmpData.rpack = mc.getString(mc.getColumnIndex(PACKAGENAME));
				tmpData.filePath = mc.getString(mc.getColumnIndex(PACKAGEPATH));
				tmpData.DownLoadTotalLength = mc.getInt(mc
						.getColumnIndex(PACKAGESIZE));
				tmpData.DownLoadedIndex = mc.getInt(mc
						.getColumnIndex(DOWNLOADSIZE));
				tmpData.DownUrl = mc.getString(mc.getColumnIndex(DOWNLOADURL));
				tmpData.rid = mc.getString(mc.getColumnIndex(RID));
				tmpData.rname = mc.getString(mc.getColumnIndex(RNAMES));
				tmpData.rmade = mc.getString(mc.getColumnIndex(RMADE));
				tmpData.rfee = mc.getString(mc.getColumnIndex(RFREE));
				tmpData.rscore = mc.getString(mc.getColumnIndex(RSCORE));
				tmpData.ricon = Bytes2Bimap(mc
						.getBlob(mc.getColumnIndex(RICON)));
				tmpData.rversion = mc.getString(mc
						.getColumnIndex(APPVERSIONNAME));
				tmpData.version = mc.getInt(mc.getColumnIndex(APPVERSION));
				tmpData.DownProgress = mc
						.getString(mc.getColumnIndex(DOWNPROGRESS));
				tmpData.DownPercentage = mc.getInt(mc
						.getColumnIndex(DOWNPERCENTAGE));
				tmpData.isHaveUpdate = mc
						.getInt(mc.getColumnIndex(ISHAVEUPDATE)) == 1;
				tmpData.rad = mc.getString(mc.getColumnIndex(RAD));
				tmpData.riconUrl = mc.getString(mc.getColumnIndex(RICONS));
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return tmpData;
	}
	
	/**
	 * Writes a reduced record per entry to applications2: type, rid, score and the icon URL. The
	 * URL goes into that table's ricon column, which is declared TEXT there rather than BLOB.
	 * Entries are appended in one transaction, and true is returned even after a caught failure.
	 */
	public boolean addAll2List(int downLoadTab, List<DownListData> oneData) {
		if (oneData == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			DownListData tmpData;
			ContentValues args;
			int count = oneData.size();
			for (int i = 0; i < count; i++) {
				tmpData = oneData.get(i);
				
				args = new ContentValues();
				args.put(DOWNTAB, downLoadTab);
				args.put(RTYPE, tmpData.rtype);
				args.put(RID, tmpData.rid);
				args.put(RICON, tmpData.riconUrl);
				args.put(RSCORE, tmpData.rscore);
				db.insert(TABLE_APPS2, null, args);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * Always returns a list, empty when the tab has no rows. ricon is read with getString because
	 * in this table the column holds the URL text.
	 */
	public List<DownListData> getAll2List(int downLoadTab) throws SQLException {
		Cursor mc = db.query(TABLE_APPS2, null, DOWNTAB + "=" + downLoadTab, null, null, null, null);
		List<DownListData> data = new ArrayList<DownListData>();
		if (mc != null) {
			DownListData tmpData;
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				tmpData = new DownListData();
				tmpData.rtype = mc.getString(mc.getColumnIndex(RTYPE));
				tmpData.rid = mc.getString(mc.getColumnIndex(RID));
				tmpData.riconUrl = mc.getString(mc.getColumnIndex(RICON));
				tmpData.rscore = mc.getString(mc.getColumnIndex(RSCORE));
				
				data.add(tmpData);
			}
			
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return data;
	}
	
	/**
	 * False means no row of this tab existed.
	 */
	public boolean removeAll2List(int downLoadTab) {
		return db.delete(TABLE_APPS2, DOWNTAB + "=" + downLoadTab, null) > 0;
	}

	/**
	 * Clears second-level tabs first, then first-level ones. The return value reflects only the
	 * ftab delete.
	 */
	public boolean removeFtab() {
		removeCtab();
		return db.delete(TABLE_FTAB, null, null) > 0;
	}

	/**
	 * Each first-level row is followed by its second-level rows through addCtab, which has no
	 * transaction of its own and so joins this one. The whole tree commits or rolls back together.
	 * Rows are appended, so removeFtab must run first to replace the tree.
	 */
	public boolean addFtab(FtabData[] lData) {
		if (lData == null) {
			return false;
		}

		db.beginTransaction();
		try {
			for (int i = 0; i < lData.length; i++) {
				ContentValues args = new ContentValues();
				args.put(FSTRTYPE, lData[i].StrType);
				args.put(FID, lData[i].fid);
				args.put(FNAME, lData[i].fname);
				args.put(FTYPE, lData[i].ftype);
				args.put(FICON, lData[i].ficon);
				args.put(FICONS, Bitmap2Bytes(lData[i].ficons));
				args.put(FICONSURL, lData[i].ficonsurl);
				args.put(FCLICKCOUNT, lData[i].iOnClikCoout);
				db.insert(TABLE_FTAB, null, args);

				addCtab(lData[i].fid, lData[i].CtabList);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Updates only the icon blob, for every ftab row with this fid. Returns true even if no row
	 * matched.
	 */
	public boolean setFtab(FtabData data) {
		if (data == null) {
			return false;
		}

		try {
				ContentValues args = new ContentValues();
				args.put(FICONS, Bitmap2Bytes(data.ficons));
				db.update(TABLE_FTAB,args,FID+"=?",new String[] { String.valueOf(data.fid) });
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Returns null, not an empty array, when the table is empty. For each first-level row it runs
	 * a nested getCtab query on that row's fid, so the result carries the full two-level tree. A
	 * tab without second-level rows gets a null CtabList.
	 */
	public FtabData[] getFtab() {
		Cursor mc = db.query(TABLE_FTAB, null, null, null, null, null, null);
		FtabData[] lData = null;
		if (mc != null) {
			FtabData tmp;
			if (mc.getCount() == 0) {
				if (!mc.isClosed()) {
					mc.close();
				}
				return null;
			}

			lData = new FtabData[mc.getCount()];
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				tmp = new FtabData();
				tmp.StrType = mc.getString(mc.getColumnIndex(FSTRTYPE));
				tmp.fid = mc.getString(mc.getColumnIndex(FID));
				tmp.fname = mc.getString(mc.getColumnIndex(FNAME));
				tmp.ftype = mc.getString(mc.getColumnIndex(FTYPE));
				tmp.ficon = mc.getString(mc.getColumnIndex(FICON));
				tmp.ficons = Bytes2Bimap(mc.getBlob(mc.getColumnIndex(FICONS)));
				tmp.ficonsurl = mc.getString(mc.getColumnIndex(FICONSURL));
				tmp.iOnClikCoout = mc.getInt(mc.getColumnIndex(FCLICKCOUNT));
				tmp.CtabList = getCtab(tmp.fid);

				lData[i] = tmp;
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return lData;
	}

	public boolean removeSearch() {
		return db.delete(TABLE_SEARCH, null, null) > 0;
	}

	/**
	 * Appends name and type pairs in one transaction. removeSearch must run first if the list is
	 * to be replaced.
	 */
	public boolean addSearch(SearchData[] lData) {
		if (lData == null) {
			return false;
		}

		db.beginTransaction();
		try {
			for (int i = 0; i < lData.length; i++) {
				ContentValues args = new ContentValues();
				args.put(SEARCH_NAME, lData[i].sname);
				args.put(SEARCH_STYPE, lData[i].stype);
				db.insert(TABLE_SEARCH, null, args);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Returns null for an empty table, otherwise one SearchData per row in cursor order.
	 */
	public SearchData[] getSearch() {
		Cursor mc = db.query(TABLE_SEARCH, null, null, null, null, null, null);
		SearchData[] lData = null;
		if (mc != null) {
			SearchData tmp;
			if (mc.getCount() == 0) {
				if (!mc.isClosed()) {
					mc.close();
				}
				return null;
			}

			lData = new SearchData[mc.getCount()];
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				tmp = new SearchData();
				tmp.sname = mc.getString(mc.getColumnIndex(SEARCH_NAME));
				tmp.stype = mc.getString(mc.getColumnIndex(SEARCH_STYPE));

				lData[i] = tmp;
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return lData;
	}
	
	public boolean removeSearchKey() {
		return db.delete(TABLE_SEARCHKEY, null, null) > 0;
	}
	
	/**
	 * Each string becomes one row, and a null element is stored as SQL NULL. Rows are appended in
	 * one transaction.
	 */
	public boolean addSearchKey(String[] lData) {
		if (lData == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			for (int i = 0; i < lData.length; i++) {
				ContentValues args = new ContentValues();
				args.put(SEARCH_KEYS, lData[i]);
				db.insert(TABLE_SEARCHKEY, null, args);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * Returns null when the table is empty, otherwise the stored keys in cursor order.
	 */
	public String[] getSearchKey() {
		Cursor mc = db.query(TABLE_SEARCHKEY, null, null, null, null, null, null);
		String[] lData = null;
		if (mc != null) {
			if (mc.getCount() == 0) {
				if (!mc.isClosed()) {
					mc.close();
				}
				return null;
			}
			
			lData = new String[mc.getCount()];
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				lData[i] = mc.getString(mc.getColumnIndex(SEARCH_KEYS));
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return lData;
	}
	
	/**
	 * Looks up the stored second-level tab for this fid and cid pair and compares only the first
	 * matching row's cmds with ctabMds, ignoring case. Returns false only when a row exists and
	 * the values match. No row, or a different or NULL stored value, gives true. Example: stored
	 * "ab12" against argument "AB12" gives false.
	 */
	public boolean checkCtabNeedUpdate(String ftabID, String ctabID, String ctabMds) {
		Cursor mc = db.query(TABLE_CTAB, null, CINFID + "=? and " + CID + "=?",
				new String[] { String.valueOf(ftabID), String.valueOf(ctabID) },
				null, null, null);
		
		if (mc != null && mc.moveToFirst()) {
			if (ctabMds.equalsIgnoreCase(mc.getString(mc.getColumnIndex(CMDS)))) {
				// Closed here because this path returns before the close below.
				mc.close();
				return false;
			}
		}
		
		if (!mc.isClosed()) {
			mc.close();
		}
		return true;
	}

	/**
	 * The overloads below narrow the delete to one first-level tab, or to one first and
	 * second-level pair.
	 */
	public boolean removeAppsList() {
		return db.delete(TABLE_APPSLIST, null, null) > 0;
	}

	public boolean removeAppsList(String ftabID) {
		return db.delete(TABLE_APPSLIST, CINFID + "=?",
				new String[] { String.valueOf(ftabID) }) > 0;
	}

	public boolean removeAppsList(String ftabID, String ctabID) {
		return db.delete(TABLE_APPSLIST, CINFID + "=? and " + CID + "=?",
				new String[] { String.valueOf(ftabID), String.valueOf(ctabID) }) > 0;
	}

	/**
	 * delete the app list rows whose first or second level tab is no longer
	 * among the given tabs
	 */
	public boolean removeAppsList(FtabData[] ftab) {
		// Both delete steps share one transaction. On a SQLException nothing is deleted and false
		// is returned.
		if (ftab == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			int len = ftab.length;
			StringBuffer sb = new StringBuffer();
			List<String> fids = new ArrayList<String>();
			StringBuffer sb2 = null;
			List<String> cids = null;
			int len2 = 0;
			int i = 0;
			int j = 0;
			for (i = 0; i < len; i++) {
				// One placeholder per fid. substring(2) later strips the leading ", ", so three
				// tabs give "?, ?, ?".
				sb.append(", ?");
				fids.add(String.valueOf(ftab[i].fid));
				
				CtabData[] cd = ftab[i].CtabList;
				if (cd == null) {
					continue;
				}
				
				len2 = cd.length;
				if (len2 <= 0) {
					continue;
				}
				
				sb2 = new StringBuffer();
				cids = new ArrayList<String>();
				// The first argument binds cinfid, and the rest bind the cid placeholders in
				// order.
				cids.add(String.valueOf(ftab[i].fid));
				for (j = 0; j < len2; j++) {
					sb2.append(", ?");
					cids.add(String.valueOf(cd[j].cid));
				}
				
				// Example: tab fid 7 with cids 1 and 2 runs cinfid=? and cid not in (?, ?) with
				// arguments 7, 1, 2, removing rows of second-level tabs no longer listed. A tab
				// with a null or empty CtabList is skipped, so its rows are kept.
				db.delete(TABLE_APPSLIST, CINFID + "=? and " + CID + " not in (" + sb2.substring(2) + ")", cids.toArray(new String[0]));
			}
			
			// Next, rows whose fid is not listed are removed. With an empty array, every row with
			// a non-null cinfid goes. Under SQL rules a NULL cinfid satisfies neither condition,
			// so the placeholder row that onCreate inserts with only _id 1 survives.
			db.delete(TABLE_APPSLIST, len > 0 ? CINFID + " not in (" + sb.substring(2) + ")" : CINFID + " is not null", fids.toArray(new String[0]));
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Appends one appslist row per resource and copies the tab's own fields (fid, type, cid, name,
	 * page counters, cmds) onto each. The stored cmds is what getAppsList filters by. A null
	 * ResList returns false from inside the try, and endTransaction then ends the transaction
	 * without marking it successful.
	 */
	public boolean addAppsList(String ftabID, CtabData cList) {
		if (cList == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			ResData[] rList = cList.ResList;
			if (rList == null) {
				return false;
			}

			ResData tmpData = null;
			ContentValues args;
			for (int i = 0; i < rList.length; i++) {
				tmpData = rList[i];
				args = new ContentValues();

				args.put(CINFID, ftabID);
				args.put(CSTRTYPE, cList.StrType);
				args.put(CID, cList.cid);
				args.put(CNAME, cList.cname);
				args.put(CTPAGE, cList.ctpage);
				args.put(CPAGE, cList.cpage);
				args.put(CMDS, cList.cmds);

				args.put(RID, tmpData.rid);
				args.put(RNAME, tmpData.rname);
				args.put(RMADE, tmpData.rmade);
				args.put(RFREE, tmpData.rfee);
				args.put(RSCORE, tmpData.rscore);
				args.put(RICON, Bitmap2Bytes(tmpData.ricon));
				args.put(RICONS, tmpData.riconUrl);
				args.put(RICONREQUEST, tmpData.riconRequested ? 1 : 0);
				args.put(ISDEFAULTICON, tmpData.isDefaultIcon ? 1 : 0);
				args.put(ISSET, tmpData.isSetIcon ? 1 : 0);
				args.put(RPAGE, tmpData.respage);
				args.put(DOWNLOADURL, tmpData.DownUrl);
				args.put(RTYPE, tmpData.rtype);
				args.put(RURL, tmpData.rurl);
				args.put(PACKAGENAME, tmpData.rpack);
				args.put(APPVERSION, tmpData.version);
				args.put(RFREES, tmpData.rfees);
				args.put(RURLS, tmpData.rurls);
				args.put(ISNEEDPAY, tmpData.isNeedPay ? 1 : 0);
				args.put(RICON2, Bitmap2Bytes(tmpData.ricon2));
				args.put(RAD, tmpData.rad);
				db.insert(TABLE_APPSLIST, null, args);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Updates only the icon, flag, page, download and payment fields of the row found by fid, cid
	 * and rid. rname, rmade, rfee, rscore, ricons, rtype, rurl and the tab columns keep their
	 * inserted values.
	 */
	public boolean updateAppsList(String ftabID, String ctabID, ResData tmpData) {
		if (tmpData == null) {
			return false;
		}

		ContentValues args = new ContentValues();
		args.put(RICON, Bitmap2Bytes(tmpData.ricon));
		args.put(RICONREQUEST, tmpData.riconRequested ? 1 : 0);
		args.put(ISDEFAULTICON, tmpData.isDefaultIcon ? 1 : 0);
		args.put(ISSET, tmpData.isSetIcon ? 1 : 0);
		args.put(RPAGE, tmpData.respage);
		args.put(DOWNLOADURL, tmpData.DownUrl);
		args.put(PACKAGENAME, tmpData.rpack);
		args.put(APPVERSION, tmpData.version);
		args.put(RFREES, tmpData.rfees);
		args.put(RURLS, tmpData.rurls);
		args.put(ISNEEDPAY, tmpData.isNeedPay ? 1 : 0);
		args.put(RICON2, Bitmap2Bytes(tmpData.ricon2));
		args.put(RAD, tmpData.rad);
		return db.update(TABLE_APPSLIST, args, CINFID + "=? and " + CID
				+ "=? and " + RID + "=?", new String[] {
				String.valueOf(ftabID), String.valueOf(ctabID),
				String.valueOf(tmpData.rid) }) > 0;
	}

	/**
	 * Matches on cmds as well as fid and cid, so rows stored under another cmds value are not
	 * returned, and no match returns null. cmds is compared exactly here, while
	 * checkCtabNeedUpdate ignores case.
	 */
	public ResData[] getAppsList(String ftabID, String ctabID, String cmds) {
		Cursor mc = db.query(TABLE_APPSLIST, null, CINFID + "=? and " + CID
				+ "=? and " + CMDS + "=?", new String[] {
				String.valueOf(ftabID), String.valueOf(ctabID),
				String.valueOf(cmds) }, null, null, null);
		ResData[] lResData = null;
		if (mc != null) {
			ResData tmp;
			
			if (mc.getCount() == 0) {
				if (!mc.isClosed()) {
					mc.close();
				}
				return null;
			}
			
			lResData = new ResData[mc.getCount()];
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				tmp = new ResData();
				tmp.rid = mc.getString(mc.getColumnIndex(RID));
				tmp.rname = mc.getString(mc.getColumnIndex(RNAME));
				tmp.rmade = mc.getString(mc.getColumnIndex(RMADE));
				tmp.rfee = mc.getString(mc.getColumnIndex(RFREE));
				tmp.rscore = mc.getString(mc.getColumnIndex(RSCORE));
				tmp.ricon = Bytes2Bimap(mc
						.getBlob(mc.getColumnIndex(RICON)));
				tmp.riconUrl = mc.getString(mc.getColumnIndex(RICONS));
				tmp.riconRequested = mc.getInt(mc
						.getColumnIndex(RICONREQUEST)) == 1;
				tmp.isDefaultIcon = mc.getInt(mc
						.getColumnIndex(ISDEFAULTICON)) == 1;
				tmp.isSetIcon = mc.getInt(mc.getColumnIndex(ISSET)) == 1;
				tmp.respage = mc.getInt(mc.getColumnIndex(RPAGE));
				tmp.DownUrl = mc.getString(mc.getColumnIndex(DOWNLOADURL));
				tmp.rtype = mc.getString(mc.getColumnIndex(RTYPE));
				tmp.rurl = mc.getString(mc.getColumnIndex(RURL));
				tmp.rpack = mc.getString(mc.getColumnIndex(PACKAGENAME));
				tmp.version = mc.getInt(mc.getColumnIndex(APPVERSION));
				tmp.rfees = mc.getString(mc.getColumnIndex(RFREES));
				tmp.rurls = mc.getString(mc.getColumnIndex(RURLS));
				tmp.isNeedPay = mc.getInt(mc.getColumnIndex(ISNEEDPAY)) == 1;
				tmp.ricon2 = Bytes2Bimap(mc.getBlob(mc.getColumnIndex(RICON2)));
				tmp.rad = mc.getString(mc.getColumnIndex(RAD));

				lResData[i] = tmp;
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return lResData;
	}

	/**
	 * Also called by removeFtab before it clears the first-level rows.
	 */
	public boolean removeCtab() {
		return db.delete(TABLE_CTAB, null, null) > 0;
	}

	/**
	 * Has no transaction of its own. When called from addFtab the rows join that transaction,
	 * otherwise each insert commits alone. Each row carries the parent fid in cinfid, which
	 * getCtab filters by.
	 */
	public boolean addCtab(String ftabid, CtabData[] lData) {
		if (lData == null) {
			return false;
		}

		for (int i = 0; i < lData.length; i++) {
			ContentValues args = new ContentValues();

			args.put(CINFID, ftabid);
			args.put(CSTRTYPE, lData[i].StrType);
			args.put(CID, lData[i].cid);
			args.put(CNAME, lData[i].cname);
			args.put(CTPAGE, lData[i].ctpage);
			args.put(CPAGE, lData[i].cpage);
			args.put(CMDS, lData[i].cmds);
			db.insert(TABLE_CTAB, null, args);
		}

		return true;
	}

	/**
	 * Returns null when the parent fid has no second-level rows, otherwise one CtabData per row in
	 * cursor order.
	 */
	public CtabData[] getCtab(String ftabid) {
		Cursor mc = db.query(TABLE_CTAB, null, CINFID + "=?",
				new String[] { String.valueOf(ftabid) }, null, null, null);
		CtabData[] lData = null;
		if (mc != null) {
			CtabData tmp;
			if (mc.getCount() == 0) {
				if (!mc.isClosed()) {
					mc.close();
				}
				return null;
			}

			lData = new CtabData[mc.getCount()];
			for (int i = 0; i < mc.getCount(); i++) {
				mc.moveToNext();
				tmp = new CtabData();
				tmp.StrType = mc.getString(mc.getColumnIndex(CSTRTYPE));
				tmp.cid = mc.getString(mc.getColumnIndex(CID));
				tmp.cname = mc.getString(mc.getColumnIndex(CNAME));
				tmp.ctpage = mc.getInt(mc.getColumnIndex(CTPAGE));
				tmp.cpage = mc.getInt(mc.getColumnIndex(CPAGE));
				tmp.cmds = mc.getString(mc.getColumnIndex(CMDS));

				lData[i] = tmp;
			}
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return lData;
	}

	public boolean removeResData() {
		return db.delete(TABLE_RESDATA, null, null) > 0;
	}

	/**
	 * Updates row _id rIncId. Returns false when no such row exists, because update changes only
	 * existing rows.
	 */
	public boolean setResData(int rIncId, ResData lData) {
		ContentValues args = new ContentValues();
		args.put(RID, lData.rid);
		args.put(RNAME, lData.rname);
		args.put(RMADE, lData.rmade);
		args.put(RFREE, lData.rfee);
		args.put(RSCORE, lData.rscore);
		args.put(RICON, Bitmap2Bytes(lData.ricon));
		args.put(DOWNLOADURL, lData.DownUrl);
		return db.update(TABLE_RESDATA, args, ID + "=" + rIncId, null) > 0;
	}

	/**
	 * Reads row _id rIncId without checking that it exists, into a new ResData.
	 */
	public ResData getResData(int rIncId) {
		Cursor mc = db.query(TABLE_RESDATA, null, ID + "=" + rIncId, null,
				null, null, null);
		ResData tmp = new ResData();
		if (mc != null) {
			mc.moveToFirst();
			tmp.rid = mc.getString(mc.getColumnIndex(RID));
			tmp.rname = mc.getString(mc.getColumnIndex(RNAME));
			tmp.rmade = mc.getString(mc.getColumnIndex(RMADE));
			tmp.rfee = mc.getString(mc.getColumnIndex(RFREE));
			tmp.rscore = mc.getString(mc.getColumnIndex(RSCORE));
			tmp.ricon = Bytes2Bimap(mc.getBlob(mc.getColumnIndex(RICON)));
			tmp.DownUrl = mc.getString(mc.getColumnIndex(DOWNLOADURL));
		}
		if (!mc.isClosed()) {
			mc.close();
		}
		return tmp;
	}
	
	/**
	 * Appends rows tagged with the group number. On a SQLException it returns false, and the batch
	 * is rolled back because setTransactionSuccessful was skipped.
	 */
	public boolean addRecommend(int group, MsgData[] oneData) {
		if (oneData == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			ContentValues args;
			MsgData tmpData;
			for (int i = 0; i < oneData.length; i++) {
				args = new ContentValues();
				tmpData = oneData[i];
				args.put(RECOMMEND_GROUP, group);
				args.put(RECOMMEND_ID, tmpData.id);
				args.put(RECOMMEND_TYPE, tmpData.type);
				args.put(RECOMMEND_NAME, tmpData.name);
				args.put(RECOMMEND_CONTENT, tmpData.content);
				args.put(RECOMMEND_URL, tmpData.url);
				args.put(RECOMMEND_ICON, tmpData.icon);
				db.insert(TABLE_RECOMMEND, null, args);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		
		return true;
	}

	/**
	 * Returns an array sized to the row count, empty when the group has no rows, or null after a
	 * SQLException.
	 */
	public MsgData[] getRecommend(int group) {
		Cursor mc = null;
		MsgData[] data = null;
		
		try {
			mc = db.query(TABLE_RECOMMEND, null, RECOMMEND_GROUP + "=" + group, null, null, null, null);
			if (mc != null) {
				data = new MsgData[mc.getCount()];
				for (int i = 0; i < mc.getCount(); i++) {
					mc.moveToNext();
					MsgData tmpData = new MsgData();
					tmpData.id = mc.getString(mc.getColumnIndex(RECOMMEND_ID));
					tmpData.type = mc.getString(mc.getColumnIndex(RECOMMEND_TYPE));
					tmpData.name = mc.getString(mc.getColumnIndex(RECOMMEND_NAME));
					tmpData.content = mc.getString(mc.getColumnIndex(RECOMMEND_CONTENT));
					tmpData.url = mc.getString(mc.getColumnIndex(RECOMMEND_URL));
					tmpData.icon = mc.getString(mc.getColumnIndex(RECOMMEND_ICON));
					
					data[i] = tmpData;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (!mc.isClosed()) {
				mc.close();
			}
		}
		
		return data;
	}
	
	/**
	 * The id is trimmed before matching, the same way removeRecommend trims it. Returns the first
	 * matching row, or null.
	 */
	public MsgData getRecommend(int group, String id) {
		MsgData data = null;
		Cursor mc = null;
		
		try {
			mc = db.query(TABLE_RECOMMEND, null, RECOMMEND_GROUP + "=" + group + " and " + RECOMMEND_ID + "=?", new String[] { id.trim() }, null, null, null);
			if (mc.moveToNext()) {
				data = new MsgData();
				data.id = mc.getString(mc.getColumnIndex(RECOMMEND_ID));
				data.type = mc.getString(mc.getColumnIndex(RECOMMEND_TYPE));
				data.name = mc.getString(mc.getColumnIndex(RECOMMEND_NAME));
				data.content = mc.getString(mc.getColumnIndex(RECOMMEND_CONTENT));
				data.url = mc.getString(mc.getColumnIndex(RECOMMEND_URL));
				data.icon = mc.getString(mc.getColumnIndex(RECOMMEND_ICON));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (!mc.isClosed()) {
				mc.close();
			}
		}
		return data;
	}

	/**
	 * Group 0 works as a wildcard and clears every group. Any other value deletes only that group.
	 */
	public boolean removeRecommend(int group) {
		if (group == 0) {
			return db.delete(TABLE_RECOMMEND, null, null) > 0;
		}
		
		return db.delete(TABLE_RECOMMEND, RECOMMEND_GROUP + "=" + group, null) > 0;
	}
	
	/**
	 * Deletes by group and trimmed id, one statement per entry, all in one transaction. On failure
	 * none of the deletes remain and false is returned.
	 */
	public boolean removeRecommend(int group, MsgData[] oneData) {
		if (oneData == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			String tmpid;
			for (int i = 0; i < oneData.length; i++) {
				tmpid = oneData[i].id.trim();
				db.delete(TABLE_RECOMMEND, RECOMMEND_GROUP + "=" + group + " and " + RECOMMEND_ID + "=?", new String[] { tmpid });
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		
		return true;
	}

	/**
	 * This class is to help us open a database
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {
		/**
		 * Static and 0 until onUpgrade sets them, so a first-time onCreate takes every "!= 4"
		 * branch and builds all tables with their default rows. Once set, they keep their values
		 * for the life of the process.
		 */
		private static int mNewVersion = 0;
		private static int mOldVersion = 0;

		public DataBaseHelper(Context ctx) {
			// Opens the database named by DATABASE_NAME at DATABASE_VERSION with the default
			// cursor factory.
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called by SQLiteOpenHelper for a new file, and called directly from onUpgrade. Each
		 * statement has its own try, so an error such as creating a table that already exists is
		 * printed and the remaining steps still run.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// STEP1: build the create table statements
			StringBuffer SQL_TAB_ATOM = new StringBuffer();
			StringBuffer SQL_TAB_APPS = new StringBuffer();
			StringBuffer SQL_TAB_USERINFO = new StringBuffer();
			StringBuffer SQL_TAB_SERVERURL = new StringBuffer();
			StringBuffer SQL_TAB_FTAB = new StringBuffer();
			StringBuffer SQL_TAB_CTAB = new StringBuffer();
			StringBuffer SQL_TAB_RESDATA = new StringBuffer();
			StringBuffer SQL_TAB_PHONE = new StringBuffer();
			StringBuffer SQL_TAB_RECOMMEND = new StringBuffer();
			StringBuffer SQL_TAB_APPSLIST = new StringBuffer();
			StringBuffer SQL_TAB_SEARCH = new StringBuffer();
			StringBuffer SQL_TAB_SEARCHKEY = new StringBuffer();
			StringBuffer SQL_TAB_APPS2 = new StringBuffer();

			SQL_TAB_ATOM.append(SQL_CREATETABLE).append(TABLE_ATOM)
					.append("(");
			SQL_TAB_ATOM.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_ATOM.append(ATOM).append(FIELDTYPE_TEXT);

			SQL_TAB_APPS.append(SQL_CREATETABLE).append(TABLE_APPS).append("(");
			SQL_TAB_APPS.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_APPS.append(FTAB).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(CTAB).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(DOWNTAB).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(APPSTATE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(APPNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(FILENAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(APPEXTNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(PACKAGENAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(PACKAGEPATH).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(PACKAGESIZE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(DOWNLOADSIZE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(DOWNLOADURL).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RID).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RNAMES).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RMADE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RFREE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RSCORE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RICON).append(FIELDTYPE_BLOB);
			SQL_TAB_APPS.append(APPVERSIONNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(APPVERSION).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(DOWNPROGRESS).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(DOWNPERCENTAGE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(ISHAVEUPDATE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS.append(RAD).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS.append(RICONS).append(FIELDTYPE_TEXT);

			SQL_TAB_USERINFO.append(SQL_CREATETABLE).append(TABLE_USERINFO)
					.append("(");
			SQL_TAB_USERINFO.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_USERINFO.append(USERNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_USERINFO.append(USERCONTACT).append(FIELDTYPE_TEXT);
			SQL_TAB_USERINFO.append(USERPHONE).append(FIELDTYPE_TEXT);
			SQL_TAB_USERINFO.append(USEREMAIL).append(FIELDTYPE_TEXT);
			SQL_TAB_USERINFO.append(USERQQ).append(FIELDTYPE_TEXT);
			SQL_TAB_USERINFO.append(USERFEEDBACK).append(FIELDTYPE_TEXT);
			SQL_TAB_USERINFO.append(CREATEDTIME).append(FIELDTYPE_INTEGER);

			SQL_TAB_SERVERURL.append(SQL_CREATETABLE).append(TABLE_SERVERURL)
					.append("(");
			SQL_TAB_SERVERURL.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_SERVERURL.append(SERVERURL).append(FIELDTYPE_TEXT);
			SQL_TAB_SERVERURL.append(SERVERSTATE).append(FIELDTYPE_INTEGER);

			SQL_TAB_FTAB.append(SQL_CREATETABLE).append(TABLE_FTAB).append("(");
			SQL_TAB_FTAB.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_FTAB.append(FSTRTYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_FTAB.append(FID).append(FIELDTYPE_TEXT);
			SQL_TAB_FTAB.append(FNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_FTAB.append(FTYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_FTAB.append(FICON).append(FIELDTYPE_TEXT);
			SQL_TAB_FTAB.append(FICONS).append(FIELDTYPE_BLOB);
			SQL_TAB_FTAB.append(FICONSURL).append(FIELDTYPE_TEXT);
			SQL_TAB_FTAB.append(FCLICKCOUNT).append(FIELDTYPE_INTEGER);

			SQL_TAB_CTAB.append(SQL_CREATETABLE).append(TABLE_CTAB).append("(");
			SQL_TAB_CTAB.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_CTAB.append(CINFID).append(FIELDTYPE_TEXT);
			SQL_TAB_CTAB.append(CSTRTYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_CTAB.append(CID).append(FIELDTYPE_TEXT);
			SQL_TAB_CTAB.append(CNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_CTAB.append(CTPAGE).append(FIELDTYPE_INTEGER);
			SQL_TAB_CTAB.append(CPAGE).append(FIELDTYPE_INTEGER);
			SQL_TAB_CTAB.append(CMDS).append(FIELDTYPE_TEXT);

			SQL_TAB_RESDATA.append(SQL_CREATETABLE).append(TABLE_RESDATA)
					.append("(");
			SQL_TAB_RESDATA.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_RESDATA.append(RID).append(FIELDTYPE_TEXT);
			SQL_TAB_RESDATA.append(RNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_RESDATA.append(RMADE).append(FIELDTYPE_TEXT);
			SQL_TAB_RESDATA.append(RFREE).append(FIELDTYPE_TEXT);
			SQL_TAB_RESDATA.append(RSCORE).append(FIELDTYPE_TEXT);
			SQL_TAB_RESDATA.append(RICON).append(FIELDTYPE_BLOB);
			SQL_TAB_RESDATA.append(DOWNLOADURL).append(FIELDTYPE_TEXT);

			SQL_TAB_PHONE.append(SQL_CREATETABLE).append(TABLE_PHONE)
					.append("(");
			SQL_TAB_PHONE.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_PHONE.append(PHONE_SHORTCUT).append(FIELDTYPE_INTEGER);
			SQL_TAB_PHONE.append(PHONE_MDS).append(FIELDTYPE_TEXT);
			SQL_TAB_PHONE.append(PHONE_SMDS).append(FIELDTYPE_TEXT);
			SQL_TAB_PHONE.append(PHONE_CONTENT).append(FIELDTYPE_TEXT);
			SQL_TAB_PHONE.append(PHONE_URL).append(FIELDTYPE_TEXT);

			SQL_TAB_RECOMMEND.append(SQL_CREATETABLE).append(TABLE_RECOMMEND)
					.append("(");
			SQL_TAB_RECOMMEND.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_RECOMMEND.append(RECOMMEND_GROUP).append(FIELDTYPE_INTEGER);
			SQL_TAB_RECOMMEND.append(RECOMMEND_ID).append(FIELDTYPE_TEXT);
			SQL_TAB_RECOMMEND.append(RECOMMEND_TYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_RECOMMEND.append(RECOMMEND_NAME).append(FIELDTYPE_TEXT);
			SQL_TAB_RECOMMEND.append(RECOMMEND_CONTENT).append(FIELDTYPE_TEXT);
			SQL_TAB_RECOMMEND.append(RECOMMEND_URL).append(FIELDTYPE_TEXT);
			SQL_TAB_RECOMMEND.append(RECOMMEND_ICON).append(FIELDTYPE_TEXT);

			SQL_TAB_APPSLIST.append(SQL_CREATETABLE).append(TABLE_APPSLIST)
					.append("(");
			SQL_TAB_APPSLIST.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_APPSLIST.append(CINFID).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(CSTRTYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(CID).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(CNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(CTPAGE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(CPAGE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(CMDS).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RID).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RNAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RMADE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RFREE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RSCORE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RICON).append(FIELDTYPE_BLOB);
			SQL_TAB_APPSLIST.append(RICONS).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RICONREQUEST).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(ISDEFAULTICON).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(ISSET).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(RPAGE).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(DOWNLOADURL).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RTYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RURL).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(PACKAGENAME).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(APPVERSION).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(RFREES).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(RURLS).append(FIELDTYPE_TEXT);
			SQL_TAB_APPSLIST.append(ISNEEDPAY).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPSLIST.append(RICON2).append(FIELDTYPE_BLOB);
			SQL_TAB_APPSLIST.append(RAD).append(FIELDTYPE_TEXT);

			SQL_TAB_SEARCH.append(SQL_CREATETABLE).append(TABLE_SEARCH)
					.append("(");
			SQL_TAB_SEARCH.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_SEARCH.append(SEARCH_NAME).append(FIELDTYPE_TEXT);
			SQL_TAB_SEARCH.append(SEARCH_STYPE).append(FIELDTYPE_TEXT);
			
			SQL_TAB_SEARCHKEY.append(SQL_CREATETABLE).append(TABLE_SEARCHKEY).append("(");
			SQL_TAB_SEARCHKEY.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_SEARCHKEY.append(SEARCH_KEYS).append(FIELDTYPE_TEXT);
			
			SQL_TAB_APPS2.append(SQL_CREATETABLE).append(TABLE_APPS2).append("(");
			SQL_TAB_APPS2.append(ID).append(FIELDTYPE_INTEGERPRIMARYKEY);
			SQL_TAB_APPS2.append(DOWNTAB).append(FIELDTYPE_INTEGER);
			SQL_TAB_APPS2.append(RTYPE).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS2.append(RID).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS2.append(RICON).append(FIELDTYPE_TEXT);
			SQL_TAB_APPS2.append(RSCORE).append(FIELDTYPE_TEXT);

			// STEP2: create tables; onUpgrade reruns this method, and when
			// upgrading to version 4 only the changed tables are dropped and
			// created again
			try {
				// On an upgrade to 4, atom, userinfo, ftab, ctab, recommend and search are not
				// touched, so their data is kept.
				if (mNewVersion != 4) {
					db.execSQL(getExecSQL(SQL_TAB_ATOM));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				// On an upgrade to 4 the apps table is dropped and recreated with the current
				// columns, which discards stored download rows. On a fresh database the drop is
				// skipped.
				if (mNewVersion == 4) {
					db.execSQL("drop table "+TABLE_APPS);
				}
				db.execSQL(getExecSQL(SQL_TAB_APPS));
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					db.execSQL(getExecSQL(SQL_TAB_USERINFO));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					db.execSQL(getExecSQL(SQL_TAB_FTAB));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					db.execSQL(getExecSQL(SQL_TAB_CTAB));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion == 4) {
					// Recreated on an upgrade to 4 like the apps table, so its default row is
					// inserted again below.
					db.execSQL("drop table "+TABLE_PHONE);
				}
				db.execSQL(getExecSQL(SQL_TAB_PHONE));
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					db.execSQL(getExecSQL(SQL_TAB_RECOMMEND));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion == 4) {
					// Dropped and recreated on an upgrade to 4, so cached resource lists start
					// empty after that upgrade.
					db.execSQL("drop table "+TABLE_APPSLIST);
				}
				db.execSQL(getExecSQL(SQL_TAB_APPSLIST));
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					db.execSQL(getExecSQL(SQL_TAB_SEARCH));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				// searchkey is dropped only when coming from version 3. Otherwise the create runs,
				// and on an existing table it only prints the caught error.
				if (mNewVersion == 4 && mOldVersion == 3) {
					db.execSQL("drop table " + TABLE_SEARCHKEY);
				}
				db.execSQL(getExecSQL(SQL_TAB_SEARCHKEY));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				// Attempted on every run. Where the table already exists, the error is caught.
				db.execSQL(getExecSQL(SQL_TAB_APPS2));
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// STEP3: insert default data
			Date d = new Date();
			try {
				if (mNewVersion != 4) {
					// The atom default row is _id 1 with an empty string, the row that setAtom and
					// getAtom address.
					db.execSQL("insert into " + TABLE_ATOM + " values(1, '')");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					// The userinfo default row is _id 1, six empty text fields and the creation
					// time, which match the table's eight columns in order.
					db.execSQL("insert into " + TABLE_USERINFO + " values(1, '', '', '', '', '', '', "+d.getTime()+");");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				// Inserted on every run because an upgrade to 4 has just recreated the table
				// empty. Its values match the fallback in getPhone. Where row 1 already exists,
				// the insert fails into the catch.
				db.execSQL("insert into " + TABLE_PHONE + " values(1, 0, ' ', ' ', ' ', ' ')");
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				if (mNewVersion != 4) {
					// A placeholder row with only _id 1. Its NULL cinfid keeps it out of
					// getAppsList results and out of the filtered deletes.
					db.execSQL("insert into " + TABLE_APPSLIST + "(_id) values(1)");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stores both versions in the static fields and reruns onCreate, so all upgrade
			// behaviour lives in the branches above. Nothing is done for each intermediate
			// version.
			Log
					.d("[" + this.getClass().getSimpleName() + "]",
							"Database onUpgrade! newVersion=" + newVersion
									+ "   oldVersion========" + oldVersion);
			mNewVersion = newVersion;
			mOldVersion = oldVersion;
			onCreate(db);
		}

		// drops the trailing ", " and closes the column list
		private String getExecSQL(StringBuffer sql) {
			// Example: "create table atom(_id INTEGER PRIMARY KEY, atom TEXT, " becomes "create
			// table atom(_id INTEGER PRIMARY KEY, atom TEXT);". The buffer must end with a column
			// and its type suffix, or the cut removes the wrong two characters.
			Log.d("XXX", "===SQL=new==" + sql.toString().substring(0, sql.length() - 2) + ");");
			return sql.toString().substring(0, sql.length() - 2) + ");";
		}
	}
}
