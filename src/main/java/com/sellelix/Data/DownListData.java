/*
 * Extends ResData with download progress, file state and UI references, so one object carries a
 * list item through its download. NowState and FileState each take their own constant set, and the
 * values of the two sets overlap. ProcessThread reads NowState after a transfer and writes the
 * matching FileState back onto the same object.
 */
package com.sellelix.Data;

import android.content.Context;
import android.view.View;

import com.sellelix.ProcessThread;

public class DownListData extends ResData {
	// 下载分类
	public static final int DownOK= 5;// 下载完成
	// 进度分类
	public static final int Downfailed= 4;// 下载失败
	/**
	 * NowState values; Downing is 1 and Downfailed 4, while DownOK (5) reuses the number of the
	 * FileState constant CANCEL.
	 */
	public static final int Downpause= 3;// 下载暂停
	public static final int Downwait= 2;// 等待下载
	public static final int Downing= 1;// 下载中

	// 文件有效性
	public static final int OPEN = 1;// 文件还没有开始下载
	public static final int RECEIVE = 2;// 文件下载中
	public static final int OK = 3;// 下载完成 但是 没有启动 升级安装
	public static final int ERROR =4;// 文件错误
    /**
     * CANCEL and DownOK are both 5, so a switch on NowState with case CANCEL also matches a
     * finished download; ProcessThread maps that value to FileState OK (3).
     */
    public static final int CANCEL =5;// 取消下载
    
    public static final int installOK =6;
    public static final int installAndNofile =7;
    public static final int unstallAndNofile =8;
	
 // 状态
	public int NowState;
	public View downView;// 进度条
	public ProcessThread DownloadThread;// 下载线程
	public int DownLoadedIndex;
	public int DownLoadTotalLength;
	public int DownPercentage;// 百分比

	// 文件状态
	public int FileState;// 文件有效性
	public String fileName;// 文件名
	public String fileExtensionName;// 扩展名
	public String filePath;

	public String DownProgress;
  //是否还能重新下载
	public boolean isOverlayFile = false;//true代表无法覆盖，false代表可以重新下载
	public Context context;
	
	/**
	 * Marked transient so Java serialization of this object skips the holder.
	 */
	public transient com.sellelix.DataAdapter.ViewHolder holder;
	public long downloadSpeed;
}
