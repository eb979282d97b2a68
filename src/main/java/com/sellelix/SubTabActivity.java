/*
 * Builds a row of radio buttons and a swipeable pager with one product list page per child tab,
 * where the tabs are read from the database for the parent tab id passed in the intent. The radio
 * listener, the pager listeners and the lifecycle methods all share iPagetSelect, the index of the
 * visible page. setTabselect moves the two image loaders from the old page to the new one. An
 * indicator image is scrolled as the pager moves. The activity registers with PageData for refresh
 * messages and unregisters when destroyed.
 */
package com.sellelix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Data.PageData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.TabData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Interface.MainInterface;
import com.sellelix.UI.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class SubTabActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		MainInterface 
{

	
	private RadioGroup mButtons;
	/**
	 * Screen size in pixels; the width positions the tab indicator image.
	 */
	int iScreenWitch, iScreenHeight;
	private ImageView imageView_TabMove;
	View subTabs;
	MyViewPager viewPager;
	final String tag = "SubTabActivity";
	
	/**
	 * One entry per tab, index-aligned with tabList and with the buttons added to mButtons.
	 */
	private ArrayList<ListCommand> listCommands = new ArrayList<ListCommand>();
	List<TabData> tabList;
	private DataBaseHelper dh;
	
	int i = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subtabs);
		// Registers for refresh callbacks; removeMainInterface in onDestroy undoes this.
		PageData.addMainInterface(this);

		String parentId = getIntent().getStringExtra("tabId");

        dh = DataBaseHelper.getInstance(this);
        // tabList drives both initRadios and setupIntent, so it must be loaded before they run.
        tabList = dh.getTabData("ctab", parentId);	
		
		initRadios();
		setupIntent();
		
	    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    
	    iScreenWitch = mDisplayMetrics.widthPixels;
	    iScreenHeight = mDisplayMetrics.heightPixels;
		
	    imageView_TabMove = (ImageView) findViewById(R.id.moveimg2);
	    viewPager = (MyViewPager) findViewById(R.id.viewpage1);
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(onPageChangeListener);
	    viewPager.setVisibility(View.VISIBLE);
	    PageData.refreshMainInterface(8, null);
	    
	    ((RadioButton)mButtons.getChildAt(0)).setChecked(true);
	    viewPager.setCurrentItem(0);
	    
	    // Initial indicator offset: on a 720-pixel-wide screen, 3 tabs give scrollTo(240, 0) and
	    // any other count gives width/4 = 180.
	    if(tabList.size() == 3)
	    	imageView_TabMove.scrollTo(iScreenWitch / tabList.size(), 0);
	    else
	    	imageView_TabMove.scrollTo(iScreenWitch / 4, 0);
	    
	    // Only the first page loads eagerly; other pages load when a scroll settles on them with
	    // an empty adapter. The code reads index 0, so it expects at least one child tab.
	    if(listCommands.get(0).listAdapter.getCount() == 0)
	    	listCommands.get(0).requestProductsData(true);

	}//onCreate
	
	@Override
	protected void onResume() 
	{
		// Re-applies the icon and single-line settings, which SettingActivity may have changed
		// while this screen was paused.
		listCommands.get(iPagetSelect).setListRequestIcon();
		listCommands.get(iPagetSelect).listAdapter.changeListLine(SettingData.setting_listview);
		
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the current page's loaders are cancelled here, because setTabselect already cancels
		// those of any page it leaves.
		if(listCommands.get(iPagetSelect).loader != null)
		{
			listCommands.get(iPagetSelect).loader.onCancelled();
			listCommands.get(iPagetSelect).loader = null;
		}
		
		if(listCommands.get(iPagetSelect).loader1 != null)
		{
			listCommands.get(iPagetSelect).loader1.onCancelled();
			listCommands.get(iPagetSelect).loader1 = null;
		}
		
		PageData.removeMainInterface(this);
	}


	/**
	 * 初始化指向控件
	 */
	private void initRadios() {
		String radioId;
		String radioTitle;
		subTabs = findViewById(R.id.sub_radios);
		
		// Weight 1.0 on every button shares the row width equally among the tabs.
		RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		mButtons = (RadioGroup) findViewById(R.id.sub_radios);
		
		for (TabData tabdata  : tabList) 
		{
			radioId = tabdata.id;
			radioTitle = tabdata.name;
			mButtons.addView(getRadioButton(radioId, radioTitle),param);
		}

	}

	/**
	 * 实例化指向按钮
	 */
	private RadioButton getRadioButton(String mId, String mtext) {
		LayoutInflater mInflater = getLayoutInflater();

		View view = mInflater.inflate(R.layout.subtab, null);
		// 只需要布局中的RadioButton
		RadioButton tempButton = (RadioButton) view
				.findViewById(R.id.radioButton);

		// The tab id becomes the button id so onCheckedChanged can map a button back to its tab;
		// parseInt throws NumberFormatException if the id is not a decimal integer.
		tempButton.setId(Integer.parseInt(mId));
		tempButton.setText(mtext);
		tempButton.setOnCheckedChangeListener(this); // 设置监听事件

		return tempButton;
	}
	
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return listCommands.size();
		}

		@Override
		public void destroyItem(View v, int position, Object object) {
			Log.d("MyViewPager","destroyItem");
			((ViewPager) v).removeView(listCommands.get(position).listcontent);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(listCommands.get(position).listcontent, 0);
			
			// Hides the list while its adapter is empty.
			if(listCommands.get(position).listAdapter.isEmpty())
			{
				listCommands.get(position).listView.setVisibility(View.GONE);
			}
			return listCommands.get(position).listcontent;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			System.out.println("restoreState");
		}

		@Override
		public Parcelable saveState() {
			System.out.println("Parcelable");
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}; // pagerAdapter
	
	/**
	 * Shared by the radio listener, the pager listener, onResume, onDestroy and refresh to find
	 * the visible page's ListCommand.
	 */
	private int iPagetSelect = 0;
	/**
	 * 为每个tab创建列表
	 */
	private void setupIntent() {

		for (TabData tabdata  : tabList) 
		{
			String radioId = tabdata.id;
			String radioTitle = tabdata.name;
			// Each tab gets its own inflated products layout, kept for the life of the activity
			// and reused by instantiateItem.
			ListCommand commond = new ListCommand(this, "serlist", radioTitle, radioId, 
					" ", 0, LayoutInflater.from(this).inflate(R.layout.products, null));
			
			listCommands.add(commond);
			
		}
	}//setupIntent

	

	// 关于RadioButton事件监听
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			System.out.println("buttonView.getId()==========="+buttonView.getId());
			// Maps the checked button back to its page, e.g. button id 12 matches the tab whose id
			// is "12"; if that tab is at index 2, page 2 is shown.
			for(int i = 0; i < tabList.size(); i++)
			{
				TabData tabdata  = tabList.get(i);
				String id = tabdata.id;
				if (Integer.toString(buttonView.getId()).equals(id)) 
				{
					System.out.println("buttonView.getId()==========="+i);
					iPagetSelect = i;
					viewPager.setCurrentItem(iPagetSelect);
					setTabselect(iPagetSelect);
				}
			}
		}
	}
	
	private void setTabselect(int index)
	{
		Log.d("setTabselect","setTabselect");

		// Cancels the loaders of the page being left, while iPagetSelect still points at it, so
		// only the newly selected page holds loaders.
		if(listCommands.get(iPagetSelect).loader != null)
		{
			listCommands.get(iPagetSelect).loader.onCancelled();
			listCommands.get(iPagetSelect).loader = null;
		}
		
		if(listCommands.get(iPagetSelect).loader1 != null)
		{
			listCommands.get(iPagetSelect).loader1.onCancelled();
			listCommands.get(iPagetSelect).loader1 = null;
		}
		
		iPagetSelect = index;
		listCommands.get(iPagetSelect).loader = new AsyncImageLoader(this);
		listCommands.get(iPagetSelect).loader1 = new AsyncImageLoader(this);
		listCommands.get(iPagetSelect).setListRequestIcon();
	}
	


	
	// 顶部tab ViewPager滑动事件
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			System.out.println("onPageSelected=="+position);
			setTabselect(position);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			System.out.println("arg2" + positionOffsetPixels);
			
			// The indicator follows the finger; with 3 tabs, a 720-pixel width, position 1 and a
			// 300-pixel offset, scrollTo(-(0 * 240 + 100), 0) = scrollTo(-100, 0).
			if(tabList.size() == 3)
				imageView_TabMove.scrollTo(-((position - 1) * (iScreenWitch / 3) + positionOffsetPixels / 3), 0);
			else
			{
				// With another tab count, steps are width/4 and position 1 is treated as 2, e.g.
				// width 720 at position 0 with no offset gives scrollTo(180, 0).
				if(position == 1)
					position = 2;

				imageView_TabMove.scrollTo(-(((position - 1)) * (iScreenWitch / 4) + positionOffsetPixels / 2), 0);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			System.out.println("onPageScrollStateChanged=="+state);

			
			// State 0 is ViewPager.SCROLL_STATE_IDLE; once a swipe settles, the matching radio
			// button is checked and an empty page requests its data.
			if (state == 0) 
			{
				System.out.println("listCommands.get(iPagetSelect).listAdapter=="+
				listCommands.get(iPagetSelect).listAdapter.isEmpty());
				
				((RadioButton) mButtons.getChildAt(iPagetSelect)).setChecked(true);
				if(listCommands.get(iPagetSelect).listAdapter.getCount() == 0)
					listCommands.get(iPagetSelect).requestProductsData(true);
			}						
		}
	};

	
//菜单	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// A menu needs at least one item to open; onMenuOpened shows a popup instead and returns
		// false, so the system menu is not displayed.
		menu.add("menu");
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
		AppStoreUtil.onPopupWindowOpened(1, getLayoutInflater(), this, findViewById(R.id.sublaout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		boolean result =false;
		// Back opens a centered popup instead of closing the activity; returning true consumes the
		// key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AppStoreUtil.onPopupWindowOpened(2, getLayoutInflater(), this, findViewById(R.id.sublaout), Gravity.CENTER, 0, 0);
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}

	
	
	@Override
	public void refresh(int msg, String data) {

		  // Codes 1 and 3 recheck product status on the visible page's adapter, with or without
		  // the given data, and 4 closes the activity; other codes are ignored.
		  switch ( msg )
		  {
		  	case 1:
		  		AppStoreUtil.checkProductStatus(listCommands.get(iPagetSelect).listAdapter,data);
		  		break;
		  	case 3:
		  		AppStoreUtil.checkProductStatus(listCommands.get(iPagetSelect).listAdapter);
		  		break;

			case 4:
			  finish();
			  break;
		  }

	}

	@Override
	public void init() {
		
	}


}//SubTabActivity
