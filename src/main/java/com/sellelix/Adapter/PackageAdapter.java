/*
 * Lists installed packages with icon, label, formatted size, version and an uninstall button.
 * getView recycles manageritem1 rows through a ViewHolder, and bindView fills them, storing the
 * formatted size back into the ManagerData so later binds reuse it. The button checks through
 * PackageManager whether the package is still installed. If it is, ApplicationUtil starts the
 * uninstall; if not, ManagerUtil drops the record. refreshItemState then sets the button text and
 * background.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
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

import java.util.List;

public class PackageAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	List<ManagerData> mList;

	public PackageAdapter( Context context, List<ManagerData> list )
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	public ManagerData getItem( int position )
	{
		return mList.get(position);
	}

	public long getItemId( int position )
	{
		return position;
	}

	public int getItemViewType( int position )
	{
		return mList.get(position).iLayoutType;
	}

	public int getViewTypeCount()
	{
		return 1;
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewHolder holder = null;
		final ManagerData data = mList.get(position);

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.manageritem1, parent, false);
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

		bindView(data, holder);

		// Alternating backgrounds, set on every bind so that recycled rows do not keep their old
		// one.
		if ((position & 1) == 0)
			convertView.setBackgroundResource(R.drawable.list_even_bg);
		else
			convertView.setBackgroundResource(R.drawable.list_odd_bg);

		return convertView;
	}

	private void bindView( final ManagerData data, final ViewHolder holder )
	{
		if (data.bmpPackageIcon == null)
			holder.icon.setImageResource(R.drawable.default_p_icon);
		else
			holder.icon.setImageBitmap(data.bmpPackageIcon);

		// Falls back to the package name when no label is known.
		holder.label.setText(data.strPackageLabel == null ? data.strPackageName : data.strPackageLabel);
		

		// Formats the size only once and caches it on the data object, so later changes to the
		// byte counts are not shown unless strPackageSize is reset to null.
		if( data.strPackageSize == null)
			data.strPackageSize = StringUtil.resultBitTranslate(data.lCacheSize + data.lCodeSize + data.lDataSize);
		
		holder.size.setText(mContext.getString(R.string.tv_package_size) + data.strPackageSize );
		holder.version.setText(mContext.getString(R.string.tv_package_version)+ data.strPackageVersionName);

		refreshItemState(data, holder);

		holder.button.setFocusable(false);
		// A fresh listener on each bind ties a recycled row's button to the package shown now.
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick( View v )
			{
				try
				{
					// Used only as an existence check: NameNotFoundException means the package is
					// no longer installed.
					mContext.getPackageManager().getPackageInfo(data.strPackageName,
							PackageManager.GET_ACTIVITIES);
					ApplicationUtil.unInstall(mContext, data.strPackageName);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
					// Builds a new ManagerData from just the package name to remove the entry.
					ManagerUtil.removePackage(mContext,
							ManagerUtil.createManagerData(data.strPackageName));
				}
			}
		});
	}

	private void refreshItemState( ManagerData data, ViewHolder holder )
	{
		// The text is always the uninstall label; fileState values 0 to 6 all set the same
		// background, and any other value keeps the background from an earlier bind.
		holder.button.setText(mContext.getString(R.string.bt_uninstall));

		if (data.fileState == 0)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
		else if (data.fileState == 1)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
		else if (data.fileState == 2)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
		else if (data.fileState == 3)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
		else if (data.fileState == 4)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
		else if (data.fileState == 5)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
		else if (data.fileState == 6)
		{
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}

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
