/*
 * Shows the personal center: the bound phone number with four characters masked, plus entries that
 * open the bind-phone, score-detail and personal-info screens. The activity registers itself with
 * PageData in onCreate and removes itself in onDestroy. A refresh with action 11 redraws the phone
 * line from the current UserData.userphone.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellelix.Data.PageData;
import com.sellelix.Data.UserData;
import com.sellelix.Interface.MainInterface;

public class PersonaCenterActivity extends Activity implements View.OnClickListener, MainInterface{
	View backView;
	TextView textView;
	View view1;
	View view2;
	View view3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personacenteractivity);
		PageData.addMainInterface(this);
		textView = (TextView) findViewById(R.id.bindphone);
		view1 = findViewById(R.id.bindphonelaout);
		view2 = findViewById(R.id.myscorelist);
		view3 = findViewById(R.id.userinfo);
		backView = findViewById(R.id.back);
		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		backView.setOnClickListener(this);
		// Mask the middle digits of the phone number
		char[] list = UserData.userphone.toCharArray();
		// Indices 3 to 6 become '*', so "abcdefghijk" shows as "abc****hijk". A string shorter
		// than 7 characters throws on the write, list becomes null, and the number is shown
		// unmasked.
		try{
			list[3] = '*';
			list[4] = '*';
			list[5] = '*';
			list[6] = '*';
		}catch (Exception e) {
			list = null;
		}
		if(list == null)
			textView.setText("已绑定手机(" + UserData.userphone + ")");
		else
			textView.setText("已绑定手机(" + String.valueOf(list) + ")");
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(int action, String strdata) {
		// Action 11 repeats the masking from onCreate on the current phone value; other actions
		// are ignored.
		if (action == 11) {
			char[] list = UserData.userphone.toCharArray();
			try{
				list[3] = '*';
				list[4] = '*';
				list[5] = '*';
				list[6] = '*';
			}catch (Exception e) {
				list = null;
			}
			if(list == null)
				textView.setText("已绑定手机(" + UserData.userphone + ")");
			else
				textView.setText("已绑定手机(" + String.valueOf(list) + ")");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bindphonelaout:
			startActivity(new Intent(this, BindPhoneActivity.class));
			break;
		case R.id.myscorelist:
			startActivity(new Intent(this, MyScoreDetailActivity.class));
			break;
		case R.id.userinfo:
			startActivity(new Intent(this, PersonalInfoActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PageData.removeMainInterface(this);
	}


}
