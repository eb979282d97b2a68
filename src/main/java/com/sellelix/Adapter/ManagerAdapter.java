/*
 * Lists two kinds of rows in one view, installed packages and manager entries, chosen per item by
 * iLayoutType. getItemViewType maps types 1 and 2 to view types 0 and 1, so the list only hands
 * back a recycled row of the same kind. getView then inflates manageritem1 or manageritem2 to
 * match and caches the child views in a ViewHolder. Rows come from setAdapterData, which swaps in
 * the caller's list.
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

import com.sellelix.Data.ManagerData;
import com.sellelix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for installed packages (iLayoutType 1) and manager entries (iLayoutType 2). The view type
 * is iLayoutType minus one.
 */
public class ManagerAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	List<ManagerData> mList;

	public ManagerAdapter( Context context )
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// mList is still null at this point, so the adapter always starts with an empty list and
		// getCount returns 0 before any data is set.
		if (mList == null)
			mList = new ArrayList<ManagerData>();
	}

	/**
	 * A null argument is ignored, which keeps the current rows and skips the redraw.
	 */
	public void setAdapterData( List<ManagerData> list )
	{
		if (list != null )
		{
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		return mList.size();
	}

	public Object getItem( int position )
	{
		return mList.get(position);
	}

	public long getItemId( int position )
	{
		return position;
	}

	public int getItemViewType( int position )
	{
		return mList.get(position).iLayoutType - 1;
	}

	public int getViewTypeCount()
	{
		return 2;
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewHolder holder = null;
		final ManagerData data = mList.get(position);

		if (convertView == null)
		{
			if (data.iLayoutType == 1)
				convertView = mInflater.inflate(R.layout.manageritem1, parent, false);
			else if (data.iLayoutType == 2)
				convertView = mInflater.inflate(R.layout.manageritem2, parent, false);

			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.manager_icon);
			holder.label = (TextView)convertView.findViewById(R.id.manager_label);
			holder.size = (TextView)convertView.findViewById(R.id.manager_datasize);
			holder.version = (TextView)convertView.findViewById(R.id.manager_versionname);
			holder.button = (Button)convertView.findViewById(R.id.manager_bt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		if (data.iLayoutType == 1)
		{
			if (data.bmpPackageIcon == null)
				holder.icon.setImageResource(R.drawable.default_p_icon);
			else
				holder.icon.setImageBitmap(data.bmpPackageIcon);

			// Falls back to the package name when no label is known.
			holder.label.setText(data.strPackageLabel == null ? data.strPackageName
					: data.strPackageLabel);
			// Shows the raw sum of code, data and cache sizes with no unit formatting; e.g. 1000,
			// 2000 and 500 display as 3500.
			holder.size.setText(String.valueOf(data.lCodeSize + data.lDataSize + data.lCacheSize));
			holder.version.setText(data.strPackageVersionName);
			// Both row kinds hide the button, so these rows have no action.
			holder.button.setVisibility(View.GONE);
		}
		else if (data.iLayoutType == 2)
		{
			if (data.bmpManagerIcon == null)
				holder.icon.setImageResource(R.drawable.default_p_icon);
			else
				holder.icon.setImageBitmap(data.bmpManagerIcon);

			holder.label.setText(data.strManagerName);
			// Manager rows set only the icon and label; the size and version views keep whatever
			// the layout or an earlier bind left in them.
			holder.button.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder
	{
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView version;
		public Button button;
	}

}
