/*
 * Lets the user top up with a shopping card: a spinner lists the entries of CountData.cardData,
 * and picking one clears the number and password fields and caps their lengths at that entry's cnu
 * and cpw values. Submit_Card checks the amount, number and password on the UI thread, stores them
 * in the str_ fields and starts request 17 through Utility.CreateTextThread. Goto_Submit_Card
 * takes a ProcessThread, reads those same fields to build the request, and parses the reply into
 * AtomData.state. It then posts dialogs 1 to 3 through handler. onPrepareDialog drops each cached
 * dialog, so onCreateDialog rebuilds every dialog with the current message.
 */
package com.sellelix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sellelix.Data.AtomData;
import com.sellelix.Data.CardData;
import com.sellelix.Data.CountData;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;

import java.io.InputStream;

public class CardActivity extends BaseActivity {
	/**
	 * Set in onCreate only when the home page exists; the -1 branch checks it before showing
	 * dialog 3.
	 */
	public static CardActivity cardActivity;
	private Spinner type;
	private EditText money,number,password;
	private Button submit;
	private Handler handler = new Handler();
	/**
	 * Spinner position, used directly as an index into CountData.cardData; it starts at 0, so the
	 * first entry's limits apply before any selection.
	 */
	private int index;
	/**
	 * Static and shared: Submit_Card and the posted runnables set it before showDialog(1), and
	 * case 1 of onCreateDialog reads it as the message.
	 */
	private static String alert_Message ;
	private String str_type,str_money,str_number,str_password;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the home page the screen resets isfirst to 0 and closes before any layout is
		// set, so cardActivity stays unassigned.
		if(HomePageActivity.HomePage==null){
			PageData_homeData.isfirst=0;
			finish();
		}else{
		setContentView(R.layout.card_layout);
		cardActivity = this;
		initializationView();
		}
	}
	
	private void initializationView() {
		type = (Spinner) findViewById(R.id.card_type);
		money =(EditText) findViewById(R.id.card_money);
		number = (EditText) findViewById(R.id.card_number);
		password = (EditText) findViewById(R.id.card_password);
		submit = (Button)  findViewById(R.id.card_submit);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Names are added in array order, so a spinner position equals the matching cardData
		// index.
		for(CardData data:CountData.cardData){
			adapter.add(data.name);
		}
		type.setAdapter(adapter);
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index=position;//获取购物卡的位置
				number.setText("");
				password.setText("");
				// cnu and cpw are parsed as maximum lengths, e.g. cnu "16" stops the number at 16
				// characters, and AllCaps upper-cases letters as typed; a non-numeric value throws
				// NumberFormatException.
				number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(CountData.cardData[index].cnu)),new InputFilter.AllCaps()});
				password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(CountData.cardData[index].cpw))});
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
	    });
		// Same filters as the listener, applied at setup with index 0; this needs cardData to have
		// at least one entry.
		number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(CountData.cardData[index].cnu)),new InputFilter.AllCaps()});
		password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(CountData.cardData[index].cpw))});
		password.setTransformationMethod(new PasswordTransformationMethod());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit_Card();
			}
		});
	}
	private void Submit_Card(){
		
		// The card type comes from the selected entry, not from the spinner text.
		str_type=CountData.cardData[index].type;
		
		str_money=money.getText().toString();
		if((str_money==null)||(str_money.equals(""))){
			alert_Message = getString(R.string.cardmoney);
			showDialog(1);
			return;
		}else{
			// Integer.valueOf throws on text that is not an integer; a valid value is written back
			// normalised, e.g. "007" becomes "7", and zero or negative amounts are refused.
			int mon = Integer.valueOf(str_money);
			if(mon <=0){
				alert_Message = getString(R.string.cardmoney);
				showDialog(1);
				return;
			}else{
			money.setText(String.valueOf(mon));}
		}
		
		// Number and password are only checked for being non-empty; their lengths are already
		// bounded by the input filters.
		str_number=number.getText().toString();
		if((str_number==null)||(str_number.equals(""))){
			alert_Message = getString(R.string.cardnumber);
			showDialog(1);
			return;
		}
		
		str_password=password.getText().toString();
		if((str_password==null)||(str_password.equals(""))){
			alert_Message = getString(R.string.cardpassword);
			showDialog(1);
			return;
		}
		
		/**
		 * 发送购物卡充值数据请求 
		 */
		Utility.CreateTextThread(this,17);
	}
	/**
	 * Returns at once if the thread is marked dead; otherwise it sends the four str_ values saved
	 * by Submit_Card, so those fields must be set first.
	 */
	public void Goto_Submit_Card(ProcessThread pt){
		if (pt.isDeath()){
			return;
		}
		InputStream in = null;
		boolean Test = false;
			
        if(Test){
			try{
				Thread.sleep(1000);
				in = CardActivity.this.getAssets().open("cardsms.txt");
				}catch(Exception e){	}
		}else {
			in = threadText.GotoNetGetConn(Request_xml.GetString_Card(str_type, str_number, str_password, str_money), CardActivity.this);
		}
		// No stream means the connection failed: dialog 2 offers the wireless settings screen.
		if(in==null){
	        handler.post(new Runnable() {
	             public void run() {
	            	 showDialog(2);
	             }
	         });
			return;
		}
		Responce_Parse.Parse_CardAndSms(in);
		// State "1" shows the server's CountData.Message, "0" shows nothing, "-1" shows dialog 3,
		// and any other value also shows nothing.
		if(AtomData.state.equals("1")){
			handler.post(new Runnable() {
	             public void run() {
	            	 alert_Message = CountData.Message;
	            	 showDialog(1);
	             }
	         });
			return;
		}else if(AtomData.state.equals("0")){return;}
		else if(AtomData.state.equals("-1")){
			handler.post(new Runnable() {
	             public void run() {
	            	 // Dialog 3 is skipped once the activity is gone or finishing, since the post
	            	 // may run after the screen closes.
	            	 if(cardActivity==null)return;
	            	 if(cardActivity.isFinishing())return;
	            	 showDialog(3);
	             }
	         });
			return;
		}
	}
	
	
	//移除旧对话框，使每次显示时都重新创建
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Removing here forces showDialog to call onCreateDialog anew, which is what lets case 1
		// pick up a changed alert_Message.
		removeDialog(id);
		super.onPrepareDialog(id, dialog);
	}
	//错误信息提示框
	@Override
	protected Dialog onCreateDialog(int id) {		
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this)
			.setMessage(CardActivity.alert_Message).setPositiveButton(
					R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}
			).create();
		case 2:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.prompt)
			.setMessage(R.string.connec_failed)
			.setPositiveButton(R.string.setting_connec,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));// 进入无线网络配置界面
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
		
		case 3:
			new AlertDialog.Builder(CardActivity.cardActivity)
			.setTitle(R.string.prompt)
			.setMessage(R.string.server_failed)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 网络出错信息对话框
							dialog.dismiss();
							Utility.CreateTextThread(CardActivity.cardActivity,2);}
					}
			)
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}
			)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			}).create();
			// This is the dialog returned for id 3: the server-failure message with a single OK
			// button.
			return new AlertDialog.Builder(this)
			.setTitle(R.string.prompt)
			.setMessage(R.string.server_failed)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 网络出错信息对话框
							dialog.dismiss();
						}
					}
			)
			.create();
			
		default:
			return null;
		}
	}	
}
