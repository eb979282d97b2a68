/*
 * Shows a three-page manager screen for installed apps, available updates and downloads, with
 * three radio buttons kept in step with a swipeable ViewPager. The lists are static PageData
 * collections shared with ManagerUtil and background tasks, and the activity registers itself with
 * PageData so that refresh() and the task callbacks can redraw it. Choosing a tab runs
 * runRadioButtonChange, which binds an adapter to mListView, restores the scroll offset and posts
 * MANAGER_HANDLER_LISTVIEW. The handler then runs runListViewEvent, which starts a
 * ManagerAsyncTask for visible rows that still lack icons; runProgressUpdate patches each finished
 * row in place. While downloads run, a one-second Timer posts the same message so the download
 * rows are redrawn.
 */
package com.sellelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Adapter.DownloadAdapter;
import com.sellelix.Adapter.PackageAdapter;
import com.sellelix.Adapter.UpdateAdapter;
import com.sellelix.Common.ApkInfoUtil;
import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.DialogUtil;
import com.sellelix.Common.FileUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.ApkInfoData;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.IgnoreListData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.Interface.InitInterface;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Interface.RefreshInterface;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ManagerAsyncTask;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.Task.ProtocolTask.TaskListener;
import com.sellelix.UI.ListViewUI;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 程序管理页面 汇总页面
 * 
 */
public class ManagerActivity extends Activity implements InitInterface, RefreshInterface, MainInterface {

	// 标识
	public static final int		MANAGER_TAB_0					= 0;

	/**
	 * Tab codes. TAB_0 to TAB_2 double as ViewPager page positions, and TAB_0 is also the scratch
	 * slot in iListViewOffset. TAB_1 to TAB_3 bind the installed, update and download adapters in
	 * runRadioButtonChange and index each tab's saved offset. TAB_4 to TAB_6 only notify the
	 * matching adapter.
	 */
	public static final int		MANAGER_TAB_1					= 1;

	public static final int		MANAGER_TAB_2					= 2;

	public static final int		MANAGER_TAB_3					= 3;

	public static final int		MANAGER_TAB_4					= 4;

	public static final int		MANAGER_TAB_5					= 5;

	public static final int		MANAGER_TAB_6					= 6;

	/**
	 * The only message code mHandler acts on; every post of it ends in runListViewEvent on the
	 * main thread.
	 */
	public static final int		MANAGER_HANDLER_LISTVIEW		= 1;

	/**
	 * Row modes. runSetViewValues uses them to choose which row fields to write: 1 writes label,
	 * size and package icon; 2 writes the download icon; 3 writes download state, progress and
	 * button. runListViewRefresh matches rows by package name for 1 and by manager id for 2.
	 */
	public static final int		MANAGER_SETVALUE_1				= 1;

	public static final int		MANAGER_SETVALUE_2				= 2;

	public static final int		MANAGER_SETVALUE_3				= 3;

	/**
	 * Static, so it outlives this instance: onResume picks the default tab only while it is false
	 * and then sets it true. No code in this class sets it back to false.
	 */
	public static boolean		isCurrent						= false;

	// 当前要显示的列表
	private ListViewUI			mListView;

	// 应用程序列表
	private ListViewUI			mPackageListView;

	// 应用程序更新列表
	private ListViewUI			mUpdateListView;

	// 下载列表
	private ListViewUI			mDownloadListView;

	// 列表为空时的显示信息
	private TextView			mListViewEmpty;

	// radiobutton 应用程序列表
	private RadioButton			mRadioButton1;

	// radiobutton 应用程序更新列表
	private RadioButton			mRadioButton2;

	// radiobutton 下载列表
	private RadioButton			mRadioButton3;

	// 应用程序适配器
	private PackageAdapter		mPackageAdapter;

	// 应用程序更新适配器
	private UpdateAdapter		mUpdateAdapter;

	// 下载项适配器
	private DownloadAdapter		mDownloadAdapter;

	// 应用程序列表页面对象
	private View				list_content;

	// 应用程序更新列表页面对象
	private View				list_content1;

	// 下载列表页面对象
	private View				list_content2;

	// 当前页面
	private int					iPagetSelect					= 0;

	// listview 位置信息
	private int[]				iListViewOffset;

	// 应用管理异步任务
	private ManagerAsyncTask	mManagerAsyncTask;

	/**
	 * Carries the request sent after the first data load; its result arrives in runRequestWidLoop.
	 */
	private ProtocolTask		mProtocolTask;

	/**
	 * Download-list refresh timer. It is null when idle and is cancelled on every tab or page
	 * switch, on delete-all, and in onStop and onDestroy.
	 */
	private Timer				mTimer;

	// 应用程序管理页面汇总容器
	private ViewPager			viewPager;

	// 容器List
	private ArrayList<View>		aViews;

	// 应用程序管理页面的布局文件
	private RelativeLayout		mLinearLayout;

	/**
	 * Sits on the update page only; its click handler picks update-all or delete-all from
	 * whichever radio button is checked.
	 */
	private Button				mButtonAll;

	/**
	 * Tapping it finishes the activity.
	 */
	ImageView					back;

	/**
	 * Blocks a second update-all while one is in progress. Every allSignListener callback clears
	 * it, and checkAllAppSign clears it when it has nothing to send.
	 */
	private boolean				allUpdatabtnclick				= false;

	/**
	 * Lets the anonymous listeners below pass the activity as a Context.
	 */
	private ManagerActivity		mActivity;

	/**
	 * Created on first use in runShowDeleteAlert and then reused; its content view is replaced
	 * each time the dialog is shown.
	 */
	private Dialog				mDialog;

	/**
	 * 列表项编辑
	 */
	AdapterView.OnItemLongClickListener	onItemLongClickListener	= new AdapterView.OnItemLongClickListener() {

																	// Only mUpdateListView registers this listener.
																	// Returning true consumes the long press so no click
																	// follows; false lets the normal click through.
																	@Override
																	public boolean onItemLongClick(AdapterView<?> parent,
																			View view, int position, long id) {

																		// All pages share this listener, so the checked
																		// radio button decides which PageData list the
																		// position indexes.
																		if (mRadioButton1.isChecked()) {
																			if ((PageData.mPackageDatas) != null
																					&& (PageData.mPackageDatas.size() > position)) {
																				runShowListOperMenu(PageData.mAllPackageData
																						.get(position));
																				return true;
																			}

																		} else if (mRadioButton2.isChecked()) {

																			// The size check keeps a stale position from
																			// indexing past the end if the list shrank after the
																			// row was drawn.
																			if ((PageData.mAllUpdateData) != null
																					&& (PageData.mAllUpdateData.size() > position)) {
																				runShowListOperMenu(PageData.mAllUpdateData
																						.get(position));
																				return true;
																			}

																		}
																		return false;
																	}
																};

	/**
	 * 列表子项点击事件
	 */
	AdapterView.OnItemClickListener		onItemClickListener		= new AdapterView.OnItemClickListener() {

																	// For installed and update rows, opens ProductDetail
																	// with the package name and version code; download
																	// rows open the operation menu instead.
																	@Override
																	public void onItemClick(AdapterView<?> parent, View view,
																			int position, long id) {

																		Log.d("XX", "onItemClick========position===" + position);

																		if (mRadioButton1.isChecked()) {
																			if ((PageData.mPackageDatas) != null
																					&& (PageData.mPackageDatas.size() > position)) {

																				// Installed rows also pass their statistic
																				// parameter; update rows below pass only the name
																				// and version.
																				Intent intent = new Intent(mActivity,
																						ProductDetail.class);

																				intent.putExtra("statisticparam",
																						PageData.mPackageDatas.get(position).strStatisticparam);

																				intent.putExtra("product_packagename",
																						PageData.mPackageDatas.get(position).strPackageName);
																				intent.putExtra("product_versioncode",
																						PageData.mPackageDatas.get(position).iPackageVersionCode);

																				startActivity(intent);

																			}

																		} else if (mRadioButton2.isChecked()) {

																			if ((PageData.mAllUpdateData) != null
																					&& (PageData.mAllUpdateData.size() > position)) {

																				Intent intent = new Intent(mActivity,
																						ProductDetail.class);

																				intent.putExtra("product_packagename",
																						PageData.mAllUpdateData.get(position).strPackageName);
																				intent.putExtra("product_versioncode",
																						PageData.mAllUpdateData.get(position).iPackageVersionCode);

																				startActivity(intent);

																			}

																		} else if (mRadioButton3.isChecked()) {

																			// Download rows get a context menu built from the
																			// item's file state rather than a detail page.
																			if ((PageData.mAllDownloadData) != null
																					&& (PageData.mAllDownloadData.size() > position)) {
																				runShowDownloadMenu(PageData.mAllDownloadData
																						.get(position));
																			}
																		}
																	}
																};

	/**
	 * 应用管理Handler
	 */
	public Handler						mHandler				= new Handler() {

																	// Created in a field initializer while the activity
																	// is being built on the main thread, so it runs
																	// there; Timer ticks from a background thread reach
																	// the UI through this handler.
																	@Override
																	public void handleMessage(android.os.Message msg) {
																		super.handleMessage(msg);
																		// Other message codes are ignored.
																		switch (msg.what) {
																			case MANAGER_HANDLER_LISTVIEW:
																				runListViewEvent();
																				break;
																			default:
																				break;

																		}
																	}
																};

	/**
	 * RadioButton状态改变事件
	 */
	private OnCheckedChangeListener		runRadioButtonChange	= new OnCheckedChangeListener() {

																	// Called both for the button that becomes checked
																	// and for the one that becomes unchecked.
																	@Override
																	public void onCheckedChanged(CompoundButton buttonView,
																			boolean isChecked) {

																		// A newly checked tab stops icon loading and the
																		// refresh timer, hides the update-all bar, moves the
																		// pager and binds that tab's adapter.
																		if (isChecked) {

																			// 停止异步任务
																			if (mManagerAsyncTask != null) {
																				mManagerAsyncTask.cancel(true);
																			}
																			// 停止定时器
																			if (mTimer != null) {
																				mTimer.cancel();
																			}

																			// The bar is hidden first; the update branch shows
																			// it again only when there is more than one update.
																			// For example, a single update shows no bar, while
																			// two updates show "update all".
																			mLinearLayout.setVisibility(View.GONE);

																			if (buttonView == mRadioButton1) {

																				iPagetSelect = 0;
																				// When this changes the page, ViewPager calls
																				// onPageSelected, which points mListView at the
																				// page's list before runRadioButtonChange binds to
																				// it.
																				viewPager.setCurrentItem(iPagetSelect);
																				runRadioButtonChange(MANAGER_TAB_1);

																			} else if (buttonView == mRadioButton2) {

																				// Same rule as elsewhere: the update-all bar needs
																				// at least two pending updates.
																				if (PageData.mAllUpdateData != null
																						&& PageData.mAllUpdateData.size() > 1) {

																					mLinearLayout.setVisibility(View.VISIBLE);
																					mButtonAll
																							.setText(getString(R.string.bt_updateall));

																				}

																				iPagetSelect = 1;
																				viewPager.setCurrentItem(iPagetSelect);
																				runRadioButtonChange(MANAGER_TAB_2);

																			} else if (buttonView == mRadioButton3) {

																				iPagetSelect = 2;
																				viewPager.setCurrentItem(iPagetSelect);

																				// The download page keeps the bar hidden but still
																				// relabels the shared button to delete-all.
																				mLinearLayout.setVisibility(View.GONE);
																				mButtonAll
																						.setText(getString(R.string.bt_deleteall));
																				runRadioButtonChange(MANAGER_TAB_3);

																			}
																		} else {
																			// On uncheck, the offset last captured in scratch
																			// slot 0 is stored as this tab's offset, and
																			// runRadioButtonChange later restores it with
																			// setSelectionFromTop.
																			if (buttonView == mRadioButton1) {
																				iListViewOffset[MANAGER_TAB_1] = iListViewOffset[MANAGER_TAB_0];
																			} else if (buttonView == mRadioButton2) {
																				iListViewOffset[MANAGER_TAB_2] = iListViewOffset[MANAGER_TAB_0];
																			} else if (buttonView == mRadioButton3) {
																				iListViewOffset[MANAGER_TAB_3] = iListViewOffset[MANAGER_TAB_0];
																			}
																		}

																	}
																};

	/**
	 * listview滚动改变事件
	 */
	private OnScrollListener			runListViewScroll		= new OnScrollListener() {

																	// Icon loading runs only for rows that come to rest
																	// on screen. Idle starts it for the visible rows,
																	// while touch-scroll and fling cancel any running
																	// load so passing rows are skipped.
																	@Override
																	public void onScrollStateChanged(AbsListView view,
																			int scrollState) {

																		switch (scrollState) {
																			case OnScrollListener.SCROLL_STATE_IDLE:
																				// #1 当屏幕停止滚动时
																				runListViewEvent();
																				break;
																			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
																				// 手指继续触摸屏幕
																				if (mManagerAsyncTask != null) {
																					mManagerAsyncTask.cancel(true);
																				}
																				break;
																			case OnScrollListener.SCROLL_STATE_FLING:
																				// 手指抬起
																				if (mManagerAsyncTask != null) {
																					mManagerAsyncTask.cancel(true);
																				}
																				break;
																			default:
																				break;
																		}

																	}

																	// Per-frame scroll positions are not used.
																	@Override
																	public void onScroll(AbsListView view, int firstVisibleItem,
																			int visibleItemCount, int totalItemCount) {

																	}
																};

	/**
	 * 更新插屏事件
	 */
	private TaskListener				runRequestWidLoop		= new TaskListener() {

																	// Handles the reply to the request sent after the
																	// first load. The stream is parsed before the
																	// following steps read PageData.loopUpdate and
																	// PageData.loopWidget.
																	@Override
																	public void onPostExecute(InputStream stream) {

																		// -------解析更新与插屏数据--------
																		Parse.Parse_WidLoop(stream);

																		// Feeds the update data into the package lists, then
																		// raises the update notification and stores the
																		// widget entries.
																		ManagerUtil.refreshPackageDatas(PageData.loopUpdate);
																		// 执行更新提示
																		ManagerUtil.runUpdateNotification(
																				getApplicationContext(), true);
																		// 保存插屏广告
																		ManagerUtil.runSaveWidgetData(getApplicationContext(),
																				PageData.loopWidget);

																		// 如果当前显示的是更新列表
																		if (mRadioButton2.isChecked()) {
																			// Only the update tab shows this data, so the other
																			// tabs are not redrawn.
																			runRadioButtonChange(MANAGER_TAB_5);
																		}

																	}

																	// Network failures are ignored and leave the lists
																	// as they were.
																	@Override
																	public void onNetworkingFailed() {

																	}

																	@Override
																	public void onNetworkingError() {
																	}
																};

	/**
	 * 适配器
	 */
	PagerAdapter						mPagerAdapter			= new PagerAdapter() {

																	// instantiateItem returns the page view itself, so
																	// identity is the match test.
																	@Override
																	public boolean isViewFromObject(View arg0, Object arg1) {
																		return arg0 == arg1;
																	}

																	// 返回多少条数据条目
																	@Override
																	public int getCount() {
																		// Always the three pages built in initViewPage.
																		return aViews.size();
																	}

																	// 销毁条目的方法
																	// position 要销毁条目的下标
																	@Override
																	public void destroyItem(View container, int position, Object object) {
																		// Pages are taken from aViews and never re-inflated,
																		// so removing and re-adding a page keeps its list
																		// and scroll state.
																		ViewPager view = (ViewPager) container;
																		view.removeView(aViews.get(position));
																	}

																	// 初始化一个条目
																	// 返回的是要显示的条目对象
																	// 相当于listview的适配器中返回的convertview
																	@Override
																	public Object instantiateItem(View container, int position) {
																		ViewPager view = (ViewPager) container;
																		view.addView(aViews.get(position));
																		return aViews.get(position);
																	}
																};

	/**
	 * 页面切换事件
	 */
	ViewPager.OnPageChangeListener		pageChange				= new OnPageChangeListener() {

																	// Both swipes and setCurrentItem arrive here. The
																	// handler stops background work, points mListView at
																	// the new page's list and checks the matching radio
																	// button, which fires runRadioButtonChange through
																	// its listener when the checked state changes.
																	@Override
																	public void onPageSelected(int position) {

																		// 停止异步任务
																		if (mManagerAsyncTask != null) {
																			mManagerAsyncTask.cancel(true);
																		}

																		// 停止定时器
																		if (mTimer != null) {
																			mTimer.cancel();
																		}

																		mLinearLayout.setVisibility(View.GONE);

																		// Positions 0, 1 and 2 are the installed, update and
																		// download pages, matching TAB_0 to TAB_2.
																		iPagetSelect = position;

																		switch (position) {

																			case MANAGER_TAB_0:
																				mListView = mPackageListView;
																				mRadioButton1.setChecked(true);
																				break;
																			case MANAGER_TAB_1:

																				mListView = mUpdateListView;

																				mRadioButton2.setChecked(true);

																				// The bar is shown only when at least two updates
																				// are pending.
																				if (PageData.mAllUpdateData != null
																						&& PageData.mAllUpdateData.size() > 1) {

																					mLinearLayout.setVisibility(View.VISIBLE);
																					mButtonAll
																							.setText(getString(R.string.bt_updateall));

																				}

																				break;
																			case MANAGER_TAB_2:

																				mListView = mDownloadListView;

																				mRadioButton3.setChecked(true);
																				mLinearLayout.setVisibility(View.GONE);
																				mButtonAll
																						.setText(getString(R.string.bt_deleteall));
																				break;
																		}
																	}

																	@Override
																	public void onPageScrolled(int arg0, float arg1, int arg2) {

																	}

																	@Override
																	public void onPageScrollStateChanged(int arg0) {

																	}
																};

	/**
	 * Receives the server's signature verdicts for update-all and then queues every update for
	 * download.
	 */
	ProtocolTask.TaskListener			allSignListener			= new ProtocolTask.TaskListener() {

																	@Override
																	public void onNetworkingFailed() {

																		// Clears the guard so the update-all button can be
																		// used again after a failure.
																		allUpdatabtnclick = false;

																	}

																	@Override
																	public void onNetworkingError() {

																		allUpdatabtnclick = false;

																	}

																	@Override
																	public void onPostExecute(InputStream stream) {

																		allUpdatabtnclick = false;

																		// One result per checked package, or null, which the
																		// else branch below handles.
																		List<ApkInfoData> listData = Parse.Parse_SignCheck(stream);

																		ManagerData updateApp = null;
																		if (listData != null) {
																			for (int j = 0; j < listData.size(); j++) {
																				ApkInfoData data = listData.get(j);

																				// Matches each verdict to an update by package name,
																				// stopping at the first match.
																				for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
																					if (PageData.mAllUpdateData.get(i).strPackageName
																							.equals(data.strPackageName)) {
																						updateApp = PageData.mAllUpdateData.get(i);

																						// #2 标记签名错误程序
																						if (data.strKeyResult.equals("N")) {
																							updateApp.isSignErr = false;
																							ManagerUtil.saveDownloadData(updateApp);

																						} else {

																							updateApp.isSignErr = true;
																							ManagerUtil.saveDownloadData(updateApp);
																						}

																						// Report
																						ApplicationUtil.addReportItemData(
																								"UPDATE-ALL",
																								updateApp.strManagerId, false);

																						break;

																					}
																				}

																			}
																		} else {

																			// With no parsed result, every pending update is
																			// marked as a signature error.
																			for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {

																				PageData.mAllUpdateData.get(i).isSignErr = true;
																				ManagerUtil.saveDownloadData(PageData.mAllUpdateData.get(i));
																			}
																		}
																		// The whole update list is handed over in every
																		// branch; the per-item isSignErr marks travel with
																		// it.
																		ManagerUtil.addDownload(PageData.mAllUpdateData, mActivity);

																	}
																};
	ProtocolTask task;

	/**
	 * Views are found first, then the pager and lists are built, then initViewsValue picks the
	 * first tab. Radio listeners are attached last, so the initial setChecked calls in
	 * initViewsValue fire no listener, which is why that method calls runRadioButtonChange itself.
	 * The pager's page listener is already attached by then, however.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("XXX", "============onCreate============");

		setContentView(R.layout.manageractivity);
		mActivity = this;

		// 初始化View对象
		initFindViews();

		initViewPage();

		// 初始化变量
		initViewsValue();

		// 初始化事件
		initViewsEvent();

	}

	// 初始化容器
	public void initViewPage() {

		// Pages 0 and 2 inflate the same layout separately, so each gets its own list view.
		aViews = new ArrayList<View>();
		list_content = getLayoutInflater().inflate(R.layout.manager_list, null);
		list_content1 = getLayoutInflater().inflate(R.layout.updatelist, null);
		list_content2 = getLayoutInflater().inflate(R.layout.manager_list, null);

		aViews.add(list_content);
		aViews.add(list_content1);
		aViews.add(list_content2);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(pageChange);

		// Each list is looked up inside its own page, not in the activity layout, because the
		// pages are not attached yet.
		mPackageListView = (ListViewUI) list_content.findViewById(R.id.manager_lv);
		mUpdateListView = (ListViewUI) list_content1.findViewById(R.id.update_lv);
		mDownloadListView = (ListViewUI) list_content2.findViewById(R.id.manager_lv);

		// The update-all bar and button exist only in the update page's layout.
		mLinearLayout = (RelativeLayout) list_content1.findViewById(R.id.manager_layout);
		mButtonAll = (Button) list_content1.findViewById(R.id.manager_btall);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void initFindViews() {
		// A transparent button drawable removes the radio circle, leaving only the button's text
		// and background.
		mRadioButton1 = (RadioButton) findViewById(R.id.manager_rb1);
		mRadioButton2 = (RadioButton) findViewById(R.id.manager_rb2);
		mRadioButton3 = (RadioButton) findViewById(R.id.manager_rb3);

		mRadioButton1.setButtonDrawable(android.R.color.transparent);
		mRadioButton2.setButtonDrawable(android.R.color.transparent);
		mRadioButton3.setButtonDrawable(android.R.color.transparent);

	}

	@Override
	public void initViewsValue() {

		// Initialises the shared AtomData when no uid has been set yet.
		if (AtomData.uid == null) {
			AppStoreUtil.initAtom(this);
		}

		// Registers for PageData callbacks; onDestroy removes the registration.
		PageData.addMainInterface(this);

		// Slot 0 is scratch for the current list's offset, and slots 1 to 3 keep the installed,
		// update and download offsets.
		iListViewOffset = new int[4];

		// ----------------------listview空值显示---------------------start
		mListViewEmpty = new TextView(this);
		mListViewEmpty.setGravity(Gravity.CENTER);
		// The message sits 100 pixels below the top of the full-screen overlay.
		mListViewEmpty.setPadding(0, 100, 0, 0);

		addContentView(mListViewEmpty, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mPackageListView.setEmptyView(mListViewEmpty);
		mUpdateListView.setEmptyView(mListViewEmpty);
		mDownloadListView.setEmptyView(mListViewEmpty);

		// ----------------------listview空值显示---------------------end

		if (PageData.mAllPackageData == null) {

			// With no data yet, tabs are disabled and a load task (type 1) runs; runPreExecute
			// shows a toast and runPostExecute re-enables the tabs.
			mRadioButton1.setEnabled(false);
			mRadioButton2.setEnabled(false);
			mRadioButton3.setEnabled(false);
			// Debug print.
			System.out.println("222222222222222222222");
			// Type 1 is the full load; types 2 and 3 are icon loads from runListViewEvent.
			mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), this, 1);
			mManagerAsyncTask.execute();
		} else {

			mRadioButton1.setEnabled(true);
			mRadioButton2.setEnabled(true);
			mRadioButton3.setEnabled(true);
			// Picks the start tab: downloads if any exist, else updates if any exist, else
			// installed apps. For example, no downloads and three updates opens the update tab
			// with the update-all bar; one update opens it without the bar.
			if (PageData.mAllDownloadData != null && PageData.mAllDownloadData.size() > 0) {
				iPagetSelect = 2;
				mListView = mDownloadListView;

				// Listeners are not attached yet, so runRadioButtonChange is called directly after
				// checking the button.
				mRadioButton3.setChecked(true);
				viewPager.setCurrentItem(iPagetSelect);
				runRadioButtonChange(MANAGER_TAB_3);

			} else if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > 0) {

				mRadioButton2.setChecked(true);
				if (PageData.mAllUpdateData.size() > 1) {
					mLinearLayout.setVisibility(View.VISIBLE);
					mButtonAll.setText(getString(R.string.bt_updateall));
				}
				mListView = mUpdateListView;

				iPagetSelect = 1;
				viewPager.setCurrentItem(iPagetSelect);
				runRadioButtonChange(MANAGER_TAB_2);

			} else {
				iPagetSelect = 0;
				mListView = mPackageListView;
				viewPager.setCurrentItem(iPagetSelect);
				mRadioButton1.setChecked(true);
				runRadioButtonChange(MANAGER_TAB_1);

			}
			// Keeps the pager on the download page when its button ends up checked while the
			// download list is empty.
			if (mRadioButton3.isChecked()
					&& (PageData.mAllDownloadData == null || PageData.mAllDownloadData.size() == 0)) {
				iPagetSelect = 2;

				viewPager.setCurrentItem(iPagetSelect);
			}
		}
	}

	@Override
	public void initViewsEvent() {
		// One listener serves all three buttons and tells them apart by identity.
		mRadioButton1.setOnCheckedChangeListener(runRadioButtonChange);
		mRadioButton2.setOnCheckedChangeListener(runRadioButtonChange);
		mRadioButton3.setOnCheckedChangeListener(runRadioButtonChange);

		mButtonAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// On the update tab, update-all starts only once until the guard flag is cleared;
				// the adapter is refreshed either way.
				if (mRadioButton2.isChecked()) {
					if (allUpdatabtnclick == false) {
						allUpdatabtnclick = true;
						// The flag stays set until an allSignListener callback or checkAllAppSign
						// clears it.
						ManagerUtil.runUpdateAll(mActivity);
					}
					runRadioButtonChange(MANAGER_TAB_5);

				} else if (mRadioButton3.isChecked()) {

					// The timer is stopped before delete-all so no tick redraws rows that are
					// being removed; TAB_6 then restarts it only if downloads remain active.
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					ManagerUtil.runDeleteAll();

					runRadioButtonChange(MANAGER_TAB_6);

				}
			}
		});

		// Every list gets scroll and click handling; only the update list gets the long-press
		// menu.
		mPackageListView.setOnScrollListener(runListViewScroll);
		mPackageListView.setOnItemClickListener(onItemClickListener);

		mUpdateListView.setOnScrollListener(runListViewScroll);

		mUpdateListView.setOnItemClickListener(onItemClickListener);
		mUpdateListView.setOnItemLongClickListener(onItemLongClickListener);
		mDownloadListView.setOnScrollListener(runListViewScroll);
		mDownloadListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void runPreExecute(int type) {
		switch (type) {
			case 1:
				Toast.makeText(mActivity, "加载管理界面数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	@Override
	public void runProgressUpdate(int type, Object[] values) {

		switch (type) {

			// Package icons (type 2) apply to the installed or update tab, matched by package
			// name.
			case 2:
				if (mRadioButton1.isChecked()) {
					runListViewRefresh(MANAGER_SETVALUE_1, PageData.mPackageDatas, (ManagerData) values[0]);
				} else if (mRadioButton2.isChecked()) {
					runListViewRefresh(MANAGER_SETVALUE_1, PageData.mAllUpdateData, (ManagerData) values[0]);
				}
				break;

			// Download icons (type 3) are applied only while the download tab is shown, because
			// mListView otherwise holds a different list.
			case 3:
				if (mRadioButton3.isChecked()) {
					runListViewRefresh(MANAGER_SETVALUE_2, PageData.mAllDownloadData, (ManagerData) values[0]);
				}
				break;
		}

	}

	@Override
	public void runPostExecute(int type) {

		switch (type) {
			case 1:

				mProtocolTask = new ProtocolTask();
				mProtocolTask.setListener(runRequestWidLoop);
				mProtocolTask.execute(new String[] {"widloop",
						Request.WidLoop(ApplicationUtil.getAllAppsString(PageData.mAllPackageData))});

				mRadioButton1.setEnabled(true);
				mRadioButton2.setEnabled(true);
				mRadioButton3.setEnabled(true);

				runRadioButtonChange(MANAGER_TAB_1);
				break;
		}

	}

	/**
	 * 页面Tab界面切换
	 */
	private void runRadioButtonChange(int id) {
		// Debug logging.
		System.out.println("Manager++++++++++++++++runRadioButtonChange");
		Log.d("XXX", "runRadioButtonChange===" + id);
		// Captures the current list's offset, scaled by -0.9, into scratch slot 0. For example,
		// getOffset() of 200 stores (int)(-180.0f) = -180.
		iListViewOffset[0] = (int) (-0.9f * mListView.getOffset());

		switch (id) {

			case MANAGER_TAB_1:

				// Each adapter is built once around the list object PageData holds at that moment;
				// later redraws rely on notifyDataSetChanged on that same object.
				if (mPackageAdapter == null) {
					mPackageAdapter = new PackageAdapter(getApplicationContext(), PageData.mPackageDatas);
				}
				// Sorting runs only when ManagerUtil reports the order is stale.
				if (ManagerUtil.isNeedSort(MANAGER_SETVALUE_1)) {
					ManagerUtil.runSort(PageData.mPackageDatas, MANAGER_SETVALUE_1);
				}

				mListView.setAdapter(mPackageAdapter);

				// setSelectionFromTop(0, y) puts row 0 y pixels from the top, using the offset
				// saved for this tab.
				mListView.setSelectionFromTop(0, iListViewOffset[MANAGER_TAB_1]);

				break;

			case MANAGER_TAB_2:

				if (mUpdateAdapter == null) {
					mUpdateAdapter = new UpdateAdapter(getApplicationContext(), PageData.mAllUpdateData);
				}

				if (ManagerUtil.isNeedSort(MANAGER_SETVALUE_2)) {
					ManagerUtil.runSort(PageData.mAllUpdateData, MANAGER_SETVALUE_1);

				}

				mListView.setAdapter(mUpdateAdapter);

				mListView.setSelectionFromTop(0, iListViewOffset[MANAGER_TAB_2]);

				break;

			case MANAGER_TAB_3:

				if (mDownloadAdapter == null) {
					mDownloadAdapter = new DownloadAdapter(getApplicationContext(), PageData.mAllDownloadData);
				}

				mListView.setAdapter(mDownloadAdapter);

				mListView.setSelectionFromTop(0, iListViewOffset[MANAGER_TAB_3]);

				// The download tab starts the periodic refresh if any download is running.
				runTimerStart();
				break;

			// TAB_4 to TAB_6 redraw an already bound adapter without rebinding or moving the
			// scroll position.
			case MANAGER_TAB_4:
				if (mPackageAdapter != null) {
					mPackageAdapter.notifyDataSetChanged();
				}
				break;

			case MANAGER_TAB_5:
				System.out.println("Manager++++++++++++++++runRadioButtonChange");
				if (mUpdateAdapter != null) {
					mUpdateAdapter.notifyDataSetChanged();
				}
				break;

			case MANAGER_TAB_6:
				if (mDownloadAdapter != null) {
					mDownloadAdapter.notifyDataSetChanged();
				}
				runTimerStart();
				break;

		}

		// The refresh is queued rather than called directly, so runListViewEvent runs after this
		// call returns and the list can lay out the new rows first.
		Message msg = new Message();
		msg.what = MANAGER_HANDLER_LISTVIEW;
		mHandler.sendMessage(msg);

	}

	/**
	 * 当前可显示项
	 */
	private void runListViewEvent() {

		if (mRadioButton1.isChecked()) {

			// 当应用程序列表显示时
			List<ManagerData> list = runListViewValuesCheck(MANAGER_SETVALUE_1, PageData.mPackageDatas);
			// An existing task is cancelled and replaced only when there is something to load;
			// otherwise it keeps running.
			if (list.size() > 0) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}

				mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), mActivity, 2);
				mManagerAsyncTask.execute(list);
			}

			if (PageData.mPackageDatas == null || PageData.mPackageDatas.size() == 0) {
				mListViewEmpty.setText(getString(R.string.tv_packageempty));
			}

		} else if (mRadioButton2.isChecked()) {

			// Update rows also use mode 1, so they are collected when their package icon is
			// missing.
			List<ManagerData> list = runListViewValuesCheck(MANAGER_SETVALUE_1, PageData.mAllUpdateData);
			if (list.size() > 0) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}

				mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), mActivity, 2);
				mManagerAsyncTask.execute(list);
			}

			if (PageData.mAllUpdateData == null || PageData.mAllUpdateData.size() == 0) {
				mListViewEmpty.setText(getString(R.string.tv_updateempty));
			}

		} else if (mRadioButton3.isChecked()) {

			// Mode 3 also redraws every visible download row as a side effect, which is how each
			// timer tick updates progress and speed.
			List<ManagerData> list = runListViewValuesCheck(MANAGER_SETVALUE_3, PageData.mAllDownloadData);
			if (list.size() > 0) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}

				mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), mActivity, 3);
				mManagerAsyncTask.execute(list);
			}

			if (PageData.mAllDownloadData == null || PageData.mAllDownloadData.size() == 0) {
				mListViewEmpty.setText(getString(R.string.tv_downloadempty));
			}

		}

	}

	/**
	 * 显示下载列表项操作
	 */
	private void runShowDownloadMenu(final ManagerData data) {

		// #1 等待下载
		if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2) {

			if (data.fileOperation == 0) {
				DialogUtil.show(mActivity, 30, findViewById(R.id.manager_main),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Buttons are identified by their label text, so the labels
								// DialogUtil shows must equal these string resources.
								if (((Button) v).getText().equals(getString(R.string.tv_operation_start))) {
									ManagerUtil.startDownlaod(data);
								} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
									runShowDeleteAlert(data);
								}
								DialogUtil.dismiss();
							}
						});
			} else if (data.fileOperation == 1) {
				DialogUtil.show(mActivity, 9,
						findViewById(R.id.manager_main), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((Button) v).getText().equals(getString(R.string.tv_operation_pause))) {
									ManagerUtil.pauseDownload(data);
								} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
									runShowDeleteAlert(data);
								}
								DialogUtil.dismiss();
							}
						});
			} else if (data.fileOperation == 2) {
				DialogUtil.show(mActivity, 25, findViewById(R.id.manager_main),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((Button) v).getText().equals(getString(R.string.tv_operation_goon))) {
									ManagerUtil.startDownlaod(data);
								} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
									runShowDeleteAlert(data);
								}
								DialogUtil.dismiss();
							}
						});
			} else if (data.fileOperation == 3) {
				DialogUtil.show(mActivity, 31, findViewById(R.id.manager_main),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((Button) v).getText().equals(getString(R.string.tv_operation_retry))) {
									ManagerUtil.startDownlaod(data);
								} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
									runShowDeleteAlert(data);
								}
								DialogUtil.dismiss();
							}
						});
			} else if (data.fileOperation == 4) {
				DialogUtil.show(mActivity, 9,
						findViewById(R.id.manager_main), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((Button) v).getText().equals(getString(R.string.tv_operation_pause))) {
									ManagerUtil.pauseDownload(data);
								} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
									runShowDeleteAlert(data);
								}
								DialogUtil.dismiss();
							}
						});
			}

		} else if (data.fileState == 3) {
			DialogUtil.show(mActivity, 32, findViewById(R.id.manager_main),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((Button) v).getText().equals(getString(R.string.tv_operation_install))) {

								// The file path is filePath + fileName + fileExtName. If the file
								// is gone, a toast is shown and the download entry is removed
								// instead of installing.
								if (FileUtil.isFileExists(data.filePath + data.fileName + data.fileExtName)) {

									ApplicationUtil.openFile(mActivity, new File(data.filePath + data.fileName
											+ data.fileExtName), data);
								} else {

									Toast.makeText(mActivity, getString(R.string.alert_packagenull), Toast.LENGTH_SHORT)
											.show();
									ManagerUtil.removeDownload(data);

								}
							} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
								runShowDeleteAlert(data);

							}
							DialogUtil.dismiss();
						}
					});

		} else if (data.fileState == 4) {

		} else if (data.fileState == 5) {

		}
	}

	/**
	 * 显示已安装列表项操作
	 * 
	 * @param data
	 */
	private void runShowListOperMenu(final ManagerData data) {

		// States 0, 1, 2, 3 and 6 get the open or uninstall menu; any other state shows nothing.
		if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2 || data.fileState == 3
				|| data.fileState == 6) {

			DialogUtil.show(mActivity, 50, findViewById(R.id.manager_main),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((Button) v).getText().equals(getString(R.string.bt_open))) {

								ApplicationUtil.runProgram(getApplicationContext(), data.strPackageName);

							} else if (((Button) v).getText().equals(getString(R.string.bt_uninstall))) {

								// 检查APP是否存在
								try {
									// getPackageInfo throws NameNotFoundException when the app is
									// no longer installed; in that case the entry is dropped from
									// the package list instead of starting an uninstall.
									getApplicationContext().getPackageManager().getPackageInfo(data.strPackageName,
											PackageManager.GET_ACTIVITIES);

									ApplicationUtil.unInstall(getApplicationContext(), data.strPackageName);

								} catch (NameNotFoundException e) {
									e.printStackTrace();
									ManagerUtil.removePackage(getApplicationContext(),
											ManagerUtil.createManagerData(data.strPackageName));

								}
							}

							DialogUtil.dismiss();
						}
					});

		} else if (data.fileState == 4) {

		} else if (data.fileState == 5) {

		}
	}

	/**
	 * 删除时对话框
	 */
	private void runShowDeleteAlert(final ManagerData data) {

		// Builds the delete confirmation. Confirming closes the dialog and then removes the
		// download; cancelling only closes it.
		View v = getLayoutInflater().inflate(R.layout.dialog_layout, null);

		ImageView dialog_icon = (ImageView) v.findViewById(R.id.dialog_icon);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
		Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
		Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);

		dialog_icon.setImageResource(R.drawable.menu_feedback_icon);
		dialog_icon.setVisibility(View.VISIBLE);
		dialog_title.setText(getString(R.string.prompt));
		dialog_content.setText(getString(R.string.alert_havedownloadmsgstart) + data.strManagerName
				+ getString(R.string.alert_havedownloadmsgend));

		dialog_positive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog.dismiss();
				// 删除下载项
				ManagerUtil.removeDownload(data);

			}
		});

		dialog_negative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		// The Dialog is created once. The click handlers read mDialog when clicked, so they always
		// close the dialog that is shown.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.CustomDialog);
		}

		mDialog.setContentView(v);
		mDialog.show();

	}

	/**
	 * 下载列表定时刷新
	 */
	private void runTimerStart() {
		// Stopping a running timer also posts one last refresh so the rows show their final state.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			// 处理
			Message msg = new Message();
			msg.what = MANAGER_HANDLER_LISTVIEW;
			mHandler.sendMessage(msg);

		}

		// A new timer starts only on the download tab and only while ManagerUtil reports an active
		// download.
		if (mRadioButton3.isChecked() && ManagerUtil.isDownloading()) {

			mTimer = new Timer();
			// The first tick comes after 1000 ms and then every 1000 ms. Each tick only posts a
			// message, because the timer thread may not touch views.
			mTimer.schedule(new TimerTask() {

										@Override
										public void run() {

											// 处理
											Message msg = new Message();
											msg.what = MANAGER_HANDLER_LISTVIEW;
											mHandler.sendMessage(msg);

										}
									}, 1000, 1000);

		}
	}

	/**
	 * 列表数据刷新
	 * 
	 * @param refreshId
	 *            1 | 2
	 * @param list
	 *            应用列表
	 * @param data
	 *            进行刷新的对象
	 */
	private void runListViewRefresh(int refreshId, List<ManagerData> list, ManagerData data) {

		// Child i of the list shows item first + i. For example, with first = 5 and four children,
		// items 5 to 8 are searched, and a match at item 7 redraws child 2. Any exception, such as
		// an index past the end after the list changed, is printed and leaves the row as it was.
		try {

			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();
			for (int i = 0; i < count; i++) {
				ManagerData tmpdata = list.get(first + i);
				if (refreshId == MANAGER_SETVALUE_1 && data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)) {
					runSetViewValues(MANAGER_SETVALUE_1, mListView.getChildAt(i), data);
					break;
				} else if (refreshId == MANAGER_SETVALUE_2 && data.strManagerId.equals(tmpdata.strManagerId)) {
					runSetViewValues(MANAGER_SETVALUE_2, mListView.getChildAt(i), data);
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置View值
	 */
	private void runSetViewValues(int id, View view, ManagerData data) {
		// Writes one row's fields for the given mode; a view from the wrong layout would fail on
		// the lookups below.
		if (id == MANAGER_SETVALUE_1) {

			TextView package_label = ((TextView) view.findViewById(R.id.manager_label));
			TextView package_size = (TextView) view.findViewById(R.id.manager_datasize);
			ImageView package_icon = ((ImageView) view.findViewById(R.id.manager_icon));

			package_label.setText(data.strPackageLabel);
			package_size.setText(getString(R.string.tv_package_size) + data.strPackageSize);
			package_icon.setImageBitmap(data.bmpPackageIcon);

		} else if (id == MANAGER_SETVALUE_2) {

			ImageView download_icon = ((ImageView) view.findViewById(R.id.manager_icon));
			download_icon.setImageBitmap(data.bmpManagerIcon);

		} else if (id == MANAGER_SETVALUE_3) {

			ProgressBar progress = ((ProgressBar) view.findViewById(R.id.manager_progress));
			Button button = ((Button) view.findViewById(R.id.manager_bt));
			TextView text = ((TextView) view.findViewById(R.id.manager_state));

			// Primary progress is reset on every redraw; the download percentage goes into
			// secondary progress.
			progress.setProgress(0);

			// #1 等待下载
			if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2) {

				if (data.fileOperation == 0) {

					text.setText(getString(R.string.tv_state_stop));
					button.setText(getString(R.string.bt_goto));
					button.setBackgroundResource(R.drawable.btn_blue_bg);

				} else if (data.fileOperation == 1) {

					// Speed is the bytes gained since the previous redraw; at one redraw per
					// second that approximates bytes per second. If the size has not grown, the
					// previous speed is shown again.
					if (data.fileDownloadSize > data.fileDownloadingSize) {
						data.fileDownloadingSpeed = data.fileDownloadSize - data.fileDownloadingSize;
					}

					// Integer KB. For example, 505800 - 300000 = 205800 bytes gives 205800 / 1024
					// = 200.
					long speed = data.fileDownloadingSpeed / 1024;
					text.setText(speed + getString(R.string.tv_download_speed));
					text.setTextColor(getResources().getColor(R.color.manager_speed));
					// Becomes the baseline for the next tick's speed.
					data.fileDownloadingSize = data.fileDownloadSize;

					button.setText(getString(R.string.bt_pause));
					button.setBackgroundResource(R.drawable.btn_while_bg);

					// Integer percentage, with 0 when the total size is unknown (zero) to avoid
					// dividing by zero. For example, 5000000 of 20000000 gives 25.
					progress.setSecondaryProgress(data.fileSize == 0 ? 0
							: (int) (data.fileDownloadSize * 100 / data.fileSize));

				} else if (data.fileOperation == 2) {

					text.setText(getString(R.string.tv_state_pause));
					button.setText(getString(R.string.bt_goto));
					button.setBackgroundResource(R.drawable.btn_blue_bg);

				} else if (data.fileOperation == 3) {

					text.setText(getString(R.string.tv_state_retry));
					button.setText(getString(R.string.bt_retry));
					button.setBackgroundResource(R.drawable.btn_red_bg);
					// A retry row shows its secondary value as primary progress.
					progress.setProgress(progress.getSecondaryProgress());

				} else if (data.fileOperation == 4) {

					text.setText(getString(R.string.tv_state_wait));
					button.setText(getString(R.string.bt_pause));
					button.setBackgroundResource(R.drawable.btn_while_bg);

				}

			} else if (data.fileState == 3) {

				text.setText(getString(R.string.tv_state_finished));
				button.setText(getString(R.string.bt_install));
				button.setBackgroundResource(R.drawable.btn_blue_bg);

			} else if (data.fileState == 4) {

			} else if (data.fileState == 5) {

			}

		}

	}

	/**
	 * 检查可显示列表项
	 */
	private List<ManagerData> runListViewValuesCheck(int id, List<ManagerData> list) {

		// Never returns null; it is empty when nothing needs loading or when an exception stops
		// the scan.
		List<ManagerData> tmplist = new ArrayList<ManagerData>();

		try {

			int first = mListView.getFirstVisiblePosition();

			int count = mListView.getChildCount();
			for (int i = 0; i < count; i++) {

				ManagerData tmpdata = list.get(first + i);
				// Only modes 1 and 3 collect rows, so any other mode returns an empty list.
				if (id == MANAGER_SETVALUE_1 && tmpdata.bmpPackageIcon == null) {
					tmplist.add(tmpdata);
				} else if (id == MANAGER_SETVALUE_3) {

					if (tmpdata.bmpManagerIcon == null) {
						tmplist.add(tmpdata);
					}
					runSetViewValues(MANAGER_SETVALUE_3, mListView.getChildAt(i), tmpdata);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tmplist;
	}

	@Override
	protected void onStart() {
		// Restarts the refresh timer that onStop cancelled, if a download is running on the
		// visible tab.
		super.onStart();
		runTimerStart();

	}

	// #1 主要处理页面切换

	@Override
	protected void onResume() {
		// Handles jump requests left in MainTabActivity's static fields, then clears them so each
		// one acts only once. Listeners are attached by now, so setChecked switches the page
		// through runRadioButtonChange.
		super.onResume();

		// 跳转至下载管理
		if (MainTabActivity.mJumpType == 2 && MainTabActivity.mJumpProductId != null
				&& !MainTabActivity.mJumpProductId.trim().equals("") && PageData.loopWidget != null) {

			// Finds the widget entry with the requested id, copies its manager package name and
			// version into the package fields, and queues it for download unless it is already
			// downloading.
			int count = PageData.loopWidget.size();
			for (int i = 0; i < count; i++) {
				ManagerData tmpdata = PageData.loopWidget.get(i);
				if (MainTabActivity.mJumpProductId.equals(tmpdata.strManagerId)) {

					tmpdata.iLayoutType = 2;
					tmpdata.strPackageName = tmpdata.strManagerPackageName;
					tmpdata.iPackageVersionCode = tmpdata.iManagerVersionCode;
					if (!tmpdata.isInDownload) {
						ManagerUtil.addDownload(ManagerUtil.getManagerData(tmpdata),
								tmpdata.strStatisticparam);
					}
					break;
				}
			}

			mRadioButton3.setChecked(true);

			// Clearing the jump fields stops the next onResume from repeating the jump.
			MainTabActivity.mJumpType = 0;

			MainTabActivity.mJumpProductId = "";

			MainTabActivity.mJumpProductStatisticparam = "";

		} else if (MainTabActivity.mJumpType == 2) {

			// Jump type 2 without a valid product id or widget list just opens the download tab.
			mRadioButton3.setChecked(true);

			MainTabActivity.mJumpType = 0;

		} else if (MainTabActivity.mJumpType == 3) {

			// Jump type 3 opens the update tab.
			mRadioButton2.setChecked(true);

			MainTabActivity.mJumpType = 0;

		} else {

			// Without a jump, the start tab is chosen once per process using the same priority as
			// initViewsValue.
			if (isCurrent == false) {

				isCurrent = true;

				mRadioButton1.setEnabled(true);
				mRadioButton2.setEnabled(true);
				mRadioButton3.setEnabled(true);
				if (PageData.mAllDownloadData != null && PageData.mAllDownloadData.size() > 0) {
					iPagetSelect = 2;
					mListView = mDownloadListView;

					mRadioButton3.setChecked(true);
					viewPager.setCurrentItem(iPagetSelect);
					runRadioButtonChange(MANAGER_TAB_3);

				} else if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > 0) {

					mRadioButton2.setChecked(true);
					if (PageData.mAllUpdateData.size() > 1) {
						mLinearLayout.setVisibility(View.VISIBLE);
						mButtonAll.setText(getString(R.string.bt_updateall));
					}
					mListView = mUpdateListView;

					iPagetSelect = 1;
					viewPager.setCurrentItem(iPagetSelect);
					runRadioButtonChange(MANAGER_TAB_2);

				} else {
					iPagetSelect = 0;
					mListView = mPackageListView;
					viewPager.setCurrentItem(iPagetSelect);
					mRadioButton1.setChecked(true);
					runRadioButtonChange(MANAGER_TAB_1);

				}
				if (mRadioButton3.isChecked()
						&& (PageData.mAllDownloadData == null || PageData.mAllDownloadData.size() == 0)) {
					iPagetSelect = 2;

					viewPager.setCurrentItem(iPagetSelect);
				}
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Stops the refresh timer while the screen is hidden and posts one final redraw.
		super.onStop();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			// 处理
			Message msg = new Message();
			msg.what = MANAGER_HANDLER_LISTVIEW;
			mHandler.sendMessage(msg);

		}
	}

	@Override
	protected void onDestroy() {

		ApplicationUtil.addReportItem(null, true);

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			Message msg = new Message();
			msg.what = MANAGER_HANDLER_LISTVIEW;
			mHandler.sendMessage(msg);

		}
		IgnoreListData.setListData(this);
		// Stops PageData from calling back into a destroyed activity.
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item makes the menu key reach onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * for menu
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// A custom popup replaces the system menu; returning false stops the system menu from
		// opening.
		AppStoreUtil.onPopupWindowOpened(1, getLayoutInflater(), this,
				findViewById(R.id.manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return false;
	}

	@Override
	public void init() {

	}

	/**
	 * Broadcast Message
	 */
	@Override
	public void refresh(int action, String packageName) {
		// Action 4 closes the screen. Action 2 redraws only the update tab, and only if it is
		// shown; any other action redraws whichever tab is shown.
		if (action == 4) {
			finish();
		} else if (action == 2) {
			System.out.println("Manager++++++++++++++++refresh" + action + "----" + packageName);
			if (mRadioButton2.isChecked()) {

				runRadioButtonChange(MANAGER_TAB_5);
			}
		} else {
			if (mRadioButton1.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_4);
			} else if (mRadioButton2.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_5);
			} else if (mRadioButton3.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_6);
			}

		}

	}

	/**
	 * #2 对全部更新的APK进行签名判断
	 * 
	 */
	public void checkAllAppSign() {

		// Collects the installed signature info of every update that is neither downloading nor
		// ignored, and sends it for a server check whose reply goes to allSignListener.
		List<ApkInfoData> listData = new ArrayList<ApkInfoData>();

		ManagerData tmpdata;
		ApkInfoData data;
		int count = PageData.mAllUpdateData.size();
		for (int i = 0; i < count; i++) {

			tmpdata = PageData.mAllUpdateData.get(i);

			if (!tmpdata.isInDownload) {
				// #3 签名包校验
				if (!tmpdata.isIgnore) {
					// Packages that yield no signature info are left out of the request.
					data = ApkInfoUtil.getInstallEdSign(mActivity, tmpdata.strPackageName);
					if (data != null) {
						data.strPackageName = tmpdata.strPackageName;
						listData.add(data);
					}
				}
			}
		}

		if (listData.size() > 0) {

			ProtocolTask task = new ProtocolTask();

			task.setListener(allSignListener);

			task.execute(new String[] {"signature", Request.RsAllchecksign(listData)});

		} else {

			// With nothing to check, no request goes out, so the guard is cleared here instead.
			allUpdatabtnclick = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result of 0 (RESULT_CANCELED) for request code 1 redraws the update list.
		if(requestCode ==1){
			if(resultCode == 0){
				if(mUpdateAdapter != null){
					mUpdateAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
