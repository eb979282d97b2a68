/*
 * Shows each SettingData as a row with a name, detail text and a checkbox. Checkbox changes are
 * written back into the entry and persisted through SettingActivity.saveSettingData.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sellelix.Data.SettingData;
import com.sellelix.R;
import com.sellelix.ui.SettingActivity;

import java.util.List;

public class SettingList extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Static, so every instance reads and updates the list passed to the most recently constructed
	 * adapter.
	 */
	private static List<SettingData> mList;

	public SettingList(Context mContext, List<SettingData> mList) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
		SettingList.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View list = mInflater.inflate(R.layout.setting_layout, null);
		
		TextView name = (TextView)list.findViewById(R.id.setting_name);
		TextView info = (TextView)list.findViewById(R.id.setting_detail);
		CheckBox value = (CheckBox)list.findViewById(R.id.setting_check);
		
		name.setText(mList.get(position).name);
		info.setText(mList.get(position).info);
		// The value is set before the listener is attached, so binding the initial value does not
		// trigger a save.
		value.setChecked(mList.get(position).value);
		// A focusable checkbox inside a ListView row would take focus from the row and stop the
		// row's own item click from firing.
		value.setFocusable(false);
		
		value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			public void onCheckedChanged(CompoundButton button, boolean value) {
				mList.get(position).value = value;
				SettingActivity.saveSettingData(mList.get(position));
			}
			
		});
		
		 list.setBackgroundResource(R.drawable.list_even_bg);
		
		return list;
	}
}
