package com.sellelix.Data;

public class SettingData {
	public String name;
	public String type;
	public String info;
	public boolean value;
	/**
	 * Each instance defaults to the settings layout; the static flags hold current settings shared
	 * by all instances.
	 */
	public int iLayoutType = ConfigData.LAYOUTTYPE_SETTING;
	public static boolean setting_update;// 是否更新
	public static boolean setting_notify;// 是否通知
	public static boolean setting_downloadbell;// 下载铃声
	public static boolean setting_screenshots;// 缩略图
	public static boolean setting_listview;// 列表风格
	public static boolean setting_downloadicon;// 下载图标
	// The other version's settings, "setting" preferences under these names (ui/SettingActivity)
	public static boolean update = true;// 是否更新
	public static boolean notify = true;// 是否通知
	public static boolean icon = true;// 加载图标
	public static boolean screenshots = true;// 加载截图
	public static boolean download = true;// 继续下载
	public SettingData(String name, String type, String info, boolean value) {
		this.name = name;
		this.type = type;
		this.info = info;
		this.value = value;
	}
}
