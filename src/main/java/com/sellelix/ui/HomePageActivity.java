/*
 * Built around shared static state. onCreate publishes the instance, a UI-thread Handler and some
 * views in static fields, while the PageData_ classes hold the lists, selections and page counters
 * that survive tab switches. A tab click either shows a cached list or starts a ProcessThread job
 * through Utility.CreateTextThread. The Goto_ methods then run on that worker: they send a request
 * built by Request_xml, parse the reply into the shared data, check AtomData.state and post the
 * screen update to hander. hander and HomePage stay null until onCreate has run.
 */
package com.sellelix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelix.Data.AtomData;
import com.sellelix.Data.CountData;
import com.sellelix.Data.CtabData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.FtabData;
import com.sellelix.Data.MsgData;
import com.sellelix.Data.PageData_details;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.PageData_search;
import com.sellelix.Data.ResData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.StarUpData;
import com.sellelix.DataAdapter.ContentList;
import com.sellelix.DataAdapter.DownList;
import com.sellelix.DataAdapter.KeysList;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The other version's home screen: a row of ftabs from the login data; a content ftab shows its
 * ctabs and their paged resource lists, a "search" ftab the search box with the hot keys, and a
 * "manager" ftab the installed / update / download lists of Utility_DownLoad. The worker-thread
 * jobs of ProcessThread for this screen (lists, search, pay, account, sms, messages, download
 * reports) are the Goto_ methods below.
 */
public class HomePageActivity extends BaseActivity {

	/**
	 * Read by static helpers such as openForWait, which skip their work when it is null or
	 * finishing.
	 */
	public static HomePageActivity HomePage;
	public static int HomePageKey;
	public static Context content;
	/**
	 * Created on the UI thread in onCreate, so everything posted to it runs on that thread.
	 */
	public static Handler hander;
	public static View manager_UpdateLayout;
	public static LinearLayout managetTabs;

	public FtabData[] ftabList;
	public ListView managerlistview;

	/**
	 * At most one wait dialog is tracked; closeForWait dismisses and forgets it.
	 */
	private static ProgressDialog waitDialog;

	private list listview;
	private LinearLayout ftabsLayout;
	private LinearLayout ctabsLayout;
	private View searchLayout;
	private View managerLayout;
	private EditText searchEditText;
	private ContentList listAdapter;
	/**
	 * Fixed when the search button is pressed, so later result pages keep asking for that word
	 * even after the box is edited.
	 */
	private String searchWord = "";
	/**
	 * Set by runPay, then read by Goto_Pay on the worker thread and by the result that Goto_Pay
	 * posts.
	 */
	private ResData payRes;
	private Activity payActivity;
	/**
	 * Filled by Goto_RequestMsg; runLabelEvent and runMessageEvent read it afterwards.
	 */
	private StarUpData starUpData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomePage = this;
		content = this;
		hander = new Handler();
		set2HorizontalScreen();
		setContentView(R.layout.homepage);
		SetAtom();

		// The "setting" preferences written by ui.SettingActivity
		SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Each setting defaults to true when it was never saved.
		SettingData.update = setting.getBoolean("update", true);
		SettingData.notify = setting.getBoolean("notify", true);
		SettingData.icon = setting.getBoolean("icon", true);
		SettingData.screenshots = setting.getBoolean("screenshots", true);

		ftabsLayout = (LinearLayout) findViewById(R.id.home_ftabs);
		ctabsLayout = (LinearLayout) findViewById(R.id.home_ctabs);
		searchLayout = findViewById(R.id.home_search);
		managerLayout = findViewById(R.id.home_manager);
		searchEditText = (EditText) findViewById(R.id.home_searchedit);
		managetTabs = (LinearLayout) findViewById(R.id.manager_tabs);
		manager_UpdateLayout = findViewById(R.id.manager_update);
		listview = (list) findViewById(R.id.home_listview);
		// Both fields hold the same list view, so the manager lists and the content lists share
		// it.
		managerlistview = listview;

		findViewById(R.id.home_searchbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Seatch_button_click();
			}
		});
		findViewById(R.id.m_tab1).setOnClickListener(Utility_DownLoad.tabOnClick);
		findViewById(R.id.m_tab2).setOnClickListener(Utility_DownLoad.tabOnClick);
		findViewById(R.id.m_tab3).setOnClickListener(Utility_DownLoad.tabOnClick);
		findViewById(R.id.manager_updateall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utility_DownLoad.UpdateAllApplication(HomePageActivity.this);
			}
		});
		// The keyword grid is filled only when the login data brought search keys.
		if (PageData_homeData.searchkeys != null) {
			((GridView) findViewById(R.id.home_keys)).setAdapter(new KeysList(this, PageData_homeData.searchkeys));
		}
		// Reaching the bottom of whichever list is shown asks for that list's next page.
		listview.setOnBottomListener(new list.OnBottomListener() {
			public void OnBottom() {
				nextPage();
			}
		});

		ftabList = PageData_homeData.ftabList;
		if (ftabList == null) {
			// Falls back to the ftabs stored in the database when the login data has none.
			ftabList = db.getFtab();
		}
		// The download list is loaded and split before any ftab is selected, since the manager
		// ftab shows it.
		Utility_DownLoad.loadDownloadList(this, db);
		Utility_DownLoad.divideList();
		PageData_homeData.isGetInstance = true;

		if (ftabList != null) {
			for (int i = 0; i < ftabList.length; i++) {
				Button bt = new Button(this);
				bt.setText(ftabList[i].fname);
				final int index = i;
				bt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectFtab(index);
					}
				});
				// Zero width with weight 1 gives every ftab button an equal share of the row.
				ftabsLayout.addView(bt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			// A remembered selection outside the current list, such as index 4 with only 3 ftabs,
			// falls back to the first.
			if (PageData_homeData.ftabListSelest >= ftabList.length) {
				PageData_homeData.ftabListSelest = 0;
			}
			if (ftabList.length > 0) {
				selectFtab(PageData_homeData.ftabListSelest);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pay pages set gotoAccount when the balance is short: the account centre is fetched
		// and the recharge screen opened.
		if (gotoAccount) {
			gotoAccount = false;
			Utility.CreateTextThread(this, ProcessThread.ProcessThreadType_Account);
		}
		// Redraws the shown list on return, for states that changed while another screen was in
		// front.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so destroying an older instance leaves a newer
		// one published.
		if (HomePage == this) {
			HomePage = null;
		}
		super.onDestroy();
	}

	private void selectFtab(int index) {
		// Stored globally so that a recreated activity reopens the same ftab.
		PageData_homeData.ftabListSelest = index;
		FtabData ftab = ftabList[index];
		ctabsLayout.removeAllViews();
		// The previous adapter and ctab buttons are dropped first, and each branch then builds its
		// own content.
		listAdapter = null;
		listview.setAdapter(null);
		if ("manager".equals(ftab.ftype)) {
			ctabsLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			managerLayout.setVisibility(View.VISIBLE);
			// Values above 2 are reset to 0 for the manager view.
			if (ftab.CtabListSelect > 2) {
				ftab.CtabListSelect = 0;
			}
			Utility_DownLoad.SetListDownData(this);
		} else if ("search".equals(ftab.ftype)) {
			ctabsLayout.setVisibility(View.GONE);
			managerLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			// Shows the results of the last search, or an empty list if there was none.
			showSearchList();
		} else {
			searchLayout.setVisibility(View.GONE);
			managerLayout.setVisibility(View.GONE);
			ctabsLayout.setVisibility(View.VISIBLE);
			if (ftab.CtabList == null || ftab.CtabList.length == 0) {
				// A content ftab without ctabs leaves the list empty.
				return;
			}
			for (int i = 0; i < ftab.CtabList.length; i++) {
				Button bt = new Button(this);
				bt.setText(ftab.CtabList[i].cname);
				final int cindex = i;
				bt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectCtab(cindex);
					}
				});
				ctabsLayout.addView(bt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			// An out-of-range remembered ctab falls back to the first.
			if (ftab.CtabListSelect >= ftab.CtabList.length) {
				ftab.CtabListSelect = 0;
			}
			selectCtab(ftab.CtabListSelect);
		}
	}

	private void selectCtab(int index) {
		FtabData ftab = ftabList[PageData_homeData.ftabListSelest];
		ftab.CtabListSelect = index;
		CtabData ctab = ftab.CtabList[index];
		// A null ResList means this ctab was never loaded, so the list is cleared and a worker job
		// fetches it; otherwise the stored list is shown at once.
		if (ctab.ResList == null) {
			listview.setAdapter(null);
			Utility.CreateTextThread(this, ProcessThread.ProcessThreadType_ContentList);
		} else {
			showContentList();
		}
	}

	private void nextPage() {
		try {
			if (searchLayout.getVisibility() == View.VISIBLE) {
				// spage is the last loaded page and stpage the total: with 2 of 3 loaded, page 3
				// is requested.
				if (PageData_search.spage < PageData_search.stpage) {
					Utility.CreateTextThread(this, ProcessThread.ProcessThreadType_SearchList);
				}
			} else if (ctabsLayout.getVisibility() == View.VISIBLE) {
				CtabData ctab = Utility_DownLoad.GetCtabData();
				// addNextPageList is called on the adapter of the shown list before the request
				// starts.
				if (ctab != null && ctab.cpage < ctab.ctpage) {
					listAdapter.addNextPageList();
					Utility.CreateTextThread(this, ProcessThread.ProcessThreadType_ContentList);
				}
			}
		} catch (Exception e) {
			// Any exception here, such as one from a missing ctab or adapter, ends the attempt
			// without leaving the listener.
			e.printStackTrace();
		}
	}

	private void showContentList() {
		final CtabData ctab;
		try {
			ctab = Utility_DownLoad.GetCtabData();
		} catch (Exception e) {
			return;
		}
		if (ctab == null || ctab.ResList == null) {
			return;
		}
		// The array is copied into a new list each time, and the adapter is rebuilt from that
		// copy.
		List<ResData> rssList = new ArrayList<ResData>();
		for (ResData rd : ctab.ResList) {
			rssList.add(rd);
		}
		listAdapter = new ContentList(this, rssList);
		listview.setAdapter(listAdapter);
		// Restores the row and pixel offset saved for this ctab.
		listview.setSelectionFromTop(ctab.ListViewSelect, ctab.ListViewOffsize);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Taps at or past the end of ResList, such as on an extra footer row, are ignored.
				if (arg2 >= ctab.ResList.length) {
					return;
				}
				// The tapped position is saved so that the list reopens there.
				ctab.ResListSelect = arg2;
				ctab.ListViewSelect = arg2;
				openRes(ctab.ResList[arg2], 1);
			}
		});
		listview.isGoNeting = true;
		// Icon loading for the previous list is cancelled before it starts for this one.
		Utility.cancelListDataIcon();
		Utility.SetListDataIcon(Utility.ListDataIcon_Type_ResData, this);
	}

	private void showSearchList() {
		if (PageData_search.resList == null) {
			listview.setAdapter(null);
			return;
		}
		List<ResData> rssList = new ArrayList<ResData>();
		for (ResData rd : PageData_search.resList) {
			rssList.add(rd);
		}
		// The position is read before the adapter is replaced, so a new page does not jump the
		// list: a first row of 12 with top -30 is restored as it was.
		int firstPos = listview.getFirstVisiblePosition();
		View topChild = listview.getChildAt(0);
		int topOffset = topChild == null ? 0 : topChild.getTop();
		listAdapter = new ContentList(this, rssList);
		listview.setAdapter(listAdapter);
		listview.setSelectionFromTop(firstPos, topOffset);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 >= PageData_search.resList.length) {
					return;
				}
				PageData_search.resListSelected = arg2;
				openRes(PageData_search.resList[arg2], 2);
			}
		});
		listview.isGoNeting = true;
		Utility.cancelListDataIcon();
		Utility.SetListDataIcon(Utility.ListDataIcon_Type_PageData_search, this);
	}

	// "res" opens the detail page (key 1 home list, 2 search), "pic" its link, "sort" a sub-list.
	private void openRes(ResData rd, int key) {
		// Any rtype other than these three is ignored.
		if ("res".equals(rd.rtype)) {
			Intent intent = new Intent(this, RsDetailPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(RsDetailPageActivity.Extra_RsdetailPageKey, key);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("pic".equals(rd.rtype)) {
			// A link that no installed app can view makes startActivity throw, and the tap is then
			// ignored.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rd.rurl)));
			} catch (Exception e) {
			}
		} else if ("sort".equals(rd.rtype)) {
			Intent intent = new Intent(this, AdvActivity.class);
			intent.putExtra(AdvActivity.REQUEST_ID, rd.rid);
			intent.putExtra("name", rd.rname);
			intent.putExtra(AdvActivity.REQUEST_TYPE, "sort");
			startActivity(intent);
		}
	}

	public void SetsearchEditText(String text) {
		searchEditText.setText(text);
	}

	public void Seatch_button_click() {
		searchWord = searchEditText.getText().toString().trim();
		// A blank or whitespace-only box does nothing.
		if (searchWord.length() == 0) {
			return;
		}
		// Resetting spage to 0 makes the worker ask for page 1; the old results disappear until
		// the new ones arrive.
		PageData_search.resList = null;
		PageData_search.spage = 0;
		PageData_search.stpage = 0;
		listview.setAdapter(null);
		Utility.CreateTextThread(this, ProcessThread.ProcessThreadType_SearchList);
	}

	/**
	 * Shows or clears the update mark on the manager ftab's button.
	 */
	public void setTab1Image(final boolean hasUpdate) {
		// Posted so that it can be called from any thread. Button i matches ftab i because
		// onCreate added them in the same order.
		hander.post(new Runnable() {
			public void run() {
				if (ftabList == null) {
					return;
				}
				for (int i = 0; i < ftabList.length && i < ftabsLayout.getChildCount(); i++) {
					// The drawable sits to the right of the text, and 0 removes it.
					if ("manager".equals(ftabList[i].ftype)) {
						((Button) ftabsLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
								hasUpdate ? R.drawable.status_updata : 0, 0);
					}
				}
			}
		});
	}

	public static void openForWait() {
		// Posted to the UI thread; nothing is shown if the activity is gone or finishing.
		hander.post(new Runnable() {
			public void run() {
				if (HomePage != null && !HomePage.isFinishing()) {
					waitDialog = ProgressDialog.show(HomePage, null, HomePage.getString(R.string.waiting));
				}
			}
		});
	}

	public static void closeForWait() {
		hander.post(new Runnable() {
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// Forgotten even when it was already dismissed, so the next openForWait starts
				// fresh.
				waitDialog = null;
			}
		});
	}

	/**
	 * Asks to pay the fee of rd on the given page; OK sends the pay request (ProcessThread type
	 * 20, Goto_Pay).
	 */
	public void runPay(final ResData rd, Activity activity) {
		// Kept in fields because the pay request runs later on a worker thread.
		payRes = rd;
		payActivity = activity;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(getString(R.string.paystart) + rd.rfee + getString(R.string.payend))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Toast.makeText(payActivity, R.string.waitingpay, Toast.LENGTH_SHORT).show();
						Utility.CreateTextThread(HomePageActivity.this, ProcessThread.ProcessThreadType_HomeListPay);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	// 首页付款
	public void Goto_Pay(ProcessThread thread) {
		// A dead thread or no pending item ends the job without a request.
		if (thread.isDeath() || payRes == null) {
			return;
		}
		// pagedata_details is created before parsing if needed, because its state, rurl and desc
		// are read afterwards.
		if (RsDetailPageActivity.pagedata_details == null) {
			RsDetailPageActivity.pagedata_details = new PageData_details();
		}
		InputStream in = thread.GotoNetGetConn(Request_xml.GetString_Pay(payRes.rid), this);
		if (in == null) {
			// With no stream, ServiceError(0) is called and no parse happens.
			ServiceError(0);
			return;
		}
		Responce_Parse.Parse_Pay(in);
		// Needs both a server state of "1" and a pay state; otherwise nothing is shown.
		if (!"1".equals(AtomData.state) || RsDetailPageActivity.pagedata_details.state == null) {
			return;
		}
		// Trimmed and upper-cased, so " success " matches SUCCESS; any state other than the three
		// below is ignored.
		final String state = RsDetailPageActivity.pagedata_details.state.trim().toUpperCase();
		// Toasts and dialogs are posted because this method runs on the worker thread.
		hander.post(new Runnable() {
			public void run() {
				if (state.equals("SUCCESS")) {
					// 交易成功--下载应用
					payRes.DownUrl = RsDetailPageActivity.pagedata_details.rurl;
					if (payRes.DownUrl == null) {
						Toast.makeText(payActivity, R.string.fileurlnotfind, Toast.LENGTH_SHORT).show();
					} else {
						Utility_DownLoad.createDownload(payActivity, payRes);
						Toast.makeText(payActivity, R.string.addfiletolist, Toast.LENGTH_SHORT).show();
					}
				} else if (state.equals("FAIL")) {
					Toast.makeText(payActivity, RsDetailPageActivity.pagedata_details.desc, Toast.LENGTH_LONG).show();
				} else if (state.equals("SHORTAGE")) {
					// 余额不足--充钱
					new AlertDialog.Builder(payActivity).setTitle(R.string.prompt).setMessage(R.string.paymessage)
							.setPositiveButton(R.string.payputmoney, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									Utility.CreateTextThread(HomePageActivity.this, ProcessThread.ProcessThreadType_Account);
								}
							})
							.setNegativeButton(R.string.alert_dialog_cancel, null).show();
				}
			}
		});
	}

	// 账户中心: fetches the card and sms data, then opens the recharge screen
	public void GotoAccountCenter(ProcessThread thread) {
		// Opens the card screen only when the reply holds at least one card entry.
		if (thread.isDeath()) {
			return;
		}
		InputStream in = thread.GotoNetGetConn(Request_xml.GetString_Account(), this);
		if (in == null) {
			ServiceError(0);
			return;
		}
		Responce_Parse.Parse_Accoutn(in);
		if ("1".equals(AtomData.state) && CountData.cardData != null && CountData.cardData.length > 0) {
			startActivity(new Intent(this, CardActivity.class));
		}
	}

	// 短信充值: sends the selected sms charge and shows the server's message
	public void Goto_Submit_Sms(ProcessThread thread) {
		// Needs loaded sms data with smsIndex inside it; an index of 2 requires at least 3
		// entries.
		if (thread.isDeath() || CountData.smsData == null || CountData.smsIndex >= CountData.smsData.length) {
			return;
		}
		InputStream in = thread.GotoNetGetConn(Request_xml.GetString_Sms(CountData.smsData[CountData.smsIndex].sid), this);
		if (in == null) {
			ServiceError(0);
			return;
		}
		Responce_Parse.Parse_CardAndSms(in);
		if ("1".equals(AtomData.state)) {
			hander.post(new Runnable() {
				public void run() {
					Toast.makeText(HomePageActivity.this, CountData.Message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	// 首页列表: the next page of the selected ctab
	public void Goto_ContentList(ProcessThread thread) {
		if (thread.isDeath()) {
			return;
		}
		// The selected ctab is captured before the request so that the result can be matched to it
		// afterwards.
		final CtabData ctab;
		try {
			ctab = Utility_DownLoad.GetCtabData();
		} catch (Exception e) {
			return;
		}
		if (ctab == null) {
			return;
		}
		// cpage counts the loaded pages, so with cpage 0 page "1" is requested.
		InputStream in = thread.GotoNetGetConn(Request_xml.GetString_Serlist(ctab.cid, String.valueOf(ctab.cpage + 1)), this);
		if (in == null) {
			ServiceError(0);
			return;
		}
		// The parse writes into this captured ctab.
		Responce_Parse.Parse_SerList(in, ctab);
		hander.post(new Runnable() {
			public void run() {
				try {
					// Redrawn only if this ctab is still selected; otherwise the data just waits
					// in it until the ctab is shown.
					if (ctab == Utility_DownLoad.GetCtabData()) {
						showContentList();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// 搜索: the next page of results for the typed or tapped keyword
	public void Goto_SearchList(ProcessThread thread) {
		if (thread.isDeath()) {
			return;
		}
		// The search type comes from the first searchList entry, or is an empty string when there
		// is none.
		String stype = "";
		if (PageData_homeData.searchList != null && PageData_homeData.searchList.length > 0
				&& PageData_homeData.searchList[0].stype != null) {
			stype = PageData_homeData.searchList[0].stype;
		}
		InputStream in = thread.GotoNetGetConn(
				Request_xml.GetString_Search(String.valueOf(PageData_search.spage + 1), stype, searchWord), this);
		if (in == null) {
			ServiceError(0);
			return;
		}
		Responce_Parse.Parse_SearchList(in);
		hander.post(new Runnable() {
			public void run() {
				// Skipped when the user has left the search ftab; the results stay in
				// PageData_search.
				if (searchLayout.getVisibility() == View.VISIBLE) {
					showSearchList();
				}
			}
		});
	}

	// 小弹框消息: true when the server answered
	public boolean Goto_RequestMsg(ProcessThread thread) {
		if (thread.isDeath()) {
			return false;
		}
		InputStream in = thread.GotoNetGetConn(Request_xml.GetString_Msg(null, null), this);
		if (in == null) {
			return false;
		}
		starUpData = Responce_Parse.Parse_Msg(in);
		// True when a reply was parsed, after which runLabelEvent and runMessageEvent can show it.
		return starUpData != null;
	}

	public void runLabelEvent() {
		if (starUpData == null || starUpData.Lables == null) {
			return;
		}
		// One long toast per label, posted in order.
		for (final MsgData label : starUpData.Lables) {
			hander.post(new Runnable() {
				public void run() {
					Toast.makeText(HomePageActivity.this, label.content, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void runMessageEvent() {
		if (starUpData == null || starUpData.Messages == null) {
			return;
		}
		for (final MsgData msg : starUpData.Messages) {
			hander.post(new Runnable() {
				public void run() {
					// Messages that arrive while the activity is finishing are dropped.
					if (isFinishing()) {
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this)
							.setTitle(msg.name).setMessage(msg.content)
							.setNegativeButton(R.string.alert_dialog_cancel, null);
					// The OK button that opens the link appears only for a non-blank url.
					if (msg.url != null && msg.url.trim().length() > 0) {
						builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url.trim())));
								} catch (Exception e) {
								}
							}
						});
					}
					builder.show();
				}
			});
		}
	}

	// 下载完成上报
	public void Goto_SoftDown(DownListData data, ProcessThread thread) {
		if (thread.isDeath()) {
			return;
		}
		// The reply is not read; the call only reports that the download finished.
		thread.GotoNetGetConn(Request_xml.GetString_SoftDown(data.rid), this);
	}

	// 下载开始上报
	public void Goto_SoftStartDown(DownListData data, ProcessThread thread) {
		if (thread.isDeath()) {
			return;
		}
		// The reply is not read; the call only reports that the download started.
		thread.GotoNetGetConn(Request_xml.GetString_SoftStartDown(data.rid), this);
	}

	/**
	 * Download progress (what 1 from Connect) and the end of a download (what 1 with
	 * "DataChanged" from ProcessThread): FileState 5 is done, 4 failed.
	 */
	public Handler downlistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownListData data = (DownListData) msg.obj;
			if (data == null) {
				return;
			}
			// Only end-of-download messages carry DataChanged; progress messages go straight to
			// the row refresh.
			if (msg.getData().getString("DataChanged") != null) {
				if (data.FileState == 5) {
					Utility_DownLoad.toDownloadSucceed(HomePageActivity.this, data);
				} else if (data.FileState == 4) {
					Utility_DownLoad.toDownloadFailed(data);
				}
			}
			// Entries without a holder are not refreshed.
			if (data.holder != null) {
				Utility_DownLoad.refresh(data);
			}
		}
	};

	// The download list's item dialog (Utility_DownLoad.SetListDownData)
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 2 is built here; other ids go to the superclass.
		if (id != 2) {
			return super.onCreateDialog(id);
		}
		final DownListData data = Utility_DownLoad.getDownloadData();
		if (data == null) {
			// With no selected download, no dialog is made.
			return null;
		}
		final String[] items;
		// FileState 5 (finished, as downlistHandler treats it) offers opening as the first entry,
		// 1 and 2 offer pausing, and any other state offers resuming; the second entry always
		// deletes.
		if (data.FileState == 5) {
			items = new String[] { "安装", "删除" };
		} else if (data.FileState == 1 || data.FileState == 2) {
			items = new String[] { "暂停", "删除" };
		} else {
			items = new String[] { "继续", "删除" };
		}
		return new AlertDialog.Builder(this).setTitle(data.rname)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							// The file goes first, then the entry in the download lists.
							FileDelete(data);
							Utility_DownLoad.toDownloadDelete(data);
						} else {
							// pause, continue or open, as the row's status button does
							DownList.DownStatusOnClick(data);
						}
					}
				}).create();
	}

	// Icons loaded by Utility.SetListDataIcon
	@Override
	public void receiveMessage(Message msg) {
		// Posting puts the redraw on the UI thread, whatever thread sends the message.
		hander.post(new Runnable() {
			public void run() {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
