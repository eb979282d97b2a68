/*
 * Top-level tab holder: icon as URL strings and a Bitmap, type strings, and an array of CtabData
 * with a selected index, an offset and a click counter.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class FtabData {

	public String ficon;
	public Bitmap ficons;
	public String fname;
	public String fid;
	public String ftype;
	public String ficonsurl;
	public String StrType;
	public CtabData[] CtabList;
	public int CtabListSelect;
	public int CtabOffsize;
	public int iOnClikCoout;
	
}
