/*
 * Serializable base record for every list entry; DownListData extends it, and ListFireData writes
 * arrays of it to disk. The two Bitmap fields are transient and read back as null, while riconUrl,
 * riconRequested and isDefaultIcon are saved.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

import java.io.Serializable;

/*
 * 所有的列表 都统一成是 ResData[]数组 
 */

// 结果集合类
public class ResData implements Serializable {

	/**
	 * No serialVersionUID is declared, so the stream id is computed from the class shape. Adding
	 * or removing fields makes files saved earlier fail to read, and GetListData then returns
	 * null.
	 */
	public String rid;
	public String rname;
	public String rversion;
	public String rpack;
	public String rscore;
	public String rfee;
	public String rfees;
	public String rurls;
	public String rurl;
	public String rtype;

	public transient Bitmap ricon;
	public transient Bitmap ricon2;
	public boolean riconRequested;
	public String riconUrl;

	public boolean isNeedPay = false;
	public boolean isDefaultIcon = true;
	public boolean firstRefresh = false;
	// 评论
	public int respage;

	// 本地读取的
	public boolean isSetIcon;

	// 内容详情
	public String rlogouttype;
	public String rmade;

	public String rad;
	
	//更新版本
	
	public boolean isHaveUpdate;
	public int version;
	
	//资源状态
	public int resState = 0;
	
	public boolean isEnable = true;
	
	//去重元素标示：列表中去重后的元素，设置为true
	public boolean reflushState = false;

	// 下載地址
	public String DownUrl;
}
