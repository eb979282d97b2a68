/*
 * Backs a list of apps that have an update or a finished download. Each row shows the icon, name,
 * size and version of one DownListData entry, plus a status button whose image and click action
 * depend on the entry's FileState. Rows lacking an icon, name or total length get a placeholder
 * while AsyncImageLoder fetches the details, and the callback fills the row only if it still shows
 * the same entry. Clicking the button on an updatable entry queues the update download; on a
 * downloaded entry it opens the file and clears its notification. add and remove change the list
 * and then call notifyDataSetChanged so the view redraws.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.DownListData;
import com.sellelix.R;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;

import java.io.File;
import java.util.List;

public class UpdateAppsList extends BaseAdapter {
	/**
	 * Static, so every adapter instance reads the same list, and each constructor call replaces it
	 * for all of them. The adapter holds the caller's list object itself, so changes made through
	 * add and remove are seen by the caller too.
	 */
	private static List<DownListData> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private AsyncImageLoder loder;

	public UpdateAppsList(Context context, List<DownListData> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		loder = new AsyncImageLoder(mContext);
	}
	public int getCount() {
		return mList.size();
	}

	public DownListData getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Uses the position as the id, so an entry's id changes when entries are added or removed
		// before it.
		return position;
	}
	
	public void remove(DownListData data) {
		mList.remove(data);
		notifyDataSetChanged();
    }
	/**
	 * location must lie between 0 and the list size, otherwise List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void add(int location, DownListData object) {
		mList.add(location, object);
	 	notifyDataSetChanged();
    }
	public void add(DownListData object) {	   	        
		mList.add(object);
	    notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mList == null)
			return null;
		
		final DownListData data = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.install_list, null);
			holder = new ViewHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.install_icon);
			holder.name = (TextView) convertView.findViewById(R.id.install_name);
			holder.size = (TextView) convertView.findViewById(R.id.install_size);     
			holder.version = (TextView) convertView.findViewById(R.id.install_version);    
			holder.content = (TextView) convertView.findViewById(R.id.install_content);
			holder.status = (ImageView) convertView.findViewById(R.id.install_status);  
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		// Tags the icon with the entry now bound to this row, so a late result for an earlier
		// entry of a recycled row can be recognised.
		holder.icon.setTag(data);
		// Details still missing: show a placeholder and load them asynchronously
		if(data.ricon==null || data.rname==null || data.DownLoadTotalLength==0){
			holder.icon.setImageResource(R.drawable.list29);
			final ViewHolder holder1=holder;
			loder.loadImage(data, new AsyncImageLoder.Callback() {
				public void detailLoaded(DownListData dldd) {
					// The row may have been recycled for another entry while loading; this
					// identity check keeps a stale result from overwriting it.
					if (holder1.icon.getTag() != data) return;
					holder1.icon.setImageBitmap(dldd.ricon);
					holder1.name.setText(dldd.rname);
					holder1.size.setText("大小："+AppManager.resultBitTranslate(dldd.DownLoadTotalLength));
				}
			});
		}
		// Runs even when a load was just started, so name and size show whatever data holds now
		// until the callback replaces them.
		if(data.ricon != null){
		   holder.icon.setImageBitmap(mList.get(position).ricon);
		}
		holder.name.setText(data.rname);	          
		holder.size.setText("大小："+AppManager.resultBitTranslate(data.DownLoadTotalLength));	   
		holder.content.setText("版本："+mList.get(position).rversion);     
		// FileState 5: downloaded, ready to install; 0: update available
		if (data.FileState == 5) {
			holder.status.setImageResource(R.drawable.install);
	    }else if(data.FileState == 0){
	    	holder.status.setImageResource(R.drawable.update);
	    }else {
			holder.status.setImageResource(R.drawable.updata_stop);
		}
		final ViewHolder holder1=holder;
		holder.status.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg) {
				// States other than 0 and 5 do nothing on click.
				if(data.FileState == 0){
				    Utility_DownLoad.UpdateApplication(mContext, data);
				    holder1.status.setImageResource(R.drawable.updata_stop);	
				    Toast.makeText(mContext, "已经添加到下载任务", Toast.LENGTH_SHORT).show();
				}
				else if (data.FileState == 5) {
						// The path is the plain concatenation of folder, name and extension; an
						// empty folder means the file is in the app's private files directory, so
						// getFileStreamPath resolves it there instead.
						File file = new File(data.filePath + data.fileName + data.fileExtensionName);
						if (data.filePath.equals("")) {
							file = mContext.getFileStreamPath(data.fileName + data.fileExtensionName);
						}
						boolean bfalg = Utility.openFile(mContext, file);
						// When the file cannot be opened, its download record is deleted.
						if(!bfalg){
							Utility_DownLoad.toDownloadDelete(data);
						}
						// Integer.valueOf throws NumberFormatException if rid is not a decimal
						// integer.
						Utility.cancelNotify(mContext, Integer.valueOf(data.rid));
				}											 
			}
		});
		// Shows a pressed image while the finger is down and restores the normal one on release or
		// cancel; states other than 0 and 5 keep their image.
		holder.status.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View arg0, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (data.FileState == 5) {
						holder1.status.setImageResource(R.drawable.install_over);							
					}else if (data.FileState == 0) {	
						holder1.status.setImageResource(R.drawable.update_over);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (data.FileState == 5) {
						holder1.status.setImageResource(R.drawable.install);										
					}else if (data.FileState == 0) {
						holder1.status.setImageResource(R.drawable.update);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires.
				return false;
			}
		});
		
	    // Even positions get one background and odd ones the other, e.g. position 4 is even and
	    // position 7 is odd.
	    if ((position & 1) == 0) {
	    	convertView.setBackgroundResource(R.drawable.list_even_bg);

		}else {
			convertView.setBackgroundResource(R.drawable.list_odd_bg);
		}
		return convertView;
	}
}
