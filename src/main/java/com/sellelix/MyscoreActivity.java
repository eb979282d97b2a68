/*
 * Shows the user score list through a MyScoreListCommand bound to list_content with the action
 * "userscore". It also shows a counter badge taken from PageData.mAllUpdateData and later from
 * refresh callbacks. The activity registers with PageData in init and unregisters in onDestroy, so
 * refresh receives actions only while it exists. The refresh button and action 11 rebuild the list
 * the same way: cancel the image loader, clear the adapter, build a new command and loader, and
 * request the first page. The menu and the Back key open popups through AppStoreUtil instead of
 * their default behavior.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Data.PageData;
import com.sellelix.Interface.MainInterface;

public class MyscoreActivity extends Activity implements MainInterface,
		View.OnClickListener {

	private MyScoreListCommand listCommand;

	private ImageView imgRefresh;
	private TextView managerprompt;
	private View manager_onlicView;
	int tmpcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myscore_main);
		init();
	}

	@Override
	public void init() {
		// Registration lets PageData call refresh on this activity; onDestroy removes it.
		PageData.addMainInterface(this);
		managerprompt = (TextView) findViewById(R.id.mainscore_managerprompt);
		if (PageData.mAllUpdateData != null) {
			int count = PageData.mAllUpdateData.size();
			// A null or empty update list hides the badge and clears its text.
			if (count == 0) {
				managerprompt.setVisibility(View.INVISIBLE);
				managerprompt.setText("");
			} else {
				managerprompt.setVisibility(View.VISIBLE);
				managerprompt.setText(String
						.valueOf(PageData.mAllUpdateData.size()));
			}
		} else {
			managerprompt.setVisibility(View.INVISIBLE);
			managerprompt.setText("");
		}
		imgRefresh = (ImageView) findViewById(R.id.refresh_all);
		manager_onlicView = findViewById(R.id.manager_onclic);
		
		imgRefresh.setOnClickListener(this);
		manager_onlicView.setOnClickListener(this);

		// The command needs list_content already inflated, so this runs after setContentView.
		listCommand = new MyScoreListCommand(this,
				"userscore", null, null, " ", 0,
				findViewById(R.id.list_content));
		// loader1 must be set before the first page arrives, or setListChanged loads no icons.
		listCommand.loader1 = new AsyncImageLoader(this);
		if (listCommand.listAdapter.getCount() == 0) {
			listCommand.requestProductsData(true);
		}

	}

	@Override
	protected void onResume() {

		// Flags icons that are null again as not requested, so rows whose bitmaps were recycled
		// fetch them on return.
		listCommand.setListRequestIcon();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listCommand.loader1 != null) {
			listCommand.loader1.onCancelled();
			listCommand.loader1 = null;
		}
		PageData.removeMainInterface(this);
	}

	@Override
	public void refresh(int action, String info) {
		// Action 7 redraws the list rows. Action 5 sets the badge from info, which must parse as
		// an integer; null or 0 hides it. Action 11 rebuilds the list.
		if (action == 7) {
			if (listCommand != null && listCommand.listAdapter != null) {
				System.out.println("22222222222222222222");
				listCommand.listAdapter.notifyDataSetChanged();
			}
		}

		else if (action == 5) {
			if (info != null) {
				if (Integer.valueOf(info) == 0) {
					managerprompt.setVisibility(View.INVISIBLE);
					managerprompt.setText("");
				} else {
					managerprompt.setVisibility(View.VISIBLE);
					managerprompt.setText(String.valueOf(info));
				}
			} else {
				managerprompt.setVisibility(View.INVISIBLE);
				managerprompt.setText("");
			}
		}

		else if (action == 11) {
			if (listCommand.loader1 != null) {
				listCommand.loader1.onCancelled();
				listCommand.loader1 = null;
			}
			// The old adapter is cleared before the new command binds its own adapter to the same
			// ListView.
			listCommand.listAdapter.clear();
			listCommand = new MyScoreListCommand(this,
					"userscore", null, null, " ", 0,
					findViewById(R.id.list_content));
			listCommand.loader1 = new AsyncImageLoader(this);
			if (listCommand.listAdapter.getCount() == 0) {
				listCommand.requestProductsData(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.refresh_all:
			if (listCommand.loader1 != null) {
				listCommand.loader1.onCancelled();
				listCommand.loader1 = null;
			}
			listCommand.listAdapter.clear();
			listCommand = new MyScoreListCommand(this,
					"userscore", null, null, " ", 0,
					findViewById(R.id.list_content));
			listCommand.loader1 = new AsyncImageLoader(this);
			if (listCommand.listAdapter.getCount() == 0) {
				listCommand.requestProductsData(true);
			}
			break;
		case R.id.manager_onclic:
			i = new Intent(MyscoreActivity.this, ManagerActivity.class);
			startActivity(i);
			break;

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		AppStoreUtil.onPopupWindowOpened(1,
				getLayoutInflater(), MyscoreActivity.this,
				findViewById(R.id.myscore_mian), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is consumed and popup 2 opens centered on the root view; returning true skips the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppStoreUtil.onPopupWindowOpened(2,
					getLayoutInflater(), MyscoreActivity.this,
					findViewById(R.id.myscore_mian), Gravity.CENTER, 0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
