/*
 * An ImageView subclass that adds nothing beyond the two-argument constructor that layout
 * inflation calls.
 */
package com.sellelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * 列表图片 (Data/ViewHolder's imageui1, imageui2)
 */
public class ImageViewUI extends ImageView
{
	public ImageViewUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
