/*
 * Lists ManagerData entries that have an update, each row showing an icon, label, size and version
 * with an update or install button, an ignore button and a cancel-ignore button. getView reuses
 * rows through a ViewHolder, calls bindView to fill them and attach click listeners, and shades
 * rows alternately. refreshItemState picks which buttons are shown and enabled from fileState and
 * the isInDownload, isIgnore and isUpdataBtnRequesting flags, and each click handler calls it
 * again after acting. Ignoring moves an entry to the end of the list and cancelling moves it to
 * the front, both saved through ManagerUtil.saveDownloadData.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Common.StringUtil;
import com.sellelix.Data.ManagerData;
import com.sellelix.R;
import com.sellelix.Task.ProtocolTask;

import java.io.File;
import java.util.List;

public class UpdateAdapter extends BaseAdapter
{
	ProtocolTask task;
	
	Context mContext;
	
	LayoutInflater mInflater;
	
	/**
	 * The caller's list itself; ignore and cancel-ignore clicks reorder it in place.
	 */
	List <ManagerData>mList;
	
	
	public UpdateAdapter(Context c,List <ManagerData> arylist)
	{
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		mList = arylist;
	}
	
	@Override
	public int getCount()
    {
		// A null list shows as empty instead of failing.
		return mList == null ? 0 : mList.size();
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
		// Final so the click listeners built in bindView can read it.
		final ManagerData data = mList.get(position);
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.manageritem3,parent,false);
			
			holder = new ViewHolder();
			
			holder.icon = (ImageView)convertView.findViewById(R.id.manager_icon);			
			holder.label = (TextView)convertView.findViewById(R.id.manager_label);
			holder.size = (TextView)convertView.findViewById(R.id.manager_datasize);
			holder.version = (TextView)convertView.findViewById(R.id.manager_versionname);
			holder.button = (Button)convertView.findViewById(R.id.manager_bt);
			holder.buttonIgnore = (Button)convertView.findViewById(R.id.manager_bt1);
			// This visibility is only a starting value; refreshItemState sets it again on every
			// bind.
			holder.buttonIgnore.setVisibility(View.VISIBLE);
			holder.cancelIgnorebtn=(Button)convertView.findViewById(R.id.manager_bt2);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
        // Binding runs for new and recycled rows alike, so the listeners always capture the entry
        // at this position.
        bindView(data,holder);
        
        // Even positions get list_even_bg and odd ones list_odd_bg, e.g. rows 0 and 2 even, rows 1
        // and 3 odd.
        if((position&1) == 0)
        {
        	convertView.setBackgroundResource(R.drawable.list_even_bg);
        }
        else
        {
        	convertView.setBackgroundResource(R.drawable.list_odd_bg);
        }
		
		return convertView;
	}	
		
		private void bindView(final ManagerData data,final ViewHolder holder)
		{
			
		
			if (data.bmpPackageIcon == null)
	        {
				holder.icon.setImageResource(R.drawable.default_p_icon);
	        } 
	        else               
	        {
	           holder.icon.setImageBitmap(data.bmpPackageIcon);
	        }

	        // Falls back to the package name when no label is known.
	        holder.label.setText((data.strPackageLabel == null) ? data.strPackageName
	                : data.strPackageLabel);
	        
	        // The size is computed once from the cache, code and data sizes and stored on the
	        // entry, so later binds reuse the stored string.
	        if(data.strPackageSize==null)
	        data.strPackageSize = StringUtil
             	.resultBitTranslate((data.lCacheSize + data.lCodeSize + data.lDataSize));
	        holder.size.setText(new StringBuilder(mContext.getString(R.string.tv_package_size)).append(data.strPackageSize));

	        holder.version.setText(new StringBuilder(mContext.getString(R.string.tv_package_version2)).append(data.strManagerVersionName));
	        refreshItemState(data, holder);
	        
	        holder.buttonIgnore.setFocusable(false);
	        holder.buttonIgnore.setOnClickListener(new View.OnClickListener()
            {				
				@Override
				public void onClick(View arg0)
                {
					// Ignoring acts only while fileState is 0; in other states the click just
					// refreshes the buttons.
					if(data.fileState == 0)
					{
						IgnoreButtonClick(data);
					}
					
					refreshItemState(data, holder);
				}
			});
	        
	        holder.button.setFocusable(false);
	        holder.button.setOnClickListener(new View.OnClickListener()
            {				
				@Override
				public void onClick(View arg0)
                {
					
					// State 0 starts the update through ManagerUtil.checkAppSign; state 3 opens
					// the file whose path is filePath, fileName and fileExtName joined with no
					// separator added between them.
					if(data.fileState == 0)
					{
						ManagerUtil.checkAppSign(data, task);
					}
					else if(data.fileState == 3)
					{
						File file = new File(data.filePath + data.fileName +data.fileExtName);
					
						 ApplicationUtil.openFile(mContext,file,data);  
					}
					refreshItemState(data, holder);
				}
			});	        
	        
	        holder.cancelIgnorebtn.setFocusable(false);
	        holder.cancelIgnorebtn.setOnClickListener(new View.OnClickListener()
            {				
				@Override
				public void onClick(View arg0)
                {
					// Only an ignored entry in state 0 can be restored; it moves to the head of
					// the list, the list is redrawn and the entry is saved.
					if(data.isIgnore&&data.fileState==0)
					{
						data.isIgnore=false;
						mList.remove(data);
						mList.add(0,data);
						notifyDataSetChanged();
						ManagerUtil.saveDownloadData(data);
					}
					refreshItemState(data, holder);
				}
			});	        
		
		}
		
		
		//此方法对Button进行刷新设置操作
	    private void refreshItemState(ManagerData data,ViewHolder holder)
	    {
	        // States 0, 1 and 2 show the update label, and among their flags isInDownload is
	        // checked before isIgnore, which is checked before isUpdataBtnRequesting. A download
	        // in progress or a pending request disables update and ignore, an ignored entry shows
	        // only cancel-ignore, and otherwise both buttons are enabled.
	        if(data.fileState == 0||data.fileState == 1||data.fileState == 2)
	        {
	        	holder.button.setText(mContext.getString(R.string.bt_update));
                holder.buttonIgnore.setText(mContext.getString(R.string.bt_Ignore));
                holder.cancelIgnorebtn.setText(mContext.getString(R.string.bt_CancelIgnore));
                if(data.isInDownload)
                {System.out.println("data.isInDownload");
                	holder.button.setEnabled(false);
                	holder.buttonIgnore.setEnabled(false);
                	holder.button.setVisibility(View.VISIBLE);
                	holder.buttonIgnore.setVisibility(View.VISIBLE);
                	holder.cancelIgnorebtn.setVisibility(View.GONE);
                }
                else if(data.isIgnore)
                {System.out.println("data.isIgnore");
                	holder.button.setVisibility(View.GONE);
                	holder.buttonIgnore.setVisibility(View.GONE);
                	holder.cancelIgnorebtn.setVisibility(View.VISIBLE);
                }
                else if(data.isUpdataBtnRequesting)
                {
                	System.out.println("data.isUpdataBtnRequesting");
                	holder.button.setEnabled(false);
                	holder.buttonIgnore.setEnabled(false);
                	holder.button.setVisibility(View.VISIBLE);
                	holder.buttonIgnore.setVisibility(View.VISIBLE);
                	holder.cancelIgnorebtn.setVisibility(View.GONE);
                }
                else
                {System.out.println("refreshItemState===== else");
                	holder.button.setEnabled(true);
                	holder.buttonIgnore.setEnabled(true);
	                holder.button.setVisibility(View.VISIBLE);
	                holder.buttonIgnore.setVisibility(View.VISIBLE);
	                holder.cancelIgnorebtn.setVisibility(View.GONE);
                }
                holder.button.setBackgroundResource(R.drawable.btn_green_bg);
                holder.buttonIgnore.setBackgroundResource(R.drawable.btn_ignore_bg);
                holder.cancelIgnorebtn.setBackgroundResource(R.drawable.btn_cancelignor_bg);
	            
	        }
	        else if(data.fileState == 3)
	        {
                // State 3 shows an enabled install button, with ignore shown but disabled. Any
                // other state leaves the buttons as the recycled view last had them.
                holder.button.setText(mContext.getString(R.string.bt_install));
                holder.button.setEnabled(true);
                holder.button.setBackgroundResource(R.drawable.btn_install_bg_up);
                holder.buttonIgnore.setText(mContext.getString(R.string.bt_Ignore));
                holder.buttonIgnore.setEnabled(false);
                holder.buttonIgnore.setBackgroundResource(R.drawable.btn_ignore_bg);
                holder.cancelIgnorebtn.setVisibility(View.GONE);
                holder.button.setVisibility(View.VISIBLE);
                holder.buttonIgnore.setVisibility(View.VISIBLE);
	        }
	    }
	    
	    private void IgnoreButtonClick(ManagerData data)
	    {
	    	
			// Moving the entry to the end keeps ignored entries after the others; the change is
			// then saved and reported under IGNORE-UPDATE.
			data.isIgnore=true;
			mList.remove(data);
			mList.add(data);
			notifyDataSetChanged();
			
			ManagerUtil.saveDownloadData(data);		
        	ApplicationUtil.addReportItemData("IGNORE-UPDATE", data.strPackageName, false);			 	      
	    
	    }
		
		public class ViewHolder
		{ 
			public ImageView icon;
			
			public TextView label;		
			
			public TextView size;
		
			public TextView version;
			
			public Button button;
			
			public Button buttonIgnore;
			
			public Button cancelIgnorebtn;
			
		}
		
}
