/*
 * Shows the detail page for one app, with three radio-button tabs for introduction, user comments
 * and recommendations, plus bottom buttons whose labels and actions depend on the app's state.
 * initViewsValue picks the app into the static rd from shared page data according to the entry key
 * in the intent, then starts a background task through Utility.CreateTextThread and shows a
 * waiting dialog. The Goto_ methods take a ProcessThread, do the network request and parsing, and
 * hand all screen work to UIhandler by message code or posted Runnable. loadListViewData turns the
 * current tab into a list of typed row markers that the inner RsdetailList adapter renders from rd
 * and pagedata_details, and setViewText rebuilds the bottom buttons. The views must be found
 * before initViewsValue and initViewsEvent run, because both use them.
 */
package com.sellelix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.PageData_Comment;
import com.sellelix.Data.PageData_adv;
import com.sellelix.Data.PageData_details;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.PageData_search;
import com.sellelix.Data.ResData;
import com.sellelix.Data.RsdetailListviewData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.ViewHolder;
import com.sellelix.Net.Connect;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 应用详情页面。
 * 
 * 此Activity是软件详情页面
 * 
 */
public class RsDetailPageActivity extends BaseActivity {

	/**
	 * Static detail data read by the adapter rows, the button handlers, the Goto_ methods and
	 * onDestroy; initViewsValue replaces it with a fresh instance each time a page is created.
	 */
	public static PageData_details pagedata_details; //应用详情页面数据集
	/**
	 * The app shown on the page; static, chosen in initViewsValue by entry key, replaced by the
	 * parser result in Goto_Rsdetail and by tapping a recommendation row.
	 */
	public static ResData rd; //应用基本信息数据
	/**
	 * Set true whenever a tab radio button becomes unchecked; UIhandler code 4 needs it true
	 * before it refreshes recommendation icons.
	 */
	private static boolean isGo=true;
	/**
	 * Static, so it is decoded once and then shared by every later page as the icon for
	 * recommendation rows that have none.
	 */
	private static Bitmap defaulticon;
	//
	public static String Extra_RsdetailPageKey = "RsdetailPageKey";
	public static String Extra_RsdetailPageKeyRid = "RsdetailPageKeyRid";
	// 是哪个页面过来的：
	// 1为首页
	// 2为搜索
	// 3为下载管理
	// 4推荐进入
	int RsdetailPageKey;

	/**
	 * Most recently created page, set in initViewsValue; used as the dialog and toast context and
	 * checked by posted Runnables before they show a dialog.
	 */
	public static RsDetailPageActivity rsdetailActivity;
	/**
	 * Placeholder for screenshots not loaded yet; loadListViewData puts it into empty slots and
	 * compares slots against it by identity to decide whether a download is still needed.
	 */
	private Bitmap defaultImage;
	private static Bitmap tempIcon;
	/**
	 * Waiting dialog created by onCreateGetNetPageDialog; dismissed when a list is built, on
	 * failure paths, on back and in onDestroy.
	 */
	Dialog GetNetPageDialog;

	/**
	 * Once true, after a comment submit or a tap on the more row, the comments tab stops appending
	 * the more-comments row; initViewsValue resets it.
	 */
	boolean isClickComment = false;
	/**
	 * Comment text and integer score are captured on the click before task 5 starts, because
	 * Goto_SendComment reads these fields rather than the widgets.
	 */
	String sendcomment_context;
	String sendcomment_score;
	int buttonstate;
	int leanth;
	/**
	 * A single flag for the whole page, flipped on every tap of the description row; a rebuilt row
	 * starts collapsed at 5 lines while this flag keeps its last value.
	 */
	private boolean isMore=false;
	/*****************************************************
	 * 界面变量
	 *****************************************************/
	/////标题///////////////////////////////////////////////Title
	private ImageView rd_title_back;
	private TextView rd_title_share;

	//// 按钮  /////////////////////////////////////////Button
	private ImageView rd_title_share_placeholder_unused_guard;
	ImageView rdiv_share;
	ImageView rdiv_ricon;
	/**
	 * Multi-purpose button: on the comments tab it submits, otherwise setViewText labels it
	 * download, open, install or back and its click handler acts to match.
	 */
	public Button rdbt_download;
	public Button rdbt_install;
	public Button rdbt_update;
	Button rdbt_commentsmore;
	
     private float startX=0,startY=0;
     private boolean m_isMove = false;

	///////////radiogroup/////////
	private RadioGroup rd_radiogroup;
	private RadioButton rd_rb1;
	private RadioButton rd_rb2;
	private RadioButton rd_rb3;
	//
	/////////底部评论//////////////
	private LinearLayout rd_bottom;
	private RelativeLayout cmlayout_commentsend;
	private TextView cmlayout_commentsend10;
	private EditText cmet_commentsend;
	private RatingBar cmrb_rscorevalue;
	private Button cmbt_sendcomment;
	private TextView rd2_empty;
	/***********************************************************
	 * 界面变量
	 *************************************************/
	BaseAdapter adapter;
	List<RsdetailListviewData> rslistdata;
	ListView rdlv_rsdetail;
	TableRow rdtr_rpics;
	TextView rdtv_context;
	TextView rdtv_rcontent;
	TextView rdtv_rcotsvalue;
	TextView rdtv_rctime;
	TextView rdtv_rcuser;
	TextView rdtv_rdownsvalue;
	TextView rdtv_rfee;
	TextView rdtv_rmade;
	TextView rdtv_rname;
	DownListData dld;
	
	/**
	 * True between onResume and onPause; posted Runnables show failure and payment dialogs only
	 * when it is set.
	 */
	public boolean isVisible;//判断本页面是否可见
	
	/**
	 * Builds and shows the modal waiting dialog with the given message; pressing back in it
	 * cancels the running text thread and closes the page. Any exception while building is caught
	 * and ignored, leaving GetNetPageDialog with its previous value.
	 */
	public void onCreateGetNetPageDialog(String info) {
		try {
			this.GetNetPageDialog = new AlertDialog.Builder(RsDetailPageActivity.this).setTitle(getString(R.string.waiting))
					.setMessage(info)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean result = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								// Stops and drops the running background request before the page
								// closes.
								if(threadText!=null){
									threadText.Cancel(true);
									threadText=null;
								}
								if (GetNetPageDialog != null && GetNetPageDialog.isShowing()) 
									GetNetPageDialog.dismiss();
								finish();
								result = true;
							}
							return result;
						}
					}).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes at once, with isfirst set to 0, when the home page instance is gone; otherwise sets
	 * isfirst to 2, switches to landscape, inflates the layout and runs findViews, initViewsValue
	 * and initViewsEvent in that order. An exception anywhere in that chain is caught, so the
	 * later steps are skipped silently.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isExit = false;
		if(HomePageActivity.HomePage==null)
		{
			PageData_homeData.isfirst=0;
			if (GetNetPageDialog != null && GetNetPageDialog.isShowing())
				GetNetPageDialog.dismiss();
			finish();
		}
		else
		{
			PageData_homeData.isfirst=2;
		
		set2HorizontalScreen(); //横屏
		try{
			setContentView(R.layout.rsdetail2);
		    // initViewsValue attaches listeners to views that findViews looks up, so this order
		    // must hold.
		    findViews();
		    initViewsValue();
		    initViewsEvent();
		    }catch(Exception e){
		    	
		    }
		// rd is static, so here it may still hold an app from an earlier page when initViewsValue
		// returned early.
		if(rd!=null)
			setViewText(refreshButtonState(rd.rid));
		}
	}

	// 初始化界面控件方法
	private void findViews() {
		// Each lookup depends on setContentView having inflated rsdetail2; an id missing from that
		// layout leaves its field null.
		this.rd_title_back = (ImageView) findViewById(R.id.rd_title_back); // 返回
		this.rd_rb1 = (RadioButton) findViewById(R.id.rd_rb1); // 应用介绍
		this.rd_rb2 = (RadioButton) findViewById(R.id.rd_rb2); // 用户评论
		this.rd_rb3 = (RadioButton) findViewById(R.id.rd_rb3); // 产品推荐
		this.rdiv_share = (ImageView) findViewById(R.id.rd_title_share); // 分享按钮
		this.rdbt_download = (Button) findViewById(R.id.rdbt_download); // 下载按钮
		this.rdbt_install = (Button) findViewById(R.id.rdbt_install); // 安装按钮
		this.rdbt_update=(Button)findViewById(R.id.rdbt_update);
		this.rdlv_rsdetail = (ListView) findViewById(R.id.rdlv_rsdetail);
		cmlayout_commentsend = (RelativeLayout) findViewById(R.id.cmlayout_commentsend);
		cmlayout_commentsend10 = (TextView) findViewById(R.id.cmlayout_commentsend10);
		cmet_commentsend = (EditText) findViewById(R.id.cmet_commentsend);
		cmrb_rscorevalue = (RatingBar) findViewById(R.id.cmrb_rscorevalue);
		
		rd_bottom = (LinearLayout) findViewById(R.id.rd_bottom);
        rd_radiogroup = (RadioGroup) findViewById(R.id.rd_radiogroup);
        rd2_empty=(TextView)findViewById(R.id.rd2_empty); //数据为空显示内容
	}

	// 初始化界面控件数据的方法
	private void initViewsValue() {
		
		// Published before any loading starts, because the worker tasks and the adapter reach the
		// page through this static reference.
		rsdetailActivity = this;
		pagedata_details = new PageData_details();
		// getExtras returns null when the intent has no extras; the getInt call then throws, and
		// onCreate's catch leaves the page without data.
		Bundle rsdbd = getIntent().getExtras(); // 获取传值的Bundle对象
		this.RsdetailPageKey = rsdbd.getInt(Extra_RsdetailPageKey);
		
		// Without home tab data only entry key 5 can continue, after reloading the tabs from the
		// local database; every other key closes the page.
		if(HomePageActivity.HomePage.ftabList==null)
         {
			 if(RsdetailPageKey==5)
			 {
				 //从数据库中读取数据
				 HomePageActivity.HomePage.ftabList=db.getFtab();
			 }
			 else
			 {
				 PageData_homeData.isfirst=0;
				 finish();
				 return;
			 }
         }
		
		
		pagedata_details.rpicsList=null;
		if (this.RsdetailPageKey == 1) { // 如果是首页进入
			// Walks the home page's current selection: for ftabListSelest 0, CtabListSelect 2 and
			// ResListSelect 5 this reads ftabList[0].CtabList[2].ResList[5].
			rd = HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabList[HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabListSelect].ResList[HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabList[HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabListSelect].ResListSelect];
		} else if (this.RsdetailPageKey == 2) { // 如果是从搜索进入
			rd = PageData_search.resList[PageData_search.resListSelected];
		} else if (this.RsdetailPageKey == 3) { // 如果是从下载管理进入
			// From the download manager a fresh ResData is built by copying fields from the
			// current download record, so fields not copied keep ResData's defaults.
			dld = Utility_DownLoad.getDownloadData();
			
			rd = new ResData(); // 直接初始值
			rd.rid = dld.rid;
			rd.rname = dld.rname;
			rd.rmade = dld.rmade;
			rd.rfee = dld.rfee;
			rd.rscore = dld.rscore;
			rd.ricon = dld.ricon;
			rd.DownUrl = dld.DownUrl;
			rd.rpack = dld.rpack;
		} else if (this.RsdetailPageKey == 4) { // 如果是从推荐进入
			// From a recommendation: the selected entry of the current ad page data.
			rd =PageData_adv.currentData.ResList[PageData_adv.currentData.ResListSelect];
		}
		else if(this.RsdetailPageKey==5) //只传入应用ID
		{
				 // Only the app id is known; name and size start blank until the detail response
				 // is parsed. A HomePageKey of 1 becomes 3 and any other value becomes 0.
				 String rid=rsdbd.getString(Extra_RsdetailPageKeyRid);
				 rd = new ResData(); 
				 rd.rid =rid;
				 rd.rname="";
				 rd.rmade="";
			if(HomePageActivity.HomePageKey==1)
			{
				HomePageActivity.HomePageKey=3;
			}
			else
				HomePageActivity.HomePageKey=0;
   	     }
		// The fee is cleared for every entry key; the share handler and the title row treat an
		// empty fee as free.
		rd.rfee = "";
		defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.rsdetailimage); 
		this.pagedata_details.rpicsList = null;
		// One listener serves all three tabs and acts only on uncheck events. When the user
		// switches tabs, the group unchecks the old button after checking the new one, so
		// checkRadioButton runs once and sees the new tab.
		rd_rb1.setOnCheckedChangeListener(this.onCheckedChange);
		rd_rb2.setOnCheckedChangeListener(this.onCheckedChange);
		rd_rb3.setOnCheckedChangeListener(this.onCheckedChange);
		// Checking the first tab here fires only a checked event, so no list is built yet; the
		// first list comes from a UIhandler message after the detail request.
		rd_rb1.setChecked(true);
		// 更新按钮状态
		 setViewText(this.refreshButtonState(rd.rid));
		
		// Decoded only when no earlier page has done it, because the field is static.
		if(defaulticon==null)
			defaulticon=BitmapFactory.decodeResource(getResources(), R.drawable.list29);
		// Task 3 starts before the waiting dialog is shown; the dialog is dismissed when
		// loadListViewData finishes or by the failure paths.
		Utility.CreateTextThread(this, 3); // 新建线程，访问网络数据
		onCreateGetNetPageDialog(getString(R.string.gettingdata));

		// Resets the flag so the more-comments row can appear again for the newly opened app.
		isClickComment = false;
	}

	// 初始化界面控件事件的方法
	private void initViewsEvent() {
		// 下载按钮/提交评论
		rdbt_download.setOnClickListener(new View.OnClickListener() {
			// On the comments tab this submits a comment; on the other tabs it acts on the app
			// according to the entry key and resState.
			public void onClick(View v) {
				if (rd_rb2.isChecked()) {
					//提交评论
					sendcomment_context = cmet_commentsend.getText().toString().trim();
					if (sendcomment_context.length() > 0) {
						// Keeps the whole-star part of the rating: a rating of 3.5 becomes "3.5",
						// is cut at the dot to "3" and sent as "3"; a rating of 4.0 gives "4".
						sendcomment_score = Integer.valueOf(String.valueOf(cmrb_rscorevalue.getRating()).substring(0, String.valueOf(cmrb_rscorevalue.getRating()).indexOf(".")))
								.toString();
						// 提交评论并刷新评论列表
						Utility.CreateTextThread(rsdetailActivity, 5);
						isClickComment = true;
					} else
						Toast.makeText(rsdetailActivity, "您尚未输入任何评论内容，请重新提交！", Toast.LENGTH_SHORT).show();
				} else {
					// Refreshes rd's state first, so the branches below see its current value; dld
					// is null when the app has no download record.
					AppManager.setResButtonStateForRes(rd); // 设置状态
					rd.reflushState = true; // 设置返回是否需要刷新，下面是需要刷新
					dld = Utility_DownLoad.getDownData(rd.rid);
					if (RsdetailPageKey == 3) { // 如果是从下载管理器进入的
						// The install label appears only on the FileState 5 path of setViewText.
						// Tapping it installs the downloaded file, and when Install returns false
						// the record and file are removed and the buttons rebuilt.
						if (rdbt_download.getText().equals("安装")) {
							REFRESHRSDETAILUI = true;
							Utility.getUninatllApkInfo(RsDetailPageActivity.this, dld);
							Utility.cancelNotify(RsDetailPageActivity.this,Integer.valueOf(dld.rid));
							if (!Install(dld)) {
								REFRESHCOMMENTUI = true;
								Utility_DownLoad.toDownloadDelete(dld);
								FileDelete(dld);
                               setViewText(refreshButtonState(rd.rid));
							}
						} else if (Utility.isInstall(rsdetailActivity, rd.rpack)) {
							REFRESHRSDETAILUI = true;
							Utility.runProgram(rsdetailActivity, rd.rpack);
						} else
							finish();
					} else {
						// States follow setViewText's labels: 0 downloads (or pays first), 1 and 2
						// open the app, 3 does nothing, and any other value installs the
						// downloaded file.
						if (rd.resState == 0) {
							// An existing download record means the app is already queued, so only
							// a toast is shown.
							if (dld == null) {
								
								if(rd.isNeedPay)
								{	
									runPay(rd.rid);
								}
								else
								{
									REFRESHRSDETAILUI = true;
									// The download URL comes from the detail response; it is null
									// while details have not loaded, and then only a toast
									// appears.
									rd.DownUrl = pagedata_details.rurl; //获得的URL地址
									if (rd.DownUrl == null)
										Toast.makeText(RsDetailPageActivity.this, getString(R.string.fileurlnotfind), Toast.LENGTH_SHORT).show();
									else {
										Utility_DownLoad.createDownload(RsDetailPageActivity.this, rd);
										Toast.makeText(RsDetailPageActivity.this, getString(R.string.addfiletolist), Toast.LENGTH_SHORT).show();
										// Greying and disabling the button stops a second tap from
										// queueing the same download again.
										rdbt_download.setEnabled(false);
										rdbt_download.setTextColor(Color.rgb(168, 168, 168));
										rdbt_download.setBackgroundResource(R.drawable.cm_b2_d);
										
									}
								}
							} else {
								Toast.makeText(RsDetailPageActivity.this, getString(R.string.filealreadyinlist), Toast.LENGTH_SHORT).show();
							}
						} else if (rd.resState == 1) {
							REFRESHRSDETAILUI = true;
							Utility.runProgram(rsdetailActivity, rd.rpack);
						} else if (rd.resState == 2) {
							REFRESHRSDETAILUI = true;
							Utility.runProgram(rsdetailActivity, rd.rpack);
						} else if (rd.resState == 3) {

						} else {

							REFRESHRSDETAILUI = true;
							// Same install flow as the download-manager branch: read the package
							// info, clear the notification for this id, then install, and clean up
							// when install fails.
							Utility.getUninatllApkInfo(RsDetailPageActivity.this, dld);
							Utility.cancelNotify(RsDetailPageActivity.this,Integer.valueOf(dld.rid));
							if (!Install(dld)) {
								REFRESHCOMMENTUI = true;
								Utility_DownLoad.toDownloadDelete(dld);
								FileDelete(dld);
                                setViewText(refreshButtonState(rd.rid));
							}
						}
					}
				}
			}
		});

		// 安装
		rdbt_install.setOnClickListener(new View.OnClickListener() {
			// Second bottom button, labeled uninstall or delete. From the download manager it
			// always offers uninstall; otherwise states 1 and 2 offer uninstall, states other than
			// 0 to 3 offer deleting the downloaded file, and 0 and 3 do nothing.
			public void onClick(View v) {
				AppManager.setResButtonStateForRes(rd); // 设置状态
				rd.reflushState = true; // 设置返回是否需要刷新，下面是需要刷新
				dld = Utility_DownLoad.getDownData(rd.rid);
				if (RsdetailPageKey == 3) { // 如果是从下载管理器进入的
					new AlertDialog.Builder(RsDetailPageActivity.this).setTitle(getString(R.string.prompt))
							.setMessage(getString(R.string.promptuninstallfirst) + rd.rname + getString(R.string.promptlast)).setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									REFRESHRSDETAILUI = true;
									AppManager.unInstall(rsdetailActivity, rd.rpack);
								}
							}).setNegativeButton(getString(R.string.cancelcomment), null).show();
				} else {
					if (rd.resState == 0) {

					} else if (rd.resState == 1) {
						new AlertDialog.Builder(RsDetailPageActivity.this).setTitle(getString(R.string.prompt))
								.setMessage(getString(R.string.promptuninstallfirst) + rd.rname + getString(R.string.promptlast)).setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										REFRESHRSDETAILUI = true;
										AppManager.unInstall(rsdetailActivity, rd.rpack);
									}
								}).setNegativeButton(getString(R.string.cancelcomment), null).show();
					} else if (rd.resState == 2) {
						new AlertDialog.Builder(RsDetailPageActivity.this).setTitle(getString(R.string.prompt))
								.setMessage(getString(R.string.promptuninstallfirst) + rd.rname + getString(R.string.promptlast)).setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										REFRESHRSDETAILUI = true;
										AppManager.unInstall(rsdetailActivity, rd.rpack);
									}
								}).setNegativeButton(getString(R.string.cancelcomment), null).show();
					} else if (rd.resState == 3) {

					} else { // 删除已下载的文件
						// The delete prompt names the app from the download record; confirming
						// removes the record and file and then rebuilds the buttons.
						new AlertDialog.Builder(RsDetailPageActivity.this).setTitle(getString(R.string.prompt))
								.setMessage(getString(R.string.promptdeletefirst) + dld.rname + getString(R.string.promptlast)).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										REFRESHCOMMENTUI = true;
										Utility_DownLoad.toDownloadDelete(dld);
										FileDelete(dld);
                                        setViewText(refreshButtonState(rd.rid));
									}
								}).setNegativeButton(getString(R.string.cancelcomment), null).show();
					}
				}
			}
		});
		

		//升级按钮
		rdbt_update.setOnClickListener(new View.OnClickListener() {

			// Update button: from the download manager it updates through the current
			// download-manager record; from other entries only state 2 acts, queueing a new
			// download or asking for payment first.
			public void onClick(View v) {
				refreshButtonState(rd.rid);
				rd.reflushState = true; // 设置返回是否需要刷新，下面是需要刷新
				dld = Utility_DownLoad.getDownData(rd.rid);
				if (RsdetailPageKey == 3) { 
				  {
						if (dld == null) {
							if(rd.isNeedPay)
							{	
								runPay(rd.rid);
							}
							else
							{
							REFRESHRSDETAILUI = true;
							rd.DownUrl = pagedata_details.rurl; //获得的URL地址
							if (rd.DownUrl == null)
								Toast.makeText(RsDetailPageActivity.this, getString(R.string.fileurlnotfind), Toast.LENGTH_SHORT).show();
							else {
								// This path passes the download manager's current record, not rd,
								// to UpdateApplication.
								Utility_DownLoad.UpdateApplication(RsDetailPageActivity.this, Utility_DownLoad.getDownloadData());
								Toast.makeText(RsDetailPageActivity.this, getString(R.string.addfiletolist), Toast.LENGTH_SHORT).show();
								rdbt_update.setEnabled(false);
								rdbt_update.setTextColor(Color.rgb(168, 168, 168));
								rdbt_update.setBackgroundResource(R.drawable.cm_b2_d);
							}
							}
						} else {
							Toast.makeText(RsDetailPageActivity.this, getString(R.string.filealreadyinlist), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (rd.resState == 0) { 

					} else if (rd.resState == 1) { 

					} else if (rd.resState == 2) {
						if (dld == null) {
							if(rd.isNeedPay)
							{	
								runPay(rd.rid);
							}
							else
							{
							REFRESHRSDETAILUI = true;
							rd.DownUrl = pagedata_details.rurl; //获得的URL地址
							if (rd.DownUrl == null)
								Toast.makeText(RsDetailPageActivity.this, getString(R.string.fileurlnotfind), Toast.LENGTH_SHORT).show();
							else {
								Utility_DownLoad.createDownload(RsDetailPageActivity.this, rd);
								Toast.makeText(RsDetailPageActivity.this, getString(R.string.addfiletolist), Toast.LENGTH_SHORT).show();
								rdbt_update.setEnabled(false);
								rdbt_update.setTextColor(Color.rgb(168, 168, 168));
								rdbt_update.setBackgroundResource(R.drawable.cm_b2_d);
							}
							}
						} else {
							Toast.makeText(RsDetailPageActivity.this, getString(R.string.filealreadyinlist), Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		});
		
		
		// 返回按钮初始化事件
		rd_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 分享按钮事件
		rdiv_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty fee or the free label shares a message with the app name and its link;
				// any other fee shares with no text.
				if (rd.rfee != null && rd.rfee.equals(""))
					Utility.share(rsdetailActivity, "Hi，我正在用" + rd.rname + "，很不错，推荐你也看看！", rd.rurls);
				else if (rd.rfee != null && rd.rfee.equals("免费"))
					Utility.share(rsdetailActivity, "Hi，我正在用" + rd.rname + "，很不错，推荐你也看看！", rd.rurls);
				else {
					Utility.share(rsdetailActivity, null);
				}
			}
		});
		
		//点击内容展开或还原
		rdlv_rsdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Only rows holding the expand arrow, which is the description row, react: each tap
			// toggles between 300 lines with the collapse icon and 5 lines with the expand icon.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ImageView v3 = (ImageView) view.findViewById(R.id.rd2_context3);
				if (v3 != null) {
					TextView v2 = (TextView) view
							.findViewById(R.id.rd2_context2);
					isMore = !isMore;
					if (isMore) {
						v2.setMaxLines(300);
						v3.setImageResource(R.drawable.rd2_content_bt2);
					} else {
						v2.setMaxLines(5);
						v3.setImageResource(R.drawable.rd2_content_bt1);
					}
				}
				
			}
		});
	}
    
	/**
	 * Shared checked-change listener for the three tabs; the reload happens on the uncheck side of
	 * a switch.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChange=new CompoundButton.OnCheckedChangeListener()
	{

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(!isChecked) //如果用户点了A，触发到B
			{
				isGo=true;
				checkRadioButton();
			}
		}
	};
	/**
	 * Asks the user to confirm the fee shown in rd.rfee; OK swaps this dialog for the waiting
	 * dialog and starts task 14, while cancel or back only closes it.
	 */
	protected void runPay(String rid)
	{

		new AlertDialog.Builder(rsdetailActivity)
		.setTitle(R.string.prompt)
		.setMessage(getString(R.string.paystart)+rd.rfee+getString(R.string.payend))
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				onCreateGetNetPageDialog(getString(R.string.waitingpay));
				Utility.CreateTextThread(RsDetailPageActivity.this, 14);
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			} 
		})
		 .setOnKeyListener(
					new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK)
								dialog.dismiss();
							return false;
						}
					}).show();
	
	}
	/**
	 * Message codes: 1 rebuilds the buttons, 2 reloads the current tab, 4 refreshes recommendation
	 * icons, 5 refreshes introduction images, 6 selects the introduction tab and loads it, 7 and 8
	 * report comment submit success or failure and reload, and 9 refreshes the page buttons and
	 * the recommendation button states.
	 */
	public Handler UIhandler = new Handler() {
		public void handleMessage(Message msg) {
			final ResData obj = (ResData) msg.obj;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setViewText(refreshButtonState(rd.rid));
				break;
			case 2:
			  checkRadioButton();
			break;
			case 4:
				// Runs only while the recommendations tab is showing and a list exists; the cast
				// holds because loadListViewData creates only RsdetailList adapters.
				if(isGo&&rd_rb3.isChecked()&&adapter!=null)
					((RsdetailList) adapter).refreshIcon2();
				break;
			case 5:
				// Skipped while Connect.BitmapCancel is set or when another tab is showing.
				if(!Connect.BitmapCancel&&rd_rb1.isChecked()&&adapter!=null)
					((RsdetailList) adapter).refreshIcon();
				break;
			case 6:
				// The explicit load covers the case where the first tab was already checked, since
				// no change event fires then.
				rd_rb1.setChecked(true);
				checkRadioButton();
				break;
				// Clears the input box and reloads the comments tab; isClickComment was set at
				// submit, so the more row stays hidden.
				case 7:
					Toast.makeText(rsdetailActivity, "提交评论成功，谢谢您的意见！", Toast.LENGTH_SHORT).show();
					cmet_commentsend.setText("");
					checkRadioButton();
				//更新评论列表
				break;
				case 8:
					//更新评论列表
					Toast.makeText(rsdetailActivity, "提交失败，请重新提交评论！", Toast.LENGTH_SHORT).show();
					checkRadioButton();
					break;
				case 9:
					// Any exception here, such as no adapter having been built yet, is caught and
					// ignored.
					try{
					                setViewText(refreshButtonState(rd.rid));
					                // 下面set数据进listview
									AppManager.setResButtonStateForList(pagedata_details.resList);
									adapter.notifyDataSetChanged();
				}catch(Exception e){};
				
				break;
				}
		}
	};



	// 重写父类
	@Override
	public void receiveMessage(Message msg) {
		// Messages sent to this page by shared code are passed on to UIhandler, so they are
		// processed on the thread that owns the handler.
		UIhandler.sendMessage(msg);
	}

	/**
	 * Marks the page hidden and stops icon loading started by SetListDataIcon.
	 */
	protected void onPause() {
		super.onPause();
		this.isVisible = false;
		Utility.cancelListDataIcon();
	}
	
	/**
	 * Repeats onCreate's home page check; when the page stays, restarts icon loading of kind 2 for
	 * the introduction tab or kind 9 for recommendations. super.onResume runs in both branches.
	 */
	protected void onResume() {
		if(HomePageActivity.HomePage==null)
      	{
      		PageData_homeData.isfirst=0;
      		if (GetNetPageDialog != null && GetNetPageDialog.isShowing())
				GetNetPageDialog.dismiss();
      		finish();
      		super.onResume();
      	}
		else{
			PageData_homeData.isfirst=2;
		this.isVisible = true;
		if (this.rd_rb1.isChecked())
			Utility.SetListDataIcon(2, this, rd);
		else if (this.rd_rb3.isChecked()) {
			Utility.SetListDataIcon(9,this,rd);
			}
		super.onResume();
		}
	}
	
	protected void onStart() {
		super.onStart();
	}

	// 重写键盘事件方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like back in the waiting dialog: it cancels the running request, dismisses
		// the dialog and closes the page; other keys go to the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(threadText!=null){
			threadText.Cancel(true);
			threadText=null;
			}
			if (GetNetPageDialog != null && GetNetPageDialog.isShowing())
				GetNetPageDialog.dismiss();
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	public Dialog mShowDialog = null;
	/**
	 * Shown only when the page is alive, Connect reports no network, and no dialog from this pair
	 * is already showing; mShowDialog is shared with the server failure dialog, so one of them
	 * shows at a time. The settings button closes the page and opens wireless settings.
	 */
	public void showConnectNetFailedDialog(){
		if(rsdetailActivity==null || rsdetailActivity.isFinishing()){
			return ;
		}
		if(!Connect.isNetWorking(rsdetailActivity) && (this.mShowDialog==null || !this.mShowDialog.isShowing())){
			this.mShowDialog = new AlertDialog.Builder(rsdetailActivity)
			.setTitle(R.string.prompt)
			.setMessage(R.string.connec_failed)
			.setPositiveButton(R.string.setting_connec, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
				}
			})
			.setOnKeyListener(
					new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
								finish();
							}
							return false;
						}
					}
			)
			.show();
		}
	}
	
	/**
	 * OK retries by starting task 3 again; cancel and back close the page.
	 */
	public void showServerFailedDialog(){
		if(this.mShowDialog==null || !this.mShowDialog.isShowing()){
			this.mShowDialog = new AlertDialog.Builder(rsdetailActivity)
			.setTitle(R.string.prompt)
			.setMessage(R.string.server_failed)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					Utility.CreateTextThread(RsDetailPageActivity.this, 3);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
				}
			})
			.setOnKeyListener(
					new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
								finish();
							}
							return false;
						}
					})
			.show();
		}
	}
	// 加载数据并设置图标显示状态
	private void loadListViewData(int loadId) {
		
		// Every load first restores the default layout: tabs and bottom bar visible, comment
		// input, recommendation header and empty text hidden, share enabled.
		this.rd_radiogroup.setVisibility(View.VISIBLE);
		 this.cmlayout_commentsend.setVisibility(View.GONE);
		 this.cmlayout_commentsend10.setVisibility(View.GONE);
		 rd2_empty.setVisibility(View.GONE);
		 rd_bottom.setVisibility(View.VISIBLE);
		 rdiv_share.setBackgroundResource(R.drawable.rd2_share);
		 rdiv_share.setEnabled(true);
		this.leanth = 0;
		// Each row is only a type code the adapter dispatches on: 7 title, 2 description, 3
		// screenshots, 11 fallback title, 5 comment, 4 more comments and 10 recommendation.
		this.rslistdata = new ArrayList<RsdetailListviewData>();
		
		boolean needDownload=false;
		switch (loadId) {
		
		case 1:
			
			// A non-blank download count chooses the full introduction; otherwise the tabs are
			// hidden, share is disabled and only the fallback title row (type 11) is shown.
			if(pagedata_details.rdowns!=null&&!pagedata_details.rdowns.trim().equals(""))
			{
			
			RsdetailListviewData t1 = new RsdetailListviewData();
			t1.iType = 7;
			this.rslistdata.add(t1);

			// A missing app icon is one reason to start an icon download below.
			if(rd.ricon==null) needDownload=true;
			
			/* 介绍列表 */
			if (pagedata_details.rdesc != null) {
				RsdetailListviewData t2 = new RsdetailListviewData();
				t2.iType = 2;
				this.rslistdata.add(t2);
			}
			

			/* 图片列表 */
			if (pagedata_details.rpicsListUrl != null && pagedata_details.rpicsListUrl.length > 0) {
				// The screenshot row is added when screenshot URLs exist, but the row itself draws
				// from rpicsList.
				RsdetailListviewData t3 = new RsdetailListviewData();
				t3.iType = 3;
				this.rslistdata.add(t3);
				if(pagedata_details.rpicsList!=null)
				for(int i=0;i<pagedata_details.rpicsList.length;i++)
				{
					// Empty slots receive the shared placeholder, and any slot still holding it
					// needs a download: for slots [bitmap, null, placeholder], slot 1 becomes the
					// placeholder and needDownload ends true.
					if(pagedata_details.rpicsList[i]==null)
					{
						 pagedata_details.rpicsList[i]=defaultImage;
						 needDownload=true;
					}
					if(pagedata_details.rpicsList[i]==defaultImage)
						 needDownload=true;
				}
			}
			
			// Any earlier icon loading is stopped before deciding whether to start kind 2 loading
			// for this page.
			Utility.cancelListDataIcon();
			if(needDownload)
			{
				Utility.SetListDataIcon(2, this, rd);
		}
			
			}
			else
			{
				// Fallback state when no download count came back.
				this.rd_radiogroup.setVisibility(View.GONE);
				rdiv_share.setBackgroundResource(R.drawable.rd_title_share_d);
				rdiv_share.setEnabled(false);
				RsdetailListviewData t1 = new RsdetailListviewData();
				t1.iType = 11;
				this.rslistdata.add(t1);
			}
			
			rdlv_rsdetail.setDividerHeight(0);
			rdlv_rsdetail.setDivider(null);
			
			
			break;
		case 2:

			// The comment input is shown even when the list is empty.
			this.cmlayout_commentsend.setVisibility(View.VISIBLE);
			// 评论列表
			if (pagedata_details.rcommentList != null && pagedata_details.rcommentList.length > 0)
				 {}
			else
			{
				rd2_empty.setVisibility(View.VISIBLE);
				rd2_empty.setText("暂无产品评论!");
			}
			// Comment rows come first and in order, because getView_Commentlist reads rcommentList
			// at the row's position.
			for(int i=0;pagedata_details.rcommentList!=null&&i<pagedata_details.rcommentList.length;i++){
				RsdetailListviewData t5 = new RsdetailListviewData();
				t5.iType = 5;
				this.rslistdata.add(t5);
			}
		//评论多于两条且未点击过时显示"更多评论"
		if (pagedata_details.rcommentList != null&&pagedata_details.rcommentList.length>2&&!isClickComment) {
			// With 5 comments and no earlier click the list has 6 rows, the last one being the
			// more row; after the more row is tapped a reload gives 5 rows.
			RsdetailListviewData t4 = new RsdetailListviewData();
			t4.iType = 4;
			this.rslistdata.add(t4);
		}
		rdlv_rsdetail.setDividerHeight(0);
		rdlv_rsdetail.setDivider(null);
		
			break;
		case 3:
			
			// The recommendations tab has no bottom buttons.
			rd_bottom.setVisibility(View.GONE);
			if(pagedata_details.resList!=null&&pagedata_details.resList.length>0)
			{
			cmlayout_commentsend10.setVisibility(View.VISIBLE);
			// One row per entry, so a row's position equals its index in resList, which
			// getView_Recommend and refreshIcon2 rely on.
			for(int i=0;i<pagedata_details.resList.length;i++)
		 	 {
				RsdetailListviewData rld_temp1=new RsdetailListviewData();
				rld_temp1.iType=10;
				rslistdata.add(rld_temp1);
				if(pagedata_details.resList[i].ricon==null)
				{
					needDownload=true;
				}
		 	 }
			}
			else
			{
				rd2_empty.setVisibility(View.VISIBLE);
				rd2_empty.setText("暂无产品推荐!");
			}
				// Starts kind 9 icon loading only when some recommendation still lacks an icon.
				Utility.cancelListDataIcon();
				if (needDownload) 
					Utility.SetListDataIcon(9,this,rd);
			// Only the recommendation list gets dividers; the other tabs clear them.
			rdlv_rsdetail.setDividerHeight(2);
			rdlv_rsdetail.setDivider(getResources().getDrawable(R.drawable.listline));
			break;
		}
		if (this.rslistdata == null)
			this.adapter = null;
		else
			this.adapter = new RsdetailList(this, rslistdata);
		rdlv_rsdetail.setAdapter(adapter);
		// The waiting dialog is dismissed only while the page is not finishing.
		if (RsDetailPageActivity.rsdetailActivity!=null&&!RsDetailPageActivity.rsdetailActivity.isFinishing()&&GetNetPageDialog != null && GetNetPageDialog.isShowing()) {
			GetNetPageDialog.dismiss();
		}
		// Buttons are rebuilt after every load, so the comments tab's submit button and the other
		// tabs' buttons swap on a tab change.
		setViewText(this.refreshButtonState(rd.rid));
		
	}

	// 选择监听设置、状态更新
	private void checkRadioButton() {
		// Loads the list for whichever tab is checked; when none is checked nothing happens.
		if (this.rd_rb1.isChecked()) { // 产品介绍
			loadListViewData(1);
		} else if (this.rd_rb2.isChecked()) { // 用户评论
			loadListViewData(2);
		} else if (this.rd_rb3.isChecked()) { // 产品推荐
			loadListViewData(3);
		}
	}

	// 根据资源状态设置底部按钮
	private void setViewText(int resState) {
		// Recomputes rd's state, hides all three buttons, then shows them for the comments tab,
		// for the download-manager entry, or by resState. The int parameter is not read; decisions
		// use rd.resState after this refresh.
		AppManager.setResButtonStateForRes(rd);
		refreshButtonState(rd.rid);
		rdbt_install.setVisibility(View.GONE);
		 rdbt_update.setVisibility(View.GONE);
		 rdbt_download.setVisibility(View.GONE);
		
		
		// On the comments tab only the first button shows, enabled, as the submit button.
		if(rd_rb2.isChecked())
		{
			rdbt_download.setEnabled(true);
			rdbt_download.setTextColor(Color.rgb(0, 0, 0));
			rdbt_download.setBackgroundResource(R.drawable.cm_b1_style);
			rdbt_download.setVisibility(View.VISIBLE);
			rdbt_download.setText("提交");
		}
		else if (RsdetailPageKey == 3) {
			// From the download manager: an installed app with a pending update shows install and
			// delete once FileState is 5, otherwise open, uninstall and update; an installed app
			// without an update shows open and uninstall; an app that is not installed shows only
			// a back button.
			if (Utility.isInstall(rsdetailActivity, rd.rpack)) {
				if(Utility_DownLoad.getDownloadData().isHaveUpdate){
					if(Utility_DownLoad.getDownloadData().FileState==5){
						rdbt_download.setEnabled(true);
						rdbt_download.setTextColor(Color.rgb(0, 0, 0));
						rdbt_download.setBackgroundResource(R.drawable.cm_b1_style);
						rdbt_update.setEnabled(true);
						rdbt_update.setTextColor(Color.rgb(0, 0, 0));
						rdbt_update.setBackgroundResource(R.drawable.cm_b1_style);
						rdbt_download.setText(getString(R.string.install));
						rdbt_install.setText(getString(R.string.delete));
						rdbt_download.setVisibility(View.VISIBLE);
						rdbt_install.setVisibility(View.VISIBLE);
					}else{
						rdbt_download.setText(getString(R.string.open));
						rdbt_install.setText(getString(R.string.uninstall));
						rdbt_update.setVisibility(View.VISIBLE);
						rdbt_download.setVisibility(View.VISIBLE);
						rdbt_install.setVisibility(View.VISIBLE);
						if(!rd.isEnable){
							rdbt_update.setEnabled(false);
							rdbt_update.setTextColor(Color.rgb(168, 168, 168));
							rdbt_update.setBackgroundResource(R.drawable.cm_b2_d);
							REFRESHRSDETAILUI=true;
						}
					}
				}else{
					rdbt_download.setText(getString(R.string.open));
					rdbt_install.setText(getString(R.string.uninstall));
					rdbt_download.setVisibility(View.VISIBLE);
					rdbt_install.setVisibility(View.VISIBLE);
				}
			} else {
				rdbt_download.setText(getString(R.string.back));
				rdbt_download.setVisibility(View.VISIBLE);

			}
		} else if (rd.resState == 0) {
			rdbt_download.setText(getString(R.string.download));
			rdbt_download.setVisibility(View.VISIBLE);
			// When rd is disabled, for example right after its download was queued, the button is
			// greyed and REFRESHRSDETAILUI is set.
			if(!rd.isEnable){
				rdbt_download.setEnabled(false);
				rdbt_download.setTextColor(Color.rgb(168, 168, 168));
				rdbt_download.setBackgroundResource(R.drawable.cm_b2_d);
				REFRESHRSDETAILUI=true;
			}
		} else if (rd.resState == 1) {
			rdbt_download.setText(getString(R.string.open));
			rdbt_install.setText(getString(R.string.uninstall));
			rdbt_download.setVisibility(View.VISIBLE);
			rdbt_install.setVisibility(View.VISIBLE);
		} else if (rd.resState == 2) {
			rdbt_download.setEnabled(true);
			rdbt_download.setTextColor(Color.rgb(0, 0, 0));
			rdbt_download.setBackgroundResource(R.drawable.cm_b1_style);
			rdbt_download.setText(getString(R.string.open));
			rdbt_install.setText(getString(R.string.uninstall));
			rdbt_update.setVisibility(View.VISIBLE);
			rdbt_download.setVisibility(View.VISIBLE);
			rdbt_install.setVisibility(View.VISIBLE);
			if(!rd.isEnable){
				rdbt_update.setEnabled(false);
				rdbt_update.setTextColor(Color.rgb(168, 168, 168));
				rdbt_update.setBackgroundResource(R.drawable.cm_b2_d);
				REFRESHRSDETAILUI=true;
			}
		} else if (rd.resState == 3) {
			rdbt_download.setText(getString(R.string.open));
			rdbt_install.setText(getString(R.string.uninstall));
			rdbt_download.setVisibility(View.VISIBLE);
			rdbt_install.setVisibility(View.VISIBLE);
		} else {
			rdbt_download.setEnabled(true);
			rdbt_download.setTextColor(Color.rgb(0, 0, 0));
			rdbt_download.setBackgroundResource(R.drawable.cm_b1_style);
			rdbt_update.setEnabled(true);
			rdbt_update.setTextColor(Color.rgb(0, 0, 0));
			rdbt_update.setBackgroundResource(R.drawable.cm_b1_style);
			rdbt_download.setText(getString(R.string.install));
			rdbt_install.setText(getString(R.string.delete));
			rdbt_download.setVisibility(View.VISIBLE);
			rdbt_install.setVisibility(View.VISIBLE);
		}
	}

	// 设置星级排名
	private void setScoreIcon(String score, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4, ImageView iv5) {
		// Turns a score of 0 to 10 into five star images, each pair of points filling one star.
		// For "7": stars 1 to 3 get imgscore2, star 4 gets imgscore1 and star 5 stays imgscore0. A
		// null or blank score shows all empty stars, anything above 10 looks like 10, and
		// non-numeric text throws NumberFormatException.
		int s = 0;
		if (score != null&&!score.trim().equals(""))
			s = Integer.parseInt(score);
		iv1.setImageResource(R.drawable.imgscore0);
		iv2.setImageResource(R.drawable.imgscore0);
		iv3.setImageResource(R.drawable.imgscore0);
		iv4.setImageResource(R.drawable.imgscore0);
		iv5.setImageResource(R.drawable.imgscore0);
		if (s > 0)
			iv1.setImageResource(R.drawable.imgscore1);
		if (s > 1)
			iv1.setImageResource(R.drawable.imgscore2);
		if (s > 2)
			iv2.setImageResource(R.drawable.imgscore1);
		if (s > 3)
			iv2.setImageResource(R.drawable.imgscore2);
		if (s > 4)
			iv3.setImageResource(R.drawable.imgscore1);
		if (s > 5)
			iv3.setImageResource(R.drawable.imgscore2);
		if (s > 6)
			iv4.setImageResource(R.drawable.imgscore1);
		if (s > 7)
			iv4.setImageResource(R.drawable.imgscore2);
		if (s > 8)
			iv5.setImageResource(R.drawable.imgscore1);
		if (s > 9)
			iv5.setImageResource(R.drawable.imgscore2);
	}

	/**
	 * Requests details by app id and package. With no stream, the download-manager entry still
	 * builds its page through message 6, while other entries dismiss the waiting dialog and post
	 * the network failure dialog.
	 */
	public void Goto_Rsdetail(ProcessThread processThread) {
		if(!processThread.isDeath())
		{
			InputStream inCon = threadText.GotoNetGetConn(Request_xml.GetString_Rsdetail(rd.rid,rd.rpack),this);
			if (inCon == null) {
				if (RsdetailPageKey == 3) { // 如果是从下载管理器进入的
					Message msg=new Message();
					msg.what=6;
					UIhandler.sendMessage(msg);
				} else {
					if (GetNetPageDialog != null && GetNetPageDialog.isShowing()) 
						GetNetPageDialog.dismiss();
					UIhandler.post(new Runnable(){
						public void run(){
							if(RsDetailPageActivity.rsdetailActivity!=null && RsDetailPageActivity.rsdetailActivity.isVisible)
								showConnectNetFailedDialog();
						}
					});
					
				}
			} else {
				
				// The parser is chosen by entry key (5, 3, or any other), and its result replaces
				// rd.
				if(RsdetailPageKey==5)
				{
					rd=Responce_Parse.Parse_RsDetail(inCon,rd);
				}else if(RsdetailPageKey==3) {
					rd=Responce_Parse.Parse_RsDetail2(inCon,rd);
				}else {
					rd=Responce_Parse.Parse_RsDetail3(inCon,rd);
				}

				// State "1" refreshes the recommendation button states and sends message 6 to show
				// the introduction tab; "0" leaves the page as it is, the waiting dialog included;
				// "-1" shows the server failure dialog.
				if (AtomData.state.equals("1")) {
					AppManager.setResButtonStateForList(this.pagedata_details.resList);
					Message msg=new Message();
					msg.what=6;
					UIhandler.sendMessage(msg);
				} else if (AtomData.state.equals("0")) {
					;
				} else if (AtomData.state.equals("-1")) {
					GetNetPageDialog.dismiss();
					UIhandler.post(new Runnable(){
						public void run(){
							if(RsDetailPageActivity.rsdetailActivity!=null && RsDetailPageActivity.rsdetailActivity.isVisible)
								showServerFailedDialog();
						}
					});
				}
			}
		}
	}

	//请求调用支付接口
		public void Goto_Pay(ProcessThread processThread) {
			// Sends the payment request for rd. With no stream it shows the network failure
			// dialog; otherwise it parses the reply and dispatches on pagedata_details.state,
			// trimmed and upper-cased, to download, server message or low-balance prompt. Any
			// other state value does nothing.
			if(!processThread.isDeath())
			{
				InputStream inCon = threadText.GotoNetGetConn(Request_xml.GetString_Pay(rd.rid),this);
				if (inCon == null) {
					if (GetNetPageDialog != null && GetNetPageDialog.isShowing()) 
						GetNetPageDialog.dismiss();
					UIhandler.post(new Runnable(){
						public void run(){
							if(RsDetailPageActivity.rsdetailActivity!=null && RsDetailPageActivity.rsdetailActivity.isVisible)
								showConnectNetFailedDialog();
						}
					});
					
				} else {

					GetNetPageDialog.dismiss();
					Responce_Parse.Parse_Pay(inCon);
					if (AtomData.state.equals("1")) {
						
						// The comparison ignores case and surrounding spaces, so " success " is
						// handled as SUCCESS.
						if(pagedata_details.state.trim().toUpperCase().equals("SUCCESS"))
							runDownloadApp();
						else if(pagedata_details.state.trim().toUpperCase().equals("FAIL"))
							runServerMsg(); //服务器端异常。
					    else if(pagedata_details.state.trim().toUpperCase().equals("SHORTAGE"))
							runShortage();
						
					} else if (AtomData.state.equals("0")) {
						;
					} else if (AtomData.state.equals("-1")) {
						GetNetPageDialog.dismiss();
						UIhandler.post(new Runnable(){
							public void run(){
								if(RsDetailPageActivity.rsdetailActivity!=null && RsDetailPageActivity.rsdetailActivity.isVisible)
									showServerFailedDialog();
							}
						});
					
						
					}
				}
			}
		}
		/**
		 * Submits the comment text and score captured on the click. The reply is parsed as a
		 * comment list; "1" resets the adapter and sends message 7, "-1" sends message 8, and a
		 * missing stream or "0" produces no feedback.
		 */
		public void Goto_SendComment(ProcessThread processThread)
		{
			if(!processThread.isDeath())
			{
			    InputStream inCon = threadText.GotoNetGetConn(Request_xml.GetString_Score(String.valueOf(rd.rid), sendcomment_context, sendcomment_score),this);
				if (inCon != null) {
					  Responce_Parse.Parse_CommentList(inCon);
					if (AtomData.state.equals("1")) {
							 UIhandler.post(new Runnable(){
									public void run(){
										rdlv_rsdetail.setAdapter(adapter);
									}
								});
							 Message msg=new Message();
							msg.what=7;
								UIhandler.sendMessage(msg);
					} else if (AtomData.state.equals("0")) {
						;
					} else if (AtomData.state.equals("-1")) {
						Message msg=new Message();
						msg.what=8;
							UIhandler.sendMessage(msg);
					}
				}
			}
		}
		public void Goto_CommentList(ProcessThread processThread){
			if(!processThread.isDeath())
			{
			// Requests the next page: with PageData_Comment.page at 1, page "2" is fetched.
			// Success sends message 2, which rebuilds the current tab.
			InputStream inCon = threadText.GotoNetGetConn(Request_xml.GetString_Comment(String.valueOf(rd.rid), String.valueOf(PageData_Comment.page + 1)),this);
			if (inCon == null) {
				GetNetPageDialog.dismiss();
			} else {
				Responce_Parse.Parse_CommentList(inCon);
				if (AtomData.state.equals("1")) {
					Message msg=new Message();
					msg.what=2;
					UIhandler.sendMessage(msg);
				} else if (AtomData.state.equals("0")) {
					;
				} else if (AtomData.state.equals("-1")) {
					GetNetPageDialog.dismiss();
					// ServiceError is not defined in this class, so its handling depends on the
					// base class.
					ServiceError(0);
				}
			}
		  }
		}

		/**
		 * Shows the server's own description text from pagedata_details.desc in a dialog, only
		 * while the page is visible.
		 */
		private void runServerMsg()
		{
			UIhandler.post(new Runnable(){

				public void run() {
					if(rsdetailActivity!=null&&rsdetailActivity.isVisible)
					new AlertDialog.Builder(rsdetailActivity)
					.setTitle(R.string.prompt)
					.setMessage(pagedata_details.desc)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}	
					})
					.setOnKeyListener(
							new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if(keyCode==KeyEvent.KEYCODE_BACK)
										dialog.dismiss();
									return false;
								}
							}).show();
				}
			});
		
		}
		//余额不足
		private void runShortage()
		{
			// Low-balance prompt; the top-up button sets gotoAccount and brings HomePageActivity
			// to the front.
			UIhandler.post(new Runnable(){

				public void run() {
					if(rsdetailActivity!=null&&rsdetailActivity.isVisible)
					new AlertDialog.Builder(rsdetailActivity)
					.setTitle(R.string.prompt)
					.setMessage(R.string.paymessage)
					.setPositiveButton(R.string.payputmoney, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							gotoAccount=true;
							Intent intent = new Intent(RsDetailPageActivity.this,HomePageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						} 
					})
					 .setOnKeyListener(
								new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK)
											dialog.dismiss();
										return false;
									}
								}).show();
				}});
		}
		/**
		 * After a successful payment, queues the download with the URL from the detail response,
		 * but only while the page is visible.
		 */
		private void runDownloadApp()
		{
			UIhandler.post(new Runnable(){
				public void run() {
					
					if(rsdetailActivity!=null&&rsdetailActivity.isVisible)
					{
					Toast.makeText(RsDetailPageActivity.this, getString(R.string.paysuccess), Toast.LENGTH_SHORT).show();
					REFRESHRSDETAILUI = true;
					rd.DownUrl = pagedata_details.rurl; //获得的URL地址
					if (rd.DownUrl == null)
						Toast.makeText(RsDetailPageActivity.this, getString(R.string.fileurlnotfind), Toast.LENGTH_SHORT).show();
					else {
						Utility_DownLoad.createDownload(RsDetailPageActivity.this, rd);
						Toast.makeText(RsDetailPageActivity.this, getString(R.string.addfiletolist), Toast.LENGTH_SHORT).show();
					}
				}}
			});
		}
	/***
	 * 其中一个应用详情页面的适配器类，主要用于加载数据并设置数据监听和数据状态变更
	 */
	public class RsdetailList extends BaseAdapter {
		/**
		 * Renders the rows built by loadListViewData, reading the data from rd and
		 * pagedata_details in the page. Most row builders inflate a new view on every call and
		 * keep their widgets in adapter fields, so refreshIcon updates the views built most
		 * recently; only recommendation rows reuse convertView through a ViewHolder.
		 */
		private Context context;
		private List<RsdetailListviewData> rslist;
		private LayoutInflater mInflater;

		public RsdetailList(Context context, List<RsdetailListviewData> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			rslist = list;
		}

		@Override
		public int getCount() {
			return rslist.size();
		}

		@Override
		public Object getItem(int position) {
			return rslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Rows of an unknown type get a null view.
			switch (rslist.get(position).iType) {
			case 2:
				view = getView_Context(position, convertView, parent);
				break;
			case 3:
				view = getView_Images(position, convertView, parent);
				break;
			case 4:
				view = getView_Comments(position, convertView, parent);
				break;
			case 5:
				view = getView_Commentlist(position, convertView, parent);
				break;
			case 7:
				view = getView_Title(position, convertView, parent);
				break;
            case 10:
            	 view = getView_Recommend(position, convertView, parent);
            	 break;
            case 11:
           	  view = getView_Title2(position, convertView, parent);
           	  break;
            default:
				break;
			}
			return view;
		}

		// 注册推荐列表
		private View getView_Recommend(int position, View convertView, ViewGroup parent) {
			// Returns null when there is no list or when the position falls outside it, which the
			// try block checks by reading the element.
			if(pagedata_details.resList==null)
				return null;
			try{
				ResData data=pagedata_details.resList[position];
				}catch(Exception e)
				{
					e.printStackTrace();
					return null;
				}
			final ResData resdata = pagedata_details.resList[position];
             ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listviewmod, null);
				holder.image1 = (ImageView) convertView.findViewById(R.id.listimage1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.imageshow);
				holder.txt1 = (TextView) convertView.findViewById(R.id.listtext1);
				holder.txt2 = (TextView) convertView.findViewById(R.id.listtext2);
				holder.txt3 = (TextView) convertView.findViewById(R.id.listtext3);
				holder.img1 = (ImageView) convertView.findViewById(R.id.imgscroe1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.imgscroe2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.imgscroe3);
				holder.img4 = (ImageView) convertView.findViewById(R.id.imgscroe4);
				holder.img5 = (ImageView) convertView.findViewById(R.id.imgscroe5);
				holder.image3 = (ImageView) convertView.findViewById(R.id.mainimage1);
				holder.image4 = (ImageView) convertView.findViewById(R.id.mainimage2);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			convertView.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout5).setVisibility(View.GONE);
			   // The type chooses which layout group shows: "res" shows group 1, "sort" shows
			   // group 3, and anything else shows group 2; only "res" rows are filled in below.
			   if(resdata.rtype.equals("res"))
				 {
					 convertView.findViewById(R.id.LinearLayout1).setVisibility(View.VISIBLE);
					 convertView.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
					 convertView.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
				 }
				 else if(resdata.rtype.equals("sort"))
				 {
					 convertView.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
					 convertView.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
					 convertView.findViewById(R.id.LinearLayout3).setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 convertView.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
					 convertView.findViewById(R.id.LinearLayout2).setVisibility(View.VISIBLE);
					 convertView.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
				 }
			   if(resdata.rtype.equals("res"))
			   {
				convertView.findViewById(R.id.rdlayout_title1).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.imageshow).setVisibility(View.GONE);
             
				// Alternates backgrounds: position 0 is even, position 1 odd.
				if ((position & 1) == 0)
					convertView.setBackgroundResource(R.drawable.list_even_bg);
				else
					convertView.setBackgroundResource(R.drawable.list_odd_bg);
				
				convertView.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						// Tapping a "res" row makes that entry the page's app and reloads details
						// on this same page through task 3.
						if (resdata.rtype.equals("res")) {
							rd = resdata;
							Utility.cancelListDataIcon();
							onCreateGetNetPageDialog(getString(R.string.gettingdata));
							Utility.CreateTextThread(RsDetailPageActivity.rsdetailActivity, 3);
						}
					}
					
				});
				
				
				 

				// A row that already fell back to the default icon keeps showing it, and a missing
				// icon switches the row to the default and marks it.
				if (resdata.isDefaultIcon)
					resdata.ricon = defaulticon;
				if (resdata.ricon == null) {
					resdata.isDefaultIcon = true;
					resdata.ricon = defaulticon;
				}
				resdata.isSetIcon = true; // 已经设置了应用图标
				if (!resdata.rscore.trim().equals("")) // 显示排名信息
					Integer.parseInt(resdata.rscore);
				holder.image1.setImageBitmap(resdata.ricon);
				holder.txt1.setText(resdata.rname); // 设置应用名称
				holder.txt2.setText(resdata.rmade); // 设置大小
				setScoreIcon(resdata.rscore, holder.img1, holder.img2, holder.img3, holder.img4, holder.img5);
				ImageView iv=(ImageView)convertView.findViewById(R.id.appstate1);
				SetButton(resdata,iv);
			   }
			
			return convertView;
		}

		private View vew;
		private int colo;

		public void clearListViewColor() {
			if (vew != null)
				vew.setBackgroundColor(colo);
		}

		public void SetView(View v, int color) {
			vew = v;
			colo = color;
		}

		/**
		 * Chooses the row's action image by state: 0 download, 2 update, 4 install, and an
		 * installed image for anything else. Only states 0, 2 and 4 attach the click handler here;
		 * the image is enabled according to isEnable.
		 */
		private void SetButton(final ResData resdata,ImageView iv){
			
			if(resdata.resState==0)
			{
				if(resdata.isEnable)
					iv.setImageResource(R.drawable.listdown);
				else
					iv.setImageResource(R.drawable.listdown_stop);
				iv.setLongClickable(true);
				iv.setOnClickListener(imageViewOnClick(resdata));
			}
			else if(resdata.resState==2)
			{
				if(resdata.isEnable)
					iv.setImageResource(R.drawable.update);
				else
					iv.setImageResource(R.drawable.updata_stop);
				
				iv.setLongClickable(true);
				iv.setOnClickListener(imageViewOnClick(resdata));
			}
			else if(resdata.resState==4)
			{
				iv.setImageResource(R.drawable.install);
				iv.setLongClickable(true);
				iv.setOnClickListener(imageViewOnClick(resdata));
			}else{
				iv.setImageResource(R.drawable.installed);
			}
			iv.setEnabled(resdata.isEnable);
		}
		
		/**
		 * Swaps in a pressed image while the finger is down and restores it on release or cancel;
		 * type 1 uses the install images and any other type the update images. It returns false,
		 * so click handling still runs.
		 */
		public View.OnTouchListener imageViewOnTouch(ResData resdata,int type){
			
			return new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (type==1)
							((ImageView)v).setImageResource(R.drawable.install_over);
						else
							((ImageView)v).setImageResource(R.drawable.update_over);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (type==1)
							((ImageView)v).setImageResource(R.drawable.install);
						else
							((ImageView)v).setImageResource(R.drawable.update);
						break;
					default:
						break;
					}
					return false;
				}
			};
		}
		
		/**
		 * Without a download record the app is paid for through the home page or queued using
		 * rurls, then the image is greyed and disabled. With a record, states 2 and 3 open the
		 * downloaded file and clear its notification, and other states only show a toast.
		 */
		private View.OnClickListener imageViewOnClick(final ResData rd){
			return new View.OnClickListener(){
			   public void onClick(View v) {
				   DownListData dld = Utility_DownLoad.getDownData(rd.rid);
				   rd.reflushState=true;
				   REFRESHRSDETAILUI=true;
				    if(dld==null){
				    	if(rd.isNeedPay)
				    		HomePageActivity.HomePage.runPay(rd,rsdetailActivity);
				    	else{
					    	rd.DownUrl=rd.rurls;
					    	//应用下载链接地址
							if (rd.DownUrl == null)
								Toast.makeText(context, context.getString(R.string.fileurlnotfind), Toast.LENGTH_SHORT).show();
							else {
								Utility_DownLoad.createDownload(context, rd);
								if (rd.isEnable) {
									rd.isEnable = false;
								}
								if (rd.resState == 0)
									((ImageView)v).setImageResource(R.drawable.listdown_stop);
								else
									((ImageView)v).setImageResource(R.drawable.updata_stop);
								((ImageView)v).setEnabled(rd.isEnable);
								Toast.makeText(context, context.getString(R.string.addfiletolist), Toast.LENGTH_SHORT).show();
							}
				    	}
				    }else{
				    	
				    	int s=refreshButtonState(rd.rid);
				    	
				    	if(s==2||s==3)
				    	{
			    			// The path is plain concatenation: filePath "/sdcard/dl/", fileName
			    			// "app" and extension ".apk" give "/sdcard/dl/app.apk"; an empty
			    			// filePath looks the file up in the app's private files directory
			    			// instead.
			    			File file = new File(dld.filePath + dld.fileName + dld.fileExtensionName);
			    			if(dld.filePath.equals(""))	
			    				file = context.getFileStreamPath(dld.fileName + dld.fileExtensionName);
			    			Utility.openFile(context, file);
			    			Utility.cancelNotify(context,Integer.valueOf(dld.rid));
			    		}
			    		else
			    			Toast.makeText(context, context.getString(R.string.filealreadyinlist), Toast.LENGTH_SHORT).show();
				    }
			   }
			};
		}

		// 版本信息
		private View getView_Title(int position, View convertView, ViewGroup parent) {
			// Inflates a new title row on each call and stores its widgets in adapter fields,
			// which refreshIcon later updates.
			convertView = mInflater.inflate(R.layout.rsdetail2_title, null);
			rd2_rname = (TextView) convertView.findViewById(R.id.rd2_rname);
			rd2_ricon = (ImageView) convertView.findViewById(R.id.rd2_ricon);
			rd2_rfee = (TextView) convertView.findViewById(R.id.rd2_rfee);
			rd2_rmade = (TextView) convertView.findViewById(R.id.rd2_rmade);
			imgscroe1 = (ImageView) convertView.findViewById(R.id.imgscroe1);
			imgscroe2 = (ImageView) convertView.findViewById(R.id.imgscroe2);
			imgscroe3 = (ImageView) convertView.findViewById(R.id.imgscroe3);
			imgscroe4 = (ImageView) convertView.findViewById(R.id.imgscroe4);
			imgscroe5 = (ImageView) convertView.findViewById(R.id.imgscroe5);
			rd2_rv = (TextView) convertView.findViewById(R.id.rd2_rv);
			rd2_rt = (TextView) convertView.findViewById(R.id.rd2_rt);
			rd2_rdowns = (TextView) convertView.findViewById(R.id.rd2_rdowns);

			rd2_rname.setText(rd.rname);
			if(rd.ricon==null)
				rd2_ricon.setImageResource(R.drawable.list29);
			else
			    rd2_ricon.setImageBitmap(rd.ricon);
			
			// The free label or an empty fee shows as free; any other value shows as a paid
			// amount.
			if (rd.rfee != null && rd.rfee.equals("免费"))
				rd2_rfee.setText("免费");
			else if (rd.rfee != null && !rd.rfee.equals(""))
				rd2_rfee.setText("付费：" + rd.rfee + "开奇币");
			else
				rd2_rfee.setText("免费");

			rd2_rmade.setText("大小：" + rd.rmade);
			setScoreIcon(rd.rscore, imgscroe1, imgscroe2, imgscroe3, imgscroe4, imgscroe5);
			rd2_rv.setText("版本：" + pagedata_details.rv);
			// The update time is cut to its first 10 characters, so a string shorter than that
			// throws StringIndexOutOfBoundsException.
			rd2_rt.setText("更新：" + pagedata_details.rt.substring(0, 10));
			rd2_rdowns.setText("下载次数：" + pagedata_details.rdowns);

			return convertView;
		}

		private ImageView rd2_image_left;
		private ImageView rd2_image_right;
		private TextView rd2_rname;
		private ImageView rd2_ricon;
		private TextView rd2_rfee;
		private TextView rd2_rmade;
		private TextView rd2_rv;
		private TextView rd2_rt;
		private TextView rd2_rdowns;
		private ImageView imgscroe1, imgscroe2, imgscroe3, imgscroe4, imgscroe5;
		
		//无详情数据时设置应用名称和大小
		private View getView_Title2(int position, View convertView, ViewGroup parent){
			// Fallback title used when no detail data arrived; size and version come from the
			// current download record, or show as unknown when there is none.
			convertView=mInflater.inflate(R.layout.rsdetail2_title2, null);
			rd2_rname = (TextView) convertView.findViewById(R.id.rd2_rname);
			rd2_ricon = (ImageView) convertView.findViewById(R.id.rd2_ricon);
			rd2_rmade = (TextView) convertView.findViewById(R.id.rd2_rmade);
			rd2_rv = (TextView) convertView.findViewById(R.id.rd2_rv);
			DownListData tmpdld=Utility_DownLoad.getDownloadData();
			rd2_rname.setText(rd.rname);
			rd2_ricon.setImageBitmap(rd.ricon);
			if(tmpdld==null){
				rd2_rmade.setText("大小：未知");
				rd2_rv.setText("版本：未知");
				}
			else{
				rd2_rmade.setText("大小：" + AppManager.resultBitTranslate(tmpdld.DownLoadTotalLength));
				rd2_rv.setText("版本：" + tmpdld.rversion);
			}
			return convertView;
		}

		// 用户评论列表
		private View getView_Commentlist(int position, View convertView, ViewGroup parent) {
			// Builds a new view per call and reads the comment at the same index as the row.
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.rsdetail2_commentlist, null);
			holder.txt1 = (TextView) convertView.findViewById(R.id.rdtv_rcuser);
			holder.txt2 = (TextView) convertView.findViewById(R.id.rdtv_rctime);
			holder.txt3 = (TextView) convertView.findViewById(R.id.rdtv_rcontent);
			holder.img1 = (ImageView) convertView.findViewById(R.id.rd2_imgscroe1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.rd2_imgscroe2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.rd2_imgscroe3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.rd2_imgscroe4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.rd2_imgscroe5);
			holder.txt1.setText(pagedata_details.rcommentList[position].rcuser);
			holder.txt2.setText(pagedata_details.rcommentList[position].rctime);
			holder.txt3.setText(pagedata_details.rcommentList[position].rcontent);
			setScoreIcon(pagedata_details.rcommentList[position].rscore, holder.img1, holder.img2, holder.img3, holder.img4, holder.img5);
			return convertView;
		}

		private ImageView rd2_commentsmore;

		// 查看更多评论
		private View getView_Comments(int position, View convertView, ViewGroup parent) {
			// Tapping shows the waiting dialog, starts task 4 for the next comment page, hides
			// this row and sets isClickComment, so the next comments load leaves the row out.
			convertView = mInflater.inflate(R.layout.rsdetail2_comments, null);
			rd2_commentsmore = (ImageView) convertView.findViewById(R.id.rd2_commentsmore);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCreateGetNetPageDialog(getString(R.string.gettingdata));
					Utility.CreateTextThread(rsdetailActivity, 4);
					v.setVisibility(View.INVISIBLE);
					isClickComment = true;
				}
			});

			return convertView;
		}

		/*******************************************************************
		 * 
		 * 图片列表
		 ********************************************************************/
		// 设置图片列表
		private IGHorizontalView rdhsv_images;
		private LinearLayout rdlayout_images;
		/**
		 * Touch-down coordinates, shared by every screenshot row this adapter builds.
		 */
		float iy = 0; // 用来保存y坐标
		float ix = 0; // 用来保存x坐标
		/**
		 * Adds one image per screenshot bitmap, giving each view an id equal to its index and
		 * giving only the last one right padding. A tap on the row opens the full-screen viewer at
		 * the tapped index when screenshots are enabled in settings.
		 */
		private View getView_Images(final int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.rsdetail2_images, null);
			// 注册界面
			rdtr_rpics = (TableRow) convertView.findViewById(R.id.rdtr_rpics);
			rdhsv_images = (IGHorizontalView) convertView.findViewById(R.id.rdhsv_images);
			rdlayout_images = (LinearLayout) convertView.findViewById(R.id.rdlayout_images);
			
			
			
			rd2_image_left=(ImageView)convertView.findViewById(R.id.rd2_image_left);
			rd2_image_right=(ImageView)convertView.findViewById(R.id.rd2_image_right);

			if(pagedata_details.rpicsList!=null)
			{
			for (int i = 0; i < pagedata_details.rpicsList.length; i++) {
				ImageView iv_temp = new ImageView(context);
				if (i == pagedata_details.rpicsList.length - 1)
					iv_temp.setPadding(20, 10, 20, 10);
				else
					iv_temp.setPadding(20, 10, 0, 10);
				iv_temp.setImageBitmap(pagedata_details.rpicsList[i]);
				iv_temp.setId(i);
				rdtr_rpics.addView(iv_temp);
				
			}
			
			rdtr_rpics.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	iy = event.getY();
                	ix = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    //抬起时查找被点击的图片并打开大图
                    for(int i = 0; i < ((TableRow)v).getChildCount(); i++) {
                        // A child is hit when the down x minus the row's left lies strictly
                        // between the child's left and right: with the row at left 0 and children
                        // spanning 20 to 120 and 140 to 240, a tap at x 150 opens index 1.
                        int x = ((TableRow) v).getChildAt(i).getLeft();
                        int w = ((TableRow) v).getChildAt(i).getRight();
                        if(ix - v.getLeft() > x && ix - v.getLeft() < w) {
                        	if(SettingData.screenshots)
                        	{
                        		Intent intent=new Intent(rsdetailActivity,RsDetailPageOpenImageActivity.class);
                        		intent.putExtra("imageindex", i);
                        		startActivity(intent);
                        	}
                            break;
                        }
                    }
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                	// Movement over 5 pixels on either axis returns false, letting the horizontal
                	// scroller take the gesture.
                	if (Math.abs(event.getY() - iy) > 5 || Math.abs(ix - event.getX()) > 5)
                	{
                		return false;//移动超过阈值时不消耗事件
                	}
                	break;
                }
                
				return true;
			}

		});
			}

			// The scroller is handed the left and right arrow images.
			rdhsv_images.setLeftButton(rd2_image_left);
			rdhsv_images.setRightButton(rd2_image_right);
			return convertView;
		}

		/*******************************************************************
		 * 
		 * 内容介绍
		 ********************************************************************/
		private TextView rd2_context1, rd2_context2;
		private ImageView rd2_context3;
  
		/**
		 * The row is added only when rdesc is non-null. A description of 100 characters or fewer
		 * shows up to 50 lines with no arrow; a longer one starts at 5 lines with the arrow shown.
		 */
		private View getView_Context(final int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.rsdetail2_context, null);
			//设置控件
			rd2_context1 = (TextView) convertView.findViewById(R.id.rd2_context1);
			rd2_context2 = (TextView) convertView.findViewById(R.id.rd2_context2);
			rd2_context3 = (ImageView) convertView.findViewById(R.id.rd2_context3);
			//显示介绍内容
			rd2_context2.setText(pagedata_details.rdesc);
			if(pagedata_details.rdesc.length()<=100)
			{
				rd2_context3.setVisibility(View.INVISIBLE);
				rd2_context2.setMaxLines(50);
			}
			else
			{
				rd2_context3.setVisibility(View.VISIBLE);
				rd2_context2.setMaxLines(5);
			}
			return convertView;
		}

		// 刷新图标
		public void refreshIcon() {
			{
				// Updates the most recently built title row and screenshot row. The screenshot row
				// is rebuilt from the current bitmaps, and the rebuilt images get no ids.
				if(rd.ricon!=null&&rd2_ricon!=null)
		         rd2_ricon.setImageBitmap(rd.ricon); // 设置应用图标
				
				if (pagedata_details.rpicsList != null &&rdtr_rpics!=null) {
					rdtr_rpics.removeAllViews();
					for (int i = 0; i < pagedata_details.rpicsList.length; i++) {
						ImageView iv_temp = new ImageView(RsDetailPageActivity.this);
						if(i==pagedata_details.rpicsList.length-1)
							iv_temp.setPadding(20, 10, 20, 10);
						else
							iv_temp.setPadding(20, 10, 0, 10);

						iv_temp.setImageBitmap(pagedata_details.rpicsList[i]);
						rdtr_rpics.addView(iv_temp);
					}
				}
			}
		}
		
		// 刷新图标2,应用推荐图标刷新
				public void refreshIcon2() {
					// Visible list children map to resList entries starting at the first visible
					// position: with first 3 and 4 children, entries 3 to 6 are refreshed. An
					// exception, such as an index past the end of the list, is printed and the
					// loop stops.
					try {
						int first = rdlv_rsdetail.getFirstVisiblePosition();
						int count = rdlv_rsdetail.getChildCount();
						for (int i = 0; i < count; i++) {
							ResData tmprdd = pagedata_details.resList[first + i];
							//图标已加载则显示
							if (tmprdd.ricon != null) {
								ImageView iv = (ImageView) rdlv_rsdetail.getChildAt(i)
										.findViewById(R.id.listimage1);
								iv.setImageBitmap(tmprdd.ricon);
								tmprdd.isDefaultIcon = false;
							}
							tmprdd.firstRefresh = false;
							tmprdd.isSetIcon = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	}
	

	
	
	/**
	 * Recycles and clears the screenshot bitmap arrays held in the static page data; a null array
	 * or element throws inside the try, and the rest of that array is skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
		for(int i=0;i<pagedata_details.rbpicList.length;i++){
		   	 if(!pagedata_details.rbpicList[i].isRecycled())
		   		  pagedata_details.rbpicList[i].recycle();
		   	 pagedata_details.rbpicList[i]=null;
		}
	     pagedata_details.rbpicList=null;
		}catch(Exception e){}
		try{
		for(int i=0;i<pagedata_details.rpicsList.length;i++){
		   	 if(!pagedata_details.rpicsList[i].isRecycled())
		   		  pagedata_details.rpicsList[i].recycle();
		   	 pagedata_details.rpicsList[i]=null;
		}
	     pagedata_details.rpicsList=null;
		}catch(Exception e){}
		
		if (this.GetNetPageDialog != null && this.GetNetPageDialog.isShowing()) 
			this.GetNetPageDialog.dismiss();   
	}

}
