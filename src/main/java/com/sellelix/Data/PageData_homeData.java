/*
 * All-static shared state for the home screen: the FtabData array and its selection, search data,
 * text blocks, two DownListData arrays, a View and server strings. Being static, the values live
 * as long as the process and are seen by every activity. smds starts empty, timestamp starts as a
 * single space and ManagerIndex starts at 0.
 */
package com.sellelix.Data;

import android.view.View;

//平台的全局数据封装类 ：推荐 分类等
public class PageData_homeData 
{
	// 分类内容列表
	public static FtabData[] ftabList;
	public static int ftabListSelest;
	public static int ManagerIndex = 0;
	public static SearchData[] searchList;
	public static String[] searchkeys;
	public static String mds;
	public static String smds = "";

	public static String about;
	public static String help;
	public static String timestamp = " ";// 更新时间

	public static int isfirst;//1代表第一次登入，2代表非第一次
	public static DownListData[] loopUpdate;
	public static DownListData[] loopWidget;
	public static boolean isGetInstance = false;
	public static View detail = null;
	
	public static String loop;
	public static String switchtype;
	public static String[] server;

}
