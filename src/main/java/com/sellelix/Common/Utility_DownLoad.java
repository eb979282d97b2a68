package com.sellelix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.CtabData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.FtabData;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.ResData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataAdapter.DownList;
import com.sellelix.DataAdapter.DownOKList;
import com.sellelix.DataAdapter.UpdateAppsList;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.db.DBAdapter;
import com.sellelix.ui.BaseActivity;
import com.sellelix.ui.HomePageActivity;
import com.sellelix.ui.RsDetailPageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Utility_DownLoad {
	public static final boolean isDebug = false;
	public static final boolean allownDownloadnoSDcard = true;
	private static final String tag = "Download";
	/**
	 * Upper bound on downloading.size() checked by waitToStartDown; with 2, a third queued entry
	 * waits until one finishes, fails or is removed.
	 */
	static final int MaxTask = 2;
	public static DownOKList installAdapter;
	public static UpdateAppsList updateAdapter;
	public static DownList downlistAdapter;
	/**
	 * Every entry shown in the download tab, in any FileState; saveDownloadList writes exactly
	 * this list to table 0.
	 */
	private static Vector<DownListData> downloadList = new Vector<DownListData>();
	private static Vector<DownListData> downloading = new Vector<DownListData>();
	private static Vector<DownListData> downloadWait = new Vector<DownListData>();
	private static Vector<DownListData> downloadFailed = new Vector<DownListData>();
	/**
	 * Loaded from table 2; entries with isHaveUpdate set make up the update tab, the others the
	 * installed tab.
	 */
	public static List<DownListData> installApps = new ArrayList<DownListData>();

	/**
	 * Empty body, so the trace strings built throughout the class are discarded.
	 */
	private static void d(String msg) {
	}

	private static void i(String msg) {
	}

	private static void e(String msg) {
	}

	private Utility_DownLoad() {

	}

	/**
	 * Always starts a new thread and overwrites the entry's DownloadThread reference; the type
	 * code is passed to ProcessThread unchanged.
	 */
	public static void CreateDownThread(DownListData DownData,
			int ProcessThreadType) {
		d("CreateDownThread()===ProcessThreadType===" + ProcessThreadType);
		DownData.DownloadThread = new ProcessThread(DownData,
				ProcessThreadType);
		DownData.DownloadThread.start();
	}

	/*
	 * check if the resource is already in the download list
	 */
	public static boolean checkDownload(ResData rdata) {
		// A non-null row in table 0 for the package means a download record already exists.
		if (BaseActivity.db.queryOne(0, rdata.rpack) != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param rdata
	 *            add resource to download list and start downloading
	 */
	public static synchronized boolean createDownload(Context c, ResData rdata) {
		d("createDownload()");
		if (rdata == null) {
			return false;
		}
		// Checks run in order: an existing download returns false, a pending update is started in
		// place and returns true, and only otherwise is a new entry built.
		if (Utility_DownLoad.checkDownload(rdata)) {
			return false;
		}

		if (Utility_DownLoad.checkUpdate(c, rdata)) {
			return true;
		}

		DownListData ddata = new DownListData();
		ddata.ricon = rdata.ricon;
		ddata.rname = rdata.rname;
		ddata.rpack = rdata.rpack;
		ddata.rid = rdata.rid;
		ddata.rtype = rdata.rtype;
		ddata.riconUrl = rdata.riconUrl;
		ddata.rmade = rdata.rmade;
		ddata.rfee = rdata.rfee;
		ddata.rscore = rdata.rscore;
		ddata.DownUrl = rdata.DownUrl;
		ddata.version = rdata.version;
		// Every entry is bound to the home page's context, not to the caller's context c.
		ddata.context = HomePageActivity.content;
		// Inserted at the front so the newest download heads the list until SetListDownData sorts
		// it.
		downloadList.add(0, ddata);
		toDownloadWait(ddata);
		BaseActivity.db.addOne(0, ddata);
		Utility_DownLoad.CreateDownThread(ddata, 22);
		return true;
	}

	/**
	 * @param res
	 * @return check if a resource is updatable
	 */
	private static boolean checkUpdate(Context c, ResData res) {
		String id = res.rid;
		// Matched by rid, not package; only the first installed entry flagged for update is used.
		for (DownListData data : installApps) {
			if (id.equals(data.rid) && data.isHaveUpdate) {
				data.rname = res.rname;
				data.ricon = res.ricon;
				UpdateApplication(c, data);
				return true;
			}
		}
		return false;
	}

	/**
	 * @param context
	 * @param data
	 * 
	 *            update application which have new version
	 */
	public static void UpdateApplication(Context context, DownListData data) {
		data.context = HomePageActivity.content;
		// add to list and download
		downloadList.add(data);
		data.FileState = 2;
		// add to download queue
		toDownloadWait(data);

		if (updateAdapter != null) {
			updateAdapter.notifyDataSetChanged();
		}
		
		BaseActivity.db.addOne(0, data);
		Utility_DownLoad.CreateDownThread(data, 22);
	}

	/**
	 * download all upgradable applications
	 */
	public static void UpdateAllApplication(Context context) {
		d("UpdateAllApplication");
		boolean prop = false;
		// Carrier entry that is not added to any list; its rid collects the queued ids, e.g. rids
		// "7" and "9" give "|7|9".
		DownListData mData = new DownListData();
		mData.rid = "";
		for (DownListData data : installApps) {
			// FileState 0 restricts this to flagged apps not already queued, running or paused.
			if (data.isHaveUpdate && data.FileState == 0) {
				data.context = HomePageActivity.content;
				downloadList.add(data);
	
				data.FileState = 2;
				toDownloadWait(data);
	
				mData.rid = mData.rid + "|" + data.rid;
				if (!prop) {
					prop = true;
				}
			}
		}

		// Set only when at least one entry was queued, so nothing is saved or started for an empty
		// batch.
		if (prop) {
			updateAdapter.notifyDataSetChanged();
			// Rewrites the whole of table 0 once instead of adding each entry separately.
			saveDownloadList();
			Utility_DownLoad.CreateDownThread(mData, 22);
		}
	}

	public static void toDownloadWait(DownListData data) {
		d("toDownloadWait()");
		data.FileState = 2;

		data.NowState = 1;
		// The contains check lets a paused or failed entry be re-queued without appearing twice.
		if (!downloadWait.contains(data)) {
			downloadWait.add(data);
		}

		// May move this very entry straight into downloading, so on return its FileState can
		// already be 1.
		waitToStartDown();

		if (data.holder != null) {
			DownList.setContent(data);
		}

		if (data.isHaveUpdate) {
			if (downlistAdapter != null) {
				downlistAdapter.notifyDataSetChanged();
			}
		}
	}

	/** ********will start download immediatelly if downloading size<maxcounts */
	public static void waitToStartDown() {
		d("waitToStartDown()");
		// FIFO fill: with one running and three waiting, one entry moves over, the size reaches 2
		// and the loop stops.
		while (downloading.size() < MaxTask) {
			if (downloadWait.size() > 0) {
				DownListData data = downloadWait.get(0);
				downloadWait.remove(data);
				toDownloading(data);
			} else {
				break;
			}
		}

	}

	private static void toDownloading(DownListData data) {
		d("toDownloading()");
		data.FileState = 1;
		if (!downloading.contains(data)) {
			downloading.add(data);
		}
		// A new thread is created only when none is alive, so re-queueing an entry whose thread
		// still runs does not start a second one.
		if (data.DownloadThread == null || !data.DownloadThread.isAlive()) {
			data.DownloadThread = new ProcessThread(data, 11);
			data.DownloadThread.start();
			if (data.holder != null) {
				DownList.setContent(data);
			}
		}
	}

	public static void startDownload(DownListData data) {
		d("startDownload()");
		// NowState 5 is set by pause, cancel and delete, so the request is dropped without
		// touching the queues.
		if (data.NowState == 5) {
			return;
		}
		if (!data.DownUrl.startsWith("http://")
				&& !data.DownUrl.startsWith("https://")) {
			toDownloadFailed(data);
			return;
		}
		// The extension, path and thread checks run in order; the first one that fails marks the
		// entry failed and the rest are skipped.
		if (!Utility.setFileExtension(data)) {
			toDownloadFailed(data);
		} else if (!Utility.setFilePath(data)) {
			toDownloadFailed(data);
		} else if (data.DownloadThread == null) {
			toDownloadFailed(data);
		} else {
			data.DownloadThread.DownLoadFile(data);
		}
	}

	static Object failLock = new Object();

	public static void toDownloadFailed(DownListData data) {
		d("toDownloadFailed - " + data.rname);
		data.FileState = 4;
		data.FileState = 4;

		synchronized (failLock) {
			downloading.remove(data);
			downloadWait.remove(data);
			downloadFailed.add(data);
		}
		// Removing the entry from downloading frees a slot, so the next waiting entry starts.
		waitToStartDown();
		if (data.holder != null) {
			refresh(data);
		}
	}

	/**
	 * Throws on a missing home page or an out-of-range index; callers catch Exception.
	 */
	public static FtabData GetFtabData() throws Exception {
		return HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest];
	}

	public static CtabData GetCtabData() throws Exception {

		// Gives null when the selected first-level tab has no CtabList; otherwise indexes it by
		// its CtabListSelect.
		return GetFtabData().CtabList == null ? null : GetFtabData().CtabList[GetFtabData().CtabListSelect];
	}

	/** downloadfile data */
	static DownListData currentData;

	public static DownListData getDownloadData() {
		return currentData;
	}

	private static void setDownloadData(DownListData data) {
		currentData = data;
	}

	/**
	 * @param id
	 * @return download data of resource with that <code>id</code>
	 */
	public static DownListData getDownData(String id) {
		// Linear search of downloadList; returns the first entry whose non-null rid equals id, or
		// null.
		Iterator<DownListData> iterator = downloadList.iterator();
		DownListData data;
		while (iterator.hasNext()) {
			data = iterator.next();
			if (data.rid != null && data.rid.equals(id)) {
				return data;
			}
		}
		return null;
	}

	public static void SetListDownData(final Context context) {
		d("SetListDownData");
		// If GetFtabData throws, CtabSelect stays 0 and the installed-apps list is shown.
		int CtabSelect = 0;
		try {
			CtabSelect = GetFtabData().CtabListSelect;
			HomePageActivity.managetTabs.getChildAt(GetFtabData().CtabListSelect)
					.setBackgroundResource(R.drawable.rd2_tab_s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv = (TextView) ((Activity) context)
				.findViewById(R.id.managernocontent);
		// Hidden first and shown again only when the chosen adapter turns out to be empty.
		tv.setVisibility(View.GONE);
		if (CtabSelect == 2) {

			HomePageActivity.manager_UpdateLayout.setVisibility(View.GONE);
			// Sorts downloadList itself, and the adapter wraps that same list.
			CollatorUtil.insertSort(downloadList, "asc");
			downlistAdapter = new DownList(context, downloadList);
			HomePageActivity.HomePage.managerlistview
					.setAdapter(downlistAdapter);
			if (downlistAdapter.getCount() == 0) {

				tv.setVisibility(View.VISIBLE);
				tv.setText("您当前无正在下载任务");
			}

		} else if (CtabSelect == 1) {

			// The update tab shows a filtered copy of installApps holding the flagged entries.
			updateAdapter = new UpdateAppsList(context, getUpdateList(true));
			// The update-all bar needs more than one entry; with exactly one it stays hidden.
			if (updateAdapter.getCount() > 1) {
				HomePageActivity.manager_UpdateLayout
						.setVisibility(View.VISIBLE);
			} else {
				HomePageActivity.manager_UpdateLayout.setVisibility(View.GONE);
			}
			HomePageActivity.HomePage.managerlistview
					.setAdapter(updateAdapter);
			if (updateAdapter.getCount() == 0) {

				tv.setVisibility(View.VISIBLE);
				tv.setText("您手机中的软件和游戏暂时没有发现新版本可供升级");
			}

		} else if (CtabSelect == 0) {

			HomePageActivity.manager_UpdateLayout.setVisibility(View.GONE);
			// installApps is sorted first so that the unflagged copy built next keeps that order.
			CollatorUtil.insertSort(installApps, "asc");
			installAdapter = new DownOKList(context, getUpdateList(false));
			HomePageActivity.HomePage.managerlistview
					.setAdapter(installAdapter);
			if (installAdapter.getCount() == 0) {

				tv.setVisibility(View.VISIBLE);
				tv.setText("您手机什么都没装，赶快在应用商店中下载吧！");
			}

		}
		HomePageActivity.HomePage.managerlistview.setItemsCanFocus(false);
		HomePageActivity.HomePage.managerlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						DownListData data = (DownListData) arg0.getAdapter()
								.getItem(arg2);
						setDownloadData(data);

						// The adapter is compared by identity; because the adapters are replaced
						// on each call, only the ones set most recently can match.
						if (arg0.getAdapter() == downlistAdapter) {
							HomePageActivity.HomePage.showDialog(2);
						} else if (arg0.getAdapter() == updateAdapter) {
							// resState is 2 for the update tab and 1 for the installed tab; both
							// open the detail page with key 3.
							data.resState = 2;
							Intent intent = new Intent(context,
									RsDetailPageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt(
									RsDetailPageActivity.Extra_RsdetailPageKey,
									3);
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else if (arg0.getAdapter() == installAdapter) {
							data.resState = 1;
							Intent intent = new Intent(context,
									RsDetailPageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt(
									RsDetailPageActivity.Extra_RsdetailPageKey,
									3);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});
	}

	/**
	 * @param data
	 *            refresh item which is represented by the fileState in <code>data</code>
	 *            ;
	 */
	public static void refresh(DownListData data) {
		DownList.setContent(data);
	}

	/**
	 * @param update
	 * @return all updatable or all installed applications according to
	 *         <code>update</code>
	 */
	private static List<DownListData> getUpdateList(boolean update) {
		// Builds a new list each time, picking entries whose flag equals update, so true gives the
		// update tab and false the installed tab.
		List<DownListData> list = new ArrayList<DownListData>();
		for (DownListData data : installApps) {
			if (data.isHaveUpdate == update) {
				list.add(data);
			}
		}
		return list;
	}

	public static int getCanUpdateCounts(DownListData[] list) {
		int size = 0;
		for (DownListData data : list) {
			// Counts only flagged entries still in FileState 0; e.g. two flagged entries, one
			// already queued (FileState 2), give 1.
			if (data.isHaveUpdate && data.FileState == 0) {
				size++;
			}
		}
		return size;

	}

	/**
	 * Returns true if any installed app is flagged for update, whatever its FileState.
	 */
	public static boolean getCanUpdateCounts() {
		for (DownListData data : installApps) {
			if (data.isHaveUpdate) {
				return true;
			}
		}
		return false;

	}

	public static void toDownloadPause(DownListData data) {
		d("toDownloadPause()");
		// NowState 5 makes a later startDownload return early; the entry stays in downloadList,
		// and no waiting entry is started here.
		data.NowState = 5;
		data.FileState = 3;

		downloadWait.remove(data);
		downloading.remove(data);
	}

	public static void canelDownload() {
		// Running (1) and waiting (2) entries become paused (3); both queues are then cleared, and
		// downloadFailed is left as it is.
		for (DownListData data : downloadList) {
			if (data.FileState == 1) {
				data.FileState = 3;
				data.NowState = 5;
			} else if (data.FileState == 2) {
				data.FileState = 3;
				data.NowState = 5;
			}
		}
		downloading.clear();
		downloadWait.clear();
	}

	public static void toDownloadDelete(DownListData data) {
		d("toDownloadDelete()");
		AppManager.recordAppOperate(data, "uninstall");
		data.NowState = 5;
		// Progress is reset and FileState goes back to 0, which makes an update entry eligible
		// again for UpdateAllApplication.
		data.FileState = 0;
		data.downloadSpeed = 0;
		data.DownLoadedIndex = 0;
		data.DownPercentage = 0;

		downloadList.remove(data);
		downloading.remove(data);
		downloadWait.remove(data);

		// A non-null holder means the entry has a row in the download adapter.
		if (data.holder != null) {
			downlistAdapter.remove(data);
		}

		BaseActivity.db.removeOne(0, data.rpack);
		// Copies FileState 0 to the matching flagged installed entries and saves them to table 2.
		updateListRefresh(data);

		if (updateAdapter != null) {
			updateAdapter.notifyDataSetChanged();
		}
		if (data.rid != null) {
			Utility.cancelNotify(data.context, Integer.valueOf(data.rid));
		}
		// An empty list shows the no-task message; otherwise the freed slot is refilled.
		if (downloadList.size() == 0) {
			TextView tv = (TextView) HomePageActivity.HomePage
					.findViewById(R.id.managernocontent);
			tv.setVisibility(View.VISIBLE);
			tv.setText("您当前无正在下载任务");
		} else {
			waitToStartDown();
		}

	}

	public static void toDownloadSucceed(Context context, DownListData data) {
		d("toDownloadSucceed()");
		// For APKs, package info is read from the file and the entry is stored in table 0, and
		// also in table 2 for an update; other files only get a toast.
		if (data.fileExtensionName.toLowerCase().endsWith("apk")) {
			File file = new File(data.filePath + data.fileName
					+ data.fileExtensionName);
			// An empty filePath means the file is in the app's internal files directory, resolved
			// through getFileStreamPath.
			if (data.filePath.equals("")) {
				file = context.getFileStreamPath(data.fileName
						+ data.fileExtensionName);
			}
			// get information of apk by package
			Utility.getUninatllApkInfo(context, data);
			downloading.remove(data);

			// update datebase which store download status
			BaseActivity.db.open();
			BaseActivity.db.set(data.rpack, 0, data);
			if (data.isHaveUpdate) {
				BaseActivity.db.set(data.rpack, 2, data);
			}
		} else {
			downloading.remove(data);
			// show toast for files except for apk
			Toast.makeText(context, data.fileName + "下载完成", Toast.LENGTH_SHORT)
					.show();
		}
		updateListRefresh(data);
		if (updateAdapter != null) {
			updateAdapter.notifyDataSetChanged();
		}

		Utility.setNotiType(context, data, "完成提示", R.drawable.msg_down_ok,
				data.rname + "已完成下载！点击安装。");
		// 取下载队列等待任务下载
		waitToStartDown();
	}

	/**
	 * Copies data's FileState to every flagged installed entry with the same rid and saves each
	 * one to table 2.
	 */
	static void updateListRefresh(DownListData data) {
		d("updateListRefresh()");
		if (data.isHaveUpdate) {
			// Uses the same lock as addApplication and removeApplication, which also change
			// installApps.
			synchronized (installApps) {
				for (DownListData udata : installApps) {
					if (udata.isHaveUpdate && udata.rid.equals(data.rid)) {
						udata.FileState = data.FileState;
						BaseActivity.db.set(udata.rpack, 2, udata);
					}
				}
			}
		}
	}

	/**
	 * True only when the current first-level tab's ftype is "manager"; any exception gives false.
	 */
	public static boolean isFocusable() {

		try {
			return GetFtabData().ftype.equals("manager");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Moves every running or waiting entry in state 1 or 2 into downloadFailed with NowState 4,
	 * then empties both queues, so no slot gets refilled.
	 */
	public static void downloadToFail() {

		synchronized (failLock) {

			for (DownListData data : downloading) {
				if (data.FileState == 1
						|| data.FileState == 2) {
					data.FileState = 4;
					data.NowState = 4;

					if (!downloadFailed.contains(data)) {
						downloadFailed.add(data);
					}

				}

			}

			for (DownListData data : downloadWait) {
				if (data.FileState == 1
						|| data.FileState == 2) {
					data.FileState = 4;
					data.NowState = 4;
					if (!downloadFailed.contains(data)) {
						downloadFailed.add(data);
					}
				}
			}

			if (downlistAdapter != null) {

				downlistAdapter.notifyDataSetChanged();
			}

			downloading.clear();
			downloadWait.clear();

		}
	}

	public static void reStartDownloading() {
		d("reStartDownloading()");
		synchronized (failLock) {
			for (DownListData data : downloadFailed) {
				data.DownloadThread = null;
				toDownloadWait(data);
			}
			downloadFailed.clear();
		}
	}

	public static void divideList() {
		d("divideList()");

		// With downloads enabled the queues are rebuilt from saved states. Waiting entries are
		// queued here and then started as free slots allow.
		if (SettingData.download) {
			for (DownListData data : downloadList) {
				switch (data.FileState) {
				case 2:
					data.FileState = 2;
					data.NowState = 1;
					downloadWait.add(data);
					break;
				case 1:
					// Entries saved as running go straight to downloading, before any waiting
					// entry is started.
					toDownloading(data);
					break;
				}
			}
			waitToStartDown();
		} else {
			// With downloads disabled, running entries become paused; the dialog shows when any
			// entry is below state 5 and tab 4 is not selected.
			boolean Flag = false;

			for (DownListData data : downloadList) {

				if (data.FileState == 1) {
					data.FileState = 3;
				}
				if (data.FileState < 5)
					Flag = true;

			}
			if (Flag
					&& PageData_homeData.ftabListSelest != 4) {
				HomePageActivity.HomePage.showDialog(13);
			}
		}

	}

	public static void saveDownloadList() {
		d("saveDownloadList");
		// Table 0 is cleared first, so an empty list leaves it empty.
		BaseActivity.db.removeAll(0);
		if (downloadList.size() == 0) {
			return;
		}
		DownListData[] list = new DownListData[downloadList.size()];
		d("downloadList.size() = " + downloadList.size());
		for (int i = 0; i < list.length; i++) {
			list[i] = downloadList.get(i);
			// Flagged entries are also written to table 2 so that the installed-apps rows match
			// them.
			if (list[i].isHaveUpdate) {
				BaseActivity.db.set(list[i].rpack, 2, list[i]);
			}
		}
		BaseActivity.db.addAll(0, list);
	}

	/**
	 * load download list from database and check the saved files if they
	 * exist
	 */
	public static void loadDownloadList(Context con, DBAdapter sqlManager) {
		d("loadDownloadList()");
		// A null result from either table leaves the matching in-memory list as it was; divideList
		// later rebuilds the queues from the downloadList filled here.
		DownListData[] list = sqlManager.getAll(2);
		if (list != null) {
			installApps.clear();
			for (DownListData data : list) {
				installApps.add(data);
			}
		}

		list = sqlManager.getAll(0);
		if (list != null) {
			downloadList.clear();
			for (DownListData data : list) {
				data.context = con;
				checkFileAndInstall(data);
			}
		}
	}

	public static void setMoreApplication(Context context) {
		DownListData[] list = BaseActivity.db.getAll(2);
		for (DownListData data : list) {
			// Entries missing an icon, a name or a total length are filled in through AppManager
			// and saved back to table 2.
			if (data.ricon == null || data.rname == null
					|| data.DownLoadTotalLength == 0) {
				AppManager.getApplicationDetail(context, data);
				BaseActivity.db.set(data.rpack, 2, data);
			}
		}
	}

	/**
	 * @param data
	 * @param list
	 * @param sqlManager
	 * @return true if <code>data</code> is a newer version of an application
	 *         recorded in <code>list</code>
	 */
	public static boolean isHaveUpdate(DownListData data,
			DownListData[] list, DBAdapter sqlManager) {
		d("isInstall");

		for (DownListData idata : list) {
			// Matched by package; a lower installed version, e.g. 3 against 5, flags the first
			// match, copies the new URL and rid, and saves it to table 2.
			if (idata.rpack.equals(data.rpack) && idata.version < data.version) {
				idata.DownUrl = data.DownUrl;
				idata.rid = data.rid;
				d("idata.rname = " + idata.rname);
				idata.isHaveUpdate = true;
				sqlManager.set(data.rpack, 2, idata);
				return true;
			}
		}
		return false;
	}

	private static void checkFileAndInstall(DownListData data) {
		d("checkFileAndInstall()");

		// The path is joined here as parent and child, while other methods concatenate filePath
		// and fileName.
		File file = new File(data.filePath, data.fileName
				+ data.fileExtensionName);
		// An existing file marks the entry complete (5) with full progress; a missing file keeps
		// unfinished entries and deletes those recorded as complete.
		if (file.exists()) {
			data.FileState = 5;
			data.DownLoadedIndex = data.DownLoadTotalLength;
			data.DownPercentage = 100;
			downloadList.add(data);
		} else {
			if (data.FileState < 5) {

				downloadList.add(data);
			} else if (data.FileState == 5) {

				toDownloadDelete(data);
			}
		}
	}

	public static boolean removeApplication(String packageName,
			DBAdapter sqlManager) {
		sqlManager.removeOne(2, packageName);
		synchronized (installApps) {
			for (DownListData data : installApps) {
				if (packageName.equals(data.rpack)) {
					File file = new File(data.filePath + data.fileName
							+ data.fileExtensionName);
					file.delete();
					// Returning right after remove ends the for-each loop before the changed list
					// is iterated again.
					installApps.remove(data);

					if (installAdapter != null) {
						installAdapter.remove(data);
					}
					if (updateAdapter != null) {
						updateAdapter.remove(data);
					}
					return true;
				}

			}
			return false;
		}
	}

	/**
	 * Always returns false; the new app is inserted at the head of installApps, its table 2 row is
	 * added or updated, and its download record is dropped.
	 */
	public static boolean addApplication(Context context, String packageName,
			DBAdapter sqlManager) {
		d("addApplication");
		DownListData adddata = AppManager.getApplicationDetail(context,
				packageName);
		synchronized (installApps) {
			installApps.add(0, adddata);
			if (installAdapter != null) {
				installAdapter.add(adddata);
			}
		}
		if (sqlManager.queryOne(2, packageName) == null) {
			sqlManager.addOne(2, adddata);
		} else {
			sqlManager.set(packageName, 2, adddata);
		}
		sqlManager.removeOne(0, packageName);
		for (DownListData data : downloadList) {
			if (packageName.equals(data.rpack)) {
				downloadList.remove(data);
				data.resState = 1;
				if (downlistAdapter != null) {
					downlistAdapter.remove(data);
				}

				// Breaking right after remove stops the for-each loop from iterating the changed
				// list.
				break;
			}

		}
		return false;
	}

	/**
	 * @param context
	 * @param packageName
	 * @param add
	 *            :store or delete information of application with package name
	 *            <code>packageName</code>
	 * @return true if the home page exists
	 */
	public static boolean saveApplications(Context context,
			String packageName, boolean add) {
		// Removing this app's own package is ignored, and so is any change when getThirdInfo
		// returns false.
		if (packageName.equals("com.sellelix") && !add) {
			return false;
		}
		if (!Utility.getThirdInfo(context)) {
			return false;
		}
		// A separate DBAdapter is opened for this call and closed before returning.
		DBAdapter sqlManager = new DBAdapter(context);
		sqlManager.open();

		if (add) {
			addApplication(context, packageName, sqlManager);
		} else {
			removeApplication(packageName, sqlManager);
		}
		if (HomePageActivity.HomePage != null) {
			// Clears the tab image once no installed app is left flagged for update.
			if (!getCanUpdateCounts()) {

				HomePageActivity.HomePage.setTab1Image(false);
			}
		}
		sqlManager.close();
		return HomePageActivity.HomePage != null;
	}

	public static View.OnClickListener tabOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			int index = 0;
			int id = v.getId();
			try {
				// An unknown view id leaves index 0, which selects the installed-apps tab.
				switch (id) {
				case R.id.m_tab2:
					index = 1;
					break;
				case R.id.m_tab3:
					index = 2;
					break;
				case R.id.m_tab1:
					index = 0;
					break;
				}
				// Acts only on a change: the old tab's background is reset, the index is stored,
				// and the list is rebuilt.
				if (GetFtabData().CtabListSelect != index) {
					HomePageActivity.managetTabs
							.getChildAt(GetFtabData().CtabListSelect)
							.setBackgroundResource(R.drawable.rd2_tab);
					GetFtabData().CtabListSelect = index;
					SetListDownData(HomePageActivity.HomePage);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
