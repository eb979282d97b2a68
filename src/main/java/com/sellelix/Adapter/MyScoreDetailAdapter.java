/*
 * Shows a score history as date header rows and detail rows, followed by one extra trailing row.
 * setType_last decides whether that row shows loading, load failed or no connection. getCount adds
 * one row for this footer, and getItemViewType returns type_last for the last position and each
 * item's Type for the others. getView inflates the layout for that type and then binds it. The
 * type string given at construction picks a minus or plus sign for detail amounts, and the retry
 * callback runs when the failure text is tapped.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelix.Data.MyScoreDetailData;
import com.sellelix.Interface.retry;
import com.sellelix.R;
import com.sellelix.UI.LoadingView;

import java.util.ArrayList;

public class MyScoreDetailAdapter extends BaseAdapter {
	/**
	 * Nineteen frame ids for the loading footer's animation, filled in the constructor.
	 */
	int[] resIds = new int[19];

	private ArrayList<MyScoreDetailData> list;
	private Context context;
	private String type;
	private View viewTextView;
	private LayoutInflater inFlater;
	private View retryView, loadingView;
	private retry ret;

	private TextView tvRetry;
	/**
	 * Footer kinds reported for the last position; values 1 and 2 are used by data rows.
	 */
	public static int TYPE_LAST_LOADING = 3, TYPE_LAST_LOADFAIL = 4,
			TYPE_LAST_NOCONNT = 5;
	/**
	 * Defaults to 0 until setType_last is called.
	 */
	private int type_last;

	public MyScoreDetailAdapter(Context c, String t,
			ArrayList<MyScoreDetailData> l, retry r) {
		list = l;
		context = c;
		type = t;
		ret = r;
		inFlater = LayoutInflater.from(c);
		retryView = inFlater.inflate(R.layout.nextpage_loadfailed, null);
		loadingView = inFlater.inflate(R.layout.nextpage_loading, null);
		tvRetry = (TextView) retryView.findViewById(R.id.loadfailed_info);

		// loading animation frames: run forward through ten drawables, then back again
		for (int i = 0; i < resIds.length; i++) {
			// For i from 0 to 9 this gives 2130837731 up to 2130837740; for i from 10 to 18 it
			// gives 2130837739 down to 2130837731, so the sequence ends where it began.
			if (i < 10)
				resIds[i] = 2130837731 + i;
			else
				resIds[i] = 2130837739 + (10 - i);
		}

		viewTextView = inFlater.inflate(R.layout.textview, null);
	}

	public int getCount() {
		// One more than the data size for the footer, so an empty list still has one row.
		return list.size() + 1;
	}

	public int getViewTypeCount() {
		// Six view types cover the values 0 to 5 that getItemViewType can return.
		return 6;
	}

	public int getItemViewType(int position) {
		if (position == list.size())
			return type_last;

		return list.get(position).Type;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This local type is the row's view type; the constructor's string is read below as
		// this.type.
		int type = getItemViewType(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {
			case 1:

				convertView = inFlater.inflate(R.layout.item_myscore_date, null);
				holder.view_date = (TextView) convertView
						.findViewById(R.id.item_myscore_date_tv);
				break;
			case 2:
				convertView = inFlater
						.inflate(R.layout.item_myscore_detail, null);
				holder.view_detail_left = (TextView) convertView
						.findViewById(R.id.item_myscore_detail_tvleft);
				holder.view_detail_right = (TextView) convertView
						.findViewById(R.id.item_myscore_detail_tvright);
				break;
			case 3:
				convertView = inFlater.inflate(R.layout.nextpage_loading, null);
				holder.loading = (LoadingView) convertView
						.findViewById(R.id.refresh_bar);
				break;
			case 4:

				convertView = inFlater
						.inflate(R.layout.nextpage_loadfailed, null);
				holder.view_date = (TextView) convertView
						.findViewById(R.id.loadfailed_info);
				break;
			case 5:
				convertView = inFlater.inflate(R.layout.textview, null);

				break;

			default:
				break;
			}

			// The holder is stored as the tag for every type, including type 5, where it holds no
			// views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case 1:
			holder.view_date.setText(list.get(position).date);
			break;
		case 2:
			holder.view_detail_left.setText(list.get(position).tital);

			// Only the exact strings CONSUME and INCOME set the amount text, shown in colour with
			// a minus or a plus sign; any other string leaves the text from an earlier bind.
			if (this.type.equals("CONSUME"))
				holder.view_detail_right.setText(Html
						.fromHtml("<font color=#4db7b7>-  "
								+ list.get(position).size + "</font>"));
			else if (this.type.equals("INCOME"))
				holder.view_detail_right.setText(Html
						.fromHtml("<font color=#4db7b7>+  "
								+ list.get(position).size + "</font>"));

			break;
		case 3:
			// The frames and a duration of 100 are applied again on every bind of the loading
			// footer.
			holder.loading.setImageResources(resIds);
			holder.loading.setDuration(100);
			break;
		case 4:
			SpannableString strLoadfailed = new SpannableString(inFlater
					.getContext().getString(R.string.networkfailed_tip));
			// Characters at indexes 8 and 9 of the tip are coloured and underlined; a tip shorter
			// than 10 characters would make setSpan throw.
			strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			strLoadfailed.setSpan(new UnderlineSpan(), 8, 10,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.view_date.setText(strLoadfailed);
			// Tapping anywhere on the text calls retrylist on the callback, if one was supplied.
			holder.view_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ret != null)
						ret.retrylist();

				}
			});
			break;
		case 5:
			break;

		default:
			break;
		}
		return convertView;
	}

	public int getType_last() {
		return type_last;
	}

	/**
	 * Changes only what getItemViewType reports for the footer; nothing is redrawn here.
	 */
	public void setType_last(int type_last) {
		this.type_last = type_last;
	}

	public static class ViewHolder {
		public TextView view_detail_left;
		public TextView view_detail_right;
		public TextView view_date;
		public LoadingView loading;
	}
}
