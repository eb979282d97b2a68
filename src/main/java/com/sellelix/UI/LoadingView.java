/*
 * run() shows one frame, advances the index with wraparound and reposts itself, so the frames loop
 * until the view is detached.
 */
package com.sellelix.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that cycles through the frames it is given, one frame per duration.
 */
public class LoadingView extends ImageView implements Runnable {

	private int[] resIds;
	private int duration = 100;
	private int index;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResources(int[] resIds) {
		this.resIds = resIds;
		index = 0;
		// Any pending frame is removed first, so only one loop runs after the frames are replaced.
		removeCallbacks(this);
		run();
	}

	public void setDuration(int duration) {
		// In milliseconds; it takes effect from the next posted frame.
		this.duration = duration;
	}

	public void run() {
		if (resIds == null || resIds.length == 0)
			return;
		setImageResource(resIds[index]);
		index = (index + 1) % resIds.length;
		postDelayed(this, duration);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
