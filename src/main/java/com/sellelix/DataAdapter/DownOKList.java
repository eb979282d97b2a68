/*
 * Adapts a list of finished DownListData entries into install_list rows that show the icon, name,
 * size and version. Each row has a status button that uninstalls the package, or, for an entry
 * with an update, only swaps update images on touch. Missing details are loaded through
 * AsyncImageLoder. The icon view's tag holds the bound item, so a late callback for a recycled row
 * is ignored.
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

import com.sellelix.AppManager;
import com.sellelix.Data.DownListData;
import com.sellelix.R;

import java.util.List;

public class DownOKList extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Static, so constructing another DownOKList replaces the list seen by every instance,
	 * including the touch listeners of rows already shown.
	 */
	private static List<DownListData> mList;
	private AsyncImageLoder loder; 
	public DownOKList(Context context,List<DownListData> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		loder =new AsyncImageLoder(mContext);
	}

	public int getCount() {
		return mList.size();
	}

	public DownListData getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void remove(DownListData obj) {
		mList.remove(obj);
		this.notifyDataSetChanged();
	}

	public void add(int location,DownListData object) {
		mList.add(location,object);
		this.notifyDataSetChanged();
	}
	
	public void add(DownListData object) {
		mList.add(object);
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View ConverView, ViewGroup root) {
		if (mList == null) {
			return null;
		}
		View hView = ConverView;
		final DownListData data = mList.get(position);
		final ViewHolder holder;
		if (hView == null) {
			hView = mInflater.inflate(R.layout.install_list, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) hView.findViewById(R.id.install_icon);
			holder.name = (TextView) hView.findViewById(R.id.install_name);
			holder.size = (TextView) hView.findViewById(R.id.install_size);
			holder.version = (TextView) hView.findViewById(R.id.install_version);
			holder.content = (TextView) hView.findViewById(R.id.install_content);
			holder.status = (ImageView) hView.findViewById(R.id.install_status);
			hView.setTag(holder);
		} else {
			holder = (ViewHolder) hView.getTag();
		}
		
		// The tag marks which item this recycled row now shows, and the loader callback compares
		// it by identity before writing.
		holder.icon.setTag(data);
		// A row with no icon, no name or zero size shows the list29 placeholder while the loader
		// fetches. If an icon is already present, the check just below replaces the placeholder
		// with it.
		if(data.ricon == null || data.rname == null || data.DownLoadTotalLength == 0)
		{
			 holder.icon.setImageResource(R.drawable.list29);
			 loder.loadImage(data, new AsyncImageLoder.Callback() {
				 public void detailLoaded(DownListData drd) {
					 if (holder.icon.getTag() != data) return;
					 holder.icon.setImageBitmap(drd.ricon);
					 holder.name.setText(drd.rname);
					 holder.size.setText("大小："+AppManager.resultBitTranslate(drd.DownLoadTotalLength));
				}
			 });
		}
		if(data.ricon != null)
			holder.icon.setImageBitmap(mList.get(position).ricon);

		holder.name.setText(data.rname);
		holder.size.setText("大小："+AppManager.resultBitTranslate(data.DownLoadTotalLength));

		holder.content.setText("版本：" + mList.get(position).rversion);

        // Captured so the touch listener reads the entry at this position from the shared list at
        // the moment of the touch.
        final int index = position;
		holder.status.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A click uninstalls rpack only when there is no update; for an entry with an
				// update, the click does nothing here.
				if(!data.isHaveUpdate)AppManager.unInstall(mContext, data.rpack);
			}
		});
		holder.status.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view,MotionEvent ev)
			{
				final int action = ev.getAction(); 
	            switch (action) { 
	            case MotionEvent.ACTION_DOWN://按下 
	            	if(mList.get(index).isHaveUpdate)((ImageView)view).setImageResource(R.drawable.update_over);
	            	else((ImageView)view).setImageResource(R.drawable.uninstall_over);
	                break; 
	            case MotionEvent.ACTION_MOVE: 
	                break; 
	            case MotionEvent.ACTION_CANCEL: 
	            case MotionEvent.ACTION_UP://放开 
	            	if(mList.get(index).isHaveUpdate)((ImageView)view).setImageResource(R.drawable.update);
	            	else((ImageView)view).setImageResource(R.drawable.uninstall);
	            break; 
	            } 
				// Returning false lets the click listener still run after the pressed image has
				// been swapped.
				return false;
			}
		});
	    if((position&0x1)==0)
			hView.setBackgroundResource(R.drawable.list_even_bg);
		else
			hView.setBackgroundResource(R.drawable.list_odd_bg);
		
		return hView;
	}
}
