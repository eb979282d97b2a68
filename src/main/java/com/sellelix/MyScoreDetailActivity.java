/*
 * Shows two swipeable pages, an income list and a consume list, and keeps them in step with two
 * tab radio buttons. onCreate binds the views first, then builds the pages, then attaches the
 * listeners, and that order matters. Checking a tab moves the ViewPager to that page. Swiping to a
 * page checks its tab, which fires onCheckedChanged and sets the same page again. The income page
 * is refreshed once at setup, and the consume page is refreshed every time its tab becomes
 * checked. Both pages cancel their tasks when the activity is destroyed.
 */
package com.sellelix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.sellelix.UI.MyScoreDetailRelaytivelayout;

import java.util.ArrayList;

public class MyScoreDetailActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageButton imtRevert;
	private RadioButton radScoreIncome, radScoreCost;
	private MyScoreDetailRelaytivelayout layout_income, layout_cost;
	private ViewPager viewPager;
	private ArrayList<View> aViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscoredetail);
		FindWayByIds();
		InitData();
		SetOnclick();
	}

	private void FindWayByIds() {
		imtRevert = (ImageButton) findViewById(R.id.activitymyscoredetail_itlelayout_revert);
		radScoreCost = (RadioButton) findViewById(R.id.activitymyscoredetail_subtab2);
		radScoreIncome = (RadioButton) findViewById(R.id.activitymyscoredetail_subtab1);
		// A transparent button drawable hides the radio circle, so each tab shows only its own
		// background and text.
		radScoreCost.setButtonDrawable(android.R.color.transparent);
		radScoreIncome.setButtonDrawable(android.R.color.transparent);
		viewPager = (ViewPager) findViewById(R.id.activitymyscoredetail_viewpager);
	}

	private void InitData() {
		// The tabs have no check listener yet, so this only marks the income tab. That is why the
		// income page is refreshed directly below instead of through onCheckedChanged.
		radScoreIncome.setChecked(true);
		layout_income = new MyScoreDetailRelaytivelayout(this, "INCOME");
		layout_cost = new MyScoreDetailRelaytivelayout(this, "CONSUME");
		layout_income.doRefreshFirst();
		aViews = new ArrayList<View>();
		aViews.add(layout_income);
		aViews.add(layout_cost);
		// Page 0 is the income layout and page 1 the cost layout; the tab handlers depend on these
		// indexes.
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(pageChange);
	}

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {

			return aViews.size();
		}

		// Removes the view kept in aViews; the two views are reused and never rebuilt.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(aViews.get(position));
		}

		// Adds the stored view for this position to the pager and returns that same view as the
		// page key.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(aViews.get(position));// 添加并显示对应的view
			System.out.println("positionposition" + position);
			return aViews.get(position);
		}

	};

	ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Checking a tab here calls onCheckedChanged, so selecting page 1 by swiping also
			// calls doRefreshFirst on the cost layout.
			switch (position) {
			case 0:
				radScoreIncome.setChecked(true);
				break;
			case 1:
				radScoreCost.setChecked(true);
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void SetOnclick() {
		imtRevert.setOnClickListener(this);
		radScoreCost.setOnCheckedChangeListener(this);
		radScoreIncome.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other clicked view is ignored.
		if (v.getId() == imtRevert.getId()) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView.getId() == radScoreIncome.getId()) {
				viewPager.setCurrentItem(0);
			} else if (buttonView.getId() == radScoreCost.getId()) {
				// This runs each time the cost tab becomes checked, whether by a tap or a swipe,
				// not only the first time.
				layout_cost.doRefreshFirst();
				viewPager.setCurrentItem(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both pages' tasks are cancelled before the activity is torn down.
		layout_cost.doCancleTask();
		layout_income.doCancleTask();
		super.onDestroy();
	}

}
