/*
 * page counts the pages already loaded and tpage is the total reported by the server. Each request
 * asks for page + 1 and appends its rows to list, and isRequesting allows only one ProtocolTask at
 * a time. A failure on the first page replaces the whole view, while a later one marks the
 * adapter's footer row. Either retry path (the failure text, or the adapter calling back through
 * retry) resets the footer and requests again.
 */
package com.sellelix.UI;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelix.Adapter.MyScoreDetailAdapter;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.MyScoreDetailData;
import com.sellelix.Interface.retry;
import com.sellelix.OrderDetailActivity;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.R;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * One page of the score history (type "INCOME" or "CONSUME") on layout_myscoredetail: loading,
 * failure, no-content or the list, which pages at its bottom. A consume row opens its order.
 */
public class MyScoreDetailRelaytivelayout extends RelativeLayout implements retry {

	private Context mContext;
	private String type;
	private View viewLoading, viewLoadfailed, viewNocontent, viewContent;
	private ListView listView;
	private MyScoreDetailAdapter adapter;
	private ArrayList<MyScoreDetailData> list = new ArrayList<MyScoreDetailData>();
	private ProtocolTask task;
	/**
	 * tpage starts at 1 so the first request is allowed; a page of 0 means nothing is loaded yet.
	 */
	private int page = 0, tpage = 1;
	private boolean isRequesting;

	public MyScoreDetailRelaytivelayout(Context context, String t) {
		super(context);
		mContext = context;
		type = t;
		LayoutInflater.from(context).inflate(R.layout.layout_myscoredetail, this);
		viewLoading = findViewById(R.id.layout_myscoredetail_loading);
		viewLoadfailed = findViewById(R.id.layout_myscoredetail_loadfailed);
		viewNocontent = findViewById(R.id.layout_myscoredetail_nocotent);
		viewContent = findViewById(R.id.layout_myscoredetali_content);
		listView = (ListView) findViewById(R.id.layout_myscoredetali_content_listview);
		TextView loadfailed_info = (TextView) viewLoadfailed.findViewById(R.id.loadfailed_info);
		SpannableString strLoadfailed = new SpannableString(context.getString(R.string.networkfailed_tip));
		// Colours and underlines the span from index 8 up to 10 of the tip; a click anywhere on
		// the text retries.
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loadfailed_info.setText(strLoadfailed);
		loadfailed_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retrylist();
			}
		});
		adapter = new MyScoreDetailAdapter(context, type, list, this);
		adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_LOADING);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row, footer included, is visible, at least one page is
				// loaded, more remain and the footer is not in its failed state. request() itself
				// drops repeats while one is running.
				if (firstVisibleItem + visibleItemCount == totalItemCount && page > 0 && page < tpage
						&& adapter.getType_last() == MyScoreDetailAdapter.TYPE_LAST_LOADING) {
					request();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions past the data, such as the footer row, and rows without an order id
				// are ignored.
				if (position < list.size() && list.get(position).orderid != null
						&& list.get(position).orderid.length() > 0) {
					Intent intent = new Intent(mContext, OrderDetailActivity.class);
					intent.putExtra(OrderDetailActivity.TYPE, OrderDetailActivity.TYPE_order);
					intent.putExtra(OrderDetailActivity.ID, list.get(position).orderid);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Loads the first page unless it is loaded or on its way.
	 */
	public void doRefreshFirst() {
		if (page == 0 && !isRequesting) {
			request();
		}
	}

	public void doCancleTask() {
		if (task != null) {
			// Only calls the task's onCancelled hook directly; isRequesting is left unchanged.
			task.onCancelled();
		}
	}

	@Override
	public void retrylist() {
		adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_LOADING);
		adapter.notifyDataSetChanged();
		request();
	}

	private void request() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		// Only the first page shows the full loading view; later pages show progress in the
		// footer.
		if (page == 0) {
			showView(viewLoading);
		}
		task = new ProtocolTask();
		task.setListener(taskListener);
		task.execute("scoredetail", Request.ScoreDetail(type, String.valueOf(page + 1)));
	}

	private void showView(View v) {
		viewLoading.setVisibility(v == viewLoading ? View.VISIBLE : View.GONE);
		viewLoadfailed.setVisibility(v == viewLoadfailed ? View.VISIBLE : View.GONE);
		viewNocontent.setVisibility(v == viewNocontent ? View.VISIBLE : View.GONE);
		viewContent.setVisibility(v == viewContent ? View.VISIBLE : View.GONE);
	}

	private void failed() {
		isRequesting = false;
		if (page == 0) {
			showView(viewLoadfailed);
		} else {
			adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_LOADFAIL);
			adapter.notifyDataSetChanged();
		}
	}

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			Object[] obj = Parse.orderdetail(is);
			// The parse sets AtomData.state. Anything but "1" counts as a failure, and so does a
			// null result.
			if (obj == null || !AtomData.state.equals("1")) {
				failed();
				return;
			}
			isRequesting = false;
			try {
				// obj[0] and obj[1] are the current and total page numbers as strings; "2" and "5"
				// leave three more pages to load.
				page = Integer.parseInt((String) obj[0]);
				tpage = Integer.parseInt((String) obj[1]);
			} catch (Exception e) {
				// If either number cannot be read, both become page + 1, so the footer shows no
				// more content and paging stops.
				page = tpage = page + 1;
			}
			if (obj[2] != null) {
				list.addAll((ArrayList<MyScoreDetailData>) obj[2]);
			}
			// An empty result while nothing has been collected yet shows the no-content view.
			if (list.size() == 0) {
				showView(viewNocontent);
				return;
			}
			// The footer stays in the loading state while pages remain, which lets onScroll fetch
			// the next page.
			adapter.setType_last(page < tpage ? MyScoreDetailAdapter.TYPE_LAST_LOADING
					: MyScoreDetailAdapter.TYPE_LAST_NOCONNT);
			adapter.notifyDataSetChanged();
			showView(viewContent);
		}

		@Override
		public void onNetworkingFailed() {
			failed();
		}

		@Override
		public void onNetworkingError() {
			failed();
		}
	};
}
