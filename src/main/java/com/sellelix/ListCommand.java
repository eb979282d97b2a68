/*
 * Drives a paged product list, plus an optional advert gallery, inside a view supplied by the
 * caller. The constructor stores the request parameters and wires the widgets. requestProductsData
 * or retrylist then starts a ProtocolTask for the next page, and taskListener parses the reply,
 * appends the products, switches between the loading, failed and list views and, on the first
 * page, fills the gallery. Icons are fetched one at a time: each loader callback stores the bitmap
 * and calls the fetch method again for the next missing icon, while idle scrolling recycles
 * distant bitmaps and restarts the fetching. The fields page, tpage, firstPage and isRequesting
 * are shared by the scroll handler, the request methods and the task callbacks.
 */
package com.sellelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.UI.MyGallery;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ListCommand implements ProductsAdapter.retry{
	
	private final String tag = "ProductsList";
	/**
	 * Number of positions kept beyond the visible window before icons are recycled; with first
	 * visible 50 and 10 children, icons of items 20 to 90 are kept.
	 */
	private static int RANGENULL = 30;
	ProtocolTask task;
	/**
	 * Set when a request starts and cleared by every taskListener path; onScroll starts no new
	 * page while it is true.
	 */
	boolean isRequesting;
	String title,requestAction,parentId,request_StatisticParam;
	private ArrayList<AdvData> advList = new ArrayList<AdvData>();
	public ProductsAdapter listAdapter;
	public AsyncImageLoader loader,loader1;
	Context mContext;
	TextView loadfailed_info;
	Button revert;
	ImageView mModify,loadfailed_icon;
	View loadingView, loadfailedView,bottom;
	public static final String ACTION = "action";
	public static final String TITLE = "title";
	public static final String PRODUCT_STATISTICPARAM = "statisticparam";
	View AdvView;
	MyGallery AdvGallery;
	RadioGroup AdvIndex;
	ImageView indexV;
	SlidingAdvAdapter AdvAdapter;
	public ListView listView;
	boolean isBottom,isActionUp;
	/**
	 * page is pre-incremented when a request is sent and decremented on failure, so the same page
	 * is asked again; tpage is the page total from the reply. The starting values 0 and 1 differ,
	 * so the first bottom-of-list check may load.
	 */
	int page = 0,tpage = 1;
	/**
	 * Makes reaching the bottom trigger one request only, until the list scrolls away from the
	 * bottom again.
	 */
	boolean isFirstBottom = true;
	private DataBaseHelper dh;
	/**
	 * True until the first page is shown; decides whether a failure swaps the whole screen to the
	 * failed view or only marks the last list item.
	 */
	boolean firstPage = true;
	Handler mHandler;
	public View listcontent;
	
	
	
	public ListCommand(Context context,String action,String atitle,String fid,String StatisticParam,int type,View view) {
		mHandler = new Handler();
		requestAction = action;
		request_StatisticParam = StatisticParam;
		parentId = fid;
		title = atitle;
		listcontent = view;
		mContext = context;
		
		
		// Runs after listcontent and mContext are assigned, because initView looks up its children
		// in listcontent.
		init();
	}

	
	
	public void init(){
		initView();
		dh = DataBaseHelper.getInstance(mContext);
	
	}
	

	private void initView() {

		loadingView = listcontent.findViewById(R.id.loading);
		loadfailedView = listcontent.findViewById(R.id.loadfailed);
		loadfailed_icon = (ImageView) listcontent.findViewById(R.id.loadfailed_icon);
		loadfailed_info = (TextView) listcontent.findViewById(R.id.loadfailed_info);

		// The tip text must be at least 10 characters long, or setSpan throws for the 8 to 10
		// range colored and underlined here.
		SpannableString strLoadfailed = new SpannableString(mContext.getString(R.string.networkfailed_tip));
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		loadfailed_info.setText(strLoadfailed);
		// Tapping the failure icon or text calls requestProductsData(true), which may show the
		// network dialog.
		loadfailed_icon.setOnClickListener(mOnClickListener);
		loadfailed_info.setOnClickListener(mOnClickListener);
		
		
		AdvView = listcontent.findViewById(R.id.advslide);
		AdvGallery = (MyGallery) listcontent.findViewById(R.id.gallery);
		AdvIndex = (RadioGroup) listcontent.findViewById(R.id.gallery_index);
		// The gallery and the list share one click listener, which tells them apart by the parent
		// view.
		AdvGallery.setOnItemClickListener(mOnItemClickListener);
		AdvGallery.setOnTouchListener(mOnTouchListener);
		AdvGallery.setOnItemSelectedListener(mOnItemSelectedListener);
		AdvAdapter = new SlidingAdvAdapter(mContext);
		AdvGallery.setAdapter(AdvAdapter);
		
		// Passing this lets the adapter call back into retrylist.
		listAdapter = new ProductsAdapter(mContext,this);

		listView = (ListView) listcontent.findViewById(R.id.reslist);
		listView.setOnScrollListener(mOnScrollListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setAdapter(listAdapter);
		
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestProductsData(true);
			
		}
	};
	
	
	// Requests the first missing icon among the visible items; each callback continues with the next one
	private void setListChanged(AbsListView view){
		int firstVisiblePos = view.getFirstVisiblePosition();
		int visibleCount = view.getChildCount();
		// Right after data is added no children may be laid out yet, so the adapter count is
		// scanned from the first visible position instead.
		if(visibleCount == 0 && listAdapter.getCount() > 0){
			visibleCount = listAdapter.getCount();
		}
		
		for (int i = 0; i < visibleCount; i++) {
			final ProductData data = listAdapter.getItem(firstVisiblePos + i);
			// The loop breaks at the first item still lacking an icon, even when huc is non-null
			// and nothing is loaded, so at most one load runs per pass; the callback continues the
			// chain.
			if(data != null && data.bIcon == null && !data.bRequestIcon && mContext != null && loader1 != null){
				if(loader1.huc == null){
					loader1.loadImage(data.strIconUrl,data.strId + "_" + data.iLayoutType, new AsyncImageLoader.Callback() {
						@Override
						public void receiveImage(Bitmap icon) {
			            	data.bIcon = icon;
							data.bRequestIcon = true;
							listAdapter.notifyDataSetChanged();
							setListChanged(listView);
			            }
			        },data.iLayoutType == 0?SettingData.setting_downloadicon:true);
				}
				break;
			}
			// Layout type 6 rows carry a second product in rightProductData, whose icon is fetched
			// once the left one is present or requested.
			if(data != null && data.iLayoutType == 6
					&& data.rightProductData != null
					&& data.rightProductData.bIcon == null
					&& !data.rightProductData.bRequestIcon && mContext != null && loader1 != null){
				if(loader1.huc == null){
					loader1.loadImage(data.rightProductData.strIconUrl,data.rightProductData.strId + "_" + data.rightProductData.iLayoutType, new AsyncImageLoader.Callback() {
						@Override
						public void receiveImage(Bitmap icon) {
			            	data.rightProductData.bIcon = icon;
							data.rightProductData.bRequestIcon = true;
							listAdapter.notifyDataSetChanged();
							setListChanged(listView);
			            }
			        },SettingData.setting_downloadicon);
				}
				break;
			}
		}
	}
	
	/**
	 * Clears bRequestIcon on items still without a bitmap when downloading is enabled, so the
	 * following setListChanged call asks for them again.
	 */
	void setListRequestIcon(){
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final ProductData data = listAdapter.getItem(i);
			if(data.bIcon == null){
				if(SettingData.setting_downloadicon && data.bRequestIcon){
					data.bRequestIcon = false;
				}
			}
			if(data.iLayoutType == 6){
				if(data.rightProductData != null){
					if(data.rightProductData.bIcon == null){
						if(SettingData.setting_downloadicon && data.rightProductData.bRequestIcon){
							data.rightProductData.bRequestIcon = false;
						}
					}
				}
			}
		}
		setListChanged(listView);
	}
	

	// Recycles icons of items lying more than RANGENULL positions away from the visible range
	private void clearListIcon(AbsListView view){
		try{
			
			int firstpos = view.getFirstVisiblePosition();
			int visibleCount = view.getChildCount();
			int listcount = view.getCount();
			// Example: first 5, 8 children, 100 items gives an upper bound 0 and a lower bound
			// 5+8+30=43, so items 44 to 99 lose their icons; both bounds are clamped to the list.
			int rangeUpNull = firstpos - RANGENULL <= 0 ? 0:firstpos - RANGENULL;
			int rangeDownNull = (firstpos + visibleCount) + RANGENULL >= listcount -1 ? listcount - 1:(firstpos + visibleCount) + RANGENULL;
			for (int i = 0; i < listcount; i++) {
				if(i < rangeUpNull || i>rangeDownNull){
					ProductData pd = listAdapter.getItem(i);
					// Type 1 icons are never recycled, and a type 6 right-hand icon is cleared
					// only when its left icon is.
					if (pd.bIcon != null && !pd.bIcon.isRecycled() && pd.iLayoutType != 1) {
						pd.bIcon.recycle();
						pd.bIcon = null;
						// Resetting the flag lets setListChanged fetch the icon again when the
						// item scrolls back into view.
						pd.bRequestIcon = false;
						if (pd.iLayoutType == 6 && pd.rightProductData != null) {
							if (pd.rightProductData.bIcon != null && !pd.rightProductData.bIcon.isRecycled()) {
								pd.rightProductData.bIcon.recycle();
								pd.rightProductData.bIcon = null;
								pd.rightProductData.bRequestIcon = false;
							}
						}
					}
				}
			}
		}catch(Exception e){
			// Errors are only logged, so the scroll callback carries on.
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads advert icons with the same one-at-a-time chain as the list, using the key strId plus
	 * "_00" and always downloading.
	 */
	private void setAdvIcon(){
		int size = advList.size();
		for (int i = 0; i < size; i++) {
			final AdvData data = advList.get(i);
			if(data.bIcon == null && !data.bRequestIcon && loader != null){
				loader.loadImage(data.strIconUrl,data.strId + "_" + "00", new AsyncImageLoader.Callback() {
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
	
	OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Recycling runs before fetching, so the visible items are refilled after
					// distant bitmaps are freed.
					clearListIcon(view);
					setListChanged(view);
					break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		
			// Example: first 10, 5 visible, 15 total counts as the bottom; an empty list never
			// does.
			isBottom = (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0;
			if(!isBottom) isFirstBottom = true;
			if (isFirstBottom && isBottom && !isRequesting) {
				isFirstBottom = false;
				// Equal page and tpage means the last page has already arrived.
				if(page != tpage){
					requestProductsData(false);
				}
				
			}
		}
	};
	
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// An advert click is copied into a ProductData so that ListOnClick handles both kinds;
			// a true result reloads with the dialog allowed.
			if(parent == AdvGallery){
				AdvData advdata = AdvAdapter.getItem(position);
				ProductData productData = new ProductData();
				productData.strId = advdata.strId;
				productData.strType = advdata.strType;
				productData.strName = advdata.strName;
				productData.strIconUrl = advdata.strIconUrl;
				productData.strStatisticParam = advdata.strStatisticParam;
				if(AppStoreUtil.ListOnClick(parent.getContext(), productData)){
					requestProductsData(true);
				}
				
			}else if(parent == listView){
				ProductData productData = listAdapter.getItem(position);
				if(AppStoreUtil.ListOnClick(parent.getContext(), productData)){
					requestProductsData(true);
				}
			}
		}
	};
	
	OnTouchListener mOnTouchListener = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(AdvGallery == v){
				// Release or cancel updates the dot and resumes advert icon loading, while
				// ACTION_DOWN clears isActionUp so selection changes during a drag leave the dot
				// alone. Returning false lets the gallery still handle the touch.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					isActionUp = true;
					setIndex();
					setAdvIcon();
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN) isActionUp = false;
			}
			return false;
		}
		
	};
	OnItemSelectedListener mOnItemSelectedListener = new OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Follows the selection only when no finger is down.
			if(isActionUp) setIndex();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener(){
		@Override
    	public void onNetworkingFailed() {
    		// On the first page the failure view replaces the list; later pages keep the list and
    		// set the last item to type 4. page-- undoes the pre-increment made by the request.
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
			// Parse.ResList fills advList in place and returns the page total at index 0, the
			// current page at 1 and the product list at 2.
			Object[] objs = Parse.ResList(is,advList);// 返回结果
			// page and tpage are taken from the reply before the ProtocelOK check, so the failure
			// branch decrements the parsed page.
			page = (Integer) objs[1];
			tpage = (Integer) objs[0];
			ArrayList<ProductData> list = (ArrayList<ProductData>) objs[2];
			if (AppStoreUtil.ProtocelOK(mContext)) {
				
				
				listAdapter.add(list);
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					firstPage = false;
					// The gallery is built only with the first page, so its dots are added once.
					if (advList.size() > 0) {
						setAdvGallery();
					}
					setListChanged(listView);
				}

			} else {
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.VISIBLE);
				}
				listAdapter.setLastItem(4);
				page--;
			}
			isRequesting = false;
			
		}

	};
	
	
	/**
	 * Reads the view type of the last adapter item. When offline with type 4, it shows at most the
	 * dialog. Otherwise it starts a request only if the last type is not 3, 4 or 5: it sets the
	 * last item to 3, cancels any running task and sends the next page.
	 */
	void requestProductsData(boolean ispopdialog) {
		ProductsAdapter adapter = listAdapter;
		int adpterType = -1;
		if (adapter.getCount() > 0) {
			adpterType = adapter.getItemViewType(adapter.getCount() - 1);
		}
		
		if (!NetworkUtil.isNetWorking(mContext)
				&& adpterType == 4) {
			if(ispopdialog){
				AppStoreUtil.handleNetworkDialog(mContext, 1);
			}
			
		} else {
			if (adpterType != 3
					&& adpterType != 4
					&& adpterType != 5) {
				adapter.setLastItem(3);
				isRequesting = true;
				if (firstPage ) {
					if (!NetworkUtil.isNetWorking(mContext)) {
						AppStoreUtil.handleNetworkDialog(mContext, 1);
					}
					loadingView.setVisibility(View.VISIBLE);
					loadfailedView.setVisibility(View.GONE);
				}
				if(task != null) task.onCancelled();
				task = new ProtocolTask();
				task.setListener(taskListener);
				// The page is pre-incremented into the request, so page 0 asks for "1".
				task.execute(new String[] { requestAction,Request.ResList(requestAction, parentId, String.valueOf(++page), request_StatisticParam) });
			}
		}
	}
	
	/**
	 * On the first page only, reads cached page page and increments the counter; products found
	 * are shown together with cached adverts, while an empty result restores page.
	 */
	private boolean getDataFromDataBase(){
		boolean isSuccess = false;
		if(firstPage){
			ArrayList<ProductData> data = dh.getProductData(parentId,String.valueOf(page++));
			setListButtonStatus(data);
			if(data.size() > 0){
				listAdapter.add(data);
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.GONE);
				firstPage = false;
				advList = dh.getAdvData(parentId);
				if(advList.size() > 0){
					setAdvGallery();
				}
				setListChanged(listView);
				isSuccess = true;
			}else{
				page--;
			}
		}
		return isSuccess;
	}
	

	void setAdvGallery(){
		AdvView.setVisibility(View.VISIBLE);
		AdvGallery.setCallbackDuringFling(false);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		for (int i = 0; i < advList.size(); i++) {
			ImageView imageView = getRadioButton();
			AdvIndex.addView(imageView, param);
		}
		// Rounds half the adapter count down to a multiple of the advert count, so that position
		// modulo size is 0 and matches the first dot in setIndex; a count of 1000 with 3 adverts
		// gives 498. Callers check that advList is not empty, which keeps the division from being
		// by zero.
		int pos = AdvAdapter.getCount() / 2 / advList.size() * advList.size();
		AdvGallery.setSelection(pos);
		AdvAdapter.addAll(advList);
		setIndex();
		setAdvIcon();
	}
	
	/**
	 * getDeclaredMethod searches only g's runtime class, so if that class does not declare
	 * moveNext the exception is caught and false is returned.
	 */
	public boolean moveNext(Gallery g) {  
		boolean result = false;
        try {  
            Method method = g.getClass().getDeclaredMethod("moveNext");  
            method.setAccessible(true);  
            result = (Boolean) method.invoke(g);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return result;
    }  
	
	private ImageView getRadioButton() {
		// Each dot starts with the unselected image and 3 pixels of horizontal padding.
		ImageView imageView = new ImageView(mContext);
		imageView.setPadding(3, 0, 3, 0);
		imageView.setImageResource(R.drawable.adv_dot_n);
		return imageView;
	}
	
	// Highlights the dot matching the gallery's current item after a short delay
	private void setIndex() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 100 ms after the call, resets the previous dot, then maps the gallery
				// position onto a dot with a modulo; position 500 with 3 adverts lights dot 2.
				isActionUp = true;
				if(indexV != null) indexV.setImageResource(R.drawable.adv_dot_n);
				indexV = (ImageView) AdvIndex.getChildAt(AdvGallery.getSelectedItemPosition() % advList.size());
				indexV.setImageResource(R.drawable.adv_dot_s);
			}
		}, 100);
	}
	
	/**
	 * Only type 0 items get their install and download status, from the package name and version
	 * code.
	 */
	private void setListButtonStatus(ArrayList<ProductData> list){
		for(ProductData data:list){
			if(data.iLayoutType == 0){
				data.iAppStatus = ManagerUtil.checkPackageDataState(data.strPackageName, data.iVersionCode);
				data.iFileStatus = ManagerUtil.checkDownloadDataState(data.strPackageName);
			}
		}
		listAdapter.notifyDataSetChanged();
	}


	@Override
	public void retrylist() {
		ProductsAdapter adapter = listAdapter;
		int adpterType = -1;
		if (adapter.getCount() > 0) {
			adpterType = adapter.getItemViewType(adapter.getCount() - 1);
		}
		
		if (!NetworkUtil.isNetWorking(mContext)
				&& adpterType == 4) {
				AppStoreUtil.handleNetworkDialog(mContext, 1);
			
		} else {
				adapter.setLastItem(3);
				isRequesting = true;
				if (firstPage ) {
					if (!NetworkUtil.isNetWorking(mContext)) {
						AppStoreUtil.handleNetworkDialog(mContext, 1);
					}
					loadingView.setVisibility(View.VISIBLE);
					loadfailedView.setVisibility(View.GONE);
				}
				if(task != null) task.onCancelled();
				task = new ProtocolTask();
				task.setListener(taskListener);
				task.execute(new String[] { requestAction,Request.ResList(requestAction, parentId, String.valueOf(++page), request_StatisticParam) });
			
		}
	}
	
}
