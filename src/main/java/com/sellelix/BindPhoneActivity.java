/*
 * Shows the phone-binding prompt with a three-colour message and opens BindphoneDialog in SMS mode
 * when OK is pressed. It registers with PageData as a MainInterface so refresh broadcasts reach
 * it, and it unregisters in onDestroy. When state 10 arrives, which BindphoneDialog sends at the
 * end of a successful binding, the screen closes itself.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelix.Data.PageData;
import com.sellelix.Interface.MainInterface;

public class BindPhoneActivity extends Activity  implements View.OnClickListener, MainInterface{
	Button button;
	ImageView backbutton;
	TextView timetext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphoneactivity);
		// Paired with removeMainInterface in onDestroy, so refresh calls stop reaching this
		// activity once it is destroyed.
		PageData.addMainInterface(this);
		timetext=(TextView) findViewById(R.id.timetext);
		button=(Button) findViewById(R.id.ok_btn);
		backbutton=(ImageView) findViewById(R.id.back);
		button.setOnClickListener(this);
		backbutton.setOnClickListener(this);
		// The three string resources are wrapped in font tags and joined, so the middle text
		// renders in the accent colour between two dark-grey parts.
		String s1="<font color=#333333>"+getString(R.string.bindinfo4)+"</font>";
		String s2="<font color=#4cb7b7>"+getString(R.string.bindinfo2)+"</font>";
		String s3="<font color=#333333>"+getString(R.string.bindinfo3)+"</font>";
		timetext.setText(Html.fromHtml(s1+s2+s3));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			onclicok_btn();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
	}

	private void onclicok_btn() {
		Intent intent=new Intent(BindPhoneActivity.this, BindphoneDialog.class);
		// Type "1" makes BindphoneDialog open the SMS app and later poll the server in switchViews
		// and onResume.
		intent.putExtra("type", "1");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	@Override
	public void refresh(int state, String errorinfo) {
		// State 9 is ignored here; only state 10 closes the screen.
		if (state==9) {
		} else if (state==10) {//绑定成功后关闭
			finish();
		}
	}
}
