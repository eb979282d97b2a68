/*
 * Shows six on/off settings as a list, loads them from the private "config2" preferences into
 * static fields of SettingData when the screen opens, and writes those fields back when the
 * activity is destroyed. Tapping a row flips its value, updates the row's checkbox and copies
 * every row into the static fields through setData. Because of this, other screens read
 * SettingData and see a change at once, before it is saved.
 */
package com.sellelix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sellelix.Adapter.SettingAdapter;
import com.sellelix.Data.SettingData;
import com.sellelix.Interface.InitInterface;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements InitInterface{

	
    
    private ListView mListView; 
	private SettingAdapter mAdapter;
	/**
	 * Holds the six rows in a fixed order; setData reads them by index, so the add order in
	 * initViewsValue must match indices 0 to 5 there.
	 */
	List<SettingData> mList;
	
	/**
	 * Set in initViewsValue and used in onDestroy to reach the same preferences file.
	 */
	private SettingActivity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Order matters: initViewsValue needs the list view found by initFindViews, and
		// initViewsEvent needs mList, which initViewsValue builds.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	public void initFindViews() 
	{
		mListView = (ListView) findViewById(R.id.setting_listview);
	}

	@Override
	public void initViewsValue() 
	{
		mActivity = this;
		
		SharedPreferences sharedata = getSharedPreferences("config2",MODE_PRIVATE);
		
		// Defaults apply when a key is absent, e.g. on first launch update, notify, icon and
		// screenshots are on, while download bell and single-line list are off.
		SettingData.setting_update = 	sharedata.getBoolean("setting_update", true);
		SettingData.setting_notify = 	sharedata.getBoolean("setting_notify", true);
		SettingData.setting_downloadbell = 	sharedata.getBoolean("setting_downloadbell", false);
		
		SettingData.setting_downloadicon = 	sharedata.getBoolean("setting_downloadicon", true);
		SettingData.setting_screenshots = 	sharedata.getBoolean("setting_screenshots", true);
		SettingData.setting_listview = 	sharedata.getBoolean("setting_listview", false);

		// Rows 0 to 5 are update, notify, download bell, icon, screenshots and list view, matching
		// the index mapping in setData.
		mList = new ArrayList <SettingData>();

		mList.add(new SettingData("版本更新", "update", "已安装软件/游戏有新版本时自动提示", SettingData.setting_update));
		mList.add(new SettingData("升级铃声", "notify", "有升级提示时伴随铃声", SettingData.setting_notify));
		mList.add(new SettingData("下载铃声", "downloadbell", "下载完成时伴随铃声", SettingData.setting_downloadbell));	
		mList.add(new SettingData("加载图标", "icon", "列表中加载软件/游戏图标", SettingData.setting_downloadicon));
		mList.add(new SettingData("加载截图", "screenshots", "详情页中加载软件/游戏截图", SettingData.setting_screenshots));
		mList.add(new SettingData("单行列表", "listview", "列表为单行显示", SettingData.setting_listview));

		mAdapter = new SettingAdapter(this, mList);
		
		mListView.setAdapter(mAdapter);
		mListView.setFocusable(false);
		
	}

	@Override
	public void initViewsEvent() 
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> p, View v, int id,long rowId) 
			{
				
				// Here id is the tapped row's position; the checkbox in that row's view is set
				// directly so the screen matches the flipped value without notifying the adapter.
				mList.get(id).value = !mList.get(id).value;
				((CheckBox)v.findViewById(R.id.setting_check)).setChecked(mList.get(id).value);
				
				// Static fields change immediately on each tap; preferences only change in
				// onDestroy.
				setData();
			}
			
		});
	}


    private void setData()
    {
    	SettingData.setting_update = mList.get(0).value;
    	SettingData.setting_notify = mList.get(1).value;
    	SettingData.setting_downloadbell = mList.get(2).value;    	
    	SettingData.setting_downloadicon = mList.get(3).value;
    	SettingData.setting_screenshots = mList.get(4).value;
    	SettingData.setting_listview = mList.get(5).value;
    }
	
    @Override 
    protected void onDestroy() 
    { 
    	// Uses the same file name and keys as initViewsValue, so saved values are the ones read
    	// back next time.
    	SharedPreferences sharedata = mActivity.getSharedPreferences("config2", 
    			mActivity.MODE_PRIVATE);  
    	
    	
    	SharedPreferences.Editor dataEditor = sharedata.edit();//获取编辑器
    	
    	dataEditor.putBoolean("setting_update", SettingData.setting_update);
    	dataEditor.putBoolean("setting_notify", SettingData.setting_notify); 
    	dataEditor.putBoolean("setting_downloadbell", SettingData.setting_downloadbell);  
    	dataEditor.putBoolean("setting_downloadicon", SettingData.setting_downloadicon);  
    	dataEditor.putBoolean("setting_screenshots", SettingData.setting_screenshots); 
    	dataEditor.putBoolean("setting_listview", SettingData.setting_listview); 

    	// commit writes synchronously before the activity finishes tearing down.
    	dataEditor.commit();

        super.onDestroy(); 
        
    } 	

}
