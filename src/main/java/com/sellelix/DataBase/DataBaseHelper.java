/*
 * Stores an app store client's local data in SQLite and reads it back. One shared helper creates
 * five tables from StringSQL statements and offers save, remove and get methods for each table.
 * Every instance method opens the writable database through the static singleton dh and keeps it
 * in the shared field db, so getInstance must run before any other call. StringSQL turns objects
 * into ContentValues and cursors back into objects. Rows in managerdata are keyed by an integer
 * managertab value together with strPackageName.
 */
package com.sellelix.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellelix.Data.AdvData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MsaData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.TabData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

	private final static String tag = "DataBaseHelper";
	public final static String DATABASE_NAME = "AppStore.db";
	/**
	 * Passed to the superclass constructor; an existing file with a lower version makes
	 * SQLiteOpenHelper call onUpgrade.
	 */
	public static int VERSION = 3;
	/**
	 * Created on the first getInstance call and returned by every later call, whatever Context
	 * they pass.
	 */
	private static DataBaseHelper dh;
	/**
	 * Shared by all methods and reassigned at the start of each, so it always holds the most
	 * recently opened handle.
	 */
	private static SQLiteDatabase db;

	public static DataBaseHelper getInstance(Context context) {
		if (dh == null) {
			dh = new DataBaseHelper(context);
		}
		return dh;
	}

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		// drop the database file of the previous app version
		File oldb = context.getDatabasePath("kaiqiappstore.db");
		oldb.delete();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when the database file does not exist yet, so every table is created in one
		// pass.
		db.execSQL(StringSQL.getSQL_CreateTabData());
		db.execSQL(StringSQL.getSQL_CreateProductData());
		db.execSQL(StringSQL.getSQL_CreateAdvData());
		db.execSQL(StringSQL.getSQL_CreateMsaData());
		db.execSQL(StringSQL.getSQL_CreateManagerData());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 2 to 3 step changes anything; for example, rows already in managerdata get
		// isIgnored=0 and isSignErr=1, and any other version pair leaves the schema unchanged.
		if (oldVersion == 2 && newVersion == 3) {
			db.execSQL("alter table managerdata add isIgnored INTEGER");
			db.execSQL("alter table managerdata add isSignErr INTEGER");
			db.execSQL("update managerdata set isIgnored=0, isSignErr=1");
		}
	}

	// ----tab_data----

	public void saveTabData(ArrayList<TabData> list) {
		// The transaction batches all inserts into one commit; SQLiteDatabase.insert returns -1 on
		// failure rather than throwing, so a failed row does not stop the commit.
		db = dh.getWritableDatabase();
		db.beginTransaction();
		for (TabData tabData : list) {
			db.insert("tabdata", null,
					StringSQL.getTabData(tabData));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void removeTabData() {
		db = dh.getWritableDatabase();
		db.delete("tabdata", null, null);
	}

	public ArrayList<TabData> getTabData(String tag, String parentId) {
		db = dh.getWritableDatabase();
		Cursor cursor = db.query("tabdata", null, "tag=? AND "
				+ "parentId=?", new String[] { tag, parentId }, null, null,
				null);
		return StringSQL.getTabData(cursor);
	}

	public TabData getTabData(String tag, String parentId, String id) {
		TabData tabData = null;
		// A row is looked up only for the tag "ctab"; any other tag returns null without querying.
		if (tag.equals("ctab")) {
			db = dh.getWritableDatabase();
			Cursor cursor = db.query("tabdata", null, "tag=? AND "
					+ "parentId=? AND "
					+ "id=?", new String[] { tag, parentId, id }, null, null, null);
			ArrayList<TabData> list = StringSQL.getTabData(cursor);
			// Only the first match is returned, and an empty result gives null.
			tabData = list.size() > 0 ? list.get(0) : null;
		}
		return tabData;
	}

	// ----product_data---

	public void saveProductData(ArrayList<ProductData> list, String parentId) {
		// Rows are tagged with the parentId argument, not with a value taken from each
		// ProductData.
		db = dh.getWritableDatabase();
		db.beginTransaction();
		for (ProductData productData : list) {
			db.insert("productdata", null,
					StringSQL.getProductData(productData, parentId));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public int removeProductData(String parentId) {
		db = dh.getWritableDatabase();
		return db.delete("productdata", "parentId=?",
				new String[] { parentId });
	}

	/**
	 * Deletes every product row whose parentId is missing from the comma-separated list; for
	 * example "a, b" becomes ids {"a","b"} and the clause "parentId not in (?,?)".
	 */
	public int removeNoExistProductData(String parentIds) {
		db = dh.getWritableDatabase();
		String[] ids = parentIds == null || parentIds.trim().equals("") ? new String[0]
				: parentIds.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			// Trimming makes " b" match the stored "b"; each id gets one placeholder so the ids
			// are bound as arguments.
			ids[i] = ids[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}
		return db.delete("productdata",
				"parentId not in (" + placeholders + ")", ids);
	}

	public ArrayList<ProductData> getProductData(String parentId, String page) {
		db = dh.getWritableDatabase();
		Cursor cursor = db.query("productdata", null,
				"parentId=?", new String[] { parentId }, null, null,
				null);
		return StringSQL.getProductData(cursor);
	}

	// ----adv_data----

	public void saveAdvData(ArrayList<AdvData> list, String parentId) {
		db = dh.getWritableDatabase();
		db.beginTransaction();
		for (AdvData advData : list) {
			db.insert("advdata", null,
					StringSQL.getAdvData(advData, parentId));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public int removeAdvData(String parentId) {
		db = dh.getWritableDatabase();
		return db.delete("advdata", "parentId=?",
				new String[] { parentId });
	}

	public ArrayList<AdvData> getAdvData(String parentId) {
		db = dh.getWritableDatabase();
		Cursor cursor = db.query("advdata", null,
				"parentId=?", new String[] { parentId }, null, null,
				null);
		return StringSQL.getAdvData(cursor);
	}

	// ----msa_data----

	public void saveMsaData(ArrayList<MsaData> list) {
		db = dh.getWritableDatabase();
		// No transaction here, so each insert is committed on its own.
		for (MsaData msaData : list) {
			db.insert("msadata", null, StringSQL.getMsaData(msaData));
		}
	}

	public int removeMsaData(String id) {
		db = dh.getWritableDatabase();
		return db.delete("msadata", "id=?", new String[] { id });
	}

	public ArrayList<MsaData> getMsaData() {
		db = dh.getWritableDatabase();
		Cursor cursor = db.query("msadata", null, null, null, null, null,
				null);
		return StringSQL.getMsaData(cursor);
	}

	// ----manager_data----

	public boolean addManagerData(int KEY_MANAGERTAB,
			List<ManagerData> managerDatas) {
		// Returns true only when the loop finishes without an SQLException; otherwise
		// endTransaction in the finally block rolls back every insert of this call.
		if (managerDatas == null)
			return false;

		boolean flag = false;
		db = dh.getWritableDatabase();
		db.beginTransaction();
		try {
			int size = managerDatas.size();

			for (int i = 0; i < size; i++) {
				db.insert("managerdata", null,
						StringSQL.getManagerData(KEY_MANAGERTAB, managerDatas.get(i)));
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	public boolean addManagerData(int KEY_MANAGERTAB, ManagerData managerData) {
		if (managerData == null)
			return false;

		boolean flag = false;
		db = dh.getWritableDatabase();
		// Works as an upsert: it updates the row when the tab and package name already exist, and
		// inserts otherwise. Insert returns the new row id or -1, so "> 0" means success.
		if (queryManagerData(KEY_MANAGERTAB, managerData)) {
			flag = db.update("managerdata",
					StringSQL.getManagerData(KEY_MANAGERTAB, managerData), "managertab"
							+ "=" + KEY_MANAGERTAB + " and "
							+ "strPackageName =?",
					new String[] { managerData.strPackageName }) > 0;
		} else {
			flag = db.insert("managerdata", null,
					StringSQL.getManagerData(KEY_MANAGERTAB, managerData)) > 0;
		}

		return flag;
	}

	public boolean updateManagerData(int KEY_MANAGERTAB,
			ManagerData managerData) {
		if (managerData == null)
			return false;

		boolean flag = false;
		db = dh.getWritableDatabase();
		try {
			// Matches on managertab plus strPackageName, the same key that queryManagerData
			// checks.
			db.update("managerdata",
					StringSQL.getManagerData(KEY_MANAGERTAB, managerData), "managertab"
							+ "=" + KEY_MANAGERTAB + " and "
							+ "strPackageName =?",
					new String[] { managerData.strPackageName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set after the try, so the result is true even when the update changed no rows or an
		// exception was caught.
		flag = true;
		return flag;
	}

	public boolean updateManagerData(int KEY_MANAGERTAB, ContentValues values,
			String whereClause) {
		if (values == null)
			return false;

		boolean flag = false;
		db = dh.getWritableDatabase();
		try {
			// The optional whereClause is added after "and"; for example KEY_MANAGERTAB 2 with
			// "isIgnored=1" gives "managertab=2 and isIgnored=1", and a blank clause updates the
			// whole tab.
			db.update(
					"managerdata",
					values,
					"managertab"
							+ "="
							+ KEY_MANAGERTAB
							+ (whereClause == null || whereClause.trim()
									.equals("") ? "" : " and " + whereClause),
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		flag = true;
		return flag;
	}

	public boolean updateManagerData(int KEY_MANAGERTAB, String setValues) {
		if (setValues == null)
			return false;

		boolean flag = false;
		db = dh.getWritableDatabase();
		// setValues is spliced in as written, so it must be a valid SET list; for example
		// "isIgnored=0" with tab 2 gives "update managerdata set isIgnored=0 where managertab=2".
		// Errors are not caught here.
		db.execSQL("update managerdata set "
				+ setValues + " where managertab="
				+ KEY_MANAGERTAB);
		flag = true;

		return flag;
	}

	public boolean queryManagerData(int KEY_MANAGERTAB,
			ManagerData managerData) {
		if (managerData == null)
			return false;

		boolean flag = false;
		db = dh.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("managerdata", null, "managertab"
					+ "=" + KEY_MANAGERTAB + " and "
					+ "strPackageName =?",
					new String[] { managerData.strPackageName }, null, null, null);
			// Only the row count is used, and the cursor is closed in finally on every path.
			int size = cursor.getCount();
			flag = size > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return flag;
	}

	public List<ManagerData> getManagerData(int KEY_MANAGERTAB) {
		List<ManagerData> mManagerDatas = null;
		db = dh.getWritableDatabase();

		Cursor cursor = null;
		try {
			int size = 0;
			mManagerDatas = new ArrayList<ManagerData>();
			cursor = db.query("managerdata", null, "managertab"
					+ "=" + KEY_MANAGERTAB, null, null, null, null);
			// moveToNext steps from before the first row, so every matching row is converted in
			// order.
			while (cursor.moveToNext()) {
				ManagerData managerData = StringSQL.getManagerData(cursor);
				mManagerDatas.add(managerData);
			}
			size = mManagerDatas.size();

			// An empty result becomes null instead of an empty list, so callers must check for
			// null.
			if (size > 0) {
			} else {
				mManagerDatas = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			mManagerDatas = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return mManagerDatas;
	}

	public ManagerData getManagerData(int KEY_MANAGERTAB,
			ManagerData managerData) {
		// managerData must not be null, because its package name is read to build the query; the
		// argument is then replaced by the stored row, or by null when there is none.
		db = dh.getWritableDatabase();

		Cursor cursor = null;
		try {
			cursor = db.query("managerdata", null, "managertab"
					+ "=" + KEY_MANAGERTAB + " and "
					+ "strPackageName =?",
					new String[] { managerData.strPackageName }, null, null, null);
			if (cursor.moveToFirst()) {
				managerData = StringSQL.getManagerData(cursor);
			} else {
				managerData = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			managerData = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return managerData;
	}

	public boolean removeManagerData() {
		db = dh.getWritableDatabase();
		// Clears every tab; returns true only if at least one row was deleted.
		return db.delete("managerdata", null, null) > 0;
	}

	public boolean removeManagerData(int KEY_MANAGERTAB) {
		db = dh.getWritableDatabase();
		return db.delete("managerdata", "managertab="
				+ KEY_MANAGERTAB, null) > 0;
	}

	public boolean removeManagerData(int KEY_MANAGERTAB, ManagerData managerData) {
		db = dh.getWritableDatabase();
		// The same managertab plus strPackageName key that addManagerData and queryManagerData
		// use.
		return db.delete("managerdata", "managertab="
				+ KEY_MANAGERTAB + " and strPackageName =?",
				new String[] { managerData.strPackageName }) > 0;
	}

	public boolean removeManagerData(int KEY_MANAGERTAB, String whereClause) {
		db = dh.getWritableDatabase();
		// Like the update with a whereClause, a blank clause removes every row of the tab.
		return db.delete(
				"managerdata",
				"managertab"
						+ "="
						+ KEY_MANAGERTAB
						+ (whereClause == null || whereClause.trim().equals("") ? ""
								: " and " + whereClause), null) > 0;
	}

	// ----old version compatibility----

	public boolean addOldManagerData(SQLiteDatabase oldDB, int KEY_MANAGERTAB,
			List<ManagerData> managerDatas) {
		// Same transaction pattern as addManagerData, but it writes to the database the caller
		// supplies, not to the helper's own db field.
		if (managerDatas == null)
			return false;

		boolean flag = false;
		oldDB.beginTransaction();
		try {
			int size = managerDatas.size();

			for (int i = 0; i < size; i++) {
				oldDB.insert("managerdata", null,
						StringSQL.getManagerData(KEY_MANAGERTAB, managerDatas.get(i)));
			}
			oldDB.setTransactionSuccessful();
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			oldDB.endTransaction();
		}

		return flag;
	}

	public List<ManagerData> getOldManagerData(SQLiteDatabase oldDB,
			int KEY_MANAGERTAB) {
		List<ManagerData> mManagerDatas = null;

		Cursor cursor = null;
		try {
			int size = 0;
			mManagerDatas = new ArrayList<ManagerData>();
			cursor = oldDB.query("managerdata", null, "managertab"
					+ "=" + KEY_MANAGERTAB, null, null, null, null);
			while (cursor.moveToNext()) {
				// Rows are converted with StringSQL.getOldManagerData instead of getManagerData;
				// as with getManagerData, an empty result returns null.
				ManagerData managerData = StringSQL.getOldManagerData(cursor);
				mManagerDatas.add(managerData);
			}
			size = mManagerDatas.size();

			if (size > 0) {
			} else {
				mManagerDatas = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			mManagerDatas = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return mManagerDatas;
	}
}
