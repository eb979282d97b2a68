/*
 * Holds one advertisement or picture entry: ids, name, type, an icon URL with a request flag and
 * loaded bitmap, and a statistics parameter.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class AdvData {
	public String strId;
	public String strPartentId;
	public String strName;
	public String strType;
	public String strIconUrl ;
	public boolean bRequestIcon;
	public Bitmap bIcon ;
	public String strStatisticParam;
}
