/*
 * Shows a short popup with the content extra. Type 1 puts the text in the login text layout, type
 * 2 shows it beside a fixed image, and any other type changes no visibility. A Timer finishes the
 * activity; onDestroy cancels the timer, clears PageData.hasPop and notifies the registered main
 * interfaces with action 8.
 */
package com.sellelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelix.Data.PageData;

import java.util.Timer;
import java.util.TimerTask;

public class PopImageDlg extends Activity {
	View layout;
	ImageView imageView;
	TextView textView;
	TextView logintextView;
	
	int type = -1;
	Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popimg_dlg_activity);
		
		layout = findViewById(R.id.login_img_txt);
		imageView = (ImageView)findViewById(R.id.img_id);
		textView = (TextView)findViewById(R.id.flash_text);
		type = getIntent().getIntExtra("type", -1);
		String content = getIntent().getStringExtra("content");
		System.out.println("PopImageDlg =="+ content);
		System.out.println("PopImageDlg =="+ type);
		if(type == 1)
		{
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			logintextView = (TextView) layout.findViewById(R.id.flash_text_src);
			logintextView.setText(content);
		}
		else if(type == 2)
		{
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.baozang_putong);
			textView.setText(content);
		}
		
		
		mTimer = new Timer();
		// The first run, after 3000 ms, calls finish. The 3000 ms period repeats the task until
		// onDestroy cancels the timer.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				finish();
				System.out.println("PageData.refreshMainInterface ConfigData.ACTION_SCOREANIMAL");
			}
		}, 3000, 3000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		PageData.hasPop = false;
		PageData.refreshMainInterface(8, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown");
		// The back key is consumed, so back does not dismiss the popup; it stays until the timer
		// closes it.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.out.println("onKeyDownKeyEvent.KEYCODE_BACK");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
