/*
 * Holds one tab or category entry: ids, name, mds value, icon, tag, type and hit count. It is
 * Serializable, but the bitmap is transient and isn't saved with it.
 */
package com.sellelix.Data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TabData implements Serializable {
	public String id;
	public String parentId;
	public String name;
	public String mds;
	public String icon;
	public transient Bitmap bitm;
	public String tag;
	public String type;
	public int hits;

}
