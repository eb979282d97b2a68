/*
 * Adapts a list of DownListData download entries into rows showing an icon, name, size, speed or
 * state text, a progress bar and a state button. getView binds each row's ViewHolder back into its
 * data item, so the static setContent and the click handling can redraw a row from the data alone,
 * guarded by the holder's id. Icons come from Utility.getListIcon when it succeeds, otherwise from
 * a background fetch per rid that saves the bitmap to disk and then refreshes the list. FileState
 * 1 to 5 selects both the button image and the click action.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelix.AppManager;
import com.sellelix.Data.DownListData;
import com.sellelix.Net.Connect;
import com.sellelix.R;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownList extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Static, so it is shared by every instance, and the static methods use whichever context was
	 * passed most recently.
	 */
	private static Context mContext;
	private List<DownListData> mList; 
	private AsyncImageLoder loder;
	/**
	 * Decoded on first construction and then shared by all instances as the placeholder icon.
	 */
	private static Bitmap defaulticon =null ;
    /**
     * Created on the thread that builds the adapter, so posts through it run notifyDataSetChanged
     * on that thread rather than on the fetch thread.
     */
    private Handler handler = new Handler(); 
    /**
     * Holds the rids already fetched; Set.add returns false for a duplicate, so a row that scrolls
     * back into view starts no second thread.
     */
    private Set<String> iconFetches = new HashSet<String>();
    boolean first = true;
	public DownList(Context ctxt,List<DownListData> list) {
		mInflater = LayoutInflater.from(ctxt);
		mList = list;
		mContext = ctxt;
		
		loder =new AsyncImageLoder(ctxt);
		if(defaulticon ==null)
	    {
			defaulticon =BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.list29);
	    }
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

	public void remove(Object obj) {
		mList.remove(obj);
		this.notifyDataSetChanged();
	}

	public void add(Object obj) {
		mList.add((DownListData) obj);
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
			hView = mInflater.inflate(R.layout.downlistview, null);
			holder = new ViewHolder(); 
			holder.icon = (ImageView) hView.findViewById(R.id.down_icon);
			holder.name = (TextView) hView.findViewById(R.id.down_name);
			holder.size = (TextView) hView.findViewById(R.id.down_size);
			holder.version = (TextView) hView.findViewById(R.id.down_version);
            holder.progressbar = (ProgressBar)hView.findViewById(R.id.down_progress);
            holder.status = (ImageView) hView.findViewById(R.id.down_status);
            
			hView.setTag(holder);
		} else {
			holder = (ViewHolder) hView.getTag();
		}
		
		// Recycled views serve many items, so the holder records which rid it last showed and each
		// item records its current holder. setContent and the loader callback compare the two
		// before drawing.
		holder.id = data.rid;
		data.holder = holder;
		data.context = mContext;
        
		if(Utility.getListIcon(mContext,data))
		{
			holder.icon.setImageBitmap(data.ricon);
		}
		else
		{
			holder.icon.setImageBitmap(defaulticon);
			// fetch the icon in the background once per item, cache it on disk and refresh the list
			if (iconFetches.add(data.rid))
			new Thread(new Runnable() { 
		        public void run() {
					Connect con =new Connect(1);
					data.ricon = con.GetNetBitmap(data.riconUrl,mContext);
					String ril = Utility.getIconPath();
					if (ril!= null && data.ricon!=null){
						File file =new File(ril+Utility.formatRid(data.riconUrl)+Utility.getFileExtension(data.riconUrl)); 
						Utility.saveBitmap(data.ricon, file);
					 }	
					 handler.post(new Runnable() { 
				        	public void run() { 
				        		DownList.this.notifyDataSetChanged(); 
				        	} 
					 }); 
			    } 
			}).start(); 
		}
		// Entries that have an update but still lack an icon or a name are filled in
		// asynchronously. The callback drops its result if the holder has been rebound to another
		// rid in the meantime.
		if(data.isHaveUpdate && (data.ricon == null || data.rname == null)){
			loder.loadImage(data, new AsyncImageLoder.Callback() {
				public void detailLoaded(DownListData drd) {
					if(!data.rid.equals(holder.id))return ;
					holder.icon.setImageBitmap(drd.ricon);
					holder.name.setText(drd.rname);
				}
			});
		}
		holder.name.setText(data.rname);
		setContent(data);
		
		holder.status.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				DownStatusOnClick(data);
			}
		});
		
		holder.status.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view,MotionEvent ev)
			{
				final int action = ev.getAction(); 
	            switch (action) { 
	            case MotionEvent.ACTION_DOWN://按下 
	            	setDownPressStatus(data.holder, data);
	                break; 
	            case MotionEvent.ACTION_MOVE: 
	                break; 
	            case MotionEvent.ACTION_CANCEL: 
	            case MotionEvent.ACTION_UP://放开 
	            	setDownStatus(data.holder, data);
	            break; 
	            } 
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the pressed image is shown.
				return false;
			}
		});
		if((position&0x1)==0)
			hView.setBackgroundResource(R.drawable.list_even_bg);
		else
			hView.setBackgroundResource(R.drawable.list_odd_bg);
		return hView;
	}
	
	/**
	 * Redraws size, progress and state through the item's last bound holder, and does nothing if
	 * that holder now shows another rid.
	 */
	public static void setContent(DownListData data)
	{
		final ViewHolder holder = data.holder;
		if(!data.rid.equals(holder.id))return ;
		holder.size.setText("大小："+AppManager.resultBitTranslate(data.DownLoadTotalLength));
		// The percentage is derived only when none is stored. With 500 of 2000 loaded, the divisor
		// is 2000/100 = 20 and the result is 25.
		if(data.DownPercentage == 0 && data.DownLoadTotalLength!=0)
			data.DownPercentage =  data.DownLoadedIndex/(data.DownLoadTotalLength/100);
		holder.progressbar.setProgress((int)(data.DownPercentage));
		
		setDownStatus(holder, data);
	}
	
	/**
	 * A FileState outside 1 to 5 leaves the text and image from the previous binding unchanged.
	 */
	private static void setDownStatus(ViewHolder holder,DownListData data)
	{
		switch(data.FileState)
		{
		case 1: // downloading
			holder.version.setText("速度："+data.downloadSpeed+"k/s");
            holder.status.setImageResource(R.drawable.downpause);
			break;
		case 2: // waiting
			holder.version.setText("状态：等待");
            holder.status.setImageResource(R.drawable.downpause);
			break;
		case 3: // paused
			holder.version.setText("状态：暂停");
            holder.status.setImageResource(R.drawable.downstart);
			break;
		case 4: // failed
			holder.version.setText("状态：失败");
            holder.status.setImageResource(R.drawable.downretry);
			break;
		case 5: // finished
			holder.version.setText("状态：完成");
            holder.status.setImageResource(R.drawable.install);
            
			break;
		}
	}
	
	/**
	 * Uses the same mapping as setDownStatus but with the _over images, shown while the button is
	 * held. ACTION_UP or ACTION_CANCEL restores the normal image.
	 */
	private static void setDownPressStatus(ViewHolder holder,DownListData data)
	{
		switch(data.FileState)
		{
		case 1: // downloading
			holder.version.setText("速度："+data.downloadSpeed+"k/s");
            holder.status.setImageResource(R.drawable.downpause_over);
			break;
		case 2: // waiting
			holder.version.setText("状态：等待");
            holder.status.setImageResource(R.drawable.downpause_over);
			break;
		case 3: // paused
			holder.version.setText("状态：暂停");
            holder.status.setImageResource(R.drawable.downstart_over);
			break;
		case 4: // failed
			holder.version.setText("状态：失败");
            holder.status.setImageResource(R.drawable.downretry_over);
			break;
		case 5: // finished
			holder.version.setText("状态：完成");
            holder.status.setImageResource(R.drawable.install_over);
            
			break;
		}
	}
	
	/**
	 * Applies the button's action for the current FileState, then calls setContent so the row
	 * reflects the new state at once.
	 */
	public static void DownStatusOnClick(DownListData data)
    {
    	switch(data.FileState)
    	{
    	case 1: // downloading
    		// Pausing a running entry is followed by waitToStartDown, which the waiting case does
    		// not call.
    		Utility_DownLoad.toDownloadPause(data);
    		Utility_DownLoad.waitToStartDown();
    		break;
    	case 2: // waiting
    		Utility_DownLoad.toDownloadPause(data);
    		break;
    	case 3: // paused
    		Utility_DownLoad.toDownloadWait(data);
    		break;
    	case 4: // failed
    		Utility_DownLoad.toDownloadWait(data);
    		break;
    	case 5: // finished
    		{
	    		File file = new File(data.filePath+data.fileName+data.fileExtensionName);
	    		// An empty filePath means the file lives in the app's private files directory,
	    		// which getFileStreamPath resolves.
	    		if(data.filePath.equals(""))
	    			file = mContext.getFileStreamPath(data.fileName+data.fileExtensionName);
	    		// The rid is parsed as an integer for the notification id, so a non-numeric rid
	    		// throws NumberFormatException.
	    		Utility.cancelNotify(mContext, Integer.valueOf(data.rid));
	    		if(!Utility.openFile(mContext,file)){
	    			Utility_DownLoad.toDownloadDelete(data);
	    		}
    		}
    		break;
    	}
    	setContent(data);
    }
}
