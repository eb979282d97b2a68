/*
 * A single AsyncTask whose work is chosen by mTaskId; the pre, progress and post callbacks are
 * forwarded to an optional RefreshInterface tagged with that id. Task 1 loads the manager data.
 * Task 2 fills in size, label and icon for each package in a list, saving and publishing each
 * item. Task 3 gets each item's icon from a cache file named by the uppercase hex MD5 of its URL,
 * or downloads it and caches it, publishing each item that has an icon. Task 5 does the same for a
 * single item without publishing. ASYNCTASK_DOWNLOADFILE has no case and returns
 * ASYNCTASK_DEFAULT.
 */
package com.sellelix.Task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.BitmapUtil;
import com.sellelix.Common.FileUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.ManagerData;
import com.sellelix.Interface.RefreshInterface;
import com.sellelix.Network.HttpUrlConnect;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ManagerAsyncTask extends AsyncTask<Object, Object, Integer> {

	Context mContext;
	/**
	 * Set in onCancelled; the loops also check AsyncTask.isCancelled(), which is true as soon as
	 * cancel is called.
	 */
	boolean isCancelled = false;

	public final static int ASYNCTASK_DEFAULT = 0;

	public final static int ASYNCTASK_LOADMANAGERDATA = 1;
	public final static int ASYNCTASK_LOADPACKAGEDATA = 2;
	public final static int ASYNCTASK_LOADDOWNLOADDATA = 3;

	public final static int ASYNCTASK_DOWNLOADFILE = 4;
	public final static int ASYNCTASK_DOWNLOADWIDGETICON = 5;

	int mTaskId;
	RefreshInterface mInterface;

	public ManagerAsyncTask(Context context, RefreshInterface currentInterface,
			int taskId) {
		mContext = context;
		mInterface = currentInterface;
		mTaskId = taskId;
	}

	@Override
	protected void onPreExecute() {

		if (isCancelled) {
			return;
		}

		if (mInterface != null) {
			mInterface.runPreExecute(mTaskId);
		}

		return;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		try {
			// Created for each run; digest() resets it after each name, so one instance serves the
			// whole loop.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		switch (mTaskId) {
		case ASYNCTASK_DEFAULT:

			break;

		case ASYNCTASK_LOADMANAGERDATA:

			ManagerUtil.loadManagerDatas(mContext.getApplicationContext());
			return ASYNCTASK_LOADMANAGERDATA;
		case ASYNCTASK_LOADPACKAGEDATA:

			// The caller must pass a List<ManagerData> as the first argument; the cast is
			// unchecked.
			List<ManagerData> mListPackageDataLoad = (List<ManagerData>) params[0];

			for (int i = 0, size = mListPackageDataLoad.size(); i < size; i++) {

				if (isCancelled || isCancelled()) {
					return ASYNCTASK_DEFAULT;
				}

				ManagerData data = mListPackageDataLoad.get(i);

				try {

					// A package that can no longer be found throws NameNotFoundException; that
					// item is skipped and the loop goes on.
					ApplicationUtil.getPackageSize(mContext, data);

					data.strPackageLabel = mContext.getPackageManager()
							.getPackageInfo(data.strPackageName, 0).applicationInfo
							.loadLabel(mContext.getPackageManager())
							.toString();

					data.bmpPackageIcon = BitmapUtil
							.drawableToBitmap(mContext.getPackageManager()
									.getPackageInfo(data.strPackageName, 0).applicationInfo
									.loadIcon(mContext.getPackageManager()));

					ManagerUtil.saveDownloadData(data);

					publishProgress(data);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}

			if (isCancelled) {
				return ASYNCTASK_DEFAULT;
			}

			return ASYNCTASK_LOADPACKAGEDATA;

		case ASYNCTASK_LOADDOWNLOADDATA:

			byte[] buffer = null;

			List<ManagerData> mListDownloadDataLoad = (List<ManagerData>) params[0];

			HttpUrlConnect huc = new HttpUrlConnect();

			for (int i = 0, size = mListDownloadDataLoad.size(); i < size; i++) {

				if (isCancelled || isCancelled()) {
					return ASYNCTASK_DEFAULT;
				}

				ManagerData data = mListDownloadDataLoad.get(i);

				if (data.strManagerIconUrl != null
						&& !data.strManagerIconUrl.trim().equals("")) {

					// The cache name is the MD5 of the URL bytes as 32 uppercase hex characters,
					// so the same URL always maps to the same file.
					md5.update(data.strManagerIconUrl.getBytes());
					String newName = byte2hex(md5.digest());

					buffer = FileUtil.getBytesFromFile(newName);

					if (buffer != null) {

						data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);

					} else {

						Object[] objs = huc
								.GotoConnFile(data.strManagerIconUrl);

						// Status 4 at index 0 marks success, the same code ProtocolTask treats as
						// success, and index 1 holds the bytes.
						if ((Integer) objs[0] == 4) {
							buffer = (byte[]) objs[1];
							data.bmpManagerIcon = BitmapUtil
									.Bytes2Bimap(buffer);
							FileUtil.saveBytesToFile(buffer, newName);
						}

					}

					// Only items with an icon are published, so the listener never receives an
					// item without one.
					if (data.bmpManagerIcon != null) {
						publishProgress(data);
					}

				}
			}

			if (isCancelled) {
				return ASYNCTASK_DEFAULT;
			}

			return ASYNCTASK_LOADDOWNLOADDATA;

		case ASYNCTASK_DOWNLOADWIDGETICON:

			ManagerData data = (ManagerData) params[0];

			// huc and buffer, declared in the case above, share the scope of the switch, so
			// assigning them here is valid even when that case did not run.
			huc = new HttpUrlConnect();

			if (isCancelled) {
				return ASYNCTASK_DEFAULT;
			}

			if (data.strManagerIconUrl != null
					&& !data.strManagerIconUrl.trim().equals("")) {

				md5.update(data.strManagerIconUrl.getBytes());
				String newName = byte2hex(md5.digest());

				buffer = FileUtil.getBytesFromFile(newName);

				if (buffer != null) {

					data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);

				} else {

					Object[] objs = huc.GotoConnFile(data.strManagerIconUrl);

					if ((Integer) objs[0] == 4) {
						buffer = (byte[]) objs[1];
						data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);
						FileUtil.saveBytesToFile(buffer, newName);
					}

				}

				if (isCancelled) {
					return ASYNCTASK_DEFAULT;
				}

			}

			// Nothing is published; the icon is left on the object that was passed in.
			return ASYNCTASK_DOWNLOADWIDGETICON;
		}

		return ASYNCTASK_DEFAULT;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (isCancelled) {
			return;
		}

		if (mInterface != null) {
			mInterface.runProgressUpdate(mTaskId, values);
		}

		return;
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (isCancelled) {
			return;
		}

		if (mInterface != null) {
			// The result code is not forwarded; the listener is given only the task id.
			mInterface.runPostExecute(mTaskId);
		}

		return;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isCancelled = true;
		return;

	}

	MessageDigest md5;

	/**
	 * Two hex digits per byte, zero-padded and uppercased. Example: 0x0A gives "a", padded to
	 * "0a", then "0A"; 16 digest bytes give 32 characters.
	 */
	private String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer();

		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString().toUpperCase();
	}

}
