/*
 * Plain holder of public fields for one app entry, with no methods; icon is an in-memory Bitmap.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

public class AppData {
	public int id;
	public String name;
	public String packagename;
	public String type;
	public String packageversion;
	public Bitmap icon;
	public int seq;
}
