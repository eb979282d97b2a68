/*
 * Shows a list of SettingData rows, each with a name, a detail line and a check box, and writes
 * every check-box change back into its row and then into the static SettingData setting_ fields.
 * The list given to the constructor or to setAdapterData is held directly, so check-box edits also
 * change the caller's list. getView builds rows with a ViewHolder and binds the check-box listener
 * again on every call.
 */
package com.sellelix.Adapter;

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

import java.util.List;

public class SettingAdapter extends BaseAdapter
{
	Context mContext;
	
	LayoutInflater mInflater;
	
	List <SettingData>mList;
	
	public SettingAdapter(Context c,List <SettingData> arylist)
	{
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		mList = arylist;
	}
	
	public void setAdapterData(List <SettingData>arylist)
	{
		// A null list is ignored, so the previous list and its rows stay shown.
		if(arylist != null)
		{
			mList = arylist;
			notifyDataSetChanged();
		}
		
	}
	
	@Override
	public int getCount()
    {
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
    {
		return position;
	}
	

	
	@Override
	public int getItemViewType(int position)
	{
		return mList.get(position).iLayoutType;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}
	
	
	@Override
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		SettingData data = mList.get(position);
		
		if(convertView == null)
		{
			// Only layout type 3 has a layout to inflate here.
			switch(data.iLayoutType)
	        {                 
                case 3:
                {
                	convertView = mInflater.inflate(R.layout.settingitem1,parent,false);
                } 
                break;              
	        }			
			
			holder = new ViewHolder();
			
			holder.name = (TextView)convertView.findViewById(R.id.setting_name);			
			holder.info = (TextView)convertView.findViewById(R.id.setting_detail);
			holder.value = (CheckBox)convertView.findViewById(R.id.setting_check);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
        switch(data.iLayoutType)
        {                 
            case 3:
            {            	
            	holder.name.setText(mList.get(position).name);            	
            	holder.info.setText(mList.get(position).info);
            	// The old listener is cleared before setChecked because a recycled view still
            	// carries the listener of its previous row, and setChecked would fire it and copy
            	// this row's value into that row.
            	holder.value.setOnCheckedChangeListener(null);
            	holder.value.setChecked(mList.get(position).value);
            	holder.value.setFocusable(false);
            	// Captured as final so the listener updates the row it was bound for, not whatever
            	// row the view shows later.
            	final int index = position;
            	holder.value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
                    {
						mList.get(index).value = isChecked;
						setData();
					}
				});
            } 
            break;              
        }
		
        
		return convertView;
	}
	
	private void setData()
	{
		// Positions 0 to 5 map onto six fixed settings, so the list must hold at least six rows in
		// exactly this order; one check-box change rewrites all six fields.
		SettingData.setting_update = mList.get(0).value;
		SettingData.setting_notify = mList.get(1).value;
		SettingData.setting_downloadbell = mList.get(2).value;
		SettingData.setting_downloadicon = mList.get(3).value;
		SettingData.setting_screenshots = mList.get(4).value;
		SettingData.setting_listview = mList.get(5).value;
		
	}
	
	
	
	public class ViewHolder
	{ 
		public TextView name;
		
		public TextView info;		
		
		public CheckBox value;
	}
}
