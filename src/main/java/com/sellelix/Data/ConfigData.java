/*
 * Collects constants and a few mutable static settings: storage folder paths, layout-style codes,
 * worker task codes, intervals in milliseconds, request action names and int action codes. The
 * layout codes 0 to 2 match the values listed on PackageData.iLayoutType, and
 * SettingData.iLayoutType defaults to LAYOUTTYPE_SETTING.
 */
package com.sellelix.Data;

public class ConfigData {
	public static final String fileName = "config2";
	public static final String FOLDER_INSTALL = "tyinstall";
	/**
	 * Folder paths begin and end with a slash so they can follow a root directory and be followed
	 * directly by a file name.
	 */
	public static final String FOLDER_APPS = "/sellelix/Application/";
	public static final String FOLDER_PROTOCEL = "/sellelix/Protocel/";
	public static final String FOLDER_ICONS = "/sellelix/.Picture/";
	/**
	 * These start with a slash so they can be appended straight after a folder path.
	 */
	public static final String INSTALLAPPSLOG = "/log.dat";
	public static final String INSTALLAPPSIDFILE = "/id.txt";

	public static final int LAYOUTTYPE_DEFAULT = 0;// 默认风格
	public static final int LAYOUTTYPE_PACKAGE = 1;// 已安装风格
	public static final int LAYOUTTYPE_DOWNLOAD = 2;// 下载管理风格
	public static final int LAYOUTTYPE_SETTING = 3;// 设置风格
	
	//worker task
	public static final int TASK_DEFAULT = 0;//default
	public static final int TASK_WIDLOOP = 1;//回调
	public static final int TASK_WIDGET_REGISTER = 2;//注册
	public static final int TASK_WIDGET_UNREGISTER = 3;//注销
	public static final int TASK_WIDGET_BOOT = 4;//开机自动运行
	public static final int TASK_WIDLOOP_NET = 5;//联网回调

	//widget回调时间
	public static final int WIDGETLOOPTIME = 3*1000;//3秒
	/**
	 * 3*60*1000 = 180,000 ms, which is three minutes.
	 */
	public static final int BOOTTIME = 3*60*1000;//开机延时后运行
	/**
	 * 24*3600*1000 = 86,400,000 ms, well below Integer.MAX_VALUE (2,147,483,647); multiplying it
	 * by 25 or more in int arithmetic would overflow.
	 */
	public static final int ONEDAY24HOUR = 24*3600*1000;//每天24小时
	
	
	
	public final static String STARTSERVICETASK = "StartServiceTask";

	public final static String REQUEST_TABACTION = "serlist";
	public final static String REQUEST_SORTACTION = "sortlist";
	public final static String REQUEST_ADVACTION = "reslist";
	public final static String REQUEST_MYSCORE = "userscore";
	

	//接收的action
	public static final int ACTION_CONNECT = 0;//连接状态改变
	public static final int ACTION_PRODUCT = 1;//应用刷新
	public static final int ACTION_MANAGER = 2;//详情页面刷新
	public static final int ACTION_PRODUCTALL = 3;//应用刷新
	public static final int ACTION_EXITAPPSTORE = 4;//退出应用商店
	public static final int ACTION_MANAGERPROMPT = 5;//详情提示框
	public static final int ACTION_JUMPDOWNLOAD = 6;//跳转到下载管理页面
	//积分定制
	public static final int ACTION_MYSCORE = 7;
	public static final int ACTION_SCOREANIMAL = 8;
	public static final int ACTION_TIME = 9;
	public static final int ACTION_CLOSEBIND = 10;
	public static final int ACTION_REFRESHALL = 11;

	
	//下载上传服务器地址
	public static String server;
	
	//设备id
	public static String mds;
	
	//手机设备短信发送号码
	public static String smds;
	
	public static String sdcardpath;
	public static String timestamp;
	
	//debug调试信息
	public static String debug;
	public static boolean isstatistics = true;
	
	/**
	 * A compile-time constant, so callers compile its value in and must be rebuilt if it changes.
	 */
	public static final boolean isDebug = false;
	

	
	public static String sp_userinstallapp = "sp_userinstallapp";

	
}
