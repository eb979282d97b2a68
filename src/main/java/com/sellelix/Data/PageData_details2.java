/*
 * Has the same fields as PageData_details except rt, rv and the rbpic arrays. resListDetail is of
 * this same type, so details can nest to any depth.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class PageData_details2 {

	public String rid;
	public String rurl;
	public String rdowns;
	public Bitmap[] rpicsList;
	public String[] rpicsListUrl;

	public String desc;
	public String rdesc;
	public String rcots;
	public RcommentData[] rcommentList;
	public ResData res;
	public PageData_details2 resListDetail;
	public ResData[] resList;
	public int tpage;
	public int page;
	public boolean DownloadRun = false;
	public boolean isonresult = true;
	public boolean isNeedPay = false;
	public String state;
}
