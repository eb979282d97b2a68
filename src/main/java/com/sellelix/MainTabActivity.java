/*
 * Runs the app's five-tab main screen. On creation it reads tab rows from the local database, or
 * sends the user to LoginActivity when there are none, and then wires five radio buttons to
 * TabHost tabs backed by child activities. Through PageData it receives refresh callbacks that
 * animate a count badge, open the manager screen or show a score popup. onStart and onNewIntent
 * capture a "msg" extra that onResume routes to a message page before acting on the static jump
 * state. onDestroy keeps the ignored update entries, clears manager data and sends a logout
 * request whose listener saves or removes statistics.
 */
package com.sellelix;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Common.MessageUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ConfigData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MessageData;
import com.sellelix.Data.MsaData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ReportItemData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.TabData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Service.SellelixService;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCheckedChangeListener so the radio buttons drive tab changes, MainInterface so
 * PageData can call refresh, and ViewFactory so the badge TextSwitcher gets its TextViews from
 * makeView.
 */
public class MainTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, MainInterface, ViewSwitcher.ViewFactory {
	/**
	 * Database helper singleton obtained in init; msaListener also uses it to replace stored
	 * entries.
	 */
	private DataBaseHelper dh;

	/**
	 * Tab rows read with getTabData("ftab", "0"); init and initRadios read positions 0 through 4,
	 * so a non-empty list is expected to hold at least five rows.
	 */
	ArrayList<TabData> tabList;

	ArrayList<MsaData> msaList;

	/**
	 * Content intents for the five tabs; the first three open SubTabActivity with their row id
	 * under TABID.
	 */
	private Intent mBoutiqueIntent;
	private Intent mGameIntent;
	private Intent mAppIntent;
	private Intent mSearchIntent;
	private Intent mManagerIntent;
	public static final String TABID = "tabId";
	private TabHost mHost;
	/**
	 * Shared jump state read by setupIntent and jumpTab: 0 shows the first tab, 1 opens
	 * ProductDetail and resets to 0, and 2 or 3 open ManagerActivity; refresh action 6 and the
	 * download dialog set it to 2.
	 */
	public static int mJumpType = 0;
	/**
	 * Product id and statistic parameter passed to ProductDetail when mJumpType is 1.
	 */
	public static String mJumpProductId = "";
	public static String mJumpProductStatisticparam = "";
	/**
	 * Created lazily and reused each time runJumpDownloadAlert builds new content for it.
	 */
	private Dialog mDialog;
	private ProtocolTask task;
	final String tag = "MainTabActivity";
	private ImageView imFirst;
	/**
	 * Schedules the guide image to hide; tapping the image cancels it.
	 */
	public static Timer timerGuideImage;
	/**
	 * Created on the UI thread in isDoFirstShow, so the timer thread can post message 256 and have
	 * it handled where views may be touched.
	 */
	private Handler mHandlerGuide;
	/**
	 * Maps the tab icon code from tabList ("1" to "22") to a label resource; a code missing from
	 * this map or tab_icon makes the Integer unboxing in initRadios throw.
	 */
	static HashMap<String, Integer> tab_text = new HashMap<String, Integer>(22);
	static HashMap<String, Integer> tab_icon = new HashMap<String, Integer>(22);
	/**
	 * Notification icons for codes "11" to "15"; msaListener falls back to ic_notification_11 for
	 * any other code.
	 */
	static HashMap<String, Integer> dialog_icon = new HashMap<String, Integer>(5);

	static {
		tab_text.put("1", R.string.f01);
		tab_text.put("2", R.string.f02);
		tab_text.put("3", R.string.f03);
		tab_text.put("4", R.string.f04);
		tab_text.put("5", R.string.f05);
		tab_text.put("6", R.string.f06);
		tab_text.put("7", R.string.f07);
		tab_text.put("8", R.string.f08);
		tab_text.put("9", R.string.f09);
		tab_text.put("10", R.string.f10);
		tab_text.put("11", R.string.f11);
		tab_text.put("12", R.string.f12);
		tab_text.put("13", R.string.f13);
		tab_text.put("14", R.string.f14);
		tab_text.put("15", R.string.f15);
		tab_text.put("16", R.string.f16);
		tab_text.put("17", R.string.f17);
		tab_text.put("18", R.string.f23);
		tab_text.put("19", R.string.f19);
		tab_text.put("20", R.string.f20);
		tab_text.put("21", R.string.f21);
		tab_text.put("22", R.string.f22);

		tab_icon.put("1", R.drawable.f01);
		tab_icon.put("2", R.drawable.f02);
		tab_icon.put("3", R.drawable.f03);
		tab_icon.put("4", R.drawable.f04);
		tab_icon.put("5", R.drawable.f05);
		tab_icon.put("6", R.drawable.f06);
		tab_icon.put("7", R.drawable.f22);
		tab_icon.put("8", R.drawable.f08);
		tab_icon.put("9", R.drawable.f09);
		tab_icon.put("10", R.drawable.f10);
		tab_icon.put("11", R.drawable.f11);
		tab_icon.put("12", R.drawable.f12);
		tab_icon.put("13", R.drawable.f13);
		tab_icon.put("14", R.drawable.f14);
		tab_icon.put("15", R.drawable.f15);
		tab_icon.put("16", R.drawable.f16);
		tab_icon.put("17", R.drawable.f17);
		tab_icon.put("18", R.drawable.f23);
		tab_icon.put("19", R.drawable.f19);
		tab_icon.put("20", R.drawable.f20);
		tab_icon.put("21", R.drawable.f21);
		tab_icon.put("22", R.drawable.f22);

		dialog_icon.put("11", R.drawable.ic_notification_11);
		dialog_icon.put("12", R.drawable.ic_notification_12);
		dialog_icon.put("13", R.drawable.ic_notification_13);
		dialog_icon.put("14", R.drawable.ic_notification_14);
		dialog_icon.put("15", R.drawable.ic_notification_15);

	}
	/**
	 * Count badge, hidden in init and shown by refresh action 5.
	 */
	private TextSwitcher managerprompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init looks up the badge, radio buttons and guide image.
		setContentView(R.layout.maintabs);
		this.init();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// True between onStart and onStop, so other code can tell whether this screen is visible.
		MessageUtil.isMainTabShow = true;
		// Reads the launch intent only when onNewIntent has not already supplied a message;
		// removing the extra stops the same message being delivered again on a later start.
		if (mTempMsg == null) {
			mTempMsg = (MessageData) this.getIntent().getSerializableExtra(
					"msg");
			this.getIntent().removeExtra("msg");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		MessageUtil.isMainTabShow = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	private MessageData mTempMsg;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent still returns the original intent here, so the new message is read from the
		// argument and replaces any pending one.
		mTempMsg = (MessageData) intent.getSerializableExtra("msg");
		intent.removeExtra("msg");
	}

	@Override
	protected void onResume() {
		System.out.println("MainTabActivity +++++ onResume");
		// While an update is pending, message handling and jumps wait; a captured message wins
		// over the generic handleMessage, and it is cleared so it is shown once.
		if (!PageData.hasUpdate) {
			if (mTempMsg != null) {
				MessageUtil.toMessagePage(this, mTempMsg);
				mTempMsg = null;
			} else {
				MessageUtil.handleMessage(this);
			}
			jumpTab();
		}
		// RadioButton.toggle only checks a button that is unchecked, so this re-syncs the bar with
		// the current tab without clearing a selection.
		tabs[mHost.getCurrentTab()].toggle();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so PageData stops sending refresh callbacks to a destroyed activity.
		PageData.removeMainInterface(this);
		this.task = new ProtocolTask();
		this.task.setListener(taskListener);
		ManagerUtil.stopDownload();
		try {
			// Rebuilds the ignore list from update entries flagged isIgnore before
			// clearManagerData wipes them; exceptions such as null lists are swallowed so teardown
			// continues.
			PageData.mAllIgnoreData.clear();
		} catch (Exception e) {
		}
		try {
			for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
				ManagerData data = PageData.mAllUpdateData.get(i);
				if (data.isIgnore) {
					PageData.mAllIgnoreData.add(data);
				}
			}
		} catch (Exception e) {
		}
		PageData.clearManagerData();
		// The "logout" key lets taskListener tell this reply apart from other responses.
		this.task.execute(new String[] { "logout", Request.Logout() });
		ApplicationUtil.addReportItem(null, true);
		super.onDestroy();
	}

	/**
	 * PageData callback: action 5 passes a badge count as a numeric string, action 6 opens the
	 * manager screen, action 8 may show a score popup; other actions do nothing.
	 */
	public void refresh(int action, String packageName) {
		System.out.println("action====" + action);
		System.out.println("packageName====" + packageName);
		if (action == 5) {
			// Once the fifth tab has been chosen the badge stays hidden whatever count arrives; a
			// non-numeric string makes Integer.valueOf throw.
			if(onclic)packageName=null;
			if (packageName == null || Integer.valueOf(packageName) == 0) {
				System.out.println("2222222222222222");
				// 未处理的更新包隐藏
				managerprompt.setVisibility(View.INVISIBLE);
				managerprompt.setText("");
			} else {
				System.out.println("111111111111111");
				// Example: tmpcount 0 and count 3: the scale animation ends by showing "0", and
				// each fade-in end then sets the next value, "1", "2", "3", and stops; a later
				// count of 1 steps back down from 3.
				final int count = Integer.valueOf(packageName);
				managerprompt.setVisibility(View.VISIBLE);
				// Grows the badge horizontally from 0.2 to full width about its center, with
				// height unchanged.
				ScaleAnimation anim = new ScaleAnimation(0.2f, 1.0f, 1.0f,
						1.0f, managerprompt.getWidth() / 2,
						managerprompt.getHeight() / 2);
				// 动画时间
				anim.setDuration(500);
				// 动画插值器
				anim.setInterpolator(AnimationUtils.loadInterpolator(
						getApplicationContext(),
						android.R.anim.bounce_interpolator));
				Animation in = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in);
				Animation out = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out);
				in.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						// 动画结束后逐步向目标数值置数
						if (tmpcount < count) {
							managerprompt.setText(String.valueOf(++tmpcount));
						} else if (tmpcount > count) {
							managerprompt.setText(String.valueOf(--tmpcount));
						}
					}
				});
				// 切换区域设置淡入Fadein，淡出fadeout动画
				managerprompt.setInAnimation(in);
				managerprompt.setOutAnimation(out);
				anim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						// 动画结束置数
						managerprompt.setText(String.valueOf(tmpcount));
					}
				});
				managerprompt.setAnimation(anim);

			}

		} else if (action == 6) {
			// Opens the manager directly and records jump type 2, so a later onResume also sends
			// jumpTab to the manager.
			mJumpType = 2;
			Intent intent = new Intent(MainTabActivity.this,
					ManagerActivity.class);
			MainTabActivity.this.startActivity(intent);

		}
		else if (action == 8)
		{
			System.out.println("action == ConfigData.ACTION_SCOREANIMAL");
			// hasPop lets only one popup open; type "A" sends 1 and "B" sends 2, both with
			// item.rid, and any other type opens nothing and leaves hasPop false.
			if(PageData.hasPop==false)
			{
				ReportItemData item = PageData.GetScoreToast();
				if (item != null) {

					if (item.type.equals("A")) {
						System.out.println("item.type.equals A");
						PageData.hasPop=true;
						Intent intent = new Intent(this, PopImageDlg.class);
						intent.putExtra("type", 1);	
						intent.putExtra("content", item.rid);
						startActivity(intent);
					}
					else if (item.type.equals("B"))
					{
						System.out.println("item.type.equals B");
						PageData.hasPop=true;
						Intent intent = new Intent(this, PopImageDlg.class);
						intent.putExtra("type", 2);	
						intent.putExtra("content", item.rid);
						startActivity(intent);
					}
				}
			}
			
		}

	}

	/**
	 * Order matters: tab rows, global setup when uid or server is blank, tab intents, PageData
	 * registration, badge, stored downloads, settings, radio buttons, TabHost tabs, background
	 * service and finally the guide or update check.
	 */
	public void init() {
		dh = DataBaseHelper.getInstance(this);
		tabList = dh.getTabData("ftab", "0");
		if (tabList.size() == 0) {
			// 未登录
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing inside onCreate skips onStart and onResume, which would otherwise use the
			// TabHost that was never built.
			this.finish();
		} else {
			if (AtomData.uid == null || AtomData.uid.trim().equals("")
					|| ConfigData.server == null
					|| ConfigData.server.trim().equals("")) {
				AppStoreUtil.initAtom(getApplicationContext());
			}

			NetworkUtil.getNetworkType(this);
			msaList = dh.getMsaData();
			mAppIntent = new Intent(this, SubTabActivity.class);
			mAppIntent.putExtra(MainTabActivity.TABID, tabList.get(0).id);
			mGameIntent = new Intent(this, SubTabActivity.class);
			mGameIntent.putExtra(MainTabActivity.TABID, tabList.get(1).id);
			mBoutiqueIntent = new Intent(this, SubTabActivity.class);
			mBoutiqueIntent.putExtra(MainTabActivity.TABID, tabList.get(2).id);
			mSearchIntent = new Intent(this, ProductsSearch.class);
			mManagerIntent = new Intent(this, MyscoreActivity.class);

			PageData.addMainInterface(this);

			managerprompt = (TextSwitcher) findViewById(R.id.maintab_managerprompt);
			managerprompt.setFactory(this);
			managerprompt.setVisibility(View.INVISIBLE);

			ManagerUtil.loadManagerDatas(this.getApplicationContext());
			// Offers the resume dialog once if any stored download has a fileState other than 3;
			// the break stops further dialogs.
			if (PageData.mAllDownloadData != null) {
				if (PageData.mAllDownloadData.size() > 0) {
					for (int i = 0; i < PageData.mAllDownloadData.size(); i++) {
						if (PageData.mAllDownloadData.get(i).fileState != 3) {
							runJumpDownloadAlert();
							break;
						}
					}
				}
			}

			// Loads settings from the private "config2" preferences into SettingData, each with
			// its default.
			SharedPreferences shareData = getSharedPreferences(
					"config2", 0);
			SettingData.setting_update = shareData.getBoolean(
					"setting_update", true);
			SettingData.setting_notify = shareData.getBoolean(
					"setting_notify", true);
			SettingData.setting_downloadbell = shareData.getBoolean(
					"setting_downloadbell", false);
			SettingData.setting_downloadicon = shareData.getBoolean(
					"setting_downloadicon", true);
			SettingData.setting_screenshots = shareData.getBoolean(
					"setting_screenshots", true);
			SettingData.setting_listview = shareData.getBoolean(
					"setting_listview", false);
			this.initRadios();
			this.setupIntent();
			Intent serviceIntent = new Intent(this,
					SellelixService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Sent with StartServiceTask 1 on every launch past login.
			serviceIntent.putExtra("StartServiceTask", 1);
			this.startService(serviceIntent);
			isDoFirstShow();
			boolean isupdate = PageData.updateForce;
		}
	}

	/**
	 * Last number shown on the badge; it persists between refresh calls so counting resumes from
	 * there.
	 */
	int tmpcount = 0;
	int tabLength = 5;
	RadioButton[] tabs = new RadioButton[tabLength];
	Drawable[] tab_icons = new Drawable[tabLength];

	/**
	 * setCompoundDrawables uses the drawable's own bounds, so each icon is sized to its minimum
	 * size first or it would not draw.
	 */
	private void initRadios() {
		tabs[0] = (RadioButton) findViewById(R.id.radioButton1);
		tabs[1] = (RadioButton) findViewById(R.id.radioButton2);
		tabs[2] = (RadioButton) findViewById(R.id.radioButton3);
		tabs[3] = (RadioButton) findViewById(R.id.radioButton4);
		tabs[4] = (RadioButton) findViewById(R.id.radioButton5);
		for (int i = 0; i < tabLength; i++) {
			tabs[i].setText(tab_text.get(tabList.get(i).icon));
			tab_icons[i] = getResources().getDrawable(
					tab_icon.get(tabList.get(i).icon));
			tab_icons[i].setBounds(0, 0, tab_icons[i].getMinimumWidth(),
					tab_icons[i].getMinimumHeight());
			tabs[i].setCompoundDrawables(null, tab_icons[i], null, null);
			tabs[i].setOnCheckedChangeListener(this);
		}

	}

	/**
	 * Set when the fifth tab is chosen; nothing in this class clears it.
	 */
	boolean onclic = false;

	/**
	 * Reacts only to the newly checked button, since a radio group also reports the one being
	 * unchecked; the tags must match those added in setupIntent, and each choice records a click
	 * against that tab's id.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radioButton1:
				ManagerActivity.isCurrent = false;
				mHost.setCurrentTabByTag("01");
				AppStoreUtil.addTabMapClick(tabList.get(0).id);
				break;
			case R.id.radioButton2:
				ManagerActivity.isCurrent = false;
				mHost.setCurrentTabByTag("02");
				AppStoreUtil.addTabMapClick(tabList.get(1).id);
				break;
			case R.id.radioButton3:
				ManagerActivity.isCurrent = false;
				mHost.setCurrentTabByTag("03");
				AppStoreUtil.addTabMapClick(tabList.get(2).id);
				break;
			case R.id.radioButton4:
				ManagerActivity.isCurrent = false;
				mHost.setCurrentTabByTag("04");
				AppStoreUtil.addTabMapClick(tabList.get(3).id);
				break;
			case R.id.radioButton5:
				mHost.setCurrentTabByTag("05");
				AppStoreUtil.addTabMapClick(tabList.get(4).id);
				onclic=true;
				// 切换到第五个tab时隐藏实时铃铛消息进度
				managerprompt.setVisibility(View.INVISIBLE);
				managerprompt.setText("");
			default:
				break;
			}
		}
	}

	/**
	 * The TextSwitcher calls this for the two views it alternates between; white text is set
	 * because the views are created in code.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(getApplicationContext());
		t.setTextColor(Color.WHITE);

		return t;
	}

	/**
	 * Tags "01" to "05" are the keys onCheckedChanged selects; the first tab is forced only when
	 * no jump is pending.
	 */
	private void setupIntent() {
		this.mHost = this.getTabHost();
		TabHost localTabHost = this.mHost;

		localTabHost.addTab(buildTabSpec("01", this.mAppIntent));
		localTabHost.addTab(buildTabSpec("02", this.mGameIntent));
		localTabHost.addTab(buildTabSpec("03", this.mBoutiqueIntent));
		localTabHost.addTab(buildTabSpec("04", this.mSearchIntent));
		localTabHost.addTab(buildTabSpec("05", this.mManagerIntent));
		if (mJumpType == 0) {
			mHost.setCurrentTab(0);
		}

	}

	/**
	 * Type 1 resets to 0 before opening the product, while types 2 and 3 open the manager without
	 * resetting here.
	 */
	private void jumpTab() {
		Intent intent = null;
		switch (mJumpType) {
		case 1:
			mJumpType = 0;
			intent = new Intent(MainTabActivity.this, ProductDetail.class);
			intent.putExtra("product_id",
					mJumpProductId);
			intent.putExtra("statisticparam",
					mJumpProductStatisticparam);
			startActivity(intent);
			break;
		case 2:
		case 3:
			intent = new Intent(MainTabActivity.this,
					ManagerActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The indicator label is just the tag string.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		return mHost.newTabSpec(tag).setIndicator(tag).setContent(content);
	}

	/**
	 * Reuses mDialog with fresh content, hides title and top line, and widens it to the display
	 * width; the positive button opens the manager with jump type 2 and restarts all downloads.
	 */
	private void runJumpDownloadAlert() {
		View v = this.getLayoutInflater().inflate(R.layout.dialog, null);
		TextView dialog_line_top = (TextView) v
				.findViewById(R.id.dialog_line_top);
		TextView dialog_content = (TextView) v
				.findViewById(R.id.dialog_content);
		View dialog_title = v
				.findViewById(R.id.dialog_title_content);
		Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
		Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);
		dialog_title.setVisibility(View.GONE);
		dialog_line_top.setVisibility(View.GONE);
		dialog_content.setText(this.getString(R.string.alert_havedownload));
		dialog_positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				mJumpType = 2;
				Intent intent = new Intent(MainTabActivity.this,
						ManagerActivity.class);
				MainTabActivity.this.startActivity(intent);
				ManagerUtil.startDownlaodAll();
			}
		});
		dialog_negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		if (mDialog == null) {
			mDialog = new Dialog(MainTabActivity.this, R.style.CustomDialog);
		}
		mDialog.setContentView(v);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth();
		mDialog.getWindow().setAttributes(lp);
		mDialog.show();

	}

	/**
	 * On first run it shows the guide image, clears the flag, saves preferences and hides it after
	 * 3000 ms or on a tap, then runs the update check; later runs check for updates at once.
	 */
	private void isDoFirstShow() {
		this.imFirst = (ImageView) findViewById(R.id.main_firstim);
		if (PageData.isFristGuide) {
			PageData.isFristGuide = false;
			this.imFirst.setVisibility(View.VISIBLE);
			AppStoreUtil.saveUpdatePreferences(getApplicationContext());
			this.mHandlerGuide = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 256:
						if (imFirst.getVisibility() == View.VISIBLE)
							imFirst.setVisibility(View.GONE);
						if (PageData.hasUpdate) {
							AppStoreUtil
									.handleUpdate(getApplicationContext());
						}
						break;
					}
				}
			};
			timerGuideImage = new Timer();
			// TimerTask runs on the timer's own thread, so it only posts message 256 and leaves
			// the view work to mHandlerGuide.
			timerGuideImage.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = mHandlerGuide
							.obtainMessage(256);
					message.sendToTarget();
				}
			}, 3000);
			imFirst.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancelling stops the timer's message, so the update check does not run a
					// second time.
					if (timerGuideImage != null) {
						timerGuideImage.cancel();
					}
					if (imFirst.getVisibility() == View.VISIBLE)
						imFirst.setVisibility(View.GONE);

					if (PageData.hasUpdate) {
						AppStoreUtil.handleUpdate(getApplicationContext());
					}
				}
			});
		} else {
			if (PageData.hasUpdate) {
				AppStoreUtil.handleUpdate(getApplicationContext());
			}
		}
	}

	/**
	 * Filled by Parse.MsaList with entries whose stored rows are removed by strId before the new
	 * list is saved.
	 */
	ArrayList<MsaData> msaRList = new ArrayList<MsaData>();

	/**
	 * A reply whose action is "logout" saves statistics for the tabs; any other reply, a null
	 * action or a network error or failure removes them.
	 */
	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			String type = Parse.Action(is);
			if (type == null || !type.equals("logout")) {
				AppStoreUtil.removeStatistics(MainTabActivity.this
						.getApplicationContext(), tabList);
				return;
			}
			AppStoreUtil.saveStatistics(MainTabActivity.this
					.getApplicationContext(), tabList);
		}

		@Override
		public void onNetworkingError() {
			AppStoreUtil.removeStatistics(MainTabActivity.this
					.getApplicationContext(), tabList);
		}

		@Override
		public void onNetworkingFailed() {
			AppStoreUtil.removeStatistics(MainTabActivity.this
					.getApplicationContext(), tabList);
		}
	};
	ProtocolTask.TaskListener msaListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			// Stale ids are deleted before saving so replaced entries do not remain alongside the
			// new ones.
			ArrayList<MsaData> list = Parse.MsaList(is, msaRList);
			Iterator<MsaData> iter = msaRList.iterator();
			while (iter.hasNext()) {
				MsaData msa = iter.next();
				dh.removeMsaData(msa.strId);
			}
			dh.saveMsaData(list);
			iter = list.iterator();
			while (iter.hasNext()) {
				MsaData msa = iter.next();
				// Resolves the icon code to a resource before handing each entry to
				// AppStoreUtil.handleMessage.
				msa.iIcon = dialog_icon.get(msa.strIcon) == null ? R.drawable.ic_notification_11
						: dialog_icon.get(msa.strIcon);
				AppStoreUtil.handleMessage(getApplicationContext(), msa);
			}
		}

		@Override
		public void onNetworkingError() {

		}

		@Override
		public void onNetworkingFailed() {

		}
	};
}
