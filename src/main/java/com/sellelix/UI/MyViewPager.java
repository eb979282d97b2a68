/*
 * Adds nothing to ViewPager; only the constructor used when it is inflated from layout XML.
 */
package com.sellelix.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of SubTabActivity: one page per sub tab.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
