/*
 * Shows one product's detail screen. initData reads the product id, icon URL, package name,
 * version code and statistic parameter from the launching Intent and sends an "rsdetail"
 * ProtocolTask. detailListener parses the reply into the shared DetailData, and setAdapter then
 * fills three ViewPager pages (info, comments, recommendations) that stay in step with three
 * RadioButtons. The operate buttons get their labels from the package and download states reported
 * by ManagerUtil, and operateButtonClick acts on those label texts. A one-second Timer posts to
 * mHandler to redraw download progress, refresh reacts to package changes sent through PageData,
 * and onDestroy cancels the timers and unregisters.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Adapter.CommentAdapter;
import com.sellelix.Adapter.ProductsAdapter;
import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Common.PackageUpdateUtil;
import com.sellelix.Data.AdvData;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.DetailData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.ui.IGHorizontalView;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProductDetail extends Activity implements CompoundButton.OnCheckedChangeListener, MainInterface {

	/**
	 * Intent extra keys that initData reads; a caller starting this activity puts the product's
	 * values under these names.
	 */
	public static final String PRODUCT_ID = "product_id";

	public static final String PRODUCT_ICONURL = "product_iconurl";

	public static final String PRODUCT_PACKAGENAME = "product_packagename";

	public static final String PRODUCT_VERSIONCODE = "product_versioncode";
	public static final String PRODUCT_STATISTICPARAM = "statisticparam";

	private final String tag = "ProductDetail";

	/**
	 * The collapsed description height. The close button and setAdapter apply it, while expanding
	 * uses a 200-line cap.
	 */
	final int infoMaxLine = 3; // 产品介绍显示的最大行数

	private RadioButton subtab1, subtab2, subtab3;// 切换按钮
	private ViewPager viewPager;// 页卡内容
	/**
	 * Page order is fixed: index 0 info, 1 comments, 2 recommendations. This matches subtab1..3
	 * and the positions used in onCheckedChanged, onPageSelected and setListChanged.
	 */
	private ArrayList<View> aViews;// Tab页面列表

	/**
	 * detail totle view
	 */
	View loadingView, loadfailedView, detailView;

	/**
	 * product detail common(title layout)
	 */
	private ImageButton btn_revert, btn_share;
	TextView loadfailedinfo;

	/**
	 * product detail info
	 */
	TextView info_name, info_fee, info_size, info_version, info_content, info_updatetime, info_downloadcounts;
	ImageView info_content_open, info_content_close, info_screenLeftImg, info_screenRightImg;
	IGHorizontalView info_screenshots_scroll;
	LinearLayout info_screenshots;
	ImageView info_icon;
	RelativeLayout relay_Progress;
	ProgressBar info_progress;
	TextView info_proSize, info_proState;
	RatingBar info_score;
	/**
	 * Read only by the info_content tap handler to decide which way to toggle; the open/close
	 * image buttons keep it in step.
	 */
	boolean info_content_opened;

	/**
	 * product detail comment
	 */
	private Button comment_button;
	EditText comment_edit;
	ListView comment_list;
	CommentAdapter commentAdapter;
	TextView comment_more;
	RatingBar comment_score;

	/**
	 * product detail recommend
	 */
	ListView recommend_list;
	ProductsAdapter recommendAdapter;

	/**
	 * One click handler for the header buttons, the description, the more link, the comment button
	 * and the three operate buttons. Ids not listed below fall to operateButtonClick, which acts
	 * on the button's label text rather than its id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_content_open:
				// Expanding sets a 200-line cap rather than removing the limit, so a description
				// longer than 200 lines is still cut.
				info_content.setMaxLines(200);
				info_content_opened = true;
				info_content_open.setVisibility(View.GONE);
				info_content_close.setVisibility(View.VISIBLE);
				break;
			case R.id.info_content_close:
				info_content.setMaxLines(infoMaxLine);
				info_content_opened = false;
				info_content_open.setVisibility(View.VISIBLE);
				info_content_close.setVisibility(View.GONE);
				break;
			case R.id.detail_revert:
				ProductDetail.this.finish();
				break;
			case R.id.detail_share:
				// A product whose fee text equals "免费" is shared with a message built from its
				// name and download URL. Any other product shares the global PageData text and
				// URL.
				if (data.strFee.equals("免费")) {
					AppStoreUtil.shareApp(getApplicationContext(), "Hi，我正在用" + data.proData.strName + "，很不错，推荐你也看看！", data.proData.strDownloadUrl);
				} else {
					AppStoreUtil.shareApp(getApplicationContext(), PageData.shareContent, PageData.shareUrl);
				}
				// A share report item is recorded for this product id whichever share branch ran.
				ApplicationUtil.addReportItemData("DETAIL-SHARE", data.proData.strId, true);
				break;
			case R.id.comment_more:
				Toast.makeText(getApplicationContext(), "正在获取评论", Toast.LENGTH_SHORT).show();
				// Each comment request replaces the task field. strComment becomes the failure
				// toast in commentListener; the empty strComment2 means a plain fetch shows no
				// success toast.
				task = new ProtocolTask();
				strComment = "获取评论失败";
				strComment2 = "";
				task.setListener(commentListener);
				// Asks for more comments for this product id; commentListener handles the reply.
				task.execute("comment", Request.Comment(data.proData.strId, "NP"));
				break;
			case R.id.info_content:
				// A tap on the text only toggles when it wraps past the collapsed limit, mirroring
				// the open/close image buttons; shorter text ignores taps.
				if (info_content.getLineCount() > infoMaxLine) {
					if (info_content_opened) {
						info_content.setMaxLines(infoMaxLine);
						info_content_opened = false;
						info_content_open.setVisibility(View.VISIBLE);
						info_content_close.setVisibility(View.GONE);
					} else {
						info_content.setMaxLines(200);
						info_content_opened = true;
						info_content_open.setVisibility(View.GONE);
						info_content_close.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				operateButtonClick(v);
				break;
			}
		}
	};

	RatingBar.OnRatingBarChangeListener mOnRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar v, float score, boolean fromuser) {
			// Writes the reported rating back onto the bar that sent it.
			v.setRating(score);
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Recommendation icons are requested only once scrolling comes to rest, so a fling
			// past many rows does not start a load for each one.
			if (scrollState == SCROLL_STATE_IDLE) {
				setListChanged(view);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			Intent intent;
			// Screenshot taps open ProductPicture at the tapped position with all picture URLs.
			// Recommendation taps pass the row's product to AppStoreUtil.ListOnClick and then
			// finish this screen.
			switch (a.getId()) {
			case R.id.info_screenshots:
				intent = new Intent(getApplicationContext(), ProductPicture.class);
				int count = data.picList.size();
				String[] urls = new String[count];
				for (int index = 0; index < count; index++) {
					// The full-size URL is read from each AdvData's strType, while setScreenShots
					// loads thumbnails from strIconUrl.
					urls[index] = data.picList.get(index).strType;
				}
				intent.putExtra("Select", position);
				intent.putExtra("picture_url", urls);

				String shareContext;
				// Same share text rule as the share button: free products use the name plus
				// download URL, others the global PageData text.
				if (data.strFee.equals("免费")) {
					shareContext = "Hi，我正在用" + data.proData.strName + "，很不错，推荐你也看看！" + data.proData.strDownloadUrl;
				} else {
					shareContext = PageData.shareContent + PageData.shareUrl;
				}
				intent.putExtra("product_sharecontent", shareContext);
				startActivity(intent);
				break;
			case R.id.recommend_list:
				System.out.println("1111111111111111111111111111");
				ProductData product = recommendAdapter.getItem(position);
				AppStoreUtil.ListOnClick(a.getContext(), product);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Click handler for the thumbnail ImageViews built in initScreenShots. Each thumbnail's id was
	 * set to its index in picList, so v.getId() is the start position passed as "Select".
	 */
	View.OnClickListener mSrceenOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), ProductPicture.class);
			int count = data.picList.size();
			String[] urls = new String[count];
			for (int index = 0; index < count; index++) {
				urls[index] = data.picList.get(index).strType;
			}
			intent.putExtra("Select", v.getId());
			intent.putExtra("picture_url", urls);

			String shareContext;
			if (data.strFee.equals("免费")) {
				shareContext = "Hi，我正在用" + data.proData.strName + "，很不错，推荐你也看看！" + data.proData.strDownloadUrl;
			} else {
				shareContext = PageData.shareContent + PageData.shareUrl;
			}
			intent.putExtra("product_sharecontent", shareContext);
			startActivity(intent);
		}
	};

	// operate btn
	private Button operater_button1, operater_button2, operater_button3;

	// product handle
	DetailData data;
	/**
	 * loader serves the product icon and screenshots. loaderIcon serves recommendation icons, and
	 * its pending loads are cancelled when the comments tab is chosen.
	 */
	AsyncImageLoader loader, loaderIcon;
	/**
	 * The latest ProtocolTask; it is reassigned for the detail request, comment fetches and score
	 * submissions.
	 */
	ProtocolTask task;
	/**
	 * Toast texts for the pending comment task. strComment is shown on failure and strComment2 on
	 * success; an empty strComment2 means no success toast.
	 */
	String strComment, strComment2;

	/**
	 * Handles the single detail reply. Parse.Rsdetail fills data, and AppStoreUtil.ProtocelOK
	 * decides whether it succeeded. On failure, AtomData.state "-3" shows the no-product text
	 * (mode 2). Any other state, and both network callbacks, show the network failure text (mode
	 * 1).
	 */
	ProtocolTask.TaskListener detailListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			Parse.Rsdetail(is, data);
			if (AppStoreUtil.ProtocelOK(getApplicationContext())) {
				setAdapter();
			} else {
				if (AtomData.state.equals("-3")) {
					setVisibleView(2);
				} else {
					setVisibleView(1);
				}
			}
		}

		@Override
		public void onNetworkingError() {
			setVisibleView(1);
		}

		@Override
		public void onNetworkingFailed() {
			setVisibleView(1);
		}
	};

	// {{ 闪图变量
	private Timer mTimer_img;
	/**
	 * Receives the flash-tip timer ticks 0x100 and 0x200 on the thread that created it in
	 * initFlashImg, so the Timer threads never touch views directly.
	 */
	private Handler HandlerFlashImg;
	private View layoutImg, textImg;
	private ImageView flashImg;
	private LayoutInflater mInflater;
	private TextView tipText;
	private PopupWindow flash_Img;
	private Animation imgAnimation;
	private Timer mTimer;
	/**
	 * Default points text, replaced by data.scorenum before the tip is built.
	 */
	private String score = "30";

	// }}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		// Registers for refresh callbacks through PageData, which onDestroy removes. init comes
		// after setContentView because initView looks views up in that layout.
		PageData.addMainInterface(this);
		init();
	}

	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		// Both Timers run on their own threads and keep firing until cancelled. They are stopped
		// here, along with any queued flash messages and a showing popup, before the window goes
		// away.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimer_img != null) {
			mTimer_img.cancel();
			mTimer_img = null;
		}
		if (HandlerFlashImg != null) {
			HandlerFlashImg.removeCallbacksAndMessages(null);
		}
		if (flash_Img != null && flash_Img.isShowing()) {
			flash_Img.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		// initView must run before initData, because the detail reply that initData requests
		// writes into the views initView looks up.
		initView();
		initData();
	}

	@Override
	public void refresh(int action, String packageName) {
		// Action 1 rechecks one package: matching recommendation rows, and this product's three
		// states when the name is its package. Action 3 rechecks every recommendation row, action
		// 4 closes the screen, and any other code is ignored.
		switch (action) {
		case 1:
			AppStoreUtil.checkProductStatus(recommendAdapter, packageName);
			if (packageName.equals(data.proData.strPackageName)) {
				data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
				data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
				data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
				setOperateButton(0);
			}
			break;
		case 3:
			AppStoreUtil.checkProductStatus(recommendAdapter);
			break;
		case 4:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * radios click on change
	 * */
	private void initRadios() {
		subtab1 = (RadioButton) findViewById(R.id.detail_subtab1);
		subtab2 = (RadioButton) findViewById(R.id.detail_subtab2);
		subtab3 = (RadioButton) findViewById(R.id.detail_subtab3);
		// subtab1 is checked before the listeners are attached, so this initial check triggers no
		// page change.
		subtab1.toggle();
		// A transparent button drawable hides the radio circle, so each button shows only its text
		// as a tab.
		subtab1.setButtonDrawable(android.R.color.transparent);
		subtab2.setButtonDrawable(android.R.color.transparent);
		subtab3.setButtonDrawable(android.R.color.transparent);
		subtab1.setText(R.string.detail_subtab_Info);
		subtab2.setText(R.string.detail_subtab_Comments);
		subtab3.setText(R.string.detail_subtab_Recommend);
		subtab1.setOnCheckedChangeListener(this);
		subtab2.setOnCheckedChangeListener(this);
		subtab3.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the button that became checked moves the
		// pager.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.detail_subtab1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.detail_subtab2:
				// Leaving for the comments page cancels pending recommendation icon loads.
				loaderIcon.onCancelled();
				viewPager.setCurrentItem(1);
				break;
			case R.id.detail_subtab3:
				viewPager.setCurrentItem(2);
				// Opening the recommendations tab requests visible icons at once, since no scroll
				// event would otherwise start the chain.
				setListChanged(recommend_list);
				break;

			default:
				break;
			}
		}
	}

	private void initView() {
		initRadios();
		/**
		 * mainview init
		 * */
		aViews = new ArrayList<View>();
		// The three pages are inflated without a parent and kept in aViews. The PagerAdapter adds
		// and removes these same instances, so the views found below stay valid while pages are
		// swapped.
		viewDetail = getLayoutInflater().inflate(R.layout.detail_info, null);
		viewComment = getLayoutInflater().inflate(R.layout.detail_comments, null);
		viewShare = getLayoutInflater().inflate(R.layout.detail_recommend, null);
		aViews.add(viewDetail);
		aViews.add(viewComment);
		aViews.add(viewShare);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(pageChange);

		loadingView = findViewById(R.id.detail_loading);
		loadfailedinfo = (TextView) findViewById(R.id.loadfailed_info);
		loadfailedView = findViewById(R.id.detail_loadfailed);
		detailView = findViewById(R.id.detail_content);

		btn_revert = (ImageButton) findViewById(R.id.detail_revert);
		btn_revert.setOnClickListener(mOnClickListener);

		/**
		 * product detail init
		 */
		btn_share = (ImageButton) findViewById(R.id.detail_share);
		btn_share.setOnClickListener(mOnClickListener);
		// Sharing stays disabled until setVisibleView shows the detail content (mode 3).
		btn_share.setEnabled(false);

		// info init
		info_name = (TextView) viewDetail.findViewById(R.id.info_name);
		info_icon = (ImageView) viewDetail.findViewById(R.id.info_icon);

		relay_Progress = (RelativeLayout) viewDetail.findViewById(R.id.detail_info_progress);
		info_progress = (ProgressBar) viewDetail.findViewById(R.id.info_progress);
		info_proSize = (TextView) viewDetail.findViewById(R.id.info_progresssize);
		info_proState = (TextView) viewDetail.findViewById(R.id.info_progressstate);

		info_fee = (TextView) viewDetail.findViewById(R.id.info_fee);
		info_size = (TextView) viewDetail.findViewById(R.id.info_size);
		info_score = (RatingBar) viewDetail.findViewById(R.id.info_score);

		// The header rating only displays the product score and takes no input.
		info_score.setEnabled(false);
		info_score.setFocusable(false);
		info_version = (TextView) viewDetail.findViewById(R.id.info_version);
		info_updatetime = (TextView) viewDetail.findViewById(R.id.info_updatetime);
		info_downloadcounts = (TextView) viewDetail.findViewById(R.id.info_downloadcounts);
		info_content = (TextView) viewDetail.findViewById(R.id.info_content);
		info_content.setOnClickListener(mOnClickListener);
		info_content_open = (ImageView) viewDetail.findViewById(R.id.info_content_open);
		info_content_close = (ImageView) viewDetail.findViewById(R.id.info_content_close);
		info_content_open.setOnClickListener(mOnClickListener);
		info_content_close.setOnClickListener(mOnClickListener);
		info_screenshots = (LinearLayout) viewDetail.findViewById(R.id.info_screenshots);
		info_screenshots_scroll = (IGHorizontalView) viewDetail.findViewById(R.id.info_screen_scroll);
		info_screenLeftImg = (ImageView) viewDetail.findViewById(R.id.info_screen_leftimg);
		info_screenRightImg = (ImageView) viewDetail.findViewById(R.id.info_screen_rightimg);

		// The scroll view is given the left and right arrow images; initScreenShots hides both
		// when there are no screenshots.
		info_screenshots_scroll.setLeftButton(info_screenLeftImg);
		info_screenshots_scroll.setRightButton(info_screenRightImg);
		operater_button1 = (Button) viewDetail.findViewById(R.id.operater_button1);
		operater_button2 = (Button) viewDetail.findViewById(R.id.operater_button2);
		operater_button3 = (Button) viewDetail.findViewById(R.id.operater_button3);

		// comment init
		comment_button = (Button) viewComment.findViewById(R.id.detail_comments_button);
		comment_button.setOnClickListener(mOnClickListener);
		operater_button1.setOnClickListener(mOnClickListener);
		operater_button2.setOnClickListener(mOnClickListener);
		operater_button3.setOnClickListener(mOnClickListener);
		comment_score = (RatingBar) viewComment.findViewById(R.id.comment_score);
		comment_score.setOnRatingBarChangeListener(mOnRatingBarChangeListener);
		comment_edit = (EditText) viewComment.findViewById(R.id.comment_edit);
		comment_more = (TextView) viewComment.findViewById(R.id.comment_more);
		comment_more.setOnClickListener(mOnClickListener);
		comment_list = (ListView) viewComment.findViewById(R.id.comment_list);
		commentAdapter = new CommentAdapter(this);
		comment_list.setAdapter(commentAdapter);

		// share init
		recommend_list = (ListView) viewShare.findViewById(R.id.recommend_list);
		recommend_list.setOnScrollListener(mOnScrollListener);
		recommend_list.setOnItemClickListener(mOnItemClickListener);
		recommendAdapter = new ProductsAdapter(this, null);
		recommend_list.setAdapter(recommendAdapter);
	}

	/**
	 * Mode 0 builds the buttons from iAppStatus and iFileStatus, and mode 1 shows a single "提交"
	 * button enabled by isSubmitAvailable. After either mode, backgrounds are picked from the
	 * final labels and AtomData.iScreenWitch, with widths 480, 320 and 240 getting btn_1bg.
	 */
	private void setOperateButton(int mode) {
		if (mode == 0) {
			switch (data.proData.iAppStatus) {
			// Status 0 with file status 0 or 1 leaves the labels to refreshItemState, which keys
			// on iFileOperation. File status 2 hides the progress row and shows "安装" and "删除"; any
			// other file status leaves the buttons unchanged.
			case 0:
				if (data.proData.iFileStatus == 0 || data.proData.iFileStatus == 1) {
					refreshItemState(data.proData);
				} else if (data.proData.iFileStatus == 2) {
					relay_Progress.setVisibility(View.GONE);
					operater_button1.setText("安装");
					operater_button2.setText("删除");
					operater_button1.setEnabled(true);
					operater_button1.setVisibility(View.VISIBLE);
					operater_button2.setVisibility(View.VISIBLE);
					operater_button3.setVisibility(View.GONE);
				}
				break; 
			case 1:
				// Status 1 offers "打开" and "卸载" and does not change the progress row's visibility.
				operater_button1.setText("打开");
				operater_button2.setText("卸载");
				operater_button1.setEnabled(true);
				operater_button1.setVisibility(View.VISIBLE);
				operater_button2.setVisibility(View.VISIBLE);
				operater_button3.setVisibility(View.GONE);
				break;
			case 2: 
				// Status 2 sets three labels, then refreshItemState may relabel button1. For
				// example, iFileOperation 1 turns it into the pause string while "打开" and "卸载"
				// stay visible, and iFileOperation 5 leaves "升级" in place. Status values other
				// than 0, 1 and 2 match no case.
				if (data.proData.iFileStatus == 0 || data.proData.iFileStatus == 1) {
					operater_button1.setText("升级");
					operater_button2.setText("打开");
					operater_button3.setText("卸载");
					refreshItemState(data.proData);
					operater_button1.setVisibility(View.VISIBLE);
					operater_button2.setVisibility(View.VISIBLE);
					operater_button3.setVisibility(View.VISIBLE);
					if (AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240) {
						operater_button1.setBackgroundResource(R.drawable.btn_1bg);
						operater_button2.setBackgroundResource(R.drawable.btn_1bg);
						operater_button3.setBackgroundResource(R.drawable.btn_1bg);
					}
				} else if (data.proData.iFileStatus == 2) {
					relay_Progress.setVisibility(View.GONE);
					operater_button1.setText("安装");
					operater_button2.setText("删除");
					operater_button1.setEnabled(true);
					operater_button1.setVisibility(View.VISIBLE);
					operater_button2.setVisibility(View.VISIBLE);
					operater_button3.setVisibility(View.GONE);
				}
				break; 
			}
		} else if (mode == 1) {
			operater_button1.setText("提交");
			operater_button1.setEnabled(isSubmitAvailable);
			operater_button1.setVisibility(View.VISIBLE);
			operater_button2.setVisibility(View.GONE);
			operater_button3.setVisibility(View.GONE);
		}
		// This pass keys on label text, so a label set by refreshItemState, such as the pause
		// string, takes the last branch. Example: "升级" at width 720 gets btn_bg on button1 only,
		// while at width 480 all three buttons get btn_1bg.
		if (operater_button1.getText().toString().equals("升级")) {
			if (AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240) {
				operater_button1.setBackgroundResource(R.drawable.btn_1bg);
				operater_button2.setBackgroundResource(R.drawable.btn_1bg);
				operater_button3.setBackgroundResource(R.drawable.btn_1bg);
			} else {
				operater_button1.setBackgroundResource(R.drawable.btn_bg);
			}
		} else {
			// The install/delete pair at widths 480, 320 or 240 gets btn_1bg on both visible
			// buttons; at other widths its backgrounds are left as they were.
			if (operater_button1.getText().toString().trim().equals("安装") && operater_button2.getText().toString().trim().equals("删除") && operater_button3.getVisibility() == View.GONE) {
				if (AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240) {
					operater_button1.setBackgroundResource(R.drawable.btn_1bg);
					operater_button2.setBackgroundResource(R.drawable.btn_1bg);
				}
			} else {
				if (AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240) {
					operater_button1.setBackgroundResource(R.drawable.btn_1bg);
				} else {
					operater_button1.setBackgroundResource(R.drawable.btn_bg);
				}
			}
		}
	}

	private void initData() {
		data = new DetailData();
		data.proData = new ProductData();
		data.proData.strId = getIntent().getStringExtra(PRODUCT_ID);

		// A missing id becomes a single space, so the request and later string calls get a
		// non-null value. setAdapter treats an id that trims to empty as no product.
		if (data.proData.strId == null) {
			data.proData.strId = data.proData.strId = " ";
		}
		data.proData.strStatisticParam = getIntent().getStringExtra(PRODUCT_STATISTICPARAM);
		data.proData.strIconUrl = getIntent().getStringExtra(PRODUCT_ICONURL);
		data.proData.strPackageName = getIntent().getStringExtra(PRODUCT_PACKAGENAME);
		// Version code defaults to 0 when the extra is absent.
		data.proData.iVersionCode = getIntent().getIntExtra(PRODUCT_VERSIONCODE, 0);

		loader = new AsyncImageLoader(this);
		loaderIcon = new AsyncImageLoader(this);

		// Shared AtomData and the installed-package list are loaded when still null, before the
		// request is sent and before the ManagerUtil checks that run when the reply arrives.
		if (AtomData.uid == null) {
			AppStoreUtil.initAtom(this);
		}
		if (PageData.mAllPackageData == null) {
			ManagerUtil.loadManagerDatas(getApplicationContext());
		}
		task = new ProtocolTask();
		task.setListener(detailListener);
		// The reply arrives in detailListener.
		task.execute("rsdetail", Request.Rsdetail(data.proData.strId, data.proData.strPackageName, data.proData.strStatisticParam));
	}

	/**
	 * Acts on the clicked Button's current label, so each label set by setOperateButton and
	 * refreshItemState only works if it equals one of these literals. That includes labels taken
	 * from string resources such as the pause, retry and install strings. A label matching nothing
	 * does nothing.
	 */
	private void operateButtonClick(View v) {
		String operateText = ((Button) v).getText().toString();
		if (operateText.equals("下载")) {
			Toast.makeText(this, getString(R.string.detail_start_download), Toast.LENGTH_SHORT).show();
			// Queues a new download (not an update) built from this product, then re-reads the
			// three states so the buttons show the download at once.
			ManagerData md = ManagerUtil.getManagerData(data.proData);
			md.isUpdateData = false;
			ManagerUtil.addDownload(md, null);
			data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
			data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
			data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
			setOperateButton(0);
		} else if (operateText.equals("安装")) {
			ManagerUtil.installDownloadData(data.proData.strPackageName);
		} else if (operateText.equals("删除")) {
			ManagerUtil.deleteDownloadData(data.proData.strPackageName);
		} else if (operateText.equals("升级")) {
			PackageUpdateUtil.checkSign(this, data.proData);
		} else if (operateText.equals("卸载")) {
			ApplicationUtil.unInstall(this, data.proData.strPackageName);
		} else if (operateText.equals("打开")) {
			ApplicationUtil.runProgram(this, data.proData.strPackageName);
		} else if (operateText.equals("提交")) {
			String ucomment = comment_edit.getText().toString();
			// A blank or whitespace-only comment is refused with a toast and no request is sent.
			if (ucomment == null || ucomment.trim().equals("")) {
				int SHORT_DELAY = 1000;
				Toast.makeText(this, getString(R.string.detail_nocomment), SHORT_DELAY).show();
			} else {
				// The rating is doubled and truncated to an int: 3.5 stars become "7" and 2.25
				// become "4". This mirrors the display, which halves strScore.
				String uscore = String.valueOf((int) (comment_score.getRating() * 2));
				Toast.makeText(getApplicationContext(), "正在提交评论", Toast.LENGTH_SHORT).show();
				// Submitting stays disabled until a commentListener callback re-enables it, so a
				// second tap cannot start an overlapping score request.
				isSubmitAvailable = false;
				comment_button.setEnabled(false);
				task = new ProtocolTask();
				strComment = "提交评论失败";
				strComment2 = "评论提交成功";
				task.setListener(commentListener);
				task.execute("score", Request.Score(data.proData.strId, ucomment, uscore));
			}
		} else if (operateText.equals("返回")) {
			finish();
		} else if (operateText.equals("暂停")) {
			// Pauses each download entry whose package name matches this product's, ignoring case.
			for (int index = 0, size = PageData.mAllDownloadData.size(); index < size; index++) {
				ManagerData tmpdata = PageData.mAllDownloadData.get(index);
				if (tmpdata.strPackageName.equalsIgnoreCase(data.proData.strPackageName)) {
					ManagerUtil.pauseDownload(tmpdata);
				}
			}
		} else if (operateText.equals("重试") || operateText.equals("继续")) {
			// Retry and continue both restart every matching download entry, using the same
			// case-insensitive match as pause.
			for (int index = 0, size = PageData.mAllDownloadData.size(); index < size; index++) {
				ManagerData tmpdata = PageData.mAllDownloadData.get(index);
				if (tmpdata.strPackageName.equalsIgnoreCase(data.proData.strPackageName)) {
					ManagerUtil.startDownlaod(tmpdata);
				}
			}
		}
	}

	/**
	 * whether a comment can be submitted now
	 * */
	boolean isSubmitAvailable = true;
	/**
	 * Serves both comment fetches and score submissions. Each callback re-enables submitting; a
	 * reply also reloads the comments, clears the input, hides the more link and the keyboard, and
	 * shows the success toast if one was set.
	 */
	ProtocolTask.TaskListener commentListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			comment_button.setEnabled(true);
			isSubmitAvailable = true;
			// Clearing first means commentList holds only this reply's comments when it is passed
			// to commentAdapter.add.
			data.commentList.clear();
			Parse.Rsdetail(is, data);
			// A non-empty reply hides the no-comments notice that setAdapter may have shown.
			if (data.commentList.size() != 0) {
				viewComment.findViewById(R.id.comment_content).setVisibility(View.GONE);
			}

			comment_edit.setText("");

			commentAdapter.add(data.commentList);

			comment_list.setVisibility(View.VISIBLE);
			// After any fetch or submit reply the more link is hidden, so more comments can be
			// fetched only once per screen.
			comment_more.setVisibility(View.GONE);

			if (!strComment2.equals("")) {
				Toast.makeText(getApplicationContext(), strComment2, Toast.LENGTH_SHORT).show();
			}
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		@Override
		public void onNetworkingError() {
			comment_button.setEnabled(true);
			isSubmitAvailable = true;
			Toast.makeText(getApplicationContext(), strComment, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkingFailed() {
			comment_button.setEnabled(true);
			isSubmitAvailable = true;
			Toast.makeText(getApplicationContext(), strComment, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * set list view auto show
	 * */
	private void setListChanged(AbsListView view) {
		// Loads recommendation icons one request at a time, only while page 2 is shown. It walks
		// the visible rows, skips rows whose icons are present or already requested, starts one
		// load and breaks. A successful callback refreshes the list and calls this method again
		// for the next row. A null image leaves the flags unset and ends the chain until the next
		// idle scroll or tab selection retries that row.
		if (viewPager.getCurrentItem() == 2) {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			// Before the list has laid out, its child count is 0, so one row is tried to start the
			// chain.
			if (count == 0 && recommendAdapter.getCount() > 0) {
				count = 1;
			}
			for (int index = 0; index < count; index++) {
				final ProductData data = recommendAdapter.getItem(first + index);
				if (data.bIcon == null && !data.bRequestIcon) {
					loaderIcon.loadImage(data.strIconUrl, data.strId + "_" + data.iLayoutType, new AsyncImageLoader.Callback() {
						@Override
						public void receiveImage(Bitmap img) {
							if (img != null) {
								data.bIcon = img;
								data.bRequestIcon = true;
								recommendAdapter.notifyDataSetChanged();
								setListChanged(recommend_list);
							}
						}
					}, SettingData.setting_downloadicon);
				} else {
					// Layout type 6 rows carry a second product in rightProductData. Once the
					// row's own icon is present, that product's icon goes through the same
					// one-at-a-time chain.
					if (data.iLayoutType == 6 && data.rightProductData != null) {
						if (data.rightProductData.bIcon == null && !data.rightProductData.bRequestIcon && !isFinishing()) {
							loaderIcon.loadImage(data.rightProductData.strIconUrl, data.rightProductData.strId + "_" + data.rightProductData.iLayoutType, new AsyncImageLoader.Callback() {
								public void receiveImage(Bitmap img) {
									if (img != null) {
										data.rightProductData.bIcon = img;
										data.rightProductData.bRequestIcon = true;
										recommendAdapter.notifyDataSetChanged();
										setListChanged(recommend_list);
									} 
								}
							}, SettingData.setting_downloadicon);
							break;
						}
					}
					continue;
				}
				break;
			}
		}
	}

	/**
	 * Adds one placeholder ImageView per screenshot, with its id set to its index. setScreenShots
	 * and mSrceenOnClickListener rely on those ids and positions to map a view back to picList.
	 */
	private void initScreenShots() {
		info_screenshots_scroll.setOnTouchListener(mOnTouchListener);
		int count = data.picList.size();
		for (int index = 0; index < count; index++) {
			ImageView img = new ImageView(this);
			img.setId(index);
			img.setPadding(8, 0, 8, 0);
			img.setImageResource(R.drawable.default_srceenshot);
			img.setBackgroundResource(R.drawable.gallery_item_background);
			img.setOnClickListener(mSrceenOnClickListener);
			info_screenshots.addView(img);
		}
		if (count == 0) {
			info_screenLeftImg.setVisibility(View.GONE);
			info_screenRightImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests screenshots one at a time. It finds the first entry not yet requested, marks it,
	 * loads it and breaks. The callback sets the bitmap on the child at that index and calls this
	 * method again. The flag is set before loading, so a null image still moves the chain on.
	 * Nothing loads while setting_screenshots is off, and the isFinishing check ends the chain
	 * once the screen closes.
	 */
	private void setScreenShots() {
		if (isFinishing()) {
			return;
		}
		if (SettingData.setting_screenshots) {
			int count = data.picList.size();
			for (int index = 0; index < count; index++) {
				final AdvData mdata = data.picList.get(index);
				final int i = index;
				if (!mdata.bRequestIcon) {
					mdata.bRequestIcon = true;
					loader.loadImage(mdata.strIconUrl, null, new AsyncImageLoader.Callback() {

						public void receiveImage(Bitmap img) {
							mdata.bIcon = img;
							((ImageView) info_screenshots.getChildAt(i)).setImageBitmap(img);
							setScreenShots(); // 递归显示下一个图标
						}
					}, SettingData.setting_screenshots);
					break;
				}
			}
		}
	}

	private void setProductAdapter() {
		// add data
		if (data.proData.strPackageName != null && !data.proData.strPackageName.equals("")) {
			data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
			data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
			data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
			setOperateButton(0);
		}

		// i is always 0 here, so the product icon is requested with the id followed by "_0"; a
		// null image falls back to default_p_icon.
		int i = 0;
		loader.loadImage(data.proData.strIconUrl, data.proData.strId + "_" + i, new AsyncImageLoader.Callback() {
			public void receiveImage(Bitmap img) {
				if (img != null) {
					info_icon.setImageBitmap(img);
				} else {
					info_icon.setImageResource(R.drawable.default_p_icon);
				}
			}

		}, SettingData.setting_downloadicon);

	}

	/**
	 * Runs after a successful detail reply. A blank id shows the no-product view. Otherwise it
	 * shows the content, starts the one-second progress timer and fills all three pages from data.
	 */
	private void setAdapter() {
		if (data.proData.strId.trim().equals("")) {
			setVisibleView(2);
		} else {
			setVisibleView(3);
			setProductAdapter();
			runTimerStart();
			info_name.setText(data.proData.strName);
			info_fee.setText(data.strFee);
			info_size.setText("大小:" + data.proData.strMade);
			// strScore is on twice the star scale: a strScore of 7 shows 3.5 stars.
			info_score.setRating(data.proData.strScore / 2.0F);
			info_version.setText("版本:V" + data.strVersion);
			// Only the part of strUpdatetime before the first space is shown. A value without a
			// space is shown whole.
			int space = data.strUpdatetime.indexOf(" ");
			info_updatetime.setText("更新:" + (space < 0 ? data.strUpdatetime : data.strUpdatetime.subSequence(0, space)));
			info_downloadcounts.setText("下载次数:" + data.strDownloadCounts);
			info_content.setText(data.strDesc);
			info_content.setMaxLines(infoMaxLine);
			// The TextView's line count is only known after layout, so the expand arrow is checked
			// 100 ms later rather than right after setText.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (info_content.getLineCount() > infoMaxLine) {
						info_content_open.setVisibility(View.VISIBLE);
					}
				}
			}, 100);
			initScreenShots();
			setScreenShots();

			commentAdapter.add(data.commentList);
			if (data.commentList.size() == 0) {
				viewComment.findViewById(R.id.comment_content).setVisibility(View.VISIBLE);
			}

			// The more link appears only when the first reply gave at least 3 comments.
			if (commentAdapter.getCount() < 3) {
				comment_more.setVisibility(View.GONE);
			} else {
				comment_more.setVisibility(View.VISIBLE);
			}

			if (data.recommendList.size() > 0) {
				for (ProductData tmpdata : data.recommendList) {
					// Only layout type 0 recommendations get package and download states here;
					// other rows are added as parsed.
					if (tmpdata.iLayoutType == 0) {
						tmpdata.iAppStatus = ManagerUtil.checkPackageDataState(tmpdata.strPackageName, tmpdata.iVersionCode);
						tmpdata.iFileStatus = ManagerUtil.checkDownloadDataState(tmpdata.strPackageName);
					}
				}
			} else {
				viewShare.findViewById(R.id.recommend_content).setVisibility(View.VISIBLE);
			}
			recommendAdapter.add(data.recommendList);
			// The score tip is shown only when this product's status is 0 and the reply has a
			// non-blank scorenum.
			if (data.proData.iAppStatus == 0) {
				if (data.scorenum != null && !data.scorenum.trim().equals("")) {
					initFlashImg();
				}
			}
		}
	}

	/**
	 * 初始化闪图显示
	 */
	private void initFlashImg() {
		// Builds a screen-sized PopupWindow and plays flashscreen_out on its image. When the
		// animation ends, a 100 ms Timer posts 0x100, which shows the image and tip and replaces
		// the timer with a 3000 ms one. Its 0x200 message dismisses the popup and cancels that
		// timer. HandlerFlashImg is created before the animation starts, because the animation's
		// end callback schedules messages to it.
		score = data.scorenum;
		mInflater = getLayoutInflater();
		layoutImg = mInflater.inflate(R.layout.animit_img, null);
		// 根据实际的分辨率来设置宽和高;实现兼容性
		flash_Img = new PopupWindow(layoutImg, AtomData.iScreenWitch, AtomData.iScreenHeight, true);

		flashImg = (ImageView) layoutImg.findViewById(R.id.flash_img_src);
		flash_Img.setBackgroundDrawable(new BitmapDrawable());
		flashImg.setImageResource(R.drawable.baozang1);
		// 动画效果
		imgAnimation = AnimationUtils.loadAnimation(this, R.anim.flashscreen_out);
		textImg = (View) layoutImg.findViewById(R.id.flash_img_txt);
		textImg.setVisibility(View.GONE);
		tipText = (TextView) layoutImg.findViewById(R.id.flash_text_src);
		// The tip text includes the points value taken from scorenum.
		tipText.setText("您终于找到我了，安装该应用，将获得" + score + "积分");
		imgAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// Any earlier flash timer is cancelled before a new one is made, so only one chain
				// of ticks is running.
				if (mTimer_img != null) {
					mTimer_img.cancel();
				}
				mTimer_img = new Timer();
				mTimer_img.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's thread, so it only sends a message;
						// the view changes happen in HandlerFlashImg.
						Message msg = HandlerFlashImg.obtainMessage(0x100);
						msg.sendToTarget();
					}
				}, 100, 100);
			}
		});

		// 处理定时显示过程
		HandlerFlashImg = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 0x100 reveals the image and tip, then schedules 0x200 three seconds later to
				// close the popup.
				if (message.what == 0x100) {
					flashImg.setVisibility(View.VISIBLE);
					textImg.setVisibility(View.VISIBLE);
					if (mTimer_img != null) {
						mTimer_img.cancel();
					}
					mTimer_img = new Timer();
					mTimer_img.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = HandlerFlashImg.obtainMessage(0x200);
							msg.sendToTarget();
						}
					}, 3000, 3000);
				} else if (message.what == 0x200) {
					if (flash_Img != null && flash_Img.isShowing()) {
						flash_Img.dismiss();
					}
					mTimer_img.cancel();
				}
			}
		};

		flash_Img.showAtLocation((View) this.findViewById(R.id.detail_content), Gravity.CENTER, AtomData.iScreenWitch, AtomData.iScreenHeight);

		flashImg.startAnimation(imgAnimation);

	}

	/**
	 * visit failed or no product 0:loading main 1:failed main 2:not main
	 * 3:detial main
	 * */
	private void setVisibleView(int mode) {
		// Mode 0 shows only the loading view. Modes 1 and 2 both show the failure view and differ
		// only in its text. Any mode above 2 shows the content and enables sharing.
		loadingView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		loadfailedView.setVisibility(mode == 1 || mode == 2 ? View.VISIBLE : View.GONE);
		detailView.setVisibility(mode > 2 ? View.VISIBLE : View.GONE);
		btn_share.setEnabled(mode > 2);
		if (mode == 2) {
			loadfailedinfo.setText(R.string.detail_no_product);
		} else {
			loadfailedinfo.setText(R.string.networkfailed_detail_tip);
		}
	}

	/**
	 * 刷新当前进度
	 * 
	 * @param data
	 */
	private void refreshProgress(ManagerData data) {
		// Called each second by mHandler for downloads of this package. The primary bar is reset
		// to 0 each tick and is set only in operation 3, where it copies the secondary value. In
		// operation 1, when the byte count grew since the last tick, the growth is stored as
		// fileDownloadingSpeed and the size text is rebuilt. Example: 3,145,728 of 10,485,760
		// bytes gives "30%  3.0MB/" followed by strMade.
		info_progress.setProgress(0);
		if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2) {
			if (data.fileOperation != 0) {
				if (data.fileOperation == 1) {
					if (data.fileDownloadSize > data.fileDownloadingSize) {
						data.fileDownloadingSpeed = data.fileDownloadSize - data.fileDownloadingSize;

						String strSize = null;
						// More than 1,048,576 bytes is shown in MB, anything else in KB, both with
						// one decimal place.
						if (data.fileDownloadSize > 1048576) {
							float size = data.fileDownloadSize / 1024f / 1024f;
							DecimalFormat df = new DecimalFormat("0.0");
							strSize = df.format(size) + "MB";
						} else {
							float size = data.fileDownloadSize / 1024f;
							DecimalFormat df = new DecimalFormat("0.0");
							strSize = df.format(size) + "KB";
						}

						// Multiplying by 100L does the math in long, so byte counts above about 21
						// million cannot overflow before the division. A fileSize of 0 shows 0%.
						info_proSize.setText("" + (data.fileSize == 0 ? 0 : (int) (data.fileDownloadSize * 100L / data.fileSize)) + "%" + "  " + strSize + "/" + this.data.proData.strMade);

					}
					// Saves this tick's count so the next tick can tell whether it grew.
					data.fileDownloadingSize = data.fileDownloadSize;
					info_progress.setSecondaryProgress(data.fileSize == 0 ? 0 : (int) (data.fileDownloadSize * 100L / data.fileSize));
				} else if (data.fileOperation == 2) {

				} else if (data.fileOperation == 3) {
					info_progress.setProgress(info_progress.getSecondaryProgress());
				}
			}
		} else if (data.fileState == 3 || data.fileState == 4 || data.fileState == 5) {

		}
	}

	/**
	 * Replaces any running progress timer with one that fires immediately and then every second.
	 * The TimerTask runs off the main thread, so it only sends message 1 to mHandler. Always
	 * returns true.
	 */
	private boolean runTimerStart() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000); // 1000是1sec
		return true;
	}

	/**
	 * Runs on the main thread. Each tick it redraws progress for every entry in
	 * PageData.mAllDownloadData whose package name equals this product's exactly; unlike the pause
	 * loop, this match is case-sensitive.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (PageData.mAllDownloadData != null) {
					for (ManagerData da : PageData.mAllDownloadData) {
						if (da.strPackageName.equals(data.proData.strPackageName)) {
							refreshProgress(da);
						}
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * While file status is 0 to 2, sets the progress row, state text and button1 label from
	 * iFileOperation; file status 3 sets the finished state and the install label. Operation 5
	 * resets to "下载" unless app status is 2, where setOperateButton's labels stay. Operations 0
	 * and 2 both use the bt_goto label, and other values change nothing.
	 */
	private void refreshItemState(ProductData data) {
		if (data.iFileStatus == 0 || data.iFileStatus == 1 || data.iFileStatus == 2) {
			if (data.iFileOperation == 5) {
				if (data.iAppStatus != 2) {
					relay_Progress.setVisibility(View.GONE);
					info_progress.setSecondaryProgress(0);
					info_proState.setText("");
					info_proSize.setText("");
					operater_button1.setText("下载");
					operater_button2.setVisibility(View.GONE);
					operater_button3.setVisibility(View.GONE);
				}
			} else if (data.iFileOperation == 0) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_stop));
				operater_button1.setText(getString(R.string.bt_goto));

			} else if (data.iFileOperation == 1) {
				System.out.println("fafafafa=============");
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText("状态：下载中");
				operater_button1.setText(getString(R.string.bt_pause));
				if (data.iAppStatus != 2) {
					operater_button2.setVisibility(View.GONE);
					operater_button3.setVisibility(View.GONE);
				}
			} else if (data.iFileOperation == 2) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_pause));
				operater_button1.setText(getString(R.string.bt_goto));
			} else if (data.iFileOperation == 3) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_retry));
				operater_button1.setText(getString(R.string.bt_retry));
			} else if (data.iFileOperation == 4) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_wait));
				operater_button1.setText(getString(R.string.bt_pause));
			}
		} else if (data.iFileStatus == 3) {
			info_proState.setText(getString(R.string.tv_state_finished));
			operater_button1.setText(getString(R.string.bt_install));
		} else if (data.iFileStatus == 4 || data.iFileStatus == 5) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 2 returning result code 0 (RESULT_CANCELED) re-reads this product's three
		// states and rebuilds the buttons.
		if (requestCode == 2 && resultCode == 0) {
			System.out.println("onActivityResultonActivityResultonActivityResult");
			data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
			data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
			data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
			setOperateButton(0);
		}
	}

	// {{ 页面切换

	private View viewDetail, viewComment, viewShare;
	/**
	 * 标记用户是否手动结束图片的滚动
	 */
	boolean isActionUp;

	/**
	 * Serves the three prebuilt pages from aViews. instantiateItem returns the page view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return aViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(aViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(aViews.get(position));
			return aViews.get(position);
		}
	};

	ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int arg2) {
			if (isActionUp) {
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe checks the matching tab. The tab's listener then calls setCurrentItem for
			// the page already shown and, for page 2, loads the visible recommendation icons.
			switch (position) {
			case 0:
				subtab1.setChecked(true);
				break;
			case 1:
				subtab2.setChecked(true);
				break;
			case 2:
				subtab3.setChecked(true);
				break;
			default:
				break;
			}
		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("vvvvvvvvvvvvvv");
			// isActionUp changes only when the touched view is info_screenshots. Returning false
			// leaves the event to the view's own scrolling.
			if (info_screenshots == v) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					isActionUp = true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isActionUp = false;
				}
			}
			return false;
		}
	};
	// }}

}
