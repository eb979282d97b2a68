/*
 * Lays its children side by side, each measured to the container's full size, and shows one at a
 * time by scrolling. Touches drag the content. On release, the fling speed or the nearest screen
 * picks the target, and a Scroller animates to it through computeScroll. mCurScreen is the current
 * index, which starts from the defaultScreen attribute, and every change to it is reported to the
 * listener.
 */
package com.sellelix.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sellelix.R;

/**
 * 横向翻页的截图容器，每个子视图占满一屏
 */
public class CustomGallery extends ViewGroup
{
	/**
	 * Pixels per second, since velocity is computed over 1000 ms; a faster release moves one
	 * screen whatever the scroll position.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	private OnScreenChangedListener mListener;

	public interface OnScreenChangedListener
	{
		void OnScreenChanged(int childCount, int index);
	}

	public CustomGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGallery);
		mCurScreen = a.getInt(R.styleable.CustomGallery_defaultScreen, 0);
		a.recycle();
	}

	public void setOnScreenChangedListener(OnScreenChangedListener listener)
	{
		mListener = listener;
	}

	public void setCurrentScreen(int index)
	{
		// Clamps to the child range and jumps without animation; with no children the index
		// becomes 0. The listener is told even when the index did not change.
		mCurScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		if (mListener != null)
			mListener.OnScreenChanged(getChildCount(), mCurScreen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		// Layout can change the width, so the offset is recomputed from the index: index 2 at
		// width 480 scrolls to 960.
		if (changed)
			scrollTo(mCurScreen * width, 0);
	}

	private void snapToScreen(int index)
	{
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		// The duration in ms equals the distance in pixels, so a 480-pixel snap takes 480 ms.
		int dx = index * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (index != mCurScreen)
		{
			mCurScreen = index;
			if (mListener != null)
				mListener.OnScreenChanged(getChildCount(), mCurScreen);
		}
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps requesting frames until the Scroller reports the animation finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still running is taken over at once, so the
			// moving page can be caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop)
				mDragging = true;
			break;
		default:
			mDragging = false;
			break;
		}
		// Returning true steals the gesture from the children once a horizontal move passes the
		// touch slop.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx and scrolls forward; the result is clamped
			// to 0 .. (count - 1) * width, e.g. 0 .. 960 for 3 children at width 480.
			int dx = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int max = (getChildCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, toward the previous screen.
			// Otherwise the nearest screen wins: at width 480 and scrollX 700, (700 + 240) / 480 =
			// 1. Math.max keeps a zero width from dividing by zero.
			if (velocityX > SNAP_VELOCITY)
				snapToScreen(mCurScreen - 1);
			else if (velocityX < -SNAP_VELOCITY)
				snapToScreen(mCurScreen + 1);
			else
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
