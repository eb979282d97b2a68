/*
 * Horizontal scroller that shows or hides two arrow ImageViews as its position changes.
 * setLeftButton and setRightButton must be called before the first computeScroll, which uses both.
 * On each scroll step it records the offset, then hides the left arrow near the start and the
 * right arrow at the end.
 */
package com.sellelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.sellelix.R;

public class IGHorizontalView extends HorizontalScrollView {
	private int totalPos, currentPos;
	private ImageView _bt_left, _bt_right;

	public IGHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void computeScroll() {
		// totalPos就是移动的最大距离
		currentPos = this.computeHorizontalScrollOffset();
		totalPos = this.computeHorizontalScrollRange();
		super.computeScroll();

		// The left arrow disappears within 20 pixels of the start, not only at exactly zero.
		if (currentPos  < 20) {
			_bt_left.setVisibility(View.INVISIBLE);
			_bt_left.setImageResource(R.drawable.info_left);
		} else {
			_bt_left.setImageResource(R.drawable.info_left);
			_bt_left.setVisibility(View.VISIBLE);
		}
		// Example: range 800 and width 320 hide the right arrow once the offset reaches 480.
		if (currentPos >= totalPos - this.getWidth()) {
			_bt_right.setVisibility(View.INVISIBLE);
			_bt_right.setImageResource(R.drawable.info_right);
		} else {
			_bt_right.setImageResource(R.drawable.info_right);
			_bt_right.setVisibility(View.VISIBLE);
		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
    /**
     * Offset captured at the last computeScroll, not read live.
     */
    public int GetOffset(){
    	return currentPos;
    }
	public void setLeftButton(ImageView bt1){
		_bt_left = bt1;
	}
	public void setRightButton(ImageView bt2){
		_bt_right = bt2;
	}
}
