/*
 * Holds the app's shared in-memory state in static fields: update and sharing settings, package
 * lists, lookup maps, registered MainInterface listeners and a queue of score notices. Listeners
 * added with addMainInterface receive each refreshMainInterface call in registration order until
 * they are removed. clearManagerData empties and nulls the maps and lists. initMap must run before
 * the maps are used again, and the lists stay null until code assigns them.
 */
package com.sellelix.Data;

import com.sellelix.Interface.MainInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageData {
	public static boolean hasUpdate;
	public static boolean isFristGuide;
	public static boolean isShortcut;
	public static String aboutUrl, helpUrl, shareUrl, shareContent;

	public static boolean isGalleryMove;
	public static boolean isCancleUpdate;
	public static boolean updateForce = false;
	public static int updateProgress = 1;
	public static String updateUrl;
	public static String updateFilePath;
	public static String updateInstruction;

	public static String wl_timestamp = " ";
	public static String wl_isopenwidget = "N";
	public static String wl_mds = " ";
	public static List<ReportItemData> mReportList;
	public static List<ManagerData> loopWidget;
	public static List<ManagerData> loopUpdate;
	public static MessageData mMessage;

	public static HashMap<String, Integer> mTabMap = new HashMap<String, Integer>();
	public static HashMap<String, ManagerData> mPackageMap = new HashMap<String, ManagerData>();

	public static HashMap<String, Integer> mAdvMap = new HashMap<String, Integer>();
	public static HashMap<String, int[]> mWidgetMap = new HashMap<String, int[]>();
	/**
	 * The 5 is only an initial capacity. Duplicates are allowed, so a listener added twice is
	 * refreshed twice per call.
	 */
	private static List<MainInterface> mainIlist = new ArrayList<MainInterface>(
			5);
	private static List<ReportItemData> scoretoastList = new ArrayList<ReportItemData>();

	public static List<ManagerData> mAllPackageData;
	public static List<ManagerData> mAllDownloadData;
	public static List<ManagerData> mAllUpdateData;
	public static List<ManagerData> mAllIgnoreData;
	public static List<ManagerData> mPackageDatas;

	public static String sword;

	public static boolean hasPop = false;

	public static boolean sguide;

	/**
	 * Each collection is cleared before its reference is dropped, so other code still holding the
	 * same object also sees it empty.
	 */
	public static void clearManagerData() {
		if (mAllPackageData != null) {
			mAllPackageData.clear();
		}
		mAllPackageData = null;
		if (mPackageDatas != null) {
			mPackageDatas.clear();
		}
		mPackageDatas = null;
		if (mAllUpdateData != null) {
			mAllUpdateData.clear();
		}
		mAllUpdateData = null;
		if (mAllDownloadData != null) {
			mAllDownloadData.clear();
		}
		mAllDownloadData = null;
		if (mTabMap != null) {
			mTabMap.clear();
		}
		mTabMap = null;
		if (mPackageMap != null) {
			mPackageMap.clear();
		}
		mPackageMap = null;
		if (mAdvMap != null) {
			mAdvMap.clear();
		}
		mAdvMap = null;
		if (mWidgetMap != null) {
			mWidgetMap.clear();
		}
		mWidgetMap = null;

	}

	/**
	 * Creates only the maps that are null, so existing entries are kept. It doesn't recreate the
	 * lists nulled by clearManagerData.
	 */
	public static void initMap() {
		if (mTabMap == null) {
			mTabMap = new HashMap<String, Integer>();
		}
		if (mPackageMap == null) {
			mPackageMap = new HashMap<String, ManagerData>();
		}
		if (mAdvMap == null) {
			mAdvMap = new HashMap<String, Integer>();
		}
		if (mWidgetMap == null) {
			mWidgetMap = new HashMap<String, int[]>();
		}

	}

	public static boolean addMainInterface(MainInterface i) {
		return mainIlist.add(i);
	}

	public static boolean removeMainInterface(MainInterface i) {
		return mainIlist.remove(i);
	}

	public static List<MainInterface> getMainList() {
		return mainIlist;
	}

	public static void refreshMainInterface(int action, String pkgname) {
		// A listener that adds or removes listeners inside refresh makes this enhanced-for
		// iterator throw ConcurrentModificationException.
		for (MainInterface i : mainIlist) {
			i.refresh(action, pkgname);
		}
	}

	public static boolean addScoretoast(ReportItemData i) {
		return scoretoastList.add(i);
	}

	/**
	 * Hands out notices first in, first out. With A then B added, calls return A, then B, then
	 * null.
	 */
	public static ReportItemData GetScoreToast() {
		if (scoretoastList.size() == 0)
			return null;
		ReportItemData item = scoretoastList.get(0);
		scoretoastList.remove(item);
		return item;
	}
}
