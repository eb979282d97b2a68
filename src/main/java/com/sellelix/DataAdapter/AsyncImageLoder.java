/*
 * Fetches details for a DownListData on a new background thread through
 * AppManager.getApplicationDetail, then stores the filled object with BaseActivity.db.set, keyed
 * by data.rpack. The callback overload builds its Handler on the calling thread, so that thread
 * needs a Looper, and detailLoaded runs there. The message is sent before the database write, so
 * the callback can run before db.set has finished.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellelix.AppManager;
import com.sellelix.Data.DownListData;
import com.sellelix.ui.BaseActivity;

public class AsyncImageLoder {
	private Context mContext;
	
	public AsyncImageLoder(Context context){
		mContext = context;
	}
	
	public void loadImage(final DownListData data){
		new Thread(){
			@Override
			public void run() {
				AppManager.getApplicationDetail(mContext, data);
				BaseActivity.db.set(data.rpack, 2, data);
			};
		}.start();
	}
	
	public void loadImage(final DownListData data, final Callback mCallback){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mCallback.detailLoaded(data);  
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				AppManager.getApplicationDetail(mContext, data);
				
				Message message = handler.obtainMessage();  
	            handler.sendMessage(message);
	            
	            BaseActivity.db.set(data.rpack, 2, data);
			};
		}.start();
	}
	
	public interface Callback{ 
        public void detailLoaded(DownListData data); 
    }
}
