/*
 * Each table has three pieces that must stay in step: a create statement, a ContentValues builder
 * for inserts, and a reader that turns cursor rows back into objects by looking up each column by
 * name. The schema, the builder and the reader must spell every column the same way, or the lookup
 * finds no index. Booleans are stored as INTEGER 1 or 0. Product and ad rows take a parentId from
 * the caller rather than from the object, and their readers return it in strPartentId.
 */
package com.sellelix.DataBase;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellelix.Data.AdvData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MsaData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.TabData;

import java.util.ArrayList;

/**
 * Table schemas of AppStore.db and the converters between rows and the Data classes. Columns are
 * named after the fields; PackageData.isIgnore is the column isIgnored. The list readers close
 * their cursor.
 */
public class StringSQL {

	// ----tab_data----

	public static String getSQL_CreateTabData() {
		// tabdata has no key or unique column, so inserting the same TabData twice stores two
		// rows.
		return "create table tabdata (id TEXT, parentId TEXT, tag TEXT, name TEXT, mds TEXT, "
				+ "icon TEXT, type TEXT, hits INTEGER)";
	}

	/**
	 * Every field is put, so a null field becomes a NULL column rather than being left out of the
	 * insert.
	 */
	public static ContentValues getTabData(TabData data) {
		ContentValues values = new ContentValues();
		values.put("id", data.id);
		values.put("parentId", data.parentId);
		values.put("tag", data.tag);
		values.put("name", data.name);
		values.put("mds", data.mds);
		values.put("icon", data.icon);
		values.put("type", data.type);
		values.put("hits", data.hits);
		return values;
	}

	public static ArrayList<TabData> getTabData(Cursor cursor) {
		ArrayList<TabData> list = new ArrayList<TabData>();
		// Moves with moveToNext from wherever the cursor stands, so a freshly queried cursor,
		// which sits before its first row, yields every row in query order; an empty result gives
		// an empty list, never null.
		while (cursor.moveToNext()) {
			TabData data = new TabData();
			data.id = getString(cursor, "id");
			data.parentId = getString(cursor, "parentId");
			data.tag = getString(cursor, "tag");
			data.name = getString(cursor, "name");
			data.mds = getString(cursor, "mds");
			data.icon = getString(cursor, "icon");
			data.type = getString(cursor, "type");
			data.hits = getInt(cursor, "hits");
			list.add(data);
		}
		cursor.close();
		return list;
	}

	// ----product_data----

	public static String getSQL_CreateProductData() {
		// Column order here need not match the builder or the reader, since both address columns
		// only by name.
		return "create table productdata (parentId TEXT, strId TEXT, strName TEXT, "
				+ "strPackageName TEXT, strVersionName TEXT, iVersionCode INTEGER, strIconUrl TEXT, "
				+ "strDownloadUrl TEXT, iFileStatus INTEGER, iFileOperation INTEGER, "
				+ "iAppStatus INTEGER, iLayoutType INTEGER, strType TEXT, strScore INTEGER, "
				+ "strMade TEXT, strFee TEXT, strAd TEXT, strStatisticParam TEXT)";
	}

	/**
	 * parentId comes from the caller, not from data, so the same product stored under two
	 * parentIds is two separate rows.
	 */
	public static ContentValues getProductData(ProductData data, String parentId) {
		ContentValues values = new ContentValues();
		values.put("parentId", parentId);
		values.put("strId", data.strId);
		values.put("strName", data.strName);
		values.put("strPackageName", data.strPackageName);
		values.put("strVersionName", data.strVersionName);
		values.put("iVersionCode", data.iVersionCode);
		values.put("strIconUrl", data.strIconUrl);
		values.put("strDownloadUrl", data.strDownloadUrl);
		values.put("iFileStatus", data.iFileStatus);
		values.put("iFileOperation", data.iFileOperation);
		values.put("iAppStatus", data.iAppStatus);
		values.put("iLayoutType", data.iLayoutType);
		values.put("strType", data.strType);
		values.put("strScore", data.strScore);
		values.put("strMade", data.strMade);
		values.put("strFee", data.strFee);
		values.put("strAd", data.strAd);
		values.put("strStatisticParam", data.strStatisticParam);
		return values;
	}

	public static ArrayList<ProductData> getProductData(Cursor cursor) {
		ArrayList<ProductData> list = new ArrayList<ProductData>();
		while (cursor.moveToNext()) {
			ProductData data = new ProductData();
			// parentId goes into strPartentId, the only field in this reader whose name differs
			// from its column.
			data.strPartentId = getString(cursor, "parentId");
			data.strId = getString(cursor, "strId");
			data.strName = getString(cursor, "strName");
			data.strPackageName = getString(cursor, "strPackageName");
			data.strVersionName = getString(cursor, "strVersionName");
			data.iVersionCode = getInt(cursor, "iVersionCode");
			data.strIconUrl = getString(cursor, "strIconUrl");
			data.strDownloadUrl = getString(cursor, "strDownloadUrl");
			data.iFileStatus = getInt(cursor, "iFileStatus");
			data.iFileOperation = getInt(cursor, "iFileOperation");
			data.iAppStatus = getInt(cursor, "iAppStatus");
			data.iLayoutType = getInt(cursor, "iLayoutType");
			data.strType = getString(cursor, "strType");
			// strScore is an INTEGER column and is read back with getInt.
			data.strScore = getInt(cursor, "strScore");
			data.strMade = getString(cursor, "strMade");
			data.strFee = getString(cursor, "strFee");
			data.strAd = getString(cursor, "strAd");
			data.strStatisticParam = getString(cursor, "strStatisticParam");
			list.add(data);
		}
		cursor.close();
		return list;
	}

	// ----adv_data----

	public static String getSQL_CreateAdvData() {
		return "create table advdata (parentId TEXT, strId TEXT, strName TEXT, strType TEXT, "
				+ "strIconUrl TEXT, strStatisticParam TEXT)";
	}

	/**
	 * As with products, parentId is supplied by the caller and comes back in strPartentId when
	 * getAdvData reads the row.
	 */
	public static ContentValues getAdvData(AdvData data, String parentId) {
		ContentValues values = new ContentValues();
		values.put("parentId", parentId);
		values.put("strId", data.strId);
		values.put("strName", data.strName);
		values.put("strType", data.strType);
		values.put("strIconUrl", data.strIconUrl);
		values.put("strStatisticParam", data.strStatisticParam);
		return values;
	}

	public static ArrayList<AdvData> getAdvData(Cursor cursor) {
		ArrayList<AdvData> list = new ArrayList<AdvData>();
		while (cursor.moveToNext()) {
			AdvData data = new AdvData();
			data.strPartentId = getString(cursor, "parentId");
			data.strId = getString(cursor, "strId");
			data.strName = getString(cursor, "strName");
			data.strType = getString(cursor, "strType");
			data.strIconUrl = getString(cursor, "strIconUrl");
			data.strStatisticParam = getString(cursor, "strStatisticParam");
			list.add(data);
		}
		cursor.close();
		return list;
	}

	// ----msa_data----

	public static String getSQL_CreateMsaData() {
		// Unlike the other tables, msadata uses the short column names id, name, icon, content,
		// type and url for the fields strId, strName, strIcon, strContent, strType and strUrl, so
		// the builder and the reader below must keep using these short names.
		return "create table msadata (id TEXT, name TEXT, icon TEXT, content TEXT, type TEXT, url TEXT)";
	}

	public static ContentValues getMsaData(MsaData data) {
		ContentValues values = new ContentValues();
		values.put("id", data.strId);
		values.put("name", data.strName);
		values.put("icon", data.strIcon);
		values.put("content", data.strContent);
		values.put("type", data.strType);
		values.put("url", data.strUrl);
		return values;
	}

	/**
	 * Maps the short column names back onto the str fields; a cursor that lacks one of these
	 * columns gives index -1 for it.
	 */
	public static ArrayList<MsaData> getMsaData(Cursor cursor) {
		ArrayList<MsaData> list = new ArrayList<MsaData>();
		while (cursor.moveToNext()) {
			MsaData data = new MsaData();
			data.strId = getString(cursor, "id");
			data.strName = getString(cursor, "name");
			data.strIcon = getString(cursor, "icon");
			data.strContent = getString(cursor, "content");
			data.strType = getString(cursor, "type");
			data.strUrl = getString(cursor, "url");
			list.add(data);
		}
		cursor.close();
		return list;
	}

	// ----manager_data----

	public static String getSQL_CreateManagerData() {
		// _id is the only key in any of these tables and it autoincrements; neither getManagerData
		// nor the readers touch it, so every insert of these values adds a new row with a fresh
		// _id.
		return "create table managerdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, managertab INTEGER, "
				+ "fileCreateTime INTEGER, fileDownloadingTime INTEGER, fileInstallTime INTEGER, "
				+ "fileDownloadSize INTEGER, fileDownloadingSpeed INTEGER, fileDownloadingSize INTEGER, "
				+ "fileUrl TEXT, fileName TEXT, fileExtName TEXT, fileSize INTEGER, filePath TEXT, "
				+ "fileHashCode INTEGER, fileMIME TEXT, fileState INTEGER, fileOperation INTEGER, "
				+ "lCacheSize INTEGER, lCodeSize INTEGER, lDataSize INTEGER, strPackageName TEXT, "
				+ "strPackageLabel TEXT, strPackageSize TEXT, strPackageVersionName TEXT, "
				+ "iPackageVersionCode INTEGER, isInDownload INTEGER, isInstalled INTEGER, "
				+ "isIgnored INTEGER, isHaveUpdate INTEGER, isSystemPackage INTEGER, iLayoutType INTEGER, "
				+ "iOperationType INTEGER, isSignErr INTEGER, strManagerId TEXT, strManagerName TEXT, "
				+ "strManagerVersionName TEXT, iManagerVersionCode INTEGER, iManagerState INTEGER, "
				+ "strManagerIconUrl TEXT, strManagerDownloadUrl TEXT, strManagerType TEXT, "
				+ "isUpdateData INTEGER, strManagerMade TEXT, strManagerAd TEXT, strManagerFree TEXT, "
				+ "strManagerPackageName TEXT, strStatisticparam TEXT, strStatisticparam2 TEXT, "
				+ "iManagerScore INTEGER)";
	}

	public static ContentValues getManagerData(int tab, ManagerData data) {
		ContentValues values = new ContentValues();
		// tab is a plain int chosen by the caller, so the same ManagerData written with two tab
		// values is two rows; the readers here never copy managertab into ManagerData.
		values.put("managertab", tab);
		values.put("fileCreateTime", data.fileCreateTime);
		values.put("fileDownloadingTime", data.fileDownloadingTime);
		values.put("fileInstallTime", data.fileInstallTime);
		values.put("fileDownloadSize", data.fileDownloadSize);
		values.put("fileDownloadingSpeed", data.fileDownloadingSpeed);
		values.put("fileDownloadingSize", data.fileDownloadingSize);
		values.put("fileUrl", data.fileUrl);
		values.put("fileName", data.fileName);
		values.put("fileExtName", data.fileExtName);
		values.put("fileSize", data.fileSize);
		values.put("filePath", data.filePath);
		values.put("fileHashCode", data.fileHashCode);
		values.put("fileMIME", data.fileMIME);
		values.put("fileState", data.fileState);
		values.put("fileOperation", data.fileOperation);
		values.put("lCacheSize", data.lCacheSize);
		values.put("lCodeSize", data.lCodeSize);
		values.put("lDataSize", data.lDataSize);
		values.put("strPackageName", data.strPackageName);
		values.put("strPackageLabel", data.strPackageLabel);
		values.put("strPackageSize", data.strPackageSize);
		values.put("strPackageVersionName", data.strPackageVersionName);
		values.put("iPackageVersionCode", data.iPackageVersionCode);
		// Each boolean is stored as 1 or 0.
		values.put("isInDownload", data.isInDownload ? 1 : 0);
		values.put("isInstalled", data.isInstalled ? 1 : 0);
		values.put("isIgnored", data.isIgnore ? 1 : 0);
		values.put("isHaveUpdate", data.isHaveUpdate ? 1 : 0);
		values.put("isSystemPackage", data.isSystemPackage ? 1 : 0);
		values.put("iLayoutType", data.iLayoutType);
		values.put("iOperationType", data.iOperationType);
		values.put("isSignErr", data.isSignErr ? 1 : 0);
		values.put("strManagerId", data.strManagerId);
		values.put("strManagerName", data.strManagerName);
		values.put("strManagerVersionName", data.strManagerVersionName);
		values.put("iManagerVersionCode", data.iManagerVersionCode);
		values.put("iManagerState", data.iManagerState);
		values.put("strManagerIconUrl", data.strManagerIconUrl);
		values.put("strManagerDownloadUrl", data.strManagerDownloadUrl);
		values.put("strManagerType", data.strManagerType);
		values.put("isUpdateData", data.isUpdateData ? 1 : 0);
		values.put("strManagerMade", data.strManagerMade);
		values.put("strManagerAd", data.strManagerAd);
		values.put("strManagerFree", data.strManagerFree);
		values.put("strManagerPackageName", data.strManagerPackageName);
		values.put("strStatisticparam", data.strStatisticparam);
		values.put("strStatisticparam2", data.strStatisticparam2);
		values.put("iManagerScore", data.iManagerScore);
		return values;
	}

	/**
	 * Reads the cursor's current row.
	 */
	public static ManagerData getManagerData(Cursor cursor) {
		// Builds on getOldManagerData and then adds the two flags that only the newer table has.
		// On a cursor without isIgnored or isSignErr, getColumnIndex gives -1, which is not a
		// valid index for getInt, so such cursors must go through getOldManagerData instead.
		ManagerData data = getOldManagerData(cursor);
		data.isIgnore = getInt(cursor, "isIgnored") == 1;
		data.isSignErr = getInt(cursor, "isSignErr") == 1;
		return data;
	}

	/**
	 * Reads the current row of a version 2 table, which has no isIgnored and isSignErr columns.
	 */
	public static ManagerData getOldManagerData(Cursor cursor) {
		// Reads only the current row and neither moves nor closes the cursor, so the caller must
		// position it first, with moveToFirst or moveToNext, and close it afterwards. isIgnore and
		// isSignErr keep whatever values a new ManagerData starts with.
		ManagerData data = new ManagerData();
		// Times and sizes are read with getLong, so values beyond the int range come back whole.
		data.fileCreateTime = getLong(cursor, "fileCreateTime");
		data.fileDownloadingTime = getLong(cursor, "fileDownloadingTime");
		data.fileInstallTime = getLong(cursor, "fileInstallTime");
		data.fileDownloadSize = getLong(cursor, "fileDownloadSize");
		data.fileDownloadingSpeed = getLong(cursor, "fileDownloadingSpeed");
		data.fileDownloadingSize = getLong(cursor, "fileDownloadingSize");
		data.fileUrl = getString(cursor, "fileUrl");
		data.fileName = getString(cursor, "fileName");
		data.fileExtName = getString(cursor, "fileExtName");
		data.fileSize = getInt(cursor, "fileSize");
		data.filePath = getString(cursor, "filePath");
		data.fileHashCode = getInt(cursor, "fileHashCode");
		data.fileMIME = getString(cursor, "fileMIME");
		data.fileState = getInt(cursor, "fileState");
		data.fileOperation = getInt(cursor, "fileOperation");
		data.lCacheSize = getLong(cursor, "lCacheSize");
		data.lCodeSize = getLong(cursor, "lCodeSize");
		data.lDataSize = getLong(cursor, "lDataSize");
		data.strPackageName = getString(cursor, "strPackageName");
		data.strPackageLabel = getString(cursor, "strPackageLabel");
		data.strPackageSize = getString(cursor, "strPackageSize");
		data.strPackageVersionName = getString(cursor, "strPackageVersionName");
		data.iPackageVersionCode = getInt(cursor, "iPackageVersionCode");
		// Any value other than 1, as read by getInt, comes back as false.
		data.isInDownload = getInt(cursor, "isInDownload") == 1;
		data.isInstalled = getInt(cursor, "isInstalled") == 1;
		data.isHaveUpdate = getInt(cursor, "isHaveUpdate") == 1;
		data.isSystemPackage = getInt(cursor, "isSystemPackage") == 1;
		data.iLayoutType = getInt(cursor, "iLayoutType");
		data.iOperationType = getInt(cursor, "iOperationType");
		data.strManagerId = getString(cursor, "strManagerId");
		data.strManagerName = getString(cursor, "strManagerName");
		data.strManagerVersionName = getString(cursor, "strManagerVersionName");
		data.iManagerVersionCode = getInt(cursor, "iManagerVersionCode");
		data.iManagerState = getInt(cursor, "iManagerState");
		data.strManagerIconUrl = getString(cursor, "strManagerIconUrl");
		data.strManagerDownloadUrl = getString(cursor, "strManagerDownloadUrl");
		data.strManagerType = getString(cursor, "strManagerType");
		data.isUpdateData = getInt(cursor, "isUpdateData") == 1;
		data.strManagerMade = getString(cursor, "strManagerMade");
		data.strManagerAd = getString(cursor, "strManagerAd");
		data.strManagerFree = getString(cursor, "strManagerFree");
		data.strManagerPackageName = getString(cursor, "strManagerPackageName");
		data.strStatisticparam = getString(cursor, "strStatisticparam");
		data.strStatisticparam2 = getString(cursor, "strStatisticparam2");
		data.iManagerScore = getInt(cursor, "iManagerScore");
		return data;
	}

	/**
	 * The index is looked up by name on every call, once per field per row, so each name must
	 * match the schema exactly; a misspelt name gives -1.
	 */
	private static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	private static long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndex(column));
	}
}
