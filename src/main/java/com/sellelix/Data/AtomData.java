/*
 * Holds process-wide static values about the device, the app build, the screen size and the last
 * received message, read and written directly by other code without creating an instance. The
 * identifier fields start as a single space. The other fields start as null, false or zero until
 * code assigns them.
 */
package com.sellelix.Data;

public class AtomData {
	public static boolean showToast = false;
	public static int versionCode;
	public static int iScreenWitch;
	public static int iScreenHeight;

	public static String versionName;
	public static String ua;
	public static String checkua;
	public static String promote;
	public static String smsce;
	public static String lacode;
	
	public static String content;//获取的短信内容
	public static String type;//获取短信的类型
	public static String link;//获取短信的来源
	public static String state;//短信是否发送成功/是否被接收成功需要发送状态Report
	

	public static String ncode;
	public static String language;
	public static String uid;
	public static String cellid;
	public static String mcode;
	public static String packageName;
	public static String screen;
	public static String sysvs;
	public static String area;
	/**
	 * Starts as one space, not null, so it can be concatenated or compared before a real value is
	 * stored.
	 */
	public static String imei = " ";
	public static String imsi = " ";
	public static String phone = " ";
	public static String memc = " ";
	public static String serid = " ";
	public static String platform;
	public static String nets = " ";


	public static boolean ischeckua = false;


	public static boolean value;
	public static boolean isRunInstall = false;

	// The other version's atom and board tags (Responce_Parse, Request_xml, BaseActivity)
	public static String act;
	public static String version;
	public static String board_type;
	public static String board_link;
	public static String board_content;

}
