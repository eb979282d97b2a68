/*
 * Adds only a package-private step method for the banner.
 */
package com.sellelix.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * The ad banner: a Gallery that ListCommand and ProductsList advance one ad at a time, calling
 * moveNext by reflection.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean moveNext() {
		// Sends Gallery the right-arrow key, which moves its selection to the next item; the
		// result is whatever onKeyDown returns.
		return onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
}
