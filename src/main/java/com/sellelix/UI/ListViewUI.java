/*
 * A ListView that can estimate how far its content has scrolled.
 */
package com.sellelix.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 管理页的列表，可取得当前滚动的距离
 */
public class ListViewUI extends ListView
{
	public ListViewUI(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// 列表顶端已滚过的像素数
	public int getOffset()
	{
		View first = getChildAt(0);
		if (first == null)
			return 0;
		// Assumes every row is as tall as the first visible one: position 3, height 100 and top
		// -40 give 340.
		return getFirstVisiblePosition() * first.getHeight() - first.getTop();
	}
}
