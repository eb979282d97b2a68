/*
 * Shows the guide layout, which closes only when its button is tapped, because the back key is
 * swallowed.
 */
package com.sellelix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;

public class FristGuideActivity extends Activity {
	private Handler mHandlerGuide; 
	public static ImageView fristGuideImage = null;
	public static Timer timerGuideImage = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fristguide);
		findViewById(R.id.firstfuide_btnexperi).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 屏蔽返回键，只能通过按钮关闭引导页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled, so it never reaches the default handler
		// that would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
