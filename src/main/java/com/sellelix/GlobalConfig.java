/*
 * Constants shared across the store: platform broadcast actions, thread pool size, its own package
 * identifiers, preference keys, recommendation, task and handler message codes, self-update
 * states, file paths, timeouts, and dialog and layout ids. AppManager uses
 * KAIQIAPPSTORE_PACKAGENAME to leave the store out of the installed and running lists.
 */
package com.sellelix;

public class GlobalConfig {
	
	/** 广播接收常量 **/
	public static final String RECEIVER_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Must match the platform's broadcast action strings exactly, or receivers filtering on them
	 * get nothing.
	 */
	public static final String RECEIVER_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/** 线程池数量 **/
	public static final int THREADPOOL_COUNT = 3;

	/** 我的应用信息 **/
	public final static String KAIQIAPPSTORE = "com.sellelix.LoginActivity";
	/**
	 * Must equal the store's package name, or AppManager lists the store among the user's own
	 * apps.
	 */
	public final static String KAIQIAPPSTORE_PACKAGENAME = "com.sellelix";
	
	/** 要打开的是否把assets里的apk程序安装到指定目录  true表示安装。false表示不安装**/
	public final static boolean ISASSETS = false;

	/* 是否执行应用程序 */
	public final static String SP_ISRUNINSTALLAPPS = "isruninstallapps";

	/* 是否执行应用程序 */
	public final static boolean ISRUNINSTALLAPPS = true;

	/* 安装应用程序内存中数据的路径 */
	public final static String INSTALLAPPSDIR = "/install";

	/* 配置安装应用程序的路径 */
	public final static String INSTALLAPPSIDFILE = "/install/id.txt";
	/* 应用程序实时安装路径 */
	public final static String INSTALLAPPSLOG = "/install/log.txt";

	/* 日志标签 */
	public final static String LOGTAG = "SellelixAppStore";
	public final static boolean ISLOG = false;


	/**
	 * SellelixAppStore Recommendation
	 */
	/* 消息推荐/软件推荐 */
	public final static int RECOMMEND_ALL = 0;
	/**
	 * Message codes are odd (1, 3, 5) and label codes even (2, 4, 6), with 0 meaning all.
	 */
	public final static int RECOMMEND_MSG = 1;
	public final static int RECOMMEND_MSG_ADD = 3;
	public final static int RECOMMEND_MSG_DEL = 5;
	public final static int RECOMMEND_LBL = 2;
	public final static int RECOMMEND_LBL_ADD = 4;
	public final static int RECOMMEND_LBL_DEL = 6;
	public final static String RECOMMEND_NAME = "recommend_name";
	public final static String RECOMMEND_URL = "recommend_url";
	public final static String RECOMMEND_TYPE = "recommend_type";
	public final static String RECOMMEND_CONTENT = "recommend_content";
	/**
	 * Type strings pair a SYS or POP prefix with TXT, LINK or DOWN.
	 */
	public final static String RECOMMEND_TYPE_SYS_TXT = "SYS_TXT";
	public final static String RECOMMEND_TYPE_SYS_LINK = "SYS_LINK";
	public final static String RECOMMEND_TYPE_SYS_DOWN = "SYS_DOWN";
	public final static String RECOMMEND_TYPE_POP_TXT = "POP_TXT";
	public final static String RECOMMEND_TYPE_POP_LINK = "POP_LINK";
	public final static String RECOMMEND_TYPE_POP_DOWN = "POP_DOWN";

	/* 开启服务任务 */
	public final static String STARTSERVICETASK = "StartServiceTask";
	public final static String STARTACTIVITYTASK = "StartActivityTask";
	/**
	 * Distinct task codes numbered 0 to 10.
	 */
	public final static int TASK_DEFAULT = 0;
	public final static int TASK_LOGOUT = 1;
	public final static int TASK_RUNMESSAGE = 2;
	public final static int TASK_WIDLOOP = 3;
	public final static int TASK_RUNWIDGET = 4;
	public final static int TASK_STOPWIDGET = 5;
	public final static int TASK_GOTORES = 6;
	public final static int TASK_GOTODOWNLOAD = 7;
	public final static int TASK_GOTOUPDATE = 8;
	public final static int TASK_WIDLOOP2 = 9;
	public final static int TASK_RUNWIDGET2 = 10;

	/* 启动轮循时间 */
	public final static long TIMEVALUE = 1000 * 60 * 60;
	
	/* 开启轮循时间 */
	public final static int ONEDAY24HOUR = 1000 * 60 * 60 * 24;

	/** SharedPreferences **/
	public final static String SP = "sellelixSharedPreferences";
	/**
	 * Keys inside the SharedPreferences file named by SP.
	 */
	public final static String WIDGETSTATE = "widgetstate";
	public final static String LOOPSTATE = "loopstate";
	public static final String TEMP_FILE_SIZE = "tempfilesize";
	public static final String TEMP_FILE_DOWNLOADSIZE = "tempfiledownloadsize";
	public static final String IMAGEINDEX = "imageindex";
	public static final String LOOPTIME = "looptime";
	public static final String LAYOUT_PROMPT_MESSAGE = "layout_prompt_message";


	/** 升级信息 **/
	// 服务器地址
	public static final String SERVER_URL = "http://mmip.appstore.example/KmarketInvoker/action.do";
	public static final String UPDATE_URL = "update_url";
	public static final String THIRD_UPDATE_MDS = "mds";

	/** 链接状态 **/
	public static final String CONTYPE_UNCON = "UNCON";
	public static final String CONTYPE_WIFI = "WIFI";

	/** 支付状态 **/
	public static final String PAY_STATE_SUCCESS = "SUCCESS";
	public static final String PAY_STATE_FAIL = "FAIL";
	public static final String PAY_STATE_SHORTAGE = "SHORTAGE";

	/** UI主线程信息控制 **/
	public static final int UIHANDLER_DEFAULT = 0; // 默认状态
	/**
	 * UI handler codes run 0 to 8; the broadcast codes below continue at 9 to 11, so no value
	 * repeats.
	 */
	public static final int UIHANDLER_FIRSTLOGIN = 1; // 注册并第一次登陆
	public static final int UIHANDLER_SHOWWAITING = 2; // 等待登陆
	public static final int UIHANDLER_NETWORKSETTING = 3; // 转流量不是WIFI状态
	public static final int UIHANDLER_RETRYDOWNLOAD = 4; // 重新下载
	public static final int UIHANDLER_SHOWPROGRESS = 5; // 显示下载进度
	public static final int UIHANDLER_REFRESHPROGRESS = 6; // 刷新下载进度
	public static final int UIHANDLER_SHOWINSTALL = 7; // 下载完成安装
	public static final int UIHANDLER_RUNMESSAGE = 8; // 消息提示

	/** 广播接受者消息控制 **/
	public static final int MSG_PACKAGE_REMOVEED = 9;
	public static final int MSG_PACKAGE_ADDED = 10;
	public static final int MSG_PACKAGE_REPLACED = 11;

	/** 升级进度常量 **/
	public final static int STATE_SELF_DOWNLOADING_DONGLOADING = 1;
	/**
	 * Self-update states: -1 no update, 0 update available, 1 downloading, 2 download succeeded.
	 */
	public final static int STATE_SELF_DOWNLOADING_SUCCESS = 2;
	public final static int STATE_SELF_DOWNLOADING_UPDATE = 0;
	public final static int STATE_SELF_DOWNLOADING_UNUPDATE = -1;
	/**
	 * Preference file and keys that store the self-update state and index.
	 */
	public final static String PREFS_SELF_DOWNLONG_NAME = "self_downloading_preference";
	public final static String SELF_DOWNLOADING_STATE = "downloading_STATE";
	public final static String SELF_DOWNLOADING_INDEX = "downloaded_index";
	
	/**mime类型**/
	public final static String MIMETYPE_APK = "application/vnd.android.package-archive";

	/** 连接超时 **/
	public final static int OPENCONN_TIMEOUT = 1000 * 10;

	/** 临时文件路径 **/
	public static final String TEMP_FILE_PATH = "/SellelixAppStore";
	// 临时升级文件名
	public static final String TEMP_FILE_NAME = "SellelixAppStore";
	// 临时升级文件扩展名
	public static final String TEMP_FILE_EXTNAME = ".apk";
	

	/** 自身升级地址 **/
	public static final String TEST_APK_URL = "http://192.168.1.104/SellelixAppStore.apk";
	
	/** 跳转Intent标示控制 **/
	public static final int FORRESULT_INSTALLAPK = 1;
	/**
	 * Request codes 1 and 2 tell an install return apart from a network settings return.
	 */
	public static final int FORRESULT_NETWORKSETTING = 2;

	/** 自升级对话框标示 **/
	public static final int DIALOG_SELF_FORCE_UPDATE_SOFTWARE = 10;// /强制升级
	/**
	 * Dialog ids 10 to 12, with 10 for forced and 11 for optional updates.
	 */
	public static final int DIALOG_SELF_UPDATE_SOFTWARE = 11;// 非强制升级
	public static final int DIALOG_NO_CONTENT = 12;

	// 布局跳转（登陆升级）
	public final static int LAYOUT_ID_SLEF_DOWNLOADING = 1;
	/**
	 * Layout ids 1 to 4 cover the self-update screens; 13 and 14 cover network and service
	 * connection failures.
	 */
	public final static int LAYOUT_ID_SLEF_DOWNLOADED_SUCCESS = 2;
	public final static int LAYOUT_ID_UPDAT_PROMPT = 3;
	public final static int LAYOUT_ID_FORCE_UPDATE_PROMPT = 4;
	public final static int LAYOUT_ID_CONNECT_NETWORK_FAILED = 13;
	public final static int LAYOUT_ID_CONNECT_SERVICE_FAILED = 14;
}
