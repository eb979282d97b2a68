/*
 * Saves and restores PageData.mAllIgnoreData, the shared list of ignored ManagerData entries,
 * using Java serialization to the app-private file ignorelist.txt. setListData writes on a new
 * background thread and then clears and nulls the shared list. GetListData reads on the calling
 * thread and replaces the shared list with the stored one. Both resolve the name with
 * Context.getFileStreamPath, inside the app's private files directory.
 */
package com.sellelix.Data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class IgnoreListData {
	private static String fileNameString = "ignorelist.txt";
	public static void setListData(final Context mContext) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long t2 = System.currentTimeMillis();
					File file = mContext.getFileStreamPath(fileNameString);
					if (file.exists()) {
						// The old file is deleted and a new one created, so each save fully
						// replaces the previous content.
						file.delete();
					}
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					// Writes the whole list in one object. The bitmap fields of ManagerData and
					// PackageData are transient and are skipped, so icons must be loaded again
					// after reading.
					oos.writeObject(PageData.mAllIgnoreData);
					oos.flush();
					oos.close();
					fos.flush();
					fos.close();
					System.gc();
					if (PageData.mAllIgnoreData != null) {
						PageData.mAllIgnoreData.clear();
					}
					PageData.mAllIgnoreData = null;
					long t3 = System.currentTimeMillis();
					System.out
							.println("11111111111111111111111111111        "
									+ (t3 - t2));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}).start();
	}

	public static void GetListData(Context  mContext) {
		try {
			File file = mContext.getFileStreamPath(fileNameString);
			if (file.exists()) {
				PageData.mAllIgnoreData.clear();
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object listData = ois.readObject();
				PageData.mAllIgnoreData = (ArrayList<ManagerData>) listData;
				ois.close();
				fis.close();
				System.gc();
			}
		}

		catch (Exception e) {
		}
	}
	public static boolean AddMyList(ManagerData mData) {
		for (int i = 0; i < PageData.mAllIgnoreData.size(); i++) {
           ManagerData mData2 = PageData.mAllIgnoreData.get(i);
           
		}
		PageData.mAllIgnoreData.get(0);
		return true;
	}
}
