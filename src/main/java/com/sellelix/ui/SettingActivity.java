/*
 * Shows four on/off options in a list. A tap flips one, redraws the list, writes it to the
 * "setting" preferences and mirrors it into the static SettingData fields that other code reads.
 * If HomePageActivity.HomePage is null, it resets PageData_homeData.isfirst and finishes without
 * building a screen.
 */
package com.sellelix.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataAdapter.SettingList;
import com.sellelix.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity
{
	public static SettingActivity mActivity;
	SettingList listAdapter;
	ListView listView;
	static List<SettingData> list;
	static SharedPreferences.Editor dataEditor;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Leaves mActivity and dataEditor unset, so saveSettingData must not run after this
		// branch.
		if(HomePageActivity.HomePage==null)
		{
			PageData_homeData.isfirst=0;
			SettingActivity.this.finish();
		}
		else
		{
			mActivity=this;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);		
			setContentView(R.layout.setting);
			
			listView=(ListView)findViewById(R.id.setting_listview);
			
			SharedPreferences dataPreferences=getSharedPreferences("setting", 0);
			dataEditor=dataPreferences.edit();
			
			setData();
			
			listAdapter=new SettingList(this,list);
			listView.setAdapter(listAdapter);
			listView.setFocusable(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
				{				
					((SettingData)listAdapter.getItem(position)).value=!((SettingData)listAdapter.getItem(position)).value;
					listAdapter.notifyDataSetChanged();
					saveSettingData((SettingData)listAdapter.getItem(position));
				}	
			});
		}
	}
	
	/**
	 * Needs dataEditor from onCreate. The key is data.type; a type other than the four listed is
	 * stored but changes no static field.
	 */
	public static void saveSettingData(SettingData data)
	{
		dataEditor.putBoolean(data.type, data.value);
		dataEditor.commit();
		if(data.type.equals("update"))
			SettingData.update=data.value;
		else if(data.type.equals("notify"))
			SettingData.notify=data.value;
		else if(data.type.equals("icon"))
			SettingData.icon=data.value;
		else if(data.type.equals("screenshots"))
			SettingData.screenshots=data.value;
	}	
	
	/**
	 * Rebuilds the static list from the SettingData fields. Its order fixes positions, and entry 0
	 * must stay "update" for checkUpdate.
	 */
	private void setData()
	{
		list=new ArrayList<SettingData>();
		list.add(new SettingData("版本更新", "update", "已安装软件/游戏有新版本时自动提示", SettingData.update));
		list.add(new SettingData("通知铃声", "notify", "收到通知时伴随铃声", SettingData.notify));
		list.add(new SettingData("加载图标", "icon", "列表中加载软件/游戏图标", SettingData.icon));
		list.add(new SettingData("加载截图", "screenshots", "详情页中加载软件/游戏截图", SettingData.screenshots));
	}	
	
	public static void checkUpdate()
	{
		// Needs setData to have run; list is null before that.
		boolean checkUpdate=list.get(0).value;
	}
}
