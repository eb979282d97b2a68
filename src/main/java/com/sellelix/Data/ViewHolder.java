/*
 * Holds a list row's child views in public fields, with no logic. DownListData.holder does not use
 * this class; its type is com.sellelix.DataAdapter.ViewHolder.
 */
package com.sellelix.Data;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelix.ui.ImageViewUI;

public final class ViewHolder {

	/*列表内容区*/
	//懒加载是列表的一个特征，复用的是一个视图
	
	// 标签 左
	//名字
	public TextView txt1;
	//图标
	public ImageView image1;
	
	public ImageView img1;
	//资源描述
	public TextView txt2;
	public ImageView image2;
	public ImageView img2;
	
	// 右
	public TextView txt3;
	public ImageView image4;
	public ImageView image3;
	public ImageViewUI imageui1;
	public ImageViewUI imageui2;
	public ImageView img3;
	
	public ImageView img4;
	
	public RelativeLayout layout2;
	
	public ImageView img5;
	

    
}
