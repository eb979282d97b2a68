/*
 * A ListView that calls its OnBottomListener when the user scrolls to the bottom, but only while
 * isGoNeting is true; each bottom hit sets it back to false, so the owner must set it true again
 * before the next page can be asked for.
 */
package com.sellelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 * 列表类: asks its listener for the next page once scrolled to the bottom (SearchListView's shape)
 */
public class list extends ListView
{
	public boolean isGoNeting = false;

	private OnBottomListener mOnBottomListener;

	public list(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void computeScroll() {
		int verticalScrollOffset = computeVerticalScrollOffset();
		// Fires only once scrolled away from the top. For example, a range of 1000, an offset of
		// 600 and an extent of 400 give 1000 <= 1000, so it fires.
		if (verticalScrollOffset > 0 && computeVerticalScrollRange() <= verticalScrollOffset + computeVerticalScrollExtent())
		{
			if (isGoNeting)
			{
				isGoNeting = false;
				if (mOnBottomListener != null)
				{
					mOnBottomListener.OnBottom();
				}
			}
		}
	}

	//获取最后一个条目的位置
	public int GetIndex()
	{
		// An empty list gives -1.
		return this.getCount() - 1;
	}

	public int GetOffset()
	{
		return this.getHeight();
	}

	public void setOnBottomListener(OnBottomListener l)
	{
		mOnBottomListener = l;
	}

	// 监听ListView滚到最底部接口
	public interface OnBottomListener {
		void OnBottom();
	}
}
