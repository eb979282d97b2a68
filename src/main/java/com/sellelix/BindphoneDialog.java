/*
 * Runs the phone-binding flow as a dialog-style activity whose mode comes from the "type" extra.
 * In mode "1" it opens the SMS app with a prefilled message carrying AtomData.uid. When the user
 * returns, it asks the server through a "checkbinding" ProtocolTask whether the binding exists,
 * and polls up to five times five seconds apart. On success it switches to mode "2", stores the
 * phone and broadcasts states 7 and 11 through PageData. It then counts down and sends state 10
 * before closing. Network or protocol failures show a toast and close.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.UserData;
import com.sellelix.Interface.InitInterface;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BindphoneDialog extends Activity implements InitInterface{
	private ProgressBar pBar;
	private TextView tvMid,tvTop;
	private RelativeLayout layout1buttons;
	private Button btnMid;
	private String smsnum,typeString,phone;
	/**
	 * Skips the query on the onResume that follows onCreate, so only coming back from the SMS app
	 * starts a check.
	 */
	boolean firstResume=true;
	private static ProtocolTask putsmsProtocolTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dilog_bindphone);
		initFindViews();
		initViewsValue();
		switchViews();
	}
	
	@Override
	protected void onResume() {
		// time2 equal to 1 means polling has not begun, so later resumes during polling do not
		// start a second query chain.
		if (!firstResume&&typeString.equals("1")&&time2==1) {
			putsmsProtocolTask = new ProtocolTask();
			putsmsProtocolTask.setListener(putsmstTaskListener);
			putsmsProtocolTask.execute("checkbinding",Request.CheckBinding());
		}
		firstResume=false;
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// typeString is read only in onCreate, so a new intent updates getIntent but does not
		// change the mode.
		setIntent(intent);
	}

	/**
	 * Seconds left on the success countdown. The first tick after 1 s shows 1 and the second shows
	 * 0 and closes, so success stays visible about two seconds.
	 */
	int time=2;
	Timer timer=new Timer();
	/**
	 * The TimerTask runs on the timer's thread and posts here, so the text update and finish
	 * happen on the main thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://倒计时结束后关闭
				time--;
				tvMid.setText(""+time);
				if (time<=0) {
					if (typeString.equals("2")) {
						// State 10 tells registered screens such as BindPhoneActivity to close as
						// well.
						PageData.refreshMainInterface(10, null);
					}
					finish();
					timer.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	TimerTask task=new TimerTask() {
		@Override
		public void run() {
			Message message=new Message();  
			message.what= 1 ;  
			handler.sendMessage(message);
		}
	};
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (typeString.equals("2")) {
				PageData.refreshMainInterface(10, null);
			}
			finish();
		}
	};
	
	public void switchViews(){
		if (typeString!=null) {
			if (typeString.equals("1")) {//提交中
				tvMid.setVisibility(View.GONE);
				layout1buttons.setVisibility(View.GONE);
				tvTop.setTextColor(getResources().getColor(R.color.c_333333));
				tvTop.setText("绑定中,请稍候...");
				pBar.setVisibility(View.VISIBLE);
				// The user still has to send the message. Whether binding happened is learned only
				// from the server check in onResume.
				Uri uri=Uri.parse("smsto:"+"12114");
				Intent i=new Intent(Intent.ACTION_SENDTO, uri);
				i.putExtra("sms_body", "开奇#绑#" + AtomData.uid);
				startActivity(i);
			} else if (typeString.equals("2")) {//成功提示
				tvMid.setVisibility(View.VISIBLE);
				layout1buttons.setVisibility(View.GONE);
				pBar.setVisibility(View.GONE);
				tvTop.setTextColor(getResources().getColor(R.color.c_4cb7b7));
				tvTop.setText("绑定成功");
				tvMid.setText(""+time);
				// A first tick after 1000 ms, then one every 1000 ms, drives the handler
				// countdown.
				timer.schedule(task, 1000, 1000);
			} else if (typeString.equals("3")) {
				
			}
		}
	}
 	
	/**
	 * Counts checkbinding queries, starting at 1 for the first one.
	 */
	int time2=1;
	private ProtocolTask.TaskListener putsmstTaskListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			// A null phone means the server reports no binding yet.
			phone = Parse.Parse_checkbinding(is);
			// A protocol-level failure ends the flow with the same toast as a network error.
			if (AppStoreUtil.ProtocelOK(BindphoneDialog.this)) {
				if (phone!=null) {
					typeString = "2";
					switchViews();
					UserData.userphone=phone;
					AppStoreUtil.setphone(BindphoneDialog.this);
					// States 7 and 11 go to every registered MainInterface; their effect depends
					// on the receiving screens.
					PageData.refreshMainInterface(7, null);
					PageData.refreshMainInterface(11, null);
				}else {
					// Trace: queries run with time2 at 1, 2, 3 and 4, each null result adding one
					// and retrying. The fifth null result, with time2 at 5, gives up.
					if (time2>=5) {
						Toast.makeText(BindphoneDialog.this, "网络异常,请重新绑定", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						//未绑定时等待后重新查询
						new Thread(new Runnable() {
						@Override
						public void run() {
							time2++;
							System.out.println("time=="+time2);
							try {
								// The wait runs on a separate thread, so the dialog stays
								// responsive between polls.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							putsmsProtocolTask = new ProtocolTask();
							putsmsProtocolTask.setListener(putsmstTaskListener);
							putsmsProtocolTask.execute("checkbinding", Request.CheckBinding());
						}
					}).start();
					}
				}
			}else {
				Toast.makeText(BindphoneDialog.this, "网络异常,请重新绑定", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		@Override
		public void onNetworkingFailed() {
			Toast.makeText(BindphoneDialog.this, "网络异常,请重新绑定", Toast.LENGTH_SHORT).show();
			finish();
		}
		@Override
		public void onNetworkingError() {
			Toast.makeText(BindphoneDialog.this, "网络异常,请重新绑定", Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	public void initFindViews() {
		tvMid=(TextView) findViewById(R.id.dialogetime);
		tvTop=(TextView) findViewById(R.id.dialogcontent);
		layout1buttons=(RelativeLayout) findViewById(R.id.dialogbuttonslayout1);
		btnMid=(Button) findViewById(R.id.dialog_layoutbuttons_mid);
		btnMid.setOnClickListener(onClickListener);
		pBar=(ProgressBar) findViewById(R.id.refresh_bar);
	}

	@Override
	public void initViewsValue() {
		typeString = this.getIntent().getStringExtra("type");
	}

	@Override
	public void initViewsEvent() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back is swallowed while binding is in progress; in other modes it closes normally
			// without sending state 10.
			if (typeString.equals("1")) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
