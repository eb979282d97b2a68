/*
 * Activity that shows one product category as a paged list, with an optional sliding advertisement
 * gallery above it. Pages come from a ProtocolTask, and the shared page, tpage, isRequesting and
 * firstPage fields decide whether a new request may start and which views are shown. Scrolling to
 * the bottom asks for the next page. Missing icons are fetched one at a time, each load starting
 * the next from its callback, and icons of items far from the visible range are recycled when
 * scrolling stops. The last row of the adapter works as a status footer: it is set to 3 while a
 * page is requested and to 4 after a failure.
 */
package com.sellelix;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellelix.Adapter.ProductsAdapter;
import com.sellelix.Adapter.SlidingAdvAdapter;
import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.AdvData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.UI.MyGallery;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Supplies init and refresh for the MainInterface registry, and retrylist for the adapter's footer
 * row.
 */
public class ProductsList extends ListActivity implements MainInterface,ProductsAdapter.retry{
	
	private final String tag="ProductsList";
	
	SlidingAdvAdapter AdvAdapter;
	MyGallery AdvGallery;
	RadioGroup AdvIndex;
	
	ImageView indexV;
	
	TextView mTitle;
	ImageView mModify;
	View bottom;
	Button revert;
	
	ListView listView;
	ProductsAdapter listAdapter;
	
	View AdvView;
	View loadingView;
	
	View loadfailedView;
	ImageView loadfailed_icon;
	TextView loadfailed_info;
	
	String requestAction;
	String request_StatisticParam;
	String parentId;
	String title;
	
	private DataBaseHelper dh;
	ProtocolTask task;
	
	boolean isBottom;
	boolean isRequesting;
	
	boolean isActionUp;
	
	/**
	 * Number of extra items kept with icons on each side of the visible rows; for example, with
	 * rows 50 to 59 visible, items 20 through 90 keep their icons.
	 */
	private static int RANGENULL=30;
	
	public static final String ACTION = "action";
	public static final String PRODUCT_STATISTICPARAM = "statisticparam";
	public static final String TITLE = "title";
	
	/**
	 * page holds the last page loaded, and tpage the total page count reported by the server;
	 * starting at 0 and 1 makes the first request ask for page 1.
	 */
	int page=0;
	int tpage=1;
	
	/**
	 * Lets only one request start per arrival at the bottom; onScroll sets it back to true once
	 * the list leaves the bottom.
	 */
	boolean isFirstBottom=true;
	boolean firstPage=true;
	
	AsyncImageLoader loader;
	
	private ArrayList<AdvData> advList = new ArrayList<AdvData>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productlists);
        // Registers this activity for refresh callbacks; onDestroy removes it again.
        PageData.addMainInterface(this);
        
        requestAction=getIntent().getStringExtra(ACTION);
        request_StatisticParam=getIntent().getStringExtra(PRODUCT_STATISTICPARAM);
     	parentId=getIntent().getStringExtra("tabId");
     	title=getIntent().getStringExtra(TITLE);
     	
     	// Must run after the extras are read, because initView uses title and the first request
     	// uses requestAction, parentId and the statistic parameter.
     	init();
    }
	
	@Override
	protected void onResume() {
		// Re-arms icons that were marked as requested but never got a bitmap, then starts loading
		// them and applies the list line setting.
		setListRequestIcon();
		listAdapter.changeListLine(SettingData.setting_listview);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		super.onDestroy();
	}
	
	@Override
	public void init() {
		initView();
		dh=DataBaseHelper.getInstance(this);
		loader=new AsyncImageLoader(this);
		requestProductsData(true);
	}
	
	@Override
	public void refresh(int action,String packageName) {
		
		// Action 1 rechecks rows for one changed package, 3 rechecks every row, and 4 closes the
		// activity.
		switch (action) {
		case 1: 
		/**
		 *  安装包或卸载包在此处：
		 *  安装或替换，状态改变，相关按钮更新
		 * */
			AppStoreUtil.checkProductStatus(listAdapter, packageName);
			break;
		case 3:
			AppStoreUtil.checkProductStatus(listAdapter);
			break;
		case 4:
		/**
		 *  强制关闭所有Activity在此处
		 * */
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initView(){
		mTitle=(TextView)findViewById(R.id.title);
		mModify=(ImageView)findViewById(R.id.modify);
		bottom=findViewById(R.id.bottom);
		revert=(Button)findViewById(R.id.revert);
		revert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle.setText(title);
		// A null title marks a top-level page: the header and bottom bar are hidden, the back key
		// opens a popup, and the first page is saved to the database.
		if(title==null){
			mTitle.setVisibility(View.GONE);
			mModify.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}else{
			mTitle.setVisibility(View.VISIBLE);
			mModify.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}
		
		loadingView=findViewById(R.id.loading);
		loadfailedView=findViewById(R.id.loadfailed);
		loadfailed_icon=(ImageView)findViewById(R.id.loadfailed_icon);
		loadfailed_info=(TextView)findViewById(R.id.loadfailed_info);
		SpannableString strLoadfailed=new SpannableString(getString(R.string.networkfailed_tip));
		// Colours and underlines the characters at index 8 and 9 of the network failure tip.
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loadfailed_info.setText(strLoadfailed);
		// Tapping either the failure icon or the failure text restarts the request and allows the
		// network dialog.
		loadfailed_icon.setOnClickListener(mOnClickListener);
		loadfailed_info.setOnClickListener(mOnClickListener);
		
		AdvView=findViewById(R.id.advslide);
		AdvGallery=(MyGallery)findViewById(R.id.gallery);
		AdvIndex=(RadioGroup)findViewById(R.id.gallery_index);
		AdvGallery.setOnItemClickListener(mOnItemClickListener);
		AdvGallery.setOnTouchListener(mOnTouchListener);
		AdvGallery.setOnItemSelectedListener(mOnItemSelectedListener);
		
		AdvAdapter=new SlidingAdvAdapter(this);
	    AdvGallery.setAdapter(AdvAdapter);
		
	    // The adapter receives this activity both as its context and as its retry callback.
	    listAdapter=new ProductsAdapter(this,this);
	    setListAdapter(listAdapter);
		listView=getListView();
		listView.setOnScrollListener(mOnScrollListener);
		listView.setOnItemClickListener(mOnItemClickListener);
	}
	
	View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestProductsData(true);
		}
	};
	
	AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				clearListIcon(view);
				setListChanged(view);
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The list is at the bottom when the last visible row is the last item; for example,
			// first 10 plus 5 visible equals a total of 15. An empty list never counts as the
			// bottom.
			isBottom=(firstVisibleItem+visibleItemCount ==totalItemCount) && (totalItemCount!=0);
			if(!isBottom){
				isFirstBottom=true;
			}
			// The next page is requested only on the first bottom event, with no request in
			// flight, while page has not reached tpage.
			if(isFirstBottom && isBottom && !isRequesting){
				isFirstBottom=false;
				if(page!=tpage){
					requestProductsData(false);
				}
			}
		}
	};
	
	AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// An advertisement is copied into a ProductData so that one ListOnClick call handles
			// both views; when that call returns true, the list is requested again.
			if(parent==AdvGallery){
				AdvData advData=AdvAdapter.getItem(position);
				ProductData data=new ProductData();
				data.strId=advData.strId;
				data.strType=advData.strType;
				data.strName=advData.strName;
				data.strIconUrl=advData.strIconUrl;
				data.strStatisticParam=advData.strStatisticParam;
				if(AppStoreUtil.ListOnClick(parent.getContext(), data)){
					requestProductsData(true);
				}
			}else if(parent==listView){
				ProductData data=listAdapter.getItem(position);
				if(AppStoreUtil.ListOnClick(parent.getContext(), data)){
					requestProductsData(true);
				}
			}
		}
	};
	
	View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(AdvGallery==v){
				// Releasing or cancelling a touch updates the dot and loads missing ad icons.
				// ACTION_DOWN clears isActionUp, so selection changes during a drag leave the dot
				// alone until setIndex's delayed run. Returning false lets the gallery still
				// handle the touch.
				if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
					setIndex();
					setAdvIcon();
				}else if(event.getAction()==MotionEvent.ACTION_DOWN){
					isActionUp=false;
				}
			}
			return false;
		}
	};
	
	AdapterView.OnItemSelectedListener mOnItemSelectedListener=new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(isActionUp){
				setIndex();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	// Loads one missing icon at a time; each callback triggers the next load
	private void setListChanged(AbsListView view){
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		// Before any child views exist, every adapter item from the first position onward is
		// scanned.
		if(count==0 && listAdapter.getCount()>0){
			count = listAdapter.getCount();
		}
		for (int i = 0; i < count; i++) {
			final ProductData data = listAdapter.getItem(first+i);
			if(data!=null && data.bIcon == null && !data.bRequestIcon && !isFinishing()){
				// No new load starts while the loader's huc field is set.
				if(loader.huc!=null){
					break;
				}
				// The cache key is the id plus the layout type. Only layout type 0 obeys the
				// download-icon setting; other types are always loaded.
				loader.loadImage(data.strIconUrl, data.strId+"_"+data.iLayoutType, new AsyncImageLoader.Callback() {
					@Override
					public void receiveImage(Bitmap icon) {
						data.bIcon = icon;
						data.bRequestIcon = true;
						listAdapter.notifyDataSetChanged();
						// Chaining here continues the one-at-a-time load with the next missing
						// icon.
						setListChanged(listView);
					}
				},data.iLayoutType==0?SettingData.setting_downloadicon:true);
				break;
			}else if(data!=null && data.iLayoutType==6 && data.rightProductData!=null &&data.rightProductData.bIcon == null && !data.rightProductData.bRequestIcon && !isFinishing()){
				if(loader.huc!=null){
					break;
				}
				loader.loadImage(data.rightProductData.strIconUrl, data.rightProductData.strId+"_"+data.rightProductData.iLayoutType, new AsyncImageLoader.Callback() {
					@Override
					public void receiveImage(Bitmap icon) {
						data.rightProductData.bIcon = icon;
						data.rightProductData.bRequestIcon = true;
						listAdapter.notifyDataSetChanged();
						setListChanged(listView);
					}
				},SettingData.setting_downloadicon);
				break;
			}
		}
	}
	
	private void setListRequestIcon(){
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ProductData p = listAdapter.getItem(i);
			// Clearing bRequestIcon makes setListChanged try these icons again.
			if(p.bIcon == null && SettingData.setting_downloadicon && p.bRequestIcon){
				p.bRequestIcon=false;
			}
			if(p.iLayoutType==6 && p.rightProductData!=null &&p.rightProductData.bIcon == null && SettingData.setting_downloadicon && p.rightProductData.bRequestIcon){
				p.rightProductData.bRequestIcon=false;
			}
		}
		setListChanged(listView);
	}
	
	// Recycles icons of items far outside the visible range
	private void clearListIcon(AbsListView view) {
		try {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			int listcount = view.getCount();
			
			int rangeUpNull=0;
			int rangeDownNull=0;
			
			// Example: first=50, count=10, listcount=200 gives the bounds 20 and 90, so items 0 to
			// 19 and 91 to 199 are recycled. When first is 30 or less, nothing above the visible
			// rows is cleared, and near the end the lower bound becomes the last index.
			if((first-RANGENULL)<=0){
				rangeUpNull=0;
			}else{
				rangeUpNull=first-RANGENULL;
			}
			if((first+count+RANGENULL)>=(listcount-1)){
				rangeDownNull=listcount-1;
			}else{
				rangeDownNull=first+count+RANGENULL;
			}
			
			for (int i = 0; i <listcount; i++) {
				if(i<rangeUpNull ||i>rangeDownNull){
					ProductData pd = listAdapter.getItem(i);
					// Layout type 1 icons are never recycled, and a right-side icon is only
					// recycled together with its left one.
					if(pd.bIcon != null && !pd.bIcon.isRecycled() && pd.iLayoutType!=1){
						pd.bIcon.recycle();
						pd.bIcon = null;
						pd.bRequestIcon=false;
						if(pd.iLayoutType==6 && pd.rightProductData!=null && pd.rightProductData.bIcon != null && !pd.rightProductData.bIcon.isRecycled()){
							pd.rightProductData.bIcon.recycle();
							pd.rightProductData.bIcon = null;
							pd.rightProductData.bRequestIcon = false;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setAdvIcon(){
		int count = advList.size();
		for (int i = 0; i < count; i++) {
			final AdvData data = advList.get(i);
			// Ads load one at a time with the key suffix _00; each callback refreshes the gallery
			// and looks for the next missing icon.
			if(data.bIcon == null && !data.bRequestIcon && !isFinishing()){
				loader.loadImage(data.strIconUrl, data.strId+"_00",new AsyncImageLoader.Callback() {
					@Override
					public void receiveImage(Bitmap icon) {
						data.bIcon = icon;
						data.bRequestIcon = true;
						AdvAdapter.notifyDataSetChanged();
						setAdvIcon();
					}
				},true);
				break;
			}
		}
	}
	
	private void requestProductsData(boolean isPopDialog) {
		// -1 means the list is empty; otherwise this holds the view type of the footer row.
		int type = -1;
		if(listAdapter.getCount()>0){
			type=listAdapter.getItemViewType(listAdapter.getCount() - 1);
		}
		// When offline behind a failure footer, the method only shows the dialog (if isPopDialog
		// is set) and returns.
		if (!NetworkUtil.isNetWorking(this) && type==4) {
			if(isPopDialog){
				AppStoreUtil.handleNetworkDialog(this, 1);
			}
			return;
		}
		
		// A footer of 3, 4 or 5 blocks a new request, so a page already in flight or a failed page
		// stops further paging; retrylist is the path that gets past type 4.
		if (type!=3 && type!=4 && type!=5) {
			listAdapter.setLastItem(3);
			
			isRequesting = true;

			// 双重判断网络情况
			if (firstPage) {
				if (!NetworkUtil.isNetWorking(this)) {
					AppStoreUtil.handleNetworkDialog(this, 1);
				}
				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}

			// Any earlier task is cancelled through its listener-free onCancelled before it is
			// replaced.
			if (task != null) {
				task.onCancelled();
			}
			task = new ProtocolTask();
			task.setListener(taskListener);
			// page is incremented before the request; the failure paths decrement it, so it again
			// names the last page loaded.
			task.execute(requestAction,Request.ResList(requestAction, parentId, String.valueOf(++page),request_StatisticParam));
		}
	}
	
	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onNetworkingFailed() {
			// The first page failing swaps the list for the failure view; later pages only show
			// the failure footer.
			if (firstPage) {
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}

		@Override
		public void onNetworkingError() {
			if (firstPage) {
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}

		@Override
		public void onPostExecute(InputStream is) {
			Log.d(tag, "onPostExecute(kkkkkkk)");
			// Parse fills advList and returns an array holding the total pages, the current page
			// and the product list, in that order.
			Object[] objects = Parse.ResList(is, advList);
			page=(Integer) objects[1];
			tpage=(Integer) objects[0];
			ArrayList<ProductData> list = (ArrayList<ProductData>)objects[2];
			
			if(AppStoreUtil.ProtocelOK(getApplicationContext())){
				listAdapter.add(list);
				if(firstPage){
					// Only a top-level page, where the title is hidden, is saved to the database
					// under parentId.
					if(mTitle.getVisibility()!=View.VISIBLE){// 1级页面
						dh.saveProductData(list, parentId);// 只保存一级页面
					}
					
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					firstPage=false;
					// The gallery is built once, with the first page, and only when ads exist.
					if(advList.size()>0){
						setAdvGallery();
					}
					setListChanged(listView);
				}
			}else{
				if(firstPage){
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.VISIBLE);
				}
				listAdapter.setLastItem(4);
				page--;
			}
			
			isRequesting = false;

		}
	};
	
	private boolean getDataFromDataBase(){
		if(firstPage){
			// Reads the cached page for parentId using the current page number, then increments
			// it; an empty result rolls page back and returns false.
			ArrayList<ProductData> list=dh.getProductData(parentId,String.valueOf(page++));
			setListButtonStatus(list);
			if(list.size()>0){
				listAdapter.add(list);
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.GONE);
				firstPage=false;
				advList = dh.getAdvData(parentId);
				if(advList.size()>0){
					setAdvGallery();
				}
				setListChanged(listView);
				return true;
			}else{
				page--;
				return false;
			}
		}
		return false;
	}
	
	void setAdvGallery(){
		AdvView.setVisibility(View.VISIBLE);
		AdvGallery.setCallbackDuringFling(false);
		
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity=Gravity.CENTER;
		// Adds one dot per ad, all starting unselected.
		for(int i=0;i<advList.size();i++){
			AdvIndex.addView(getRadioButton(), param);
		}
		
		// The middle of the adapter is rounded down to a multiple of the ad count; for example, a
		// count of 1000 with 3 ads gives 500/3*3=498. This aligns the start with the first ad.
		// advList must be non-empty, or this divides by zero.
		int index=AdvAdapter.getCount()/2/(advList.size())*(advList.size());
		AdvGallery.setSelection(index);
		
		AdvAdapter.addAll(advList);
		
		setIndex();
		setAdvIcon();
	}
	
	/**
	 * getDeclaredMethod finds only a moveNext declared on the gallery's runtime class itself. Any
	 * failure is printed, and false is returned.
	 */
	public boolean moveNext(Gallery g){
		boolean ok=false;
		try {  
			Class<?> c=g.getClass();		
	        Method method =  c.getDeclaredMethod("moveNext");    
	        method.setAccessible(true);  
	        ok=(Boolean) method.invoke(g, (Object[])null);
	    } catch (Exception e) {
	        e.printStackTrace();  
	    }
		return ok;
	}

	private ImageView getRadioButton(){
		ImageView v=new ImageView(this);
		v.setPadding(3, 0, 3, 0);
		v.setImageResource(R.drawable.adv_dot_n);
		return v;
	}
	
	Handler mHandler = new Handler();
	
	private void setIndex(){
		// After 100 ms, resets the previous dot, highlights the dot at the selected position
		// modulo the ad count, and sets isActionUp so later selections also move the dot.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isActionUp=true;
				if(indexV!=null){
					indexV.setImageResource(R.drawable.adv_dot_n);
				}
				indexV=(ImageView)AdvIndex.getChildAt(AdvGallery.getSelectedItemPosition()%advList.size());
				indexV.setImageResource(R.drawable.adv_dot_s);
			}
		}, 100);
	}
	
	/**
	 * Recomputes install and download state for layout type 0 rows only, then redraws the list.
	 */
	private void setListButtonStatus(ArrayList<ProductData> list) {
		for(ProductData data:list){
			if(data.iLayoutType==0){
				data.iAppStatus=ManagerUtil.checkPackageDataState(data.strPackageName, data.iVersionCode);
				data.iFileStatus=ManagerUtil.checkDownloadDataState(data.strPackageName);
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows popup 1 instead of the options menu; returning false keeps the menu itself from
		// opening.
		AppStoreUtil.onPopupWindowOpened(1, getLayoutInflater(), this, findViewById(R.id.products_layout), 
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 这里对返回键进行处理
			// 满足条件时，处理按下事件，并返回true,表示我们已经处理此事件。其他事件调用super.onKeyDown(...)
			if(title==null){
				AppStoreUtil.onPopupWindowOpened(2,getLayoutInflater(),this,findViewById(R.id.products_layout), 
						Gravity.CENTER, 0, 0);
			}else{
				finish();
			}
			isTrue=true;
		}else{
			isTrue=super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
	
	@Override
	public void retrylist() {
		int type = -1;
		if(listAdapter.getCount()>0){
			type=listAdapter.getItemViewType(listAdapter.getCount() - 1);
		}
		if (!NetworkUtil.isNetWorking(this) && type==4) {
			AppStoreUtil.handleNetworkDialog(this, 1);
		}else{
			listAdapter.setLastItem(3);
			
			isRequesting = true;

			// 双重判断网络情况
			if (firstPage) {
				if (!NetworkUtil.isNetWorking(this)) {
					AppStoreUtil.handleNetworkDialog(this, 1);
				}
				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}

			if (task != null) {
				task.onCancelled();
			}
			task = new ProtocolTask();
			task.setListener(taskListener);
			task.execute(requestAction,Request.ResList(requestAction, parentId, String.valueOf(++page),request_StatisticParam));
		}
	}
}
