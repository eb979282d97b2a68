/*
 * Shows download entries as rows with icon, name, size, progress, a state label and one action
 * button. getView recycles manageritem2 rows through a ViewHolder, and bindView fills the fixed
 * fields and installs the button's click listener. refreshItemState turns each entry's fileState
 * and fileOperation pair into label text, colour and button look. The click handler asks
 * ManagerUtil to start, pause or remove a download, or opens the finished file, and then reruns
 * refreshItemState on the same holder so the row changes at once. The caller's list is kept by
 * reference, not copied.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.FileUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.ManagerData;
import com.sellelix.R;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	List<ManagerData> mList;

	public DownloadAdapter( Context context, List<ManagerData> list )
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
			convertView = mInflater.inflate(R.layout.manageritem2, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.manager_icon);
			holder.label = (TextView)convertView.findViewById(R.id.manager_label);
			holder.size = (TextView)convertView.findViewById(R.id.manager_datasize);
			holder.state = (TextView)convertView.findViewById(R.id.manager_state);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.manager_progress);
			holder.button = (Button)convertView.findViewById(R.id.manager_bt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		bindView(data, holder);

		// Alternates row backgrounds, so positions 0 and 2 get the even drawable and 1 and 3 the
		// odd one. It is set on every bind because a recycled row would otherwise keep its
		// previous background.
		if ((position & 1) == 0)
			convertView.setBackgroundResource(R.drawable.list_even_bg);
		else
			convertView.setBackgroundResource(R.drawable.list_odd_bg);

		return convertView;
	}

	private void bindView( final ManagerData data, final ViewHolder holder )
	{
		if (data.bmpManagerIcon == null)
			holder.icon.setImageResource(R.drawable.default_p_icon);
		else
			holder.icon.setImageBitmap(data.bmpManagerIcon);

		holder.label.setText(data.strManagerName);
		holder.size.setText("\u5927\u5c0f\uff1a" + data.strManagerMade);
		// Secondary progress is the percent downloaded, multiplied by 100 as a long before
		// dividing; e.g. 512 of 2048 bytes gives 25. A fileSize of zero gives 0 instead of a
		// division by zero.
		holder.progress.setSecondaryProgress(data.fileSize == 0 ? 0
				: (int)(data.fileDownloadSize * 100L / data.fileSize));

		refreshItemState(data, holder);

		// Kept unfocusable so the button does not take focus away from the list row it sits in.
		holder.button.setFocusable(false);
		// A fresh listener replaces the previous one on each bind, so a recycled row's button acts
		// on the entry now shown in it.
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick( View v )
			{
				// states 0..2: not yet finished, the button follows the current download operation
				if (data.fileState == 0
						|| data.fileState == 1
						|| data.fileState == 2)
				{
					if (data.fileOperation == 0)
					{
						ManagerUtil.startDownlaod(data);
					}
					else if (data.fileOperation == 1)
					{
						ManagerUtil.pauseDownload(data);
					}
					else if (data.fileOperation == 2)
					{
						ManagerUtil.startDownlaod(data);
					}
					else if (data.fileOperation == 3)
					{
						ManagerUtil.startDownlaod(data);
					}
					else if (data.fileOperation == 4)
					{
						// A waiting entry is only switched to operation 2 here, with no
						// ManagerUtil call; the refresh below then shows it as paused.
						data.fileOperation = 2;
					}
				}
				else if (data.fileState == 3)
				{
					// For finished entries the path is filePath, fileName and fileExtName joined
					// without adding any separator between them.
					if (FileUtil.isFileExists(data.filePath + data.fileName
							+ data.fileExtName))
					{
						ApplicationUtil.openFile(mContext, new File(
								data.filePath + data.fileName + data.fileExtName), data);
					}
					else
					{
						// If the file is gone, a short notice is shown and ManagerUtil removes the
						// entry from the downloads.
						Toast.makeText(mContext, mContext.getString(R.string.alert_packagenull),
								Toast.LENGTH_SHORT).show();
						ManagerUtil.removeDownload(data);
					}
				}

				// Redraws this row straight away from the fields the branches above may have
				// changed, without a notifyDataSetChanged round trip.
				refreshItemState(data, holder);
			}
		});
	}

	/**
	 * Resets the label colour and the primary progress first because holders are reused, then
	 * picks the texts per state. A fileState outside 0 to 3, or an operation outside 0 to 4,
	 * leaves the label and button as they were from an earlier bind.
	 */
	private void refreshItemState( ManagerData data, ViewHolder holder )
	{
		holder.state.setTextColor(mContext.getResources().getColor(R.color.manager_content));
		holder.progress.setProgress(0);

		if (data.fileState == 0
				|| data.fileState == 1
				|| data.fileState == 2)
		{
			if (data.fileOperation == 0)
			{
				holder.state.setText(mContext.getString(R.string.tv_state_stop));
				holder.button.setText(mContext.getString(R.string.bt_goto));
				holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			}
			else if (data.fileOperation == 1)
			{
				// Divides the speed by 1024 and appends the speed suffix string; e.g. 204800 shows
				// as 200 followed by the suffix.
				holder.state.setText(data.fileDownloadingSpeed / 1024
						+ mContext.getString(R.string.tv_download_speed));
				holder.state.setTextColor(mContext.getResources().getColor(R.color.manager_speed));
				holder.button.setText(mContext.getString(R.string.bt_pause));
				holder.button.setBackgroundResource(R.drawable.btn_while_bg);
			}
			else if (data.fileOperation == 2)
			{
				holder.state.setText(mContext.getString(R.string.tv_state_pause));
				holder.button.setText(mContext.getString(R.string.bt_goto));
				holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			}
			else if (data.fileOperation == 3)
			{
				holder.state.setText(mContext.getString(R.string.tv_state_retry));
				holder.button.setText(mContext.getString(R.string.bt_retry));
				holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
				// In the retry state the primary bar is filled up to the secondary value, so the
				// part already downloaded stays visible.
				holder.progress.setProgress(holder.progress.getSecondaryProgress());
			}
			else if (data.fileOperation == 4)
			{
				holder.state.setText(mContext.getString(R.string.tv_state_wait));
				holder.button.setText(mContext.getString(R.string.bt_pause));
				holder.button.setBackgroundResource(R.drawable.btn_while_bg);
			}
		}
		else if (data.fileState == 3)
		{
			holder.state.setText(mContext.getString(R.string.tv_state_finished));
			holder.button.setText(mContext.getString(R.string.bt_install));
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
		}
	}

	public class ViewHolder
	{
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView state;
		public ProgressBar progress;
		public Button button;
	}

}
