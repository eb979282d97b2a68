/*
 * Handles system broadcasts. On boot completed, it reads the stored atom id from the database and
 * shows a login notification if that id is blank. It then starts SellelixService with task 4 and
 * acts on the stored self-upgrade state. Connectivity changes are ignored, and a package
 * replacement is passed to Utility.successInstallSelf.
 */
package com.sellelix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelix.Data.AtomData;
import com.sellelix.R;
import com.sellelix.Service.SellelixService;
import com.sellelix.common.Utility;
import com.sellelix.db.DBAdapter;
import com.sellelix.ui.SelfDownActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
	static public BootBroadcastReceiver s_BootBroadcastReceiver;
	public static boolean s_isSendMesService = false;
	DBAdapter db;
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// atuoStart reads m_context, not a parameter, so this field must be set before the boot
		// branch runs.
		m_context=context;
		s_BootBroadcastReceiver = this;
		if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			s_isSendMesService=false;
			atuoStart();
			selfDownOperate(context);
		} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") && s_isSendMesService == false){			
			// 网络状态变化时不做处理
		}else if("android.intent.action.PACKAGE_REPLACED".equals(action))
		{
			Utility.successInstallSelf(context);
		}
	}

	private Context m_context=null;
	/**
	 * 开机后未登录时提示通知，并启动服务
	 */
	private void atuoStart() {
		// The adapter is opened only long enough to copy the atom value into the static
		// AtomData.uid, where other code can read it.
		db = new DBAdapter(m_context);
		db.open();
		AtomData.uid = db.getAtom();
		db.close();
		// The id counts as absent once trimmed, so a value like "  " also brings up the login
		// notification.
		if(AtomData.uid.trim().length()==0){
		Utility.setNotiType_Login(m_context, 
				"示例商店", 
				R.drawable.status_updata, 
				"上万款应用游戏免费下载。");
		}

		// 启动服务执行任务4
		Intent intent = new Intent(m_context, SellelixService.class);
		// Task 4 in SellelixService runs the widloop request soon and re-arms its daily alarm.
		intent.putExtra("StartServiceTask", 4);
		m_context.startService(intent);

	}

	/**
	 * 自升级状态处理
	 */
	private void selfDownOperate(Context context) {
		// The state -1 ends the process. Because the service start was requested before this call,
		// that request has already been made. The states 1 and 2 open the upgrade screen, and any
		// other value does nothing.
		final int layout_type = Utility.getStateDownLoadSelf(context);
		switch (layout_type) {
		case -1:
			System.exit(0);
			break;
		case 1:	
		case 2:
			Intent newActivityIntent = new Intent(context,SelfDownActivity.class);
			newActivityIntent.putExtra("layout_prompt_message", layout_type);
			// A receiver context is not an activity, so the activity needs a new task.
			newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newActivityIntent);
			break;
		default:
			break;
		}
	}
	
	private static String alert_Message;
}
