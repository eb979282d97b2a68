/*
 * Shows one resource's name, maker, icon, download and install buttons and a scrolling list of
 * user comments, and lets the user post a rated comment or pay for the resource and queue it for
 * download. initViewsValue picks the resource rd from static page data according to the
 * CommentPageKey extra, and every button, list row and network request reads rd afterwards.
 * Network work starts by passing a request code to Utility.CreateTextThread. The Goto methods
 * receive a ProcessThread, rebuild rslistdata and adapter, and hand screen updates to UIhandler as
 * messages or posted runnables. The static commentPageActivity and the isVisible flag let those
 * posted runnables skip dialogs when the page is hidden.
 */
package com.sellelix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.PageData_Comment;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.PageData_search;
import com.sellelix.Data.ResData;
import com.sellelix.Data.RsdetailListviewData;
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
 * 资源评论页面界面代码，该类代码分为两块：界面布局显示代码和事件处理代码
 * 
 * 事件处理逻辑分为三部分：
 * 1.通过Goto_CommentList()方法从网络获得评论列表。
 * 2.用户单击评论界面中的按钮，通过Goto_SendComment()方法向服务器发送评论信息
 * 3.通过Goto_Pay方法为选中的资源加入下载列表，完成支付
 * 
 */
public class CommentPageActivity extends BaseActivity {
	
    /**
     * Static handle to the instance that last ran initViewsValue; listeners and posted runnables
     * use it as the Context for dialogs, sharing and downloads.
     */
    public static CommentPageActivity commentPageActivity;
    int CommentPageKey;			//用于判断是哪个页面启动本Activity
    
    // 布局定义
    TextView rdtv_rname;		
    TextView rdtv_rmade;
    ImageView rdiv_ricon;
    ImageView rdiv_share;
    Button cmbt_openrun;		
    Button cmbt_deleteremove;
    Button cmbt_update;
    /**
     * Holds the comment rows; UIhandler attaches a new adapter and resets the scroll position
     * after each network reply.
     */
    CommentListView cmlv_comment;
    
    /**
     * Position in rslistdata of the first comment row; getView_Commentlist subtracts it from the
     * list position to index PageData_Comment.rcommentList.
     */
    int leanth;
    /**
     * Each comment row built in getView_Commentlist overwrites these three fields, so they always
     * point at the views of the last row drawn.
     */
    TextView rdtv_rcuser;
    TextView rdtv_rctime;
    TextView rdtv_rcontent;

    Button cmbt_sendcomment;		//布局中的发表评论按钮
    
    /**
     * The five score images of the most recently drawn score row; getView_Context assigns them and
     * setScoreIcon fills them.
     */
    ImageView cmiv_rscore1;
    ImageView cmiv_rscore2;
    ImageView cmiv_rscore3;
    ImageView cmiv_rscore4;
    ImageView cmiv_rscore5;
    
    /**
     * Row models for the comment list; the Goto methods create only iType 2, 4 and 5, and getView
     * chooses a row layout from iType.
     */
    List<RsdetailListviewData> rslistdata;

 
    /**
     * This is true from the send click until the next handler message that shows the send-success
     * toast and clears it, or until a failed send connection clears it.
     */
    boolean sendcommentstate = false;
    ResData rd;									//传递进来的选中的资源对象
    String sendcomment_context;					//发表的评论内容
    String sendcomment_score;					//发表评论的分数

    Dialog GetNetPageDialog;					//定义模态对话，用于和服务器传递数据
    public Dialog mShowDialog = null;			//定义一个用于报错的对话框
    ListAdapter adapter;						//评论列表的适配器
    DownListData dld;							//下载数据对象
    
    /**
     * Set in onResume and cleared in onPause; every runnable posted from the payment flow checks
     * it before showing a dialog.
     */
    public boolean isVisible; // 是否处于前台显示

    /**
     * Shows a title-and-message waiting AlertDialog and keeps it in GetNetPageDialog, which the
     * Goto methods and UIhandler dismiss once the reply is handled; each call replaces the stored
     * reference.
     */
    public void onCreateGetNetPageDialog(String info) {
	GetNetPageDialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.waiting)).setMessage(info).show();
    }

    /**
     * findViews must run before initViewsValue, which writes into those views, and listeners are
     * bound last; isfirst is set to 3 here and again in onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	PageData_homeData.isfirst = 3;
	set2HorizontalScreen(); // 设置为横屏
	setContentView(R.layout.comment);

	findViews();
	initViewsValue();
	initViewsEvent();
    }

    // 讲界面的所有控件引用
    private void findViews() {
    	rdtv_rname = (TextView) findViewById(R.id.rdtv_rname);
    	rdtv_rmade = (TextView) findViewById(R.id.rdtv_rmade);
    	rdiv_ricon = (ImageView) findViewById(R.id.rdiv_ricon);
    	rdiv_share = (ImageView) findViewById(R.id.rdiv_share);
    	cmbt_openrun = (Button) findViewById(R.id.cmbt_openrun);
    	cmbt_deleteremove = (Button) findViewById(R.id.cmbt_deleteremove);
    	cmbt_update = (Button) findViewById(R.id.cmbt_update);
    	cmlv_comment = (CommentListView) findViewById(R.id.cmlv_comment);
    }
    
    // 初始化相关信息
    private void initViewsValue() {
    	commentPageActivity = this;
    	// The launching Intent must carry extras; a missing CommentPageKey reads as 0, which
    	// matches none of the branches below.
    	CommentPageKey = getIntent().getExtras().getInt("CommentPageKey");
    	// Without the home page's tab data, the page resets isfirst to 0 and closes itself without
    	// loading anything.
    	if (HomePageActivity.HomePage.ftabList == null) {
		PageData_homeData.isfirst = 0;
		finish();
    	} else {
		// 根据跳转的页面，将rd取出来
		if (CommentPageKey == 1) {
		    // Key 1 follows the home page's selection chain: the selected top tab
		    // (ftabListSelest), then its CtabListSelect child tab, then that tab's ResListSelect
		    // resource.
		    rd = 
		    	HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabList[HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabListSelect].ResList[HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabList[HomePageActivity.HomePage.ftabList[PageData_homeData.ftabListSelest].CtabListSelect].ResListSelect];
		} else if (CommentPageKey == 2) {
		    // Key 2 takes the selected search result.
		    rd = PageData_search.resList[PageData_search.resListSelected];
		} else if (CommentPageKey == 3) {
		    // Key 3 builds a new ResData from the current download record, copying only the id,
		    // name, maker, fee, score, icon and download URL.
		    dld = Utility_DownLoad.getDownloadData();
		    rd = new ResData();
		    rd.rid = dld.rid;
		    rd.rname = dld.rname;
		    rd.rmade = dld.rmade;
		    rd.rfee = dld.rfee;
		    rd.rscore = dld.rscore;
		    rd.ricon = dld.ricon;
		    rd.DownUrl = dld.DownUrl;
		} else if (CommentPageKey == 4 || CommentPageKey == 5) {
		    // Keys 4 and 5 reuse the resource shown by RsDetailPageActivity.
		    rd = RsDetailPageActivity.rd;
		}
		
		// 刷新按钮状态
		setViewText(refreshButtonState(rd.rid));
	
		rdtv_rname.setText(rd.rname);
		rdtv_rmade.setText(rd.rmade);
		rdiv_ricon.setImageBitmap(rd.ricon);
		rdiv_share.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			Utility.share(commentPageActivity, null);
		    }
		});
		// The waiting dialog is created before request code 4 starts, so later code that handles
		// the reply has a dialog to dismiss.
		onCreateGetNetPageDialog(getString(R.string.gettingdata));
		Utility.CreateTextThread(this, 4);
    	}
    }

    // 为控件绑定处理事件
    private void initViewsEvent() {
    	// Open/run button. A resource whose resState is above 0 is opened by package name.
    	// Otherwise refreshButtonState decides: 2 installs the downloaded file, 3 opens it, 4
    	// calls NoApk, and any other value starts payment, queues a new download, or reports that
    	// a download entry already exists.
    	cmbt_openrun.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    // rd.resState is read only after AppManager.setResButtonStateForRes(rd) has run.
		    AppManager.setResButtonStateForRes(rd);
		    rd.reflushState = true;
		    if (rd.resState > 0)
			OpenApk(rd.rpack);
		    else {
			int s = refreshButtonState(rd.rid);
			dld = Utility_DownLoad.getDownData(rd.rid);
			if (s == 2) {
			    CommentPageActivity.REFRESHCOMMENTUI = true;
			    getUninatllApkInfo(dld);
			    Install(dld);
			} else if (s == 3) {
			    CommentPageActivity.REFRESHCOMMENTUI = true;
			    OpenApk(dld);
			} else if (s == 4) {
			    CommentPageActivity.REFRESHCOMMENTUI = true;
			    NoApk(dld);
			} else {
			    // With no download record, a paid resource goes through runPay. A free one is
			    // queued using the URL from RsDetailPageActivity.pagedata_details.rurl, and a null
			    // URL only shows a toast.
			    if (dld == null) {
		                 // 若是需要付款，则执行支付操作
				if (rd.isNeedPay)
				    runPay(rd.rid);
				else {
				    CommentPageActivity.REFRESHCOMMENTUI = true;
				    rd.DownUrl = RsDetailPageActivity.pagedata_details.rurl;
				    if (rd.DownUrl == null) {
					Toast.makeText(CommentPageActivity.this,
						getString(R.string.fileurlnotfind), Toast.LENGTH_SHORT)
						.show();
				    } else {
					Utility_DownLoad.createDownload(commentPageActivity, rd);
					Toast.makeText(CommentPageActivity.this, 
						getString(R.string.addfiletolist), Toast.LENGTH_SHORT).show();
				    }
				}
			    } else
				Toast.makeText(CommentPageActivity.this, 
					getString(R.string.filealreadyinlist), Toast.LENGTH_SHORT).show();
			}
		    }
		}
    	});
    	
    	// Follows the same tests as the open button. A resource whose resState is above 0 is
    	// uninstalled by package name. State 3 asks before uninstalling the downloaded app, states
    	// 2 and 4 ask before deleting the downloaded file, and any other state only shows a toast.
    	cmbt_deleteremove.setOnClickListener(new View.OnClickListener() {// 删除
		public void onClick(View v) {
		    AppManager.setResButtonStateForRes(rd);
		    rd.reflushState = true;
		    if (rd.resState > 0)
			unloading(rd.rpack);
		    else {
			int s = refreshButtonState(rd.rid);
			dld = Utility_DownLoad.getDownData(rd.rid);
			if (s == 3) {// 卸载
			    new AlertDialog.Builder(CommentPageActivity.this)
				    .setTitle(getString(R.string.prompt))
				    .setMessage(
					    getString(R.string.promptuninstallfirst)
						    + dld.rname
						    + getString(R.string.promptlast))
				    .setPositiveButton(
					    getString(R.string.uninstall),
					    new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog,
							int whichButton) {
						    REFRESHCOMMENTUI = true;
						    // The download record's NowState becomes 5 before unloading(dld) runs.
						    dld.NowState = 5;// 卸载了就改变状态
						    unloading(dld);
						}
					    })
				    .setNegativeButton(
					    getString(R.string.cancelcomment),
					    null).show();
			} else if (s == 4 || s == 2) { 
			    // 删除
			    new AlertDialog.Builder(CommentPageActivity.this)
				    .setTitle(getString(R.string.prompt))
				    .setMessage(
					    getString(R.string.promptdeletefirst)
						    + dld.rname
						    + getString(R.string.promptlast))
				    .setPositiveButton(
					    getString(R.string.delete),
					    new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog,
							int whichButton) {
						    // The download entry is removed first, and the buttons are redrawn
						    // only when FileDelete returns true.
						    Utility_DownLoad.toDownloadDelete(dld);
						    if (FileDelete(dld))
							setViewText(refreshButtonState(rd.rid));
						}
					    })
				    .setNegativeButton(
					    getString(R.string.cancelcomment),
					    null).show();
			} else
			    Toast.makeText(CommentPageActivity.this, 
				    getString(R.string.pleasedownloadandinstall), Toast.LENGTH_SHORT).show();
		    }
		}
    	});
    	
    	// 更新
    	cmbt_update.setOnClickListener(new View.OnClickListener() {
			// Update button. Unlike the open button, it does not branch on rd.resState. State 1
			// with no download record pays for or queues the download, and states 2 to 4 act as
			// they do on the open button.
			public void onClick(View v) {
			    int s = refreshButtonState(rd.rid);
			    rd.reflushState = true;
			    dld = Utility_DownLoad.getDownData(rd.rid);
			    if(s==1){
				if (dld == null){
				    if (rd.isNeedPay)
				    	runPay(rd.rid);
				    else {
				    	CommentPageActivity.REFRESHCOMMENTUI = true;
				    	rd.DownUrl = RsDetailPageActivity.pagedata_details.rurl;
				    	if (rd.DownUrl == null) {
				    		Toast.makeText(CommentPageActivity.this,
				    				getString(R.string.fileurlnotfind),Toast.LENGTH_SHORT)
				    				.show();
				    	} else {
				    		Utility_DownLoad.createDownload(commentPageActivity, rd);
				    		Toast.makeText(CommentPageActivity.this,
				    				getString(R.string.addfiletolist),Toast.LENGTH_SHORT)
				    				.show();
				    	}
				    }
				}else{
				    Toast.makeText(CommentPageActivity.this, 
					    getString(R.string.filealreadyinlist), Toast.LENGTH_SHORT).show();
				}
			    } else if (s == 2) {
			    	REFRESHCOMMENTUI = true;
			    	getUninatllApkInfo(dld);
			    	Install(dld);
			    } else if (s == 3) {
			    	REFRESHCOMMENTUI = true;
			    	OpenApk(dld);
			    } else if (s == 4) {
			    	REFRESHCOMMENTUI = true;
			    	NoApk(dld);
			    } else
			    	Toast.makeText(CommentPageActivity.this, 
			    			getString(R.string.pleasedownloadandinstall), Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    // 根据按钮的状态显示相关按钮
    private void setViewText(int s) {
		// Installed state wins first. resState 2 shows open, uninstall and update, and resState 1
		// shows open and uninstall. Otherwise s from refreshButtonState picks the labels, and the
		// update button stays hidden in every case except resState 2.
		AppManager.setResButtonStateForRes(rd);
		cmbt_update.setVisibility(View.GONE);
		if (rd.resState == 2) {
		    cmbt_deleteremove.setVisibility(View.VISIBLE);
		    cmbt_update.setVisibility(View.VISIBLE);
		    cmbt_openrun.setText(getString(R.string.open));
		    cmbt_deleteremove.setText(getString(R.string.uninstall));
		} else if (rd.resState == 1) {
		    cmbt_deleteremove.setVisibility(View.VISIBLE);
		    cmbt_openrun.setText(getString(R.string.open));
		    cmbt_deleteremove.setText(getString(R.string.uninstall));
		} else if (s == 1) {
		    cmbt_openrun.setText(getString(R.string.install));
		    cmbt_deleteremove.setVisibility(View.GONE);
		} else if (s == 2) {
		    cmbt_openrun.setText(getString(R.string.install));
		    cmbt_deleteremove.setVisibility(View.VISIBLE);
		    cmbt_deleteremove.setText(getString(R.string.delete));
		} else if (s == 3) {
		    cmbt_deleteremove.setVisibility(View.VISIBLE);
		    cmbt_openrun.setText(getString(R.string.open));
		    cmbt_deleteremove.setText(getString(R.string.uninstall));
		} else if (s == 4) {
		    cmbt_deleteremove.setVisibility(View.VISIBLE);
		    cmbt_openrun.setText(getString(R.string.open));
		    cmbt_deleteremove.setText(getString(R.string.delete));
		} else {
		    // With no download state, the label depends on the detail page's URL. "Game.APK"
		    // lowercases to "game.apk", lastIndexOf gives 4, and the label is install. A URL that
		    // is just ".apk" gives 0, and it shows download like a URL without ".apk" or a null
		    // URL.
		    if (RsDetailPageActivity.pagedata_details.rurl == null) { // 下载地址为空
		    	cmbt_openrun.setText(getString(R.string.download));
		    } else {
		    	int index = RsDetailPageActivity.pagedata_details.rurl.toLowerCase().lastIndexOf(".apk"); // 当前的选项是否是apk类型
		    	if (index > 0)
		    		cmbt_openrun.setText(getString(R.string.install));
		    	else
		    		cmbt_openrun.setText(getString(R.string.download));
		    }
		    cmbt_deleteremove.setVisibility(View.GONE);
		}
    }
    
    /**
     * Adapter over the rslistdata list: each row's iType selects one of three layouts, and each
     * call inflates a new view instead of reusing convertView.
     */
    public class CommentList extends BaseAdapter {// 添加实现BaseAdapter 里面的 四个方法
		private Context context;// 运行上下文
	
		private List<RsdetailListviewData> rslist;// 列表项数据集合
	
		private LayoutInflater mInflater;// 视图容器
	
		public CommentList(Context context, List<RsdetailListviewData> list) {// 上下文和数据集合构造方法
		    // 得到上下文
		    this.context = context;
	
		    mInflater = LayoutInflater.from(context);
	
		    rslist = list;
		}
	
		public int getCount() {// 重写 得到 count的方法
		    return rslist.size();// 返回 集合中数据的数量
		}
	
		public Object getItem(int position) {// 重写得到 指定位置的对象
		    return rslist.get(position);// 返回 集合中的对象
		}
	
		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int position) {// 重写 得到Item的id
		    return position;
		}
	
		/**
		 * Type 2 is the score row with the send button, type 4 the rsdetail_comments layout, and
		 * type 5 one comment; the Goto methods build no other type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {// 重写得到 视图的方法
			View view = null;
			switch (rslist.get(position).iType) {
			    case 2:
				    view = getView_Context(position, convertView, parent);
				    break;
			    case 4:
				    view = getView_Comments(position, convertView, parent);
				    break;
			    case 5:
				    view = getView_Commentlist(position, convertView, parent);
				    break;
			}
	
			return view;
		}
	
		/**
		 * Maps a list position to a comment by subtracting leanth. With the header and score rows
		 * in front, leanth is 2, so position 2 shows rcommentList[0] and position 5 shows
		 * rcommentList[3].
		 */
		private View getView_Commentlist(int position, View convertView,
			ViewGroup parent) {
		    View view = mInflater.inflate(R.layout.rsdetail_commentlist,
			    null);
	
		    rdtv_rcuser = (TextView) view.findViewById(R.id.rdtv_rcuser);
		    rdtv_rctime = (TextView) view.findViewById(R.id.rdtv_rctime);
		    rdtv_rcontent = (TextView) view.findViewById(R.id.rdtv_rcontent);
		    // Sending a comment sets rcommentList to null while the old adapter is still attached,
		    // so rows drawn in that window come back empty instead of indexing the array.
		    if (PageData_Comment.rcommentList == null)
			return view;
	
		    rdtv_rcuser.setText(PageData_Comment.rcommentList[position
			    - leanth].rcuser);
		    rdtv_rctime.setText(PageData_Comment.rcommentList[position
			    - leanth].rctime);
		    rdtv_rcontent.setText(PageData_Comment.rcommentList[position
			    - leanth].rcontent);
	
		    return view;
		}
	
		/**
		 * Inflates rsdetail_comments and binds no data to it.
		 */
		private View getView_Comments(int position, View convertView,
			ViewGroup parent) {
		    View v = LayoutInflater.from(context).inflate(
			    R.layout.rsdetail_comments, null);
		    return v;
		}
	
		/**
		 * Builds the score row. The stars come from rd.rscore, and the send button opens the
		 * comment dialog only when the resource is downloaded or installed.
		 */
		private View getView_Context(int position, View convertView,
			ViewGroup parent) {
		    View view = mInflater.inflate(R.layout.comment_context, null);
	
		    cmiv_rscore1 = (ImageView) view.findViewById(R.id.cmiv_rscore1);
		    cmiv_rscore2 = (ImageView) view.findViewById(R.id.cmiv_rscore2);
		    cmiv_rscore3 = (ImageView) view.findViewById(R.id.cmiv_rscore3);
		    cmiv_rscore4 = (ImageView) view.findViewById(R.id.cmiv_rscore4);
		    cmiv_rscore5 = (ImageView) view.findViewById(R.id.cmiv_rscore5);
	
		    cmbt_sendcomment = (Button) view
			    .findViewById(R.id.cmbt_sendcomment);
	
		    setScoreIcon(rd.rscore, cmiv_rscore1, cmiv_rscore2, cmiv_rscore3,
			    cmiv_rscore4, cmiv_rscore5);
	
		    cmbt_sendcomment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    AppManager.setResButtonStateForRes(rd);
			    int s = refreshButtonState(rd.rid);
			    dld = Utility_DownLoad.getDownData(rd.rid);
			    // States 3 and 4 allow commenting directly. State 2 and every other state require
			    // rd.resState above 0 and otherwise show a toast, with a different message for
			    // state 2.
			    if (s >= 3 && s <= 4) {
			    	eventSendComment();
			    } else if (s == 2) {
			    	if (rd.resState > 0) {
			    		eventSendComment();
			    	} else {
			    		Toast.makeText(CommentPageActivity.this,
			    				getString(R.string.pleasedownloadandinstall),
			    				Toast.LENGTH_SHORT).show();
			    	}
			    } else {
			    	if (rd.resState > 0) {
			    		eventSendComment();
			    	} else {
			    		Toast.makeText(CommentPageActivity.this,
			    				getString(R.string.pleasedownload),
			    				Toast.LENGTH_SHORT).show();
			    	}
			    }
			}
		    });
		    return view;
		}
    }
    
    // 设置分数的相关图片
    private void setScoreIcon(String score, ImageView iv1, ImageView iv2,
	    ImageView iv3, ImageView iv4, ImageView iv5) {
		// Turns a score from 0 to 10 into five images, two points per image: an image gets
		// imgscore1 at its odd point and imgscore2 at its even point. For "7", images 1 to 3 get
		// imgscore2, image 4 gets imgscore1 and image 5 stays imgscore0. A null score or a single
		// space counts as 0.
		int s = 0;
		if (score != null) {
		    if (!score.equals(" "))
			s = Integer.parseInt(score);
		}
		// All five images are reset first, so a lower score never keeps images set by an earlier
		// call.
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

    // 单击按钮事件
    public void eventSendComment() {
		// Defaults are reset each time the dialog opens, and only the send button replaces them.
		sendcomment_context = "";
		sendcomment_score = "3";
	
		View view = LayoutInflater.from(this).inflate(R.layout.comment_send,
			null);
	
		final Dialog commentsend = new AlertDialog.Builder(this).setView(view)
			.show();
	
		final EditText cmet_commentsend = (EditText) view
			.findViewById(R.id.cmet_commentsend);
		final RatingBar cmrb_rscorevalue = (RatingBar) view
			.findViewById(R.id.cmrb_rscorevalue);
		final Button cmbt_sendcomment = (Button) view
			.findViewById(R.id.cmbt_sendcomment);
		final Button cmbt_cancelcomment = (Button) view
			.findViewById(R.id.cmbt_cancelcomment);
	
		cmbt_sendcomment.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Paging is reset and the cached comments are cleared before the request, so the
		    	// reply rebuilds the list from the start. sendcommentstate makes the next
		    	// UIhandler message that checks it show the success toast.
		    	sendcommentstate = true;
		    	PageData_Comment.tpage = 0;
		    	PageData_Comment.page = 1;
		    	PageData_Comment.rcommentList = null;
		
		    	sendcomment_context = cmet_commentsend.getText().toString()
		    		.trim();
		    	// The rating float is cut at its decimal point: 3.5 gives "3.5" and then "3", and
		    	// 4.0 gives "4".
		    	sendcomment_score = Integer
		    		.valueOf(String
		    				.valueOf(cmrb_rscorevalue.getRating())
		    				.substring(
		    						0,
		    						String.valueOf(
		    								cmrb_rscorevalue.getRating())
		    								.indexOf(".")))
		    								.toString();
		
		    	// The waiting dialog opens before request code 5 starts; the comment dialog closes
		    	// only after that.
		    	onCreateGetNetPageDialog(getString(R.string.gettingdata));
		    	Utility.CreateTextThread(commentPageActivity, 5);
		    	commentsend.dismiss();
		    }
		});
	
		cmbt_cancelcomment.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	commentsend.dismiss();
		    }
		});
    }
    
    /**
     * Built when the activity is constructed, so its messages and posted runnables run on that
     * thread's looper, the main thread.
     */
    public Handler UIhandler = new Handler() {
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    switch (msg.what) {
		    // Case 1 follows a loaded comment page. It redraws the buttons, shows the pending send
		    // toast, attaches the new adapter, scrolls to GetOldCount() and closes the waiting
		    // dialog.
		    case 1:
		    	setViewText(refreshButtonState(rd.rid));// 设置页面按钮显示
		    	if (sendcommentstate) {// 发出评论
		    		sendcommentstate = false;
		    		Toast.makeText(CommentPageActivity.this,
		    				getString(R.string.sendcommentok),
		    				Toast.LENGTH_SHORT).show();
		    	}
		    	cmlv_comment.setAdapter(adapter);
		    	cmlv_comment.setSelectionFromTop(cmlv_comment.GetOldCount(),
		    			cmlv_comment.getHeight());
		    	cmlv_comment.isGoNeting = true;
		    	GetNetPageDialog.dismiss();
		    	break;
		
		    // Case 3 does the same without redrawing the buttons, and scrolls one row higher.
		    case 3:
		    	if (sendcommentstate) {
		    		sendcommentstate = false;
		    		Toast.makeText(CommentPageActivity.this,
		    				getString(R.string.sendcommentok),
		    				Toast.LENGTH_SHORT).show();
		    	}
		    	cmlv_comment.setAdapter(adapter);
		    	cmlv_comment.setSelectionFromTop(cmlv_comment.GetOldCount() - 1,
		    			cmlv_comment.getHeight());
		    	cmlv_comment.isGoNeting = true;
		    	GetNetPageDialog.dismiss();
		    	break;
		
		    // Case 4 only restores the scroll position. It has no break, so it also runs the case
		    // 5 and case 9 steps.
		    case 4:
		    	cmlv_comment.setSelectionFromTop(cmlv_comment.GetOldCount() - 1,
		    			cmlv_comment.getHeight());
		    	cmlv_comment.isGoNeting = true;
		    // Case 5 redraws the buttons, shows the send toast if one is pending, attaches the
		    // adapter and closes the waiting dialog, then continues into case 9.
		    case 5:
		    	setViewText(refreshButtonState(rd.rid));// 设置页面按钮显示
		    	if (sendcommentstate) {// 发出评论
		    		sendcommentstate = false;
		    		Toast.makeText(CommentPageActivity.this,
		    				getString(R.string.sendcommentok),
		    				Toast.LENGTH_SHORT).show();
		    	}
		    	cmlv_comment.setAdapter(adapter);
		    	cmlv_comment.isGoNeting = true;
		    	GetNetPageDialog.dismiss();
		    // Case 9 only redraws the download-state buttons.
		    case 9:
		    	setViewText(refreshButtonState(rd.rid));// 设置下载状态
		    	break;
		    }
		}
    };
    
    /**
     * 获得评论列表
     * */
    public void Goto_CommentList(ProcessThread processThread) {
		// When the ProcessThread is dead, nothing is requested and no message is sent.
		if (!processThread.isDeath()) {
		    // Requests the page after PageData_Comment.page for resource rd.
		    String sUrl = Request_xml.GetString_Comment(rd.rid + "",
			    (PageData_Comment.page + 1) + "");
		    InputStream in = threadText.GotoNetGetConn(sUrl, this);
		    // A failed connection closes the dialog and sends message 4 only when the list view
		    // exists.
		    if (in == null) {
			    GetNetPageDialog.dismiss();// 关闭对话框
			    if (cmlv_comment != null) {
			    	Message msg = new Message();
			    	msg.what = 4;
			    	UIhandler.sendMessage(msg);
			    }
		    } else {
		    	// After parsing, AtomData.state picks the path: "1" rebuilds the rows, and "-1"
		    	// closes the dialog, sends message 3 and calls ServiceError(0).
		    	Responce_Parse.Parse_CommentList(in);
		    	if (AtomData.state.equals("1")) {
		    		// Rows are rebuilt from scratch. When PageData_Comment.rid is set, a header
		    		// row (4) and a score row (2) come first, then one type 5 row per comment, and
		    		// leanth records where the comment rows start.
		    		rslistdata = new ArrayList<RsdetailListviewData>();
		
		    		if (PageData_Comment.rid != null) {
		    			RsdetailListviewData rld_temp = new RsdetailListviewData();
		    			rld_temp.iType = 4;
		    			rslistdata.add(rld_temp);
		    		}
		    		if (PageData_Comment.rid != null) {
		    			RsdetailListviewData rld_temp = new RsdetailListviewData();
		    			rld_temp.iType = 2;
		    			rslistdata.add(rld_temp);
		    		}
		    		if (PageData_Comment.rcommentList != null
		    				&& PageData_Comment.rcommentList.length > 0) {// 评论列表显示
		    			leanth = rslistdata.size();
		    			for (int i = 0; i < PageData_Comment.rcommentList.length; i++) {
		    				RsdetailListviewData rld_temp = new RsdetailListviewData();
		    				rld_temp.iType = 5;
		    				rslistdata.add(rld_temp);
		    			}
		    		}
		    		// The adapter is built here but attached only when UIhandler handles message
		    		// 1.
		    		adapter = new CommentList(this, rslistdata);
		    		Message msg = new Message();
		    		msg.what = 1;
		    		UIhandler.sendMessage(msg);
		    	} else if (AtomData.state.equals("0")) {
		    	} else if (AtomData.state.equals("-1")) {
		    		GetNetPageDialog.dismiss();// 关闭对话框
		    		Message msg = new Message();
		    		msg.what = 3;
		    		UIhandler.sendMessage(msg);
		    		ServiceError(0);
		    	}
		    }
		}
    }
    
	/**
	 * 发表评论*/
	public void Goto_SendComment(ProcessThread processThread) {
	// When the ProcessThread is dead, the comment is not sent.
	if (!processThread.isDeath()) {
	    String sUrl = Request_xml.GetString_Score(rd.rid + "",
		    sendcomment_context, sendcomment_score);
	    InputStream in = threadText.GotoNetGetConn(sUrl, this);
	    // On a failed connection, sendcommentstate is cleared before message 5, so no success
	    // toast appears.
	    if (in == null) {
		    sendcommentstate = false;
		    GetNetPageDialog.dismiss();// 关闭对话框
		    if (cmlv_comment != null) {
		    	Message msg = new Message();
		    	msg.what = 5;
		    	UIhandler.sendMessage(msg);
		    }
	    } else {
		    // The reply goes through the comment-list parser, so the refreshed comments arrive
		    // with the send response.
		    Responce_Parse.Parse_CommentList(in);
		    if (AtomData.state.equals("1")) {
		    	rslistdata = new ArrayList<RsdetailListviewData>();
	
		    	// Unlike Goto_CommentList, this header row needs a non-empty comment list. With
		    	// comments and a rid, leanth is 2, and without a rid it is 1.
		    	if (PageData_Comment.rcommentList != null
		    		&& PageData_Comment.rcommentList.length > 0) {
		    		RsdetailListviewData rld_temp = new RsdetailListviewData();
		    		rld_temp.iType = 4;
		    		rslistdata.add(rld_temp);
		    	}
		    	if (PageData_Comment.rid != null) {
		    		RsdetailListviewData rld_temp = new RsdetailListviewData();
		    		rld_temp.iType = 2;
		    		rslistdata.add(rld_temp);
		    	}
		    	if (PageData_Comment.rcommentList != null
		    		&& PageData_Comment.rcommentList.length > 0) {// 评论列表显示
		    		leanth = rslistdata.size();
		    		for (int i = 0; i < PageData_Comment.rcommentList.length; i++) {
		    			RsdetailListviewData rld_temp = new RsdetailListviewData();
		    			rld_temp.iType = 5;
		    			rslistdata.add(rld_temp);
		    		}
		    	}
		    	if (rslistdata == null) {
		    		adapter = null;
		    	} else {
		    		adapter = new CommentList(this, rslistdata);
		    	}
		    	Message msg = new Message();
		    	msg.what = 5;
		    	UIhandler.sendMessage(msg);
		    } else if (AtomData.state.equals("0")) {
		
		    } else if (AtomData.state.equals("-1")) {
		    	// For "-1" no message is sent, so sendcommentstate stays true until a later
		    	// UIhandler message clears it.
		    	GetNetPageDialog.dismiss();// 关闭对话框
		    	ServiceError(0);
		    }
	    }
	}
    }

    /** 付款 -- 联网 -- 线程 */
    public void Goto_Pay(ProcessThread processThread) {
	// When the ProcessThread is dead, no payment request is made.
	if (!processThread.isDeath()) {
	    String sUrl = Request_xml.GetString_Pay(rd.rid);// 参数代入
	    InputStream in = threadText.GotoNetGetConn(sUrl, this);
	    // A failed connection closes the waiting dialog and, only if the page is still visible,
	    // offers the wireless settings.
	    if (in == null) {
		    GetNetPageDialog.dismiss();// 关闭对话框
		    UIhandler.post(new Runnable() {
			public void run() {
			    if (commentPageActivity != null && commentPageActivity.isVisible)
				showConnectNetFailedDialog();
			}
		    });
	    } else {
		    GetNetPageDialog.dismiss();// 关闭对话框
		    Responce_Parse.Parse_Pay(in);// 流处理
		    // The outcome is read from RsDetailPageActivity.pagedata_details.state, trimmed and
		    // upper-cased, so " success " matches SUCCESS. A value other than SUCCESS, FAIL or
		    // SHORTAGE shows nothing.
		    if (AtomData.state.equals("1")) {
		    	if (RsDetailPageActivity.pagedata_details.state.trim().toUpperCase()
		    			.equals("SUCCESS")) {
		    		runDownloadApp(); // 交易成功--下载应用
		    	} else if (RsDetailPageActivity.pagedata_details.state.trim()
		    			.toUpperCase().equals("FAIL")) {
		    		runServerMsg(); // 交易失败
		    	} else if (RsDetailPageActivity.pagedata_details.state.trim()
		    			.toUpperCase().equals("SHORTAGE")) {
		    		runShortage(); // 余额不足--充钱
		    	}
		    } else if (AtomData.state.equals("0")) {
	
		    } else if (AtomData.state.equals("-1")) {
		    	GetNetPageDialog.dismiss();// 关闭对话框
		    	UIhandler.post(new Runnable() {
		    		public void run() {
		    			if (commentPageActivity != null && commentPageActivity.isVisible)
		    				showServerFailedDialog();
		    		}
		    	});
		    }
	    }
	}
    }
    
	/**
	 * 支付
	 * @param rid
	 */
	protected void runPay(String rid) {
		// The prompt shows rd.rfee between two strings. OK closes it, opens the waiting dialog and
		// starts request code 15; cancel or Back only closes it.
		new AlertDialog.Builder(commentPageActivity)
		.setTitle(R.string.prompt)
		.setMessage(
				getString(R.string.paystart) + rd.rfee
				+ getString(R.string.payend))
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						onCreateGetNetPageDialog(getString(R.string.waitingpay));
						// 付款--联网
						Utility.CreateTextThread(CommentPageActivity.this, 15);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning false leaves the Back key to the dialog's default handling as
						// well.
						if (keyCode == KeyEvent.KEYCODE_BACK)
							dialog.dismiss();// 按返回键推出
						return false;
					}
				}).show();
	}

	/**
	 * 运行服务器发出的支付错误消息
	 * */
	private void runServerMsg() {
		// Posted to UIhandler; when the page is visible, shows the server's desc text from the
		// detail page data in a dialog with a single OK button.
		UIhandler.post(new Runnable() {
			public void run() {
				if (commentPageActivity != null && commentPageActivity.isVisible)
					new AlertDialog.Builder(commentPageActivity)
					.setTitle(R.string.prompt)
					.setMessage(RsDetailPageActivity.pagedata_details.desc)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
								dialog.dismiss();// 按返回键推出
							return false;
						}
					}).show();
			}
		});
    }
    
	/**
	 * 余额不足：充钱
	 */
	private void runShortage() {
		// Posted to UIhandler; the recharge choice sets gotoAccount and brings HomePageActivity
		// forward with FLAG_ACTIVITY_BROUGHT_TO_FRONT.
		UIhandler.post(new Runnable() {
			public void run() {
				if (commentPageActivity != null && commentPageActivity.isVisible)
					new AlertDialog.Builder(commentPageActivity)
					.setTitle(R.string.prompt)
					.setMessage(R.string.paymessage)
					.setPositiveButton(R.string.payputmoney,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							// 转到充钱的页面
							gotoAccount = true;
							Intent intent = new Intent(
									CommentPageActivity.this,
									HomePageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
								dialog.dismiss();// 按返回键推出
							return false;
						}
					}).show();
			}
		});
	}

	/**
	 *  交易成功--下载应用
	 */
	private void runDownloadApp() {
		// After a successful payment, runs the same steps as a free download when the page is
		// visible: set REFRESHCOMMENTUI, take the URL from the detail page, then queue the
		// download or show the missing-URL toast.
		UIhandler.post(new Runnable() {
			public void run() {
				if (commentPageActivity != null && commentPageActivity.isVisible) {
					Toast.makeText(CommentPageActivity.this,
							getString(R.string.paysuccess), Toast.LENGTH_SHORT)
							.show();
					CommentPageActivity.REFRESHCOMMENTUI = true;
					rd.DownUrl = RsDetailPageActivity.pagedata_details.rurl;
					if (rd.DownUrl == null) {
						Toast.makeText(CommentPageActivity.this,
								getString(R.string.fileurlnotfind),
								Toast.LENGTH_SHORT).show();
					} else {
						Utility_DownLoad.createDownload(CommentPageActivity.this, rd);
						Toast.makeText(CommentPageActivity.this,
								getString(R.string.addfiletolist),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 联网失败消息框 */
	public void showConnectNetFailedDialog() {
		// Shows at most one error dialog at a time: a new one is built only when mShowDialog is
		// null or no longer showing, and showServerFailedDialog shares the same field.
		if (mShowDialog == null || !mShowDialog.isShowing()) {
			mShowDialog = new AlertDialog.Builder(commentPageActivity)
			.setTitle(R.string.prompt)
			.setMessage(R.string.connec_failed)
			.setPositiveButton(R.string.setting_connec,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					// The positive button opens the system's wireless settings screen.
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						dialog.dismiss();// 按返回键推出
					return false;
				}
			}).show();
		}
	}

	/**
	 * 服务器失败的消息框
	 */
	public void showServerFailedDialog() {
		// Uses the same single-dialog check as showConnectNetFailedDialog; OK retries by starting
		// request code 3.
		if (mShowDialog == null || !mShowDialog.isShowing()) {
			mShowDialog = new AlertDialog.Builder(commentPageActivity)
			.setTitle(R.string.prompt)
			.setMessage(R.string.server_failed)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					Utility.CreateTextThread(CommentPageActivity.this, 3);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						dialog.dismiss();// 按返回键推出
					return false;
				}
			}).show();
		}
    }	

    @Override
    protected void onDestroy() {
	super.onDestroy();
	finish();
    }

    @Override
    protected void onPause() {
	// Runnables posted from network replies check this flag, so no dialog is shown while the page
	// is paused.
	this.isVisible = false;
	super.onPause();
    }

    @Override
    protected void onResume() {
	// Sets isfirst back to 3 and marks the page visible each time it returns to the front.
	PageData_homeData.isfirst = 3;
	this.isVisible = true;
	super.onResume();
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
    }
}
