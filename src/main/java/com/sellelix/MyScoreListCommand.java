/*
 * Drives a paged list for one request action inside a content view that the caller supplies. The
 * ListView gets a ProductsAdapter. Reaching the bottom while scrolling starts a ProtocolTask for
 * the next page, and the parsed ProductData rows are appended to the adapter. The loading and
 * failed views are switched only while the first page is pending. Icons for rows of layout type 7
 * load one at a time through loader1, which the caller must assign. Bitmaps of rows far from the
 * viewport are recycled when scrolling stops. retrylist is the adapter's callback for requesting
 * again.
 */
package com.sellelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelix.Adapter.ProductsAdapter;
import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MyScoreListCommand implements ProductsAdapter.retry {

	public static final String ACTION = "action";
	public static final String TITLE = "title";
	public static final String PRODUCT_STATISTICPARAM = "statisticparam";

	private final String tag = "ProductsList";

	Button revert;

	View loadingView;

	View loadfailedView;

	ImageView loadfailed_icon;

	TextView loadfailed_info;

	public ProductsAdapter listAdapter;

	public ListView listView;

	Context mContext;

	String requestAction;

	private DataBaseHelper dh;

	ProtocolTask task;
	public View listcontent;
	boolean isBottom;
	/**
	 * page is increased before each request and reset from the server reply. tpage is the total
	 * page count from the reply. Scroll loading stops once they are equal.
	 */
	int page = 0;
	int tpage = 1;
	/**
	 * Ensures only one request each time the list arrives at the bottom; it is set again once the
	 * list scrolls away.
	 */
	boolean isFirstBottom = true;
	boolean isRequesting;
	/**
	 * Number of rows above and below the visible area whose bitmaps clearListIcon keeps.
	 */
	private static int RANGENULL = 30;
	ImageView indexV;
	boolean firstPage = true;

	boolean isActionUp;

	ImageView mModify;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestProductsData(true);
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				clearListIcon(view);
				setListChanged(view);
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first=10, visible=5, total=15 gives isBottom true. With isFirstBottom
			// set and no request running, the flag is cleared and the next page is requested. An
			// empty list (total 0) never counts as bottom.
			isBottom = firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0;
			if (!isBottom) {
				isFirstBottom = true;
			}
			if (isFirstBottom) {
				if (isBottom && !isRequesting) {
					isFirstBottom = false;
					// The flag is already cleared, so reaching the last page does not retry on
					// each scroll event.
					if (page == tpage) {
						return;
					}
					requestProductsData(false);
				}
			}
		}

	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {

		}
	};

	public MyScoreListCommand(Context context, String action, String atitle,
			String fid, String StatisticParam, int type, View view) {
		requestAction = action;
		listcontent = view;
		mContext = context;
		init();
	}

	protected void onResume() {
		setListRequestIcon();
	}

	public void init() {
		initView();
		dh = DataBaseHelper.getInstance(mContext);
	}

	private void initView() {
		loadingView = listcontent.findViewById(R.id.loading);
		loadfailedView = listcontent.findViewById(R.id.loadfailed);
		loadfailed_icon = (ImageView) listcontent
				.findViewById(R.id.loadfailed_icon);
		loadfailed_info = (TextView) listcontent
				.findViewById(R.id.loadfailed_info);
		SpannableString strLoadfailed = new SpannableString(
				mContext.getString(R.string.networkfailed_tip));
		// Colors and underlines the characters at indexes 8 and 9 of the tip. The string must have
		// at least 10 characters or setSpan throws.
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loadfailed_info.setText(strLoadfailed);
		loadfailed_icon.setOnClickListener(mOnClickListener);
		loadfailed_info.setOnClickListener(mOnClickListener);
		listAdapter = new ProductsAdapter(mContext, this);
		listView = (ListView) listcontent.findViewById(R.id.reslist);
		listView.setOnScrollListener(mOnScrollListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setAdapter(listAdapter);
	}

	public AsyncImageLoader loader1;

	private void setListChanged(AbsListView view) {
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		// With no child views laid out yet, the walk covers adapter items from first onward. The
		// null check below skips positions past the end.
		if (count == 0 && listAdapter.getCount() > 0) {
			count = listAdapter.getCount();
		}
		for (int i = 0; i < count; i++) {
			final ProductData data = listAdapter.getItem(first + i);
			if (data == null) {
				continue;
			}
			if (data.iLayoutType == 7) {
				if (data.bIcon == null && !data.bRequestIcon
						&& mContext != null && loader1 != null) {
					// At most one icon download starts per pass, and only while loader1.huc is
					// null. The callback stores the bitmap, marks it requested, refreshes the list
					// and calls this method again. So icons arrive in sequence, row by row.
					if (loader1.huc == null) {
						String drawId = data.strId + "_"
								+ data.iLayoutType;
						loader1.loadImage(data.strIconUrl, drawId,
								new AsyncImageLoader.Callback() {
									@Override
									public void receiveImage(
											Bitmap image) {
										data.bIcon = image;
										data.bRequestIcon = true;
										listAdapter
												.notifyDataSetChanged();
										setListChanged(listView);
									}
								}, SettingData.setting_downloadicon);
					}
					// This returns even when no load was started, so later rows wait for the next
					// pass.
					return;
				}
				// The right-hand item of a type 7 row is handled the same way once the left icon
				// is present or requested.
				if (data.rightProductData != null
						&& data.rightProductData.bIcon == null
						&& !data.rightProductData.bRequestIcon
						&& mContext != null && loader1 != null) {
					if (loader1.huc == null) {
						String drawId = data.rightProductData.strId
								+ "_" + data.rightProductData.iLayoutType;
						loader1.loadImage(data.rightProductData.strIconUrl,
								drawId,
								new AsyncImageLoader.Callback() {
									@Override
									public void receiveImage(
											Bitmap image) {
										data.rightProductData.bIcon = image;
										data.rightProductData.bRequestIcon = true;
										listAdapter
												.notifyDataSetChanged();
										setListChanged(listView);
									}
								}, SettingData.setting_downloadicon);
					}
					return;
				}
			}
		}
	}

	/**
	 * Clears the requested flag of type 7 items whose bitmap is null, when icon download is
	 * enabled. setListChanged then fetches them again, for example after clearListIcon recycled
	 * them.
	 */
	void setListRequestIcon() {
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ProductData data = listAdapter.getItem(i);
			if (data.iLayoutType == 7) {
				if (data.bIcon == null && SettingData.setting_downloadicon
						&& data.bRequestIcon) {
					data.bRequestIcon = false;
				}
				if (data.rightProductData != null
						&& data.rightProductData.bIcon == null
						&& SettingData.setting_downloadicon
						&& data.rightProductData.bRequestIcon) {
					data.rightProductData.bRequestIcon = false;
				}
			}
		}
		setListChanged(listView);
	}

	/**
	 * 清除不可见的
	 * 
	 * @param view
	 */
	private void clearListIcon(AbsListView view) {
		try {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			int listcount = view.getCount();

			// The kept window is first minus 30 to first plus count plus 30, clamped to 0 and
			// listcount-1. For first=50, count=8, listcount=200 it keeps rows 20 to 88.
			int rangeUpNull;
			if (first - RANGENULL <= 0) {
				rangeUpNull = 0;
			} else {
				rangeUpNull = first - RANGENULL;
			}
			int rangeDownNull;
			if (first + count + RANGENULL >= listcount - 1) {
				rangeDownNull = listcount - 1;
			} else {
				rangeDownNull = first + count + RANGENULL;
			}
			for (int i = 0; i < listcount; i++) {
				if (i < rangeUpNull || i > rangeDownNull) {
					ProductData pd = listAdapter.getItem(i);
					// Layout type 8 rows keep their bitmap.
					if (pd.bIcon != null && !pd.bIcon.isRecycled()
							&& pd.iLayoutType != 8) {
						pd.bIcon.recycle();
						pd.bIcon = null;
						pd.bRequestIcon = false;
						// The right item's bitmap is recycled only when the left one was recycled
						// in the same step.
						if (pd.rightProductData != null
								&& pd.rightProductData.bIcon != null
								&& !pd.rightProductData.bIcon.isRecycled()) {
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

	void requestProductsData(boolean isPopDialog) {
		int type = -1;
		// type is -1 for an empty list, otherwise the view type of the last adapter item.
		if (listAdapter.getCount() > 0) {
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		}
		// Offline with a last item of type 4 means no request is made, and a dialog appears only
		// if isPopDialog is true.
		if (!NetworkUtil.isNetWorking(mContext)
				&& type == 4) {
			if (isPopDialog) {
				AppStoreUtil.handleNetworkDialog(mContext, 1);
			}
			return;
		}
		// While the last item has type 3, 4 or 5, scroll loading makes no request. After a failure
		// (type 4), only retrylist can load again.
		switch (type) {
		case 3:
		case 4:
		case 5:
			return;
		}
		// The last item is set to type 3 while the request runs; the failure handlers change it to
		// 4.
		listAdapter.setLastItem(3);
		isRequesting = true;
		if (firstPage) {
			if (!NetworkUtil.isNetWorking(mContext)) {
				AppStoreUtil.handleNetworkDialog(mContext, 1);
			}
			loadingView.setVisibility(View.VISIBLE);
			loadfailedView.setVisibility(View.GONE);

		}
		// A running task is cancelled so only the newest request delivers results to taskListener.
		if (task != null) {
			task.onCancelled();
		}
		task = new ProtocolTask();
		task.setListener(taskListener);
		// page is increased here before the reply; the failure paths decrease it back.
		task.execute(requestAction,
				Request.MyScoreList(requestAction, String.valueOf(++page)));
	}

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			// Parse.MyScoreList returns the total page count at index 0, the current page at 1 and
			// the rows at 2.
			Object[] objects = Parse.MyScoreList(is);
			page = (Integer) objects[1];
			tpage = (Integer) objects[0];
			ArrayList<ProductData> list = (ArrayList<ProductData>) objects[2];
			// When ProtocelOK rejects the reply, nothing is appended.
			if (AppStoreUtil.ProtocelOK(mContext)) {
				listAdapter.add(list);
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					firstPage = false;
				}
				setListChanged(listView);
			} else {
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.VISIBLE);
				}
				listAdapter.setLastItem(4);
				// Undoes the increase from the request so the same page is asked for again next
				// time.
				page--;
			}
			isRequesting = false;

		}

		@Override
		public void onNetworkingError() {
			// The list is hidden only before the first page has loaded. Later failures just mark
			// the last item as type 4.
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
		public void onNetworkingFailed() {
			if (firstPage) {
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;

		}

	};

	Handler mHandler = new Handler();

	public boolean moveNext(Gallery g) {

		boolean b = false;
		try {
			// Calls the Gallery's non-public moveNext by reflection. Any failure is printed, and
			// false is returned.
			Method method = g.getClass().getDeclaredMethod("moveNext");
			method.setAccessible(true);
			b = (boolean) (Boolean) method.invoke(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	private ImageView getRadioButton() {
		ImageView v = new ImageView(mContext);
		v.setPadding(3, 0, 3, 0);
		v.setImageResource(R.drawable.adv_dot_n);
		return v;
	}

	@Override
	public void retrylist() {
		int type = -1;
		if (listAdapter.getCount() > 0) {
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		}
		// Unlike requestProductsData, this has no type 3/4/5 guard, so it requests again after a
		// failure. It always shows the dialog when offline.
		if (!NetworkUtil.isNetWorking(mContext)
				&& type == 4) {
			AppStoreUtil.handleNetworkDialog(mContext, 1);
			return;
		}
		listAdapter.setLastItem(3);
		isRequesting = true;
		if (firstPage) {
			if (!NetworkUtil.isNetWorking(mContext)) {
				AppStoreUtil.handleNetworkDialog(mContext, 1);
			}
			loadingView.setVisibility(View.VISIBLE);
			loadfailedView.setVisibility(View.GONE);

		}
		if (task != null) {
			task.onCancelled();
		}
		task = new ProtocolTask();
		task.setListener(taskListener);
		task.execute(requestAction,
				Request.MyScoreList(requestAction, String.valueOf(++page)));
	}

}
