/*
 * Per-instance data for one resource detail page: screenshot bitmaps with their URL arrays,
 * comments, related resources in two forms, and paging counters. DownloadRun and isNeedPay start
 * false, and isonresult starts true.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class PageData_details {

	public String rid;
	public String rt;
	public String rurl;
	public String rv;
	public String state;
	public String rdowns;
	public Bitmap[] rpicsList;
	public String[] rpicsListUrl;
	
	public Bitmap[] rbpicList;
	public String[] rbpicListUrl;
	
	public String desc;
	public String rdesc;
	public String rcots;
	public RcommentData[] rcommentList;
	public ResData res;
	public PageData_details2 resListDetail;//相关应用
	public ResData[] resList;//相关应用
	public int tpage;
	public int page;
	public boolean DownloadRun = false;
	public boolean isonresult = true;
	public boolean isNeedPay = false;
}
