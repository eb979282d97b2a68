package com.sellelix.Data;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type; pkgname may list several package
 * names separated by commas.
 */
public class AppinstallData implements Serializable{
	public String appid;//是	某个应用的id
	public String statisticparam;//是	统计效果需要用到的参数
	public String pkgname;//是	安装的包名[以“,”分隔]
	public String actfrom;//是	安装触发的位置
	public String phone;//是	当前手机品牌的关键词
}
