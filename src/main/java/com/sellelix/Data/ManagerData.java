/*
 * Extends PackageData with the store's view of one app: id, name, version, state, icon URL and
 * bitmap, download URL, type, labels, package name, statistics parameters, score and UI flags. The
 * icon bitmap is transient, so it is dropped whenever the object is serialized.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class ManagerData extends PackageData {

	public String strManagerId;
	public String strManagerName;
	public String strManagerVersionName;
	public int iManagerVersionCode;
	public int iManagerState;
	public String strManagerIconUrl;
	public transient Bitmap bmpManagerIcon;
	public String strManagerDownloadUrl;
	public String strManagerType;
	public boolean isUpdateData;
	public String strManagerMade;
	public String strManagerAd;
	public String strManagerFree;
	public String strManagerPackageName;
	public String strStatisticparam;
	public String strStatisticparam2;
	public int iManagerScore;
	public boolean isdlg;
	public boolean isUpdataBtnRequesting = false;
}
