/*
 * Holds one list row's views, found once when the row is inflated and reused when it is recycled.
 */
package com.sellelix.DataAdapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
    public ProgressBar progressbar;
    public TextView version;
	public TextView content;
	public ImageView status;
	public ImageView icon;
	public TextView name;
	public TextView size;
	public String id;
}
