/*
 * Draws mCount copies of one bitmap in a centered row, using the second bitmap at index mSelect.
 * Count and spacing come from attributes or setters. The setters that change the size request a
 * layout as well as a redraw, while setSelect only redraws.
 */
package com.sellelix.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sellelix.R;

/**
 * 截图位置指示：一排圆点，选中的一个用另一张图
 */
public class ImageSelecter extends View
{
	private Bitmap mNormal;
	private Bitmap mSelected;
	private int mSpacing;
	private int mCount;
	private int mSelect;

	public ImageSelecter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageSelecter);
		mSpacing = a.getDimensionPixelSize(R.styleable.ImageSelecter_spacing, 0);
		mCount = a.getInt(R.styleable.ImageSelecter_num, 0);
		a.recycle();
	}

	public void setImageBitmap(Bitmap normal, Bitmap selected)
	{
		mNormal = normal;
		mSelected = selected;
		requestLayout();
		invalidate();
	}

	public void setSpacing(int spacing)
	{
		mSpacing = spacing;
		requestLayout();
		invalidate();
	}

	public void setChildCount(int count)
	{
		mCount = count;
		requestLayout();
		invalidate();
	}

	public void setSelect(int index)
	{
		mSelect = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = 0, h = 0;
		if (mNormal != null && mCount > 0)
		{
			// For example, 4 dots 10 px wide with spacing 6 give 4*10 + 3*6 = 58. The height is
			// the taller of the two bitmaps, and resolveSize then fits both to the parent's spec.
			w = mCount * mNormal.getWidth() + (mCount - 1) * mSpacing;
			h = Math.max(mNormal.getHeight(), mSelected == null ? 0 : mSelected.getHeight());
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mNormal == null || mCount <= 0)
			return;
		int total = mCount * mNormal.getWidth() + (mCount - 1) * mSpacing;
		int x = (getWidth() - total) / 2;
		for (int i = 0; i < mCount; i++)
		{
			// An mSelect outside 0..mCount-1 leaves every dot normal. The step always uses the
			// normal bitmap's width, even after drawing the selected one.
			Bitmap bm = (i == mSelect && mSelected != null) ? mSelected : mNormal;
			canvas.drawBitmap(bm, x, (getHeight() - bm.getHeight()) / 2, null);
			x += mNormal.getWidth() + mSpacing;
		}
	}
}
