/*
 * Handles the response to the installed-apps report and keeps unsent list text in the "config2"
 * preferences under sp_userinstallapp. A fresh request that fails, errors or gets a non-OK
 * response appends its list to the stored text for a later attempt. A request built from that
 * stored text (isCache) clears it once the response is OK.
 */
package com.sellelix.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellelix.Data.ConfigData;
import com.sellelix.Protocol.Parse;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;

public class AppinstallListen implements ProtocolTask.TaskListener {
	private String listData;
	private SharedPreferences sharedata;
	private boolean isCache; 
	private Context context;
	public AppinstallListen (Context context,String list,boolean iscache){
		this.context=context;
		this.listData=list;
		isCache=iscache;
		sharedata=context.getSharedPreferences("config2", 0);
	}
	@Override
	public void onNetworkingFailed() {
		// Cached requests append nothing, since their data is already the stored text and
		// appending would double it.
		if(!this.isCache){
			String str= sharedata.getString(ConfigData.sp_userinstallapp, "");
			str+=listData;
			sharedata.edit().putString(ConfigData.sp_userinstallapp, str).commit();
		}
		
	}

	@Override
	public void onNetworkingError() {
		if(!this.isCache){
			String str= sharedata.getString(ConfigData.sp_userinstallapp, "");
			str+=listData;
			sharedata.edit().putString(ConfigData.sp_userinstallapp, str).commit();
		}
	}

	@Override
	public void onPostExecute(InputStream inStream) {
		Parse.appinstall(inStream);
		// Success is judged by AppStoreUtil.ProtocelOK after Parse.appinstall has consumed the
		// stream.
		if (AppStoreUtil.ProtocelOK(context)) {
			if(this.isCache){
				sharedata.edit().putString(ConfigData.sp_userinstallapp, "").commit();
			}
		}else{
			if(!this.isCache){
				String str= sharedata.getString(ConfigData.sp_userinstallapp, "");
				str+=listData;
				sharedata.edit().putString(ConfigData.sp_userinstallapp, str).commit();
			}
		}
		
	}

}
