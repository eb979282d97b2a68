/*
 * Shows the details of either an order or a product, chosen by the TYPE extra and looked up by the
 * ID extra. onCreate finds the views, reads the extras, wires the clicks and starts a
 * ProtocolTask. The task's listener parses the response into data and uses SwitchViews to show
 * exactly one of the loading, fail, no-content or content views. On success, SetViewAdapter fills
 * the text fields, loads the icon and then loads the screenshots one by one. Clicks expand or
 * collapse the description, retry after a failure, go back, or open the exchange dialog.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Data.AdvData;
import com.sellelix.Data.OrderdetailData;
import com.sellelix.Data.SettingData;
import com.sellelix.Interface.retry;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.ui.IGHorizontalView;

import java.io.InputStream;

public class OrderDetailActivity extends Activity implements View.OnClickListener,retry{
	/**
	 * Intent extra keys and the two accepted TYPE values. requestTask and SetViewAdapter compare
	 * against these exact strings, so any other type value leaves the loading view showing and
	 * sends no request.
	 */
	public static final String TYPE="type";
	public static final String TYPE_order="type_order";
	public static final String TYPE_product="type_product";
	public static final String ID="id";
    private ProtocolTask task;
    private OrderdetailData data;
    private String type;
    private String id;
    
    /**
     * Line limit for the collapsed description; the expand arrow appears only when the text needs
     * more lines than this.
     */
    final int infoMaxLine = 3;
    	
	private Button  btnExchange;
	private TextView tvTitle;
	private TextView tvDesc,tvProductName,tvInfo1,tvInfo2,tvInfo3,tvInfo4;
	private RelativeLayout layoutExchange;
	
	private ImageView tvDesc_open;
	private ImageView tvDesc_close;
	private ImageView imIcon;

	private ImageButton mBack;
	
	private View viewLoading;
	private View viewContent;
	private View viewFail;
    private ImageView viewFail_icon;
    private TextView  viewFail_textview;
	private View viewNocontent;
	
    /**
     * State codes for SwitchViews, each selecting one of the four overlay views.
     */
    private int net_loading = 0;
    private int net_fail = -1;
    private int net_success = 1;
    private int net_nocontent = 2;
    
    private LinearLayout info_screenshots;
	private IGHorizontalView info_screenshots_scroll;
	private ImageView info_screenLeftImg;
	private ImageView info_screenRightImg;
    
    private AsyncImageLoader loader;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// Views must be found before requestTask runs, because requestTask sets the title and
		// switches views, and the listener later fills them.
		FindWayByIds();
		InitData();
		SetOnclick();
		requestTask();
	}

	private void InitData(){
		loader=new AsyncImageLoader(this);
		type=getIntent().getStringExtra(TYPE);
		id=getIntent().getStringExtra(ID);
	}
	
	/**
	 * Shows the loading view, then runs a new ProtocolTask whose first argument names the request
	 * kind and whose second is the request built from id; the result arrives in detailListener.
	 * Tapping the failure tip calls this again to retry.
	 */
	private void requestTask(){
		SwitchViews(net_loading);
		task=new ProtocolTask();
		task.setListener(detailListener);
		if(type.equals(TYPE_order)){
			tvTitle.setText("订单详情");
			task.execute(new String[]{"orderdetail",Request.Orderdetail(id)});
		}
		else if(type.equals(TYPE_product)){
			tvTitle.setText("商品详情");
			task.execute(new String[]{"productdetail",Request.ProductDetail(id)});
		}
	}
	
	private void FindWayByIds(){
		tvTitle=(TextView) findViewById(R.id.activityorderdetail_titlelayout_tvtitle);
		btnExchange=(Button) findViewById(R.id.orderdetail_info_exchangebtn);
		tvDesc=(TextView) findViewById(R.id.orderdetail_info_tvdesc);
		tvProductName=(TextView) findViewById(R.id.orderdetail_info_tvname);
		tvInfo1=(TextView) findViewById(R.id.orderdetail_info_tvnum);
		tvInfo2=(TextView) findViewById(R.id.orderdetail_info_tvscore);
		tvInfo3=(TextView) findViewById(R.id.orderdetail_info_tvorderdate);
		tvInfo4=(TextView) findViewById(R.id.orderdetail_info_tvstock);
		tvDesc.setOnClickListener(this);
		tvDesc_open = (ImageView) findViewById(R.id.orderdetail_info_content_open);
		tvDesc_close = (ImageView) findViewById(R.id.orderdetail_info_content_close);
		tvDesc_open.setOnClickListener(this);
		tvDesc_close.setOnClickListener(this);
		
		layoutExchange=(RelativeLayout) findViewById(R.id.orderdetail_info_bottom);
		imIcon=(ImageView) findViewById(R.id.orderdetail_info_imicon);
		
		mBack=(ImageButton) findViewById(R.id.activityorderdetail_titlelayout_revert);
		
		viewNocontent=findViewById(R.id.activityorderdetail_nocontent);
		viewContent=findViewById(R.id.activityorderdetail_contentinfo);
		viewFail=findViewById(R.id.activityorderdetail_loadfailed);
		viewFail_icon = (ImageView) viewFail.findViewById(R.id.loadfailed_icon);
        viewFail_textview = (TextView) viewFail.findViewById(R.id.loadfailed_info);
        // Colors and underlines the characters at offsets 8 and 9 of the failure tip (the end
        // offset 10 is exclusive), so the string resource must be at least 10 characters long or
        // setSpan throws.
        SpannableString strLoadfailed = new SpannableString(getString(R.string.networkfailed_detail_tip));
        strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strLoadfailed.setSpan(new UnderlineSpan(), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewFail_textview.setText(strLoadfailed);
        viewFail_textview.setOnClickListener(this);
		viewLoading=findViewById(R.id.activityorderdetail_loading);
		
		info_screenshots = (LinearLayout) viewContent.findViewById(R.id.orderdetail_info_screenshots);
		info_screenshots_scroll = (IGHorizontalView) viewContent.findViewById(R.id.orderdetail_info_screen_scroll);
		info_screenLeftImg = (ImageView) viewContent.findViewById(R.id.orderdetail_info_screen_leftimg);
		info_screenRightImg = (ImageView) viewContent.findViewById(R.id.orderdetail_info_screen_rightimg);
		info_screenshots_scroll.setLeftButton(info_screenLeftImg);
		info_screenshots_scroll.setRightButton(info_screenRightImg);
	}
	
	private void SetOnclick(){
		mBack.setOnClickListener(this);
		btnExchange.setOnClickListener(this);
	}
	
	/**
	 * Runs only after a parse that produced a non-null product. Order mode shows the order number,
	 * the date and a colored code line, and hides the exchange area. Product mode shows the
	 * product id and stock, hides the fourth line and shows the exchange area. The placeholders
	 * must exist before setScreenShots, which writes into them by index.
	 */
	private void SetViewAdapter(){
		tvProductName.setText(data.product.productName);
		if(type.equals(TYPE_order)){
			tvInfo4.setVisibility(View.VISIBLE);
			layoutExchange.setVisibility(View.GONE);
			tvInfo1.setText("订  单  号：" + id);
			tvInfo2.setText(data.product.exchangescore);
			tvInfo3.setText("订单日期："+data.orderDate);
			tvInfo4.setText(Html.fromHtml("<font color=#4db7b7>兑   换   码："+data.orderContent+"</font>"));
		}
		else if(type.equals(TYPE_product)){
			tvInfo4.setVisibility(View.GONE);
			layoutExchange.setVisibility(View.VISIBLE);
			tvInfo1.setText("商品编号："+data.product.productId);
			tvInfo2.setText(data.product.exchangescore);
			tvInfo3.setText("库存数量："+ data.product.reserve);
		}
		initScreenShots();
		setProductAdapter();
		setScreenShots();
	}

	/**
	 * Adds one placeholder ImageView per screenshot entry, in list order, so child i of
	 * info_screenshots matches imgList entry i. A null or empty list adds no children and hides
	 * both arrows.
	 */
	private void initScreenShots() {
		info_screenshots_scroll.setOnTouchListener(mOnTouchListener);
		int count=data.product.imgList == null ? 0 : data.product.imgList.size();
		
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(this);
			img.setId(i);
			img.setPadding(8, 0, 8, 0);
			img.setImageResource(R.drawable.default_srceenshot);
			img.setBackgroundResource(R.drawable.gallery_item_background);
			info_screenshots.addView(img);
		}
		if(count == 0) {
			info_screenLeftImg.setVisibility(View.GONE);
			info_screenRightImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the product icon asynchronously; a null bitmap falls back to the default icon.
	 */
	private void setProductAdapter(){
		loader.loadImage(data.product.producticon, "", new AsyncImageLoader.Callback() {
			
			@Override
			public void receiveImage(Bitmap icon) {
				if(icon!=null){
					imIcon.setImageBitmap(icon);
				}
				else{
					imIcon.setImageResource(R.drawable.default_p_icon);
				}
			}
		},SettingData.setting_downloadicon);
	}
	
	/**
	 * Shows the description collapsed to infoMaxLine lines. After 100 ms, once the TextView has
	 * had time to lay out and report a line count, it shows the expand arrow if the text is
	 * longer. Each screenshot callback calls this method again, so this setup and check repeat
	 * once per loaded image.
	 */
	private void setScreenShots() {
		tvDesc.setText(data.product.productdesc);
		tvDesc.setMaxLines(infoMaxLine);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (tvDesc.getLineCount() > infoMaxLine) {
					tvDesc_open.setVisibility(View.VISIBLE);
				}
			}
		}, 100);
		
		// Ends the chain if the activity is closing or screenshot loading is off in settings; the
		// placeholders then keep their default image.
		if(isFinishing() || !SettingData.setting_screenshots) {
			return ;
		}
		// Loads one screenshot at a time; each callback starts the next one
		int count=data.product.imgList == null ? 0 : data.product.imgList.size();
		for (int i = 0; i < count; i++) {
			final AdvData mdata = data.product.imgList.get(i);
			final int index = i;
			// bRequestIcon marks entries that have already been started. The loop skips them,
			// starts only the first unstarted one and breaks. With three images, the first call
			// starts 0, its callback starts 1, then 2, and the fourth call finds all three flagged
			// and ends.
			if(mdata.bRequestIcon) {
				continue;
			}
			mdata.bRequestIcon = true;
			loader.loadImage(mdata.strIconUrl, null, new AsyncImageLoader.Callback() {
				
				@Override
				public void receiveImage(Bitmap icon) {
					// Keeps the bitmap on the entry, shows it in the placeholder at the same
					// index, then calls back in to start the next entry.
					mdata.bIcon = icon;
					((ImageView)info_screenshots.getChildAt(index)).setImageBitmap(icon);
					setScreenShots();
				}
			},SettingData.setting_screenshots);
			break;
		}
	}
	
	/**
	 * Order responses replace data with the parsed order; product responses fill only data.product
	 * on a fresh object.
	 */
	private ProtocolTask.TaskListener detailListener=new ProtocolTask.TaskListener() {
		
		@Override
		public void onPostExecute(InputStream is) {
			data=new OrderdetailData();
			if(type.equals(TYPE_order)){
				System.out.println("TYPE_order");
				data=Parse.OrderDetail(is);
			}
			else if(type.equals(TYPE_product)){
				data.product=Parse.ProductDetail(is);
			}
			// Content is shown first. It is replaced by the fail view if ProtocelOK reports false,
			// or, when nothing usable was parsed, by the no-content view for products or the fail
			// view for orders.
			SwitchViews(net_success);
			if(!AppStoreUtil.ProtocelOK(getApplicationContext()))
			{
				SwitchViews(net_fail);
			}
			else if(data==null || data.product==null){
				if(type.equals(TYPE_product))SwitchViews(net_nocontent);
				else SwitchViews(net_fail);
			}else
				SetViewAdapter();
		}

		// Both network callbacks show the fail view, from which the user can retry, and drop any
		// earlier data.
		@Override
		public void onNetworkingFailed() {
			SwitchViews(net_fail);
			data=null;
		}

		@Override
		public void onNetworkingError() {
			SwitchViews(net_fail);
			data=null;
		}
	};

	/**
	 * The parameter shadows the type field, so here type is a net_* state code, not the order or
	 * product type.
	 */
	private void SwitchViews(int type){
		if(type==net_loading){
			viewLoading.setVisibility(View.VISIBLE);
			viewFail.setVisibility(View.GONE);
			viewContent.setVisibility(View.GONE);
			viewNocontent.setVisibility(View.GONE);
		}else if(type==net_fail){
			viewLoading.setVisibility(View.GONE);
			viewFail.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			viewNocontent.setVisibility(View.GONE);
		}else if(type==net_success){
			viewLoading.setVisibility(View.GONE);
			viewFail.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			viewNocontent.setVisibility(View.GONE);
		}else if(type == net_nocontent){
			viewLoading.setVisibility(View.GONE);
			viewFail.setVisibility(View.GONE);
			viewContent.setVisibility(View.GONE);
			viewNocontent.setVisibility(View.VISIBLE);
		}
	}

	boolean isActionUp;
	/**
	 * Records whether the last gesture on info_screenshots began (down) or ended (up or cancel).
	 * It always returns false, so the touch is not consumed here.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (info_screenshots == v) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					isActionUp = true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isActionUp = false;
				}
				return false;
			}
			return false;
		}
	};

	/**
	 * Whether the description is expanded; the text tap and the open and close arrows all update
	 * it.
	 */
	boolean tvdesc_opened;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the product id, score, name and stock to ExChangeDialog; the exchange area is
		// made visible only in product mode.
		case R.id.orderdetail_info_exchangebtn:
			Intent extent =new Intent();
			extent.putExtra("id", data.product.productId);
			extent.putExtra("score", data.product.exchangescore);
			extent.putExtra("name", data.product.productName);
			extent.putExtra("num",data.product.reserve);
			extent.setClass(this, ExChangeDialog.class);
			this.startActivity(extent);
			break;
		// Tapping the failure tip re-runs the whole request, starting from the loading view.
		case R.id.loadfailed_info:
			requestTask();
			break;
		case R.id.activityorderdetail_titlelayout_revert:
			finish();
			break;
		case R.id.orderdetail_info_tvdesc:
			// A tap on the text toggles only when the text exceeds infoMaxLine lines. Expanding
			// raises the limit to 200 lines and swaps the open arrow for the close arrow.
			if (tvDesc.getLineCount() > infoMaxLine) {
				if(tvdesc_opened){
					tvDesc.setMaxLines(infoMaxLine);
					tvdesc_opened=false;
					tvDesc_open.setVisibility(View.VISIBLE);
					tvDesc_close.setVisibility(View.GONE);
				} else {
					tvDesc.setMaxLines(200);
					tvdesc_opened=true;
					tvDesc_open.setVisibility(View.GONE);
					tvDesc_close.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.orderdetail_info_content_open:
			tvDesc.setMaxLines(200);
			tvdesc_opened=true;
			tvDesc_open.setVisibility(View.GONE);
			tvDesc_close.setVisibility(View.VISIBLE);
			break;
		case R.id.orderdetail_info_content_close:
			tvDesc.setMaxLines(infoMaxLine);
			tvdesc_opened=false;
			tvDesc_open.setVisibility(View.VISIBLE);
			tvDesc_close.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void retrylist() {
	}
}
