/*
 * DisplayWidth, DisplayHeight and scaleIcon are static and shared, while mds, smds and shortcut
 * are per-instance. The two push strings start as a single space.
 */
package com.sellelix.Data;

/*
 * 手机自身的变量：屏幕宽高等
 */
public class PhoneData {// 各種全局參數 保存狀態
	public static float scaleIcon;

	public static int DisplayWidth;// 手机宽度
	public static int DisplayHeight;// 手机高度

	public static String content= " ";// 推送信息
	public static String url= " "; // 推送下载地址

	// 软件管理
	public String mds = " ";
	public String smds = " ";
	
	public int shortcut;

}
