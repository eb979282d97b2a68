/*
 * Adds package details to FileData: cache, code and data sizes, package name, label, version, icon
 * and status flags, plus layout and operation types. The icon is transient. isSignErr starts true
 * until code clears it.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class PackageData extends FileData {
	public long lCacheSize;
	public long lCodeSize;
	public long lDataSize;

	public String strPackageName;
	public String strPackageLabel;
	public String strPackageSize;
	public String strPackageVersionName;
	public int iPackageVersionCode;
	public transient Bitmap bmpPackageIcon;

	public boolean isInDownload;
	public boolean isInstalled;
	public boolean isIgnore;
	public boolean isHaveUpdate;
	public boolean isSystemPackage;

	public int iLayoutType;// 0代表正常样式,1代表已安装,2代表下载管理样式
	public int iOperationType;
	public boolean isSignErr = true;



}
