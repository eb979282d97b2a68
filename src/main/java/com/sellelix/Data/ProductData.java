package com.sellelix.Data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ProductData implements Serializable {
	public String strId;
	public String strPartentId;
	public String strName;
	public String strPackageName;
	public String strVersionName;
	public int iVersionCode;
	public String strIconUrl ;
	public boolean bRequestIcon;
	public Bitmap bIcon ;
	public String strDownloadUrl;
	public int iFileStatus;
	public int iFileOperation;
	public int iAppStatus;
	public int iLayoutType;
	public String strType;
	public int strScore;
	public String strMade;
	public String strFee;
	/**
	 * Links another ProductData, so serializing one product also writes the product it links to.
	 */
	public ProductData rightProductData;
	public String strAd;
	public String strStatisticParam;
}
