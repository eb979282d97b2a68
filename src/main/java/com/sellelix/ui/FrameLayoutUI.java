/*
 * mCurrentScreen is the only state. onLayout places the children at multiples of the width and
 * scrolls to that index, and each touch changes the index by at most one.
 */
package com.sellelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/*
 * 大图浏览: shows one child at a time side by side; a horizontal swipe moves to the next or
 * previous child and updates the page dots of RsDetailPageOpenImageActivity.
 */
public class FrameLayoutUI extends FrameLayout
{
	public int mCurrentScreen;

	private float mDownX;

	public FrameLayoutUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultScreen(int screen)
	{
		// Clamped to the child range; requestLayout lets onLayout apply the scroll.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = right - left;
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Only the distance between down and up counts, so nothing follows the finger and the
			// move is not animated. At width 480 the threshold is 120, so a dx of -150 goes to the
			// next child.
			float dx = event.getX() - mDownX;
			// A swipe of more than a quarter of the width changes the screen.
			if (dx < -getWidth() / 4 && mCurrentScreen < getChildCount() - 1)
			{
				mCurrentScreen++;
			}
			else if (dx > getWidth() / 4 && mCurrentScreen > 0)
			{
				mCurrentScreen--;
			}
			scrollTo(mCurrentScreen * getWidth(), 0);
			// Called on every lift, even when the screen did not change.
			RsDetailPageOpenImageActivity.changePoint();
			break;
		}
		return true;
	}
}
